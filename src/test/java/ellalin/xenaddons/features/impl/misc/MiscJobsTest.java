/*
 * Runs the miscellaneous features in the scripted host, one test per feature. Each test writes its
 * config with HostRun.config before calling HostRun.run, and the cosmetics and inventory button
 * tests also write their own JSON files. The checks read the log for clipboard text, hidden and
 * rewritten chat, sent commands, sounds, drawn text and textures, tooltips, player scales and
 * cursor positions. Some tests run twice in the same temporary directory with different settings.
 */
package ellalin.xenaddons.features.impl.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xenhost.HostRun;

class MiscJobsTest {
    @TempDir
    Path gameDir;

    /**
     * Item step text for a Hyperion: the item type, count 1, a display name and NBT with an
     * ExtraAttributes id.
     */
    private static final String HYPERION = "diamond_sword 1 NAME=§6Hyperion {\"ExtraAttributes\": {\"id\": \"HYPERION\"}}";

    @Test
    void copyChatCopiesPlainOrFormattedAndHonoursItsModeAndCtrl() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Copy Chat\": {\"enabled\": true}}}");
        // With default settings, a right click (button 1) on the chat line copies the text without
        // colour codes. With key 342 held, the same click copies it formatted.
        String right = HostRun.run(gameDir, "join Tester", "chat §ehello there", "screen chat", "mouse 10 315", "press 1",
                "chat §ehello there", "keydown 342", "press 1");
        assertTrue(right.contains("[clipboard] hello there"), right);
        assertTrue(right.contains("[clipboard] §r§ehello there"), right);

        HostRun.config(gameDir, "{\"Modules\": {\"Copy Chat\": {\"enabled\": true, \"settings\": {\"Copy Mode\": \"Left Copy\", \"Ctrl Click\": true}}}}");
        // In Left Copy mode with Ctrl Click on, left and right clicks alone go unhandled. The left
        // click copies only once key 341, GLFW's left Control, is held.
        String left = HostRun.run(gameDir, "join Tester", "chat §ehello there", "screen chat", "mouse 10 315", "press 0", "press 1",
                "keydown 341", "press 0");
        assertTrue(HostRun.inOrder(left, "mouse 0 at 10,315 not handled", "mouse 1 at 10,315 not handled", "[clipboard] hello there"), left);
    }

    @Test
    void chatIsCompactedAndHidden() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Compact Potion Message\": {\"enabled\": true}, \"ZguegAddons\": {\"enabled\": true}}}");
        // The two splash lines and the gained line are each rewritten as a Potion Effect line, and
        // the original is hidden. The blocks-in-the-way line is only hidden.
        String out = HostRun.run(gameDir, "join Tester",
                "chat BUFF! You were splashed by Friend with Haste III! Press TAB or type /effects to view your active effects!",
                "chat BUFF! You splashed yourself with Speed II! Press TAB or type /effects to view your active effects!",
                "chat BUFF! You have gained §2Poisoned Candy I!", "chat There are blocks in the way!");

        assertTrue(out.contains("[chat] §a§lPotion Effect! §rHaste III §aby Friend"), out);
        assertTrue(out.contains("[host] hidden: BUFF! You were splashed"), out);
        assertTrue(HostRun.inOrder(out, "[chat] §a§lPotion Effect! §rSpeed II", "[host] hidden: BUFF! You splashed yourself",
                "[chat] §a§lPotion Effect! §r§2Poisoned Candy I", "[host] hidden: BUFF! You have gained"), out);
        assertTrue(out.contains("[host] hidden: There are blocks in the way!"), out);
    }

    @Test
    void zguegAnswersEveryPartyCommandAndAnnouncesClassAndFiveCrypts() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"ZguegAddons\": {\"enabled\": true, \"settings\": {\"Crypts Notify\": true, \"Class Notify\": true}}}}");
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of("join Tester"));
        // Each party command is sent by Friend in party chat, and the expected replies below keep
        // the same order.
        for (String command : new String[] {"!boom", "!rng Bob", "!gay Bob", "!racist Bob", "!py Bob", "!gwer", "!size Bob"}) {
            lines.add("chat Party > [MVP+] Friend: " + command);
        }
        // Crypts go from 4 to 5 after the run has started. Two more tick 20 steps follow to check
        // that the five-crypts message is not repeated.
        lines.addAll(java.util.List.of("chat You have selected the Mage Dungeon Class!", "tab !A Crypts: 4", "tab !B Your Milestone: ❶",
                "sidebar The Catacombs (F7)", "tick 20", "tab !A Crypts: 5", "tick 20", "tick 20"));
        String out = HostRun.run(gameDir, lines.toArray(String[]::new));

        assertTrue(HostRun.inOrder(out, "[sent command] pc ", "[sent command] pc Bob got ", "[sent command] pc Bob is ",
                "[sent command] pc Bob is racist at ",
                "[sent command] pc Bob can't py big gwer", "[sent command] pc ", "[sent command] pc Bob's size: ",
                "[sent command] pc You have selected the Mage Dungeon Class!", "[sent command] pc [ZguegAddons] 5 crypts reached!"), out);
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the match count. For example, one match gives two pieces and a count of 1.
        assertEquals(1, out.split("5 crypts reached", -1).length - 1, out);
    }

    @Test
    void aliasesSendTheirCommandsUnlessTheirGroupIsOff() throws Exception {
        // The /pt group is off, so /pt Bob returns 0 and no transfer is sent. /pk with no name
        // fails, while /d and /m7 send warp dh and joininstance.
        HostRun.config(gameDir, "{\"Modules\": {\"Command Aliases\": {\"enabled\": true, \"settings\": {\"/pt\": false}}}}");
        String out = HostRun.run(gameDir, "join Tester", "command d", "command pk Bob", "command pk", "command pt Bob", "command m7");

        assertTrue(out.contains("[sent command] warp dh\n[host] /d returned 1"), out);
        assertTrue(out.contains("[sent command] p kick Bob"), out);
        assertTrue(out.contains("[host] /pk failed"), out);
        assertTrue(out.contains("[host] /pt Bob returned 0"), out);
        assertFalse(out.contains("p transfer"), out);
        assertTrue(out.contains("[sent command] joininstance MASTER_CATACOMBS_FLOOR_SEVEN"), out);
    }

    @Test
    void boundKeysAndMouseButtonsSendCommandsAndSearchTheHoveredItem() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Custom Keybinds\": {\"enabled\": true, \"settings\": {\"Wardrobe\": 71, \"Pets\": -99}},"
                + " \"Bazaar/AH Quick Search\": {\"enabled\": true}}}");
        // Wardrobe bound to 71 fires on keydown 71, and Pets bound to -99 fires on mouse button 1.
        // Key 77 over the hovered slot searches with the Fine prefix and the stars dropped from
        // the name.
        String out = HostRun.run(gameDir, "join Tester", "keydown 71", "tick", "keyup 71", "buttondown 1", "tick", "buttonup 1",
                "screen container 54 Auction House", "slot 0 diamond_sword 1 NAME=§6Fine Hyperion ✪✪", "mouse 241 88", "render",
                "keydown 77", "tick", "keyup 77", "tick");

        assertTrue(out.contains("[sent command] wardrobe"), out);
        assertTrue(out.contains("[sent command] pet"), out);
        assertTrue(out.contains("[sent command] ahs Hyperion"), out);
    }

    @Test
    void visualWordsReplaceShownTextWhileCopyChatCopiesTheOriginal() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Copy Chat\": {\"enabled\": true}, \"AutoPet Title\": {\"enabled\": true}}}");
        java.nio.file.Files.writeString(gameDir.resolve("config/xenaddons_cosmetics.json"), "{\"visualWords\": {\"hello\": \"&6HELLO\"}}");
        // The visual word "hello" maps to &6HELLO. The steps cover chat with and without a leading
        // colour, copying, the chat input box, an item name and an Autopet title.
        String out = HostRun.run(gameDir, "join Tester", "chat §chello there", "chat hello world", "screen chat", "mouse 10 315", "press 1", "render",
                "screen chat say hello &aworld", "render", "close", "item 0 diamond_sword 1 NAME=§5hello sword", "tooltip 0",
                "chat §cAutopet §eequipped your [Lvl 100] §6hello Dragon! §a§lVIEW RULE", "tick", "hud");

        // A word right after a colour code counts; the Autopet panel draws its pet name component.
        assertTrue(out.contains("[chat] HELLO there"), out);
        assertTrue(out.contains("[draw text] \"[#FFAA00]HELLO Dragon\""), out);
        assertTrue(out.contains("[chat] HELLO world"), out);
        // The copied text is the original message, not the replaced one.
        assertTrue(out.contains("[clipboard] hello world"), out);
        assertTrue(out.contains("[draw text] \"HELLO world\""), out);
        // The input box shows the typed text with its visual words and & codes as colours.
        assertTrue(out.contains("[draw text] \"say [#FFAA00]HELLO [#55FF55]world\""), out);
        assertTrue(out.contains("[tooltip] HELLO sword"), out);
    }

    @Test
    void inventoryButtonsAreDrawnInContainersAndSendTheirCommand() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {}}");
        // One button at x -20, y 4, with an empty itemId and the command /warp dh, and with
        // tooltips shown.
        java.nio.file.Files.writeString(gameDir.resolve("config/xenaddons_invbuttons.json"), "{\"enabled\": true, \"showTooltips\": true,"
                + " \"buttons\": [{\"x\": -20, \"y\": 4, \"backgroundIndex\": 1, \"itemId\": \"\", \"command\": \"/warp dh\"}]}");
        // The mouse at 215,105 lies inside the 18x18 button drawn at 212,100, which covers x 212
        // to 229 and y 100 to 117. So the tooltip shows and the click sends the command.
        String out = HostRun.run(gameDir, "join Tester", "screen container 27 Chest", "mouse 215 105", "render", "press 0");

        assertTrue(out.contains("[draw texture] xenaddons:textures/gui/buttons.png at 212,100 scale 1.0 size 18x18 from 18,18"), out);
        assertTrue(out.contains("[draw tooltip] \"/warp dh\""), out);
        assertTrue(HostRun.inOrder(out, "[sent command] warp dh", "mouse 0 at 215,105 handled"), out);

        // Switched off in the config file, the buttons are gone; the /invbuttons menu's Enabled
        // (its row without a doubled slash) turns the same switch back on, and it is saved.
        HostRun.config(gameDir, "{\"Modules\": {\"Inventory Buttons\": {\"enabled\": false}}}");
        // The first render and click happen with the buttons off. The menu is then opened, and its
        // Enabled row is clicked at 12,25.
        String off = HostRun.run(gameDir, "join Tester", "screen container 27 Chest", "mouse 215 105", "render", "press 0",
                "command invbuttons", "tick", "render", "mouse 12 25", "press 0", "key 256");
        assertFalse(off.contains("buttons.png"), off);
        assertFalse(off.contains("[sent command]"), off);
        assertTrue(off.contains("  /warp dh\""), off);
        assertTrue(java.nio.file.Files.readString(gameDir.resolve("config/xenaddons_config.json"))
                .matches("(?s).*\"Inventory Buttons\": \\{\\s*\"enabled\": true.*"));
    }

    @Test
    void anAbilityUseStartsItsHotbarCountdown() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Cooldown Items\": {\"enabled\": true}}}");
        // Using the Hyperion in slot 0 plays its sound and starts a five-second countdown, drawn
        // on the hotbar after one tick.
        String out = HostRun.run(gameDir, "join Tester", "item 0 " + HYPERION, "use", "tick", "hud");

        assertTrue(out.contains("[sound] xenaddons:hyperion"), out);
        // Five seconds counted in real time: 5.0 or a little less on a busy machine.
        assertTrue(out.matches("(?s).*\\[draw text\\] \"(5\\.0|4\\.[5-9])\".*"), out);
    }

    @Test
    void actionBarAndChatPhasesCountDownOnTheHotbarAndInTheInventory() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Cooldown Items\": {\"enabled\": true}}}");
        String cloak = "diamond_sword 1 NAME=§6Cloak {\"ExtraAttributes\": {\"id\": \"WITHER_CLOAK\"}}";
        String out = HostRun.run(gameDir, "join Tester",
                "item 0 iron_sword 1 NAME=§6Sword {\"ExtraAttributes\": {\"id\": \"ASPECT_OF_THE_END\", \"ability_scroll\": [\"WITHER_SHIELD\"]}}",
                "item 1 " + cloak, "use", "actionbar -150 Mana (Wither Shield)", "chat Creeper Veil Activated!", "tick", "hud",
                "screen inventory", "slot 9 " + cloak, "render");
        // Wither Shield's dark purple absorption phase after the clicked item's action bar line;
        // Creeper Veil's light purple phase from chat, on the hotbar and on the inventory slot.
        // Counted in real time, so a busy machine may show a tenth or a few less.
        assertTrue(out.matches("(?s).*\"(5\\.0|4\\.[5-9])\" at 231,350 scale 1.0 color #FFAA00AA.*\"(10\\.0|9\\.[5-9])\" at 245,350 scale 1.0 color #FFFF55FF.*"), out);
        // The same Creeper Veil countdown is also drawn at 233,142, on the copy of the cloak in
        // inventory slot 9.
        assertTrue(out.matches("(?s).*\"(10\\.0|9\\.[5-9])\" at 233,142 scale 1.0 color #FFFF55FF.*"), out);
    }

    @Test
    void peekChatShowsTheWholeChatWhileItsKeyIsHeldAndTheNewestAfter() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Peek Chat\": {\"enabled\": true, \"settings\": {\"Peek Key\": 90}}}}");
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of("join Tester"));
        for (int i = 1; i <= 30; i++) lines.add("chat line " + i);
        lines.addAll(java.util.List.of("keydown 90", "tick", "scroll 1", "scroll 1", "scroll 1", "hud", "keyup 90", "tick", "hud"));
        String out = HostRun.run(gameDir, lines.toArray(String[]::new));

        // Peeking, the chat takes the focused height and scrolls up to its first line; let go,
        // it shows its last 10 lines from the newest again.
        int peekEnd = out.indexOf("[draw text] \"line 1\"");
        assertTrue(peekEnd > 0, out);
        String after = out.substring(peekEnd);
        assertTrue(after.contains("[draw text] \"line 30\""), out);
        assertFalse(after.contains("\"line 20\""), out);
    }

    @Test
    void playersWithACustomSizeAreDrawnAtIt() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Custom Player Size\": {\"enabled\": true}}}");
        // The cosmetics file is keyed by player UUID. Only the name-based UUID of "Friend" gets an
        // entry, so Other keeps the default size.
        java.util.UUID friend = java.util.UUID.nameUUIDFromBytes("Friend".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        java.nio.file.Files.writeString(gameDir.resolve("config/xenaddons_cosmetics.json"),
                "{\"players\": {\"" + friend + "\": {\"scale\": {\"x\": 1.5, \"y\": 2.0, \"z\": 1.5}}}}");
        String out = HostRun.run(gameDir, "join Tester", "player Friend 1 0 1", "player Other 2 0 2", "world");

        // The drawn scale is the configured one times 0.9375: 1.5 × 0.9375 = 1.406 and 2.0 ×
        // 0.9375 = 1.875. Other has no entry and gets 0.9375 alone, printed as 0.938.
        assertTrue(out.contains("[draw player] Friend scale 1.406, 1.875, 1.406"), out);
        assertTrue(out.contains("[draw player] Other scale 0.938, 0.938, 0.938"), out);
    }

    @Test
    void superpairsShowsTheRememberedItemOnAHiddenSlot() throws Exception {
        // The slot first shows the revealed bottle, then a hidden glass pane named ?. The second
        // render still draws the bottle with its amount, and the pane is never drawn.
        String out = HostRun.run(gameDir, "join Tester", "screen container 54 Superpairs (Metaphysical)",
                "slot 0 experience_bottle 1 NAME=§3+30k Enchanting Exp", "render", "slot 0 gray_stained_glass_pane 1 NAME=?", "render");

        assertFalse(out.contains("gray_stained_glass_pane at"), out);
        assertTrue(HostRun.inOrder(out, "experience_bottle at 240,87", "experience_bottle at 240,87", "[draw text] \"30k\" at 242,97 scale 0.6"), out);
    }

    @Test
    void cursorIsCentredInDungeonsOrKeptBetweenInventoryScreens() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Cursor 1.8.9\": {\"enabled\": true}}}");
        // In a dungeon, with Hard in dungeons only on, opening chat centres the cursor at 640,360,
        // and the mouse step after it moves the cursor freely. Outside a dungeon the cursor keeps
        // its place.
        String hard = HostRun.run(gameDir, "join", "sidebar The Catacombs (F7)", "tick 20", "mouse 100 50", "screen chat",
                "tick", "cursor", "mouse 100 50", "tick", "cursor");
        // Centred only when the cursor appears, then left free.
        assertTrue(HostRun.inOrder(hard, "[cursor] 640,360", "[cursor] 200,100"), hard);
        String outside = HostRun.run(gameDir, "join", "tick 20", "mouse 100 50", "screen chat", "tick", "cursor");
        assertTrue(outside.contains("[cursor] 200,100"), outside);

        // With Hard in dungeons only turned off, the centring also applies outside dungeons,
        // between inventory screens.
        HostRun.config(gameDir, "{\"Modules\": {\"Cursor 1.8.9\": {\"enabled\": true, \"settings\": {\"Hard in dungeons only\": false}}}}");
        String legacy = HostRun.run(gameDir, "join", "tick", "screen inventory", "mouse 100 50", "close", "screen inventory",
                "cursor", "tick", "close", "tick", "screen inventory", "cursor");
        // Reopened at once it keeps the cursor; closed for a tick it starts at the centre again.
        assertTrue(HostRun.inOrder(legacy, "[cursor] 200,100", "[cursor] 640,360"), legacy);
    }
}
