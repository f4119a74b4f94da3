/*
 * Hides chosen incoming chat messages, answers party chat commands, and posts party announcements
 * about the dungeon class choice and the crypt count. Both allow-style receive hooks pass each
 * message to handleChatHide, which first hands the raw text to the party command parser and then
 * returns false to hide matches of the enabled filters. A game-message listener and an end-of-tick
 * listener share lastCryptsCount, so the crypt announcement fires once per step up to five. That
 * counter is reset when a ready message arrives or the player is outside a dungeon. Each hook does
 * nothing while the module is disabled.
 */
package ellalin.xenaddons.features.impl.misc.zguegaddons;

import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.utils.DungeonUtils;

public class ZguegAddonsModule extends ellalin.xenaddons.features.Module {
    // Sub-settings
    public final BooleanSetting hideRadioMessages = new BooleanSetting("Radio Msg", true);
    public final BooleanSetting hideDiscordWarning = new BooleanSetting("Discord Warn", true);
    public final BooleanSetting cryptsNotify = new BooleanSetting("Crypts Notify", false);
    public final BooleanSetting classNotify = new BooleanSetting("Class Notify", false);
    public final BooleanSetting implosionText = new BooleanSetting("Ability damage", true);
    public final BooleanSetting annoyingMessages = new BooleanSetting("Annoying messages", true);

    /**
     * Each of these gates one branch of handlePartyCommand, and when all seven are off, party
     * parsing is skipped.
     */
    public final BooleanSetting cmdBoom = new BooleanSetting("!boom", true);
    public final BooleanSetting cmdRng = new BooleanSetting("!rng", true);
    public final BooleanSetting cmdGay = new BooleanSetting("!gay", true);
    public final BooleanSetting cmdRacist = new BooleanSetting("!racist", true);
    public final BooleanSetting cmdPy = new BooleanSetting("!py", true);
    public final BooleanSetting cmdGwer = new BooleanSetting("!gwer", true);
    public final BooleanSetting cmdSize = new BooleanSetting("!size", true);

    /**
     * While hideRadioMessages is on, a message containing any of these phrases is hidden, using a
     * plain substring test on the raw text.
     */
    private final String[] RADIO_MESSAGES = {
            "Your radio is weak. Find another enjoyer to boost it.",
            "Your radio signal is strong!",
            "Your radio lost signal. There's too many enjoyers on this channel."
    };
    /**
     * Compared against normalized text, so color codes or extra spaces around the phrase do not
     * stop a match.
     */
    private static final String[] ANNOYING_MESSAGES = {
            "There are blocks in the way!"
    };
    /**
     * Matched by substring, and only the lines containing it are dropped from a multi-line
     * message.
     */
    private final String DISCORD_WARNING = "Please be mindful of Discord links in chat as they may pose a security risk";
    /**
     * Matches a section sign followed by one formatting code, in either case, including the hex
     * marker x.
     */
    private static final Pattern COLOR_CODE_PATTERN = Pattern.compile("(?i)§[0-9a-fk-orx]");
    /**
     * Must match the whole normalized text, for example "Your Implosion hit 3 enemies for 1,234.5
     * damage.", with grouped digits, an optional decimal part and an optional final period; any
     * extra text before or after makes it fail.
     */
    private static final Pattern HIT_TEXT_PATTERN = Pattern.compile(
            "^Your\\s+.+?\\s+hit\\s+[0-9,]+\\s+enem(?:y|ies)\\s+for\\s+[0-9,]+(?:\\.[0-9]+)?\\s+damage\\.?$",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Crypt count seen on the previous tick, used to detect the step up to five.
     */
    private int lastCryptsCount = 0;

    public ZguegAddonsModule() {
        super("ZguegAddons", "Collection of ZguegAddons features", Category.MISC);

        registerSetting(cryptsNotify);
        registerSetting(classNotify);
        registerSetting(implosionText);
        registerSetting(annoyingMessages);
        registerSetting(hideRadioMessages);
        registerSetting(hideDiscordWarning);

        registerSetting(cmdBoom);
        registerSetting(cmdRng);
        registerSetting(cmdGay);
        registerSetting(cmdRacist);
        registerSetting(cmdPy);
        registerSetting(cmdGwer);
        registerSetting(cmdSize);

        // Filter messages at game level
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Returning true lets the message through, so a disabled module never hides anything.
            if (!isEnabled()) return true;
            return handleChatHide(message);
        });

        // Filter at chat level
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (!isEnabled()) return true;
            return handleChatHide(message);
        });

        // Class notify
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!isEnabled()) return;
            String msg = message.getString();

            // Both markers must be present and the text must have no colon, which rules out lines
            // shaped like "name: text". The whole message is then forwarded to party chat.
            if (classNotify.getValue() && msg.contains("You have selected the") && msg.contains("Dungeon Class!") && !msg.contains(":")) {
                if (mc.player != null) mc.player.connection.sendCommand("pc " + msg);
            }

            // Any message containing this phrase re-arms the crypt announcement for the next run.
            if (msg.contains("is now ready!")) {
                lastCryptsCount = 0;
            }
        });

        // Crypts polling
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Returns early when disabled, when the crypt option is off or when no world is
            // loaded, and leaves lastCryptsCount as it was.
            if (!isEnabled() || !cryptsNotify.getValue() || mc.level == null) return;

            // Reset the counter outside of dungeons
            if (!DungeonUtils.inDungeon()) {
                lastCryptsCount = 0;
                return;
            }

            int count = DungeonUtils.crypts;
            // Fires only on the transition: counts of 4 then 5 send once, while 5 followed by 5
            // sends nothing because lastCryptsCount is already 5.
            if (count == 5 && lastCryptsCount < 5) {
                if (mc.player != null) mc.player.connection.sendCommand("pc [ZguegAddons] 5 crypts reached!");
            }
            lastCryptsCount = count;
        });
    }

    /**
     * Runs party commands and decides whether a chat message should be shown.
     */
    private boolean handleChatHide(Component message) {
        String msg = message.getString();

        // Party detection + commands
        if (hasAnyCommandEnabled()) {
            // Party commands run before any filter, so a command inside a message that is then
            // hidden still gets its reply.
            processPartyMessage(msg);
        }

        // Radio messages
        if (hideRadioMessages.getValue()) {
            for (String criteria : RADIO_MESSAGES) {
                if (msg.contains(criteria)) return false;
            }
        }

        // Discord warning
        if (hideDiscordWarning.getValue() && msg.contains(DISCORD_WARNING)) {
            // The message is split on newlines, and each line without the warning is shown again
            // locally as a new system message. The original is hidden, but its other lines still
            // appear. A message that is only the warning is simply hidden.
            String[] lines = msg.split("\n");
            boolean modified = false;
            for (String line : lines) {
                if (!line.contains(DISCORD_WARNING)) {
                    if (mc.player != null) mc.player.sendSystemMessage(Component.literal(line));
                } else {
                    modified = true;
                }
            }
            if (modified) return false;
        }

        // Annoying error messages
        if (annoyingMessages.getValue() && isAnnoyingMessage(msg)) {
            return false;
        }

        // Remove personal damage text from hits, but keep skill usage messages.
        if (implosionText.getValue() && isHitText(msg)) {
            return false;
        }

        // True means the message is shown.
        return true;
    }

    private static boolean isHitText(String message) {
        // Null or blank text never counts as hit text, so normalizeChatText is never given null.
        if (message == null || message.isBlank()) {
            return false;
        }
        return HIT_TEXT_PATTERN.matcher(normalizeChatText(message)).matches();
    }

    private static boolean isAnnoyingMessage(String message) {
        if (message == null || message.isBlank()) {
            return false;
        }

        String clean = normalizeChatText(message);
        for (String annoyingMessage : ANNOYING_MESSAGES) {
            if (clean.contains(annoyingMessage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips formatting codes, turns non-breaking spaces into plain spaces, collapses each run of
     * whitespace into one space and trims the result.
     */
    private static String normalizeChatText(String message) {
        return COLOR_CODE_PATTERN.matcher(message)
                .replaceAll("")
                .replace('\u00A0', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Lets handleChatHide skip party parsing when every command is off.
     */
    private boolean hasAnyCommandEnabled() {
        return cmdBoom.getValue() || cmdRng.getValue() || cmdGay.getValue() || cmdRacist.getValue() ||
                cmdPy.getValue() || cmdGwer.getValue() || cmdSize.getValue();
    }

    private void processPartyMessage(String msg) {
        // Clean color codes
        String cleanMsg = msg.replaceAll("(?i)§[0-9a-fk-or]", "");

        int partyIndex = cleanMsg.indexOf("Party > ");
        if (partyIndex != -1) {
            // Offset 8 is the length of "Party > ", so the text after it starts at the sender. For
            // "Party > [MVP+] Name: !rng", potentialName is "[MVP+] Name" and content is "!rng".
            String rest = cleanMsg.substring(partyIndex + 8);
            int colonIndex = rest.indexOf(": ");
            if (colonIndex != -1) {
                String potentialName = rest.substring(0, colonIndex).trim();
                String content = rest.substring(colonIndex + 2).trim();

                String actualName = potentialName;
                // With a bracketed rank, the name is what follows the last "] ", which gives
                // "Name" in the example above. Without brackets but with spaces, the last word is
                // used, and a single word is kept as is.
                if (potentialName.contains("] ")) {
                    // Take everything after the last "] "
                    actualName = potentialName.substring(potentialName.lastIndexOf("] ") + 2);
                } else if (potentialName.contains(" ")) {
                    // Fallback: take last word
                    String[] parts = potentialName.split(" ");
                    actualName = parts[parts.length - 1];
                }

                handlePartyCommand(actualName, content);
            }
        }
    }

    private void handlePartyCommand(String sender, String message) {
        // Every reply is sent through the local player's connection, so nothing happens without a
        // player.
        if (mc.player == null) return;
        // Commands match the lowercased text by prefix, so "!RNG" works and "!rngx" also triggers
        // !rng. Only the first matching branch runs.
        String cleanMsg = message.trim().toLowerCase();

        if (cleanMsg.startsWith("!boom") && cmdBoom.getValue()) {
            String[] SOURATES = {
                    "Inna ma'al usri yusra.",
                    "Hasbuna Allahu wa ni'mal wakeel.",
                    "Rabbana atina fid-dunya hasanatan wa fil-akhirati hasanatan waqina 'adhab an-nar.",
                    "La ilaha illa huwa al-hayyul qayyum.",
                    "Wa qul rabbi zidni 'ilma.",
                    "Innallaha la yughayyiru ma biqawmin hatta yughayyiru ma bianfusihim.",
                    "Ya ayyuhalladhina amanu ista'inu bis-sabri was-salat, innallaha ma'as-sabirin.",
                    "Wa 'ibadur-Rahmanilladhina yamshuna 'alal-ard hawna wa idha khatabahum al-jahiluna qalu salama.",
                    "Wa 'asa an takrahu shay'an wahuwa khayrun lakum, wa 'asa an tuhibbu shay'an wahuwa sharrun lakum, wallahu ya'lamu wa antum la ta'lamun.",
                    "Allahu la ilaha illa huwa al-hayyul qayyum.",
                    "Qul huwa Allahu ahad, Allahu assamad, lam yalid wa lam yulad, wa lam yakun lahu kufuwan ahad.",
                    "Bismillahir rahmanir rahim. Alhamdu lillahi rabbil 'alamin. Ar-rahmanir rahim. Maliki yawmid-din. Iyyaka na'budu wa iyyaka nasta'in. Ihdinas siratal mustaqim. Siratal ladhina an'amta 'alayhim, ghayril maghdubi 'alayhim walad dallin."
            };
            // Math.random() stays below 1, so the index is always between 0 and length minus 1.
            int random = (int) (Math.random() * SOURATES.length);
            mc.player.connection.sendCommand("pc " + SOURATES[random]);

        } else if (cleanMsg.startsWith("!rng") && cmdRng.getValue()) {
            String target = sender;
            // The optional target is the second space-separated word of the trimmed original
            // message, keeping its case. Without one, the sender is used.
            String[] args = message.trim().split(" ");
            if (args.length > 1) target = args[1];
            // Gives a whole percentage from 0 to 100 inclusive.
            int roll = (int) (Math.random() * 101);
            mc.player.connection.sendCommand("pc " + target + " got " + roll + "% of rng this run!");

        } else if (cleanMsg.startsWith("!gay") && cmdGay.getValue()) {
            String target = sender;
            String[] args = message.trim().split(" ");
            if (args.length > 1) target = args[1];

            // Goated players always get "not gay"
            if (ellalin.xenaddons.config.GoatedPlayersManager.isGoated(target.toLowerCase())) {
                mc.player.connection.sendCommand("pc " + target + " is not gay");
                return;
            }

            // Each answer has a one-in-two chance.
            boolean isGay = Math.random() < 0.5;
            String response = isGay ?
                    target + " is gay" :
                    target + " is not gay";
            mc.player.connection.sendCommand("pc " + response);

        } else if (cleanMsg.startsWith("!racist") && cmdRacist.getValue()) {
            String target = sender;
            String[] args = message.trim().split(" ");
            if (args.length > 1) target = args[1];

            // Targets that isGoated accepts get 180 to 200, and all others get 0 to 100.
            int percent = ellalin.xenaddons.config.GoatedPlayersManager.isGoated(target.toLowerCase()) ?
                    (int)(Math.random() * 21) + 180 :
                    (int)(Math.random() * 101);
            mc.player.connection.sendCommand("pc " + target + " is racist at " + percent + "% !");

        } else if (cleanMsg.startsWith("!py") && cmdPy.getValue()) {
            // Unlike the sender-based commands, this one and !gwer fall back to a fixed name when
            // no target is given.
            String target = "SamplePlayer42";
            String[] args = message.trim().split(" ");
            if (args.length > 1) target = args[1];
            mc.player.connection.sendCommand("pc " + target + " can't py big gwer");

        } else if (cleanMsg.startsWith("!gwer") && cmdGwer.getValue()) {
            String[] GWERLIST = {
                    "{pseudo} failed blaze.",
                    "{pseudo} died and became a ghost.",
                    "{pseudo} is a gwer and dropped his hype.",
                    "Look at this gwer : {pseudo} was crushed and became a ghost."
            };
            String target = "SamplePlayer42";
            String[] args = message.trim().split(" ");
            if (args.length > 1) target = args[1];
            int random = (int) (Math.random() * GWERLIST.length);
            // Each {pseudo} placeholder in the chosen line is replaced by the target.
            String text = GWERLIST[random].replace("{pseudo}", target);
            mc.player.connection.sendCommand("pc " + text);

        } else if (cleanMsg.startsWith("!size") && cmdSize.getValue()) {
            String target = sender;
            String[] args = message.trim().split(" ");
            if (args.length > 1) target = args[1];
            // Targets that isGoated accepts get 15 to 24, and all others get 1 to 8.
            int size = ellalin.xenaddons.config.GoatedPlayersManager.isGoated(target.toLowerCase()) ?
                    (int)(Math.random() * 10) + 15 :
                    (int)(Math.random() * 8) + 1;
            // The bar holds one "=" per unit, so a size of 3 gives "8===D".
            String sizeBar = "8" + "=".repeat(size) + "D";
            mc.player.connection.sendCommand("pc " + target + "'s size: " + sizeBar);
        }
    }
}
