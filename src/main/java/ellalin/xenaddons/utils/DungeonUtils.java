/*
 * Tracks the client's progress through a dungeon run using three sources: chat messages, the tab
 * player list with its header and footer, and the sidebar scoreboard. The sources are read through
 * Fabric listeners that init registers, so init must run once before any state changes. Each
 * client tick updates the boss flag and the healer-at-mid latch, and every 20th tick it re-reads
 * the tab list and the sidebar and, while in a dungeon, the players' classes. All results sit in
 * static fields and maps that the getters, the phase and stage helpers and the position predicates
 * read. reset runs on join, on disconnect and on a "ready" chat line, and a tab list with no
 * dungeon lines clears the per-run state.
 */
package ellalin.xenaddons.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import ellalin.xenaddons.compat.XenPlayerListCompat;

public class DungeonUtils {
	/**
	 * 0 means no floor is known yet. handleChat only tracks stages and phases while this is 7.
	 */
	public static int floorNumber = 0;
	public static int currentPhase = 0; // 1=Maxor, 2=Storm, 3=Goldor, 4=Necron, 5=WK
	public static int currentStage = 0; // Tracks phase 3 progress (devices)
	public static int crypts = 0;
	/**
	 * -1 means no milestone is known. It is forced back to -1 whenever the tab list shows no
	 * dungeon lines.
	 */
	public static int milestone = -1;
	/**
	 * Parsed from the first minutes:seconds pair on a sidebar line containing "Time". For example
	 * "Time: 12:05" gives 12*60+5 = 725.
	 */
	public static int dungeonSeconds = 0;
	public static boolean inCatacombs = false;
	public static boolean inBoss = false;
	/**
	 * Set by the chat bonus line and cleared only by reset or clearDungeonRuntimeState.
	 */
	public static boolean isUniqueClass = false;
	/**
	 * Latches true on the first tick a healer is seen inside the mid box and stays true until the
	 * dungeon state is left or reset. While it is true, updateBossState can force phase 5.
	 */
	private static boolean healerSeenAtMidThisRun = false;
	
	/**
	 * Filled from tab display lines under every real name found in the line and also under the
	 * entry's own profile name.
	 */
	private static final Map<String, String> PLAYER_CLASSES = new HashMap<>();
	private static final Map<UUID, String> PLAYER_CLASSES_UUID = new HashMap<>();
	private static final Map<UUID, Integer> PLAYER_CLASS_LEVELS_UUID = new HashMap<>();
	/**
	 * Counts only ticks where a level is loaded. It is used to run the heavier tab, sidebar and
	 * class reads once every 20 of them.
	 */
	private static int tickCounter = 0;

	/**
	 * Captures the digits after "Crypts:", so "Crypts: 5" gives 5.
	 */
	private static final Pattern CRYPTS_PATTERN = Pattern.compile("Crypts:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
	/**
	 * Group 2 is the floor number. The F or M letter is discarded, so "(M3)" and "(F3)" both set
	 * floorNumber to 3.
	 */
	private static final Pattern DUNGEON_FLOOR_PATTERN = Pattern.compile("The Catacombs\\s*\\(([FM])(\\d+)\\)", Pattern.CASE_INSENSITIVE);
	/**
	 * Applied with matches() to the trimmed message, so the whole line must fit. The captured
	 * class name is not used.
	 */
	private static final Pattern UNIQUE_CLASS_BONUS_PATTERN = Pattern.compile(
		"^Your\\s+([A-Za-z]+)\\s+stats are doubled because you are the only player using this class!$",
		Pattern.CASE_INSENSITIVE
	);

	/**
	 * Clears everything, including crypts and inCatacombs, which clearDungeonRuntimeState leaves
	 * to its caller.
	 */
	public static void reset() {
		floorNumber = 0;
		currentPhase = 0;
		currentStage = 0;
		crypts = 0;
		milestone = -1;
		dungeonSeconds = 0;
		inCatacombs = false;
		inBoss = false;
		isUniqueClass = false;
		healerSeenAtMidThisRun = false;
		PLAYER_CLASSES.clear();
		PLAYER_CLASSES_UUID.clear();
		PLAYER_CLASS_LEVELS_UUID.clear();
	}

	public static void init() {
		// GAME also delivers action-bar messages because the overlay flag is ignored. ALLOW_CHAT
		// covers player chat and returns true so the message is still shown. Both feed the same
		// handleChat.
		ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
			handleChat(message.getString());
		});
		ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
			handleChat(message.getString());
			return true;
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());

		// updateBossState runs before updateHealerMidSeenState, so a healer first seen at mid
		// changes the phase only on the next tick.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (client.level == null) return;
			tickCounter++;
			updateBossState();
			updateHealerMidSeenState();
			// updateFromTab runs first and may clear inCatacombs. updateFromScoreboard can then
			// only set it back to true. updateClasses relies on the combined result.
			if (tickCounter % 20 == 0) { 
				updateFromTab();
				updateFromScoreboard();
				if (inDungeon()) updateClasses();
			}
		});
		
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> reset());
	}

	/**
	 * Rebuilds each sidebar line by applying the owner's team prefix and suffix to the owner name,
	 * because the visible text is split across them. It then strips formatting codes. This method
	 * only ever sets inCatacombs to true and never clears it.
	 */
	private static void updateFromScoreboard() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) return;
		
		Scoreboard scoreboard = mc.level.getScoreboard();
		Objective objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
		if (objective == null) return;
		
		boolean foundDungeon = false;
		
		Collection<PlayerScoreEntry> entries = scoreboard.listPlayerScores(objective);
		for (PlayerScoreEntry entry : entries) {
			PlayerTeam team = scoreboard.getPlayersTeam(entry.owner());
			Component formattedLine = PlayerTeam.formatNameForTeam(team, entry.ownerName());
			String line = formattedLine.getString().replaceAll("§[0-9a-fk-or]", "").trim();
			
			// Check for Floor
			Matcher floorMatcher = DUNGEON_FLOOR_PATTERN.matcher(line);
			// When the letter-and-number form is missing, a "Floor VII" line is the fallback that
			// sets floor 7.
			if (floorMatcher.find()) {
				foundDungeon = true;
				try {
					floorNumber = Integer.parseInt(floorMatcher.group(2));
				} catch (NumberFormatException ignored) {}
			} else if (line.contains("Floor VII")) {
				foundDungeon = true;
				floorNumber = 7;
			}
			
			// Check for Dungeon Keywords (Crypts, Secrets, etc.) to confirm we are in the Catacombs
			// even if the Floor name isn't visible
			if (checkTabLine(line)) {
				foundDungeon = true;
			}
			
			
			// Only a line about the time: a clock line such as "12:59pm" is not the run's timer.
			if (line.contains("Time")) {
				// Try to parse "Time: 1:23"
				Matcher m = Pattern.compile("(\\d+):(\\d+)").matcher(line);
				// A new pattern is compiled for each matching line, and only the first
				// digits:digits pair is used.
				if (m.find()) {
					try {
						int mins = Integer.parseInt(m.group(1));
						int secs = Integer.parseInt(m.group(2));
						dungeonSeconds = (mins * 60) + secs;
					} catch (Exception ignored) {}
				}
			}
		}
		
		// There is no else branch, so a sidebar without dungeon lines leaves inCatacombs as the
		// tab read set it.
		if (foundDungeon) {
			inCatacombs = true;
		}
	}

	/**
	 * Scans each listed entry's display name, or its profile name when there is none, then the
	 * header, then the footer. For crypts and milestone the last text that parses wins, so a value
	 * in the footer overrides the others.
	 */
	private static void updateFromTab() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.getConnection() == null) return;

		boolean foundDungeon = false;
		// Starts from the current values, so a tick with no crypts line keeps the previous count.
		int foundCrypts = crypts;
		int foundMilestone = milestone;

		// Check player list entries
		for (PlayerInfo entry : mc.getConnection().getListedOnlinePlayers()) {
			Component displayName = entry.getTabListDisplayName();
			String nameString = (displayName != null) ? displayName.getString() : entry.getProfile().name();
			
			if (checkTabLine(nameString)) foundDungeon = true;
			
			int c = parseCrypts(nameString);
			if (c != -1) foundCrypts = c;
			
			int m = parseMilestone(nameString);
			if (m != -1) foundMilestone = m;
		}
		
		// Check Header/Footer
		try {
			// Any exception thrown while reading the header or footer is swallowed. Values already
			// gathered from the entries are still applied below.
			Component header = XenPlayerListCompat.getHeader(mc);
			Component footer = XenPlayerListCompat.getFooter(mc);
			
			if (header != null) {
				String h = header.getString();
				if (checkTabLine(h)) foundDungeon = true;
				int c = parseCrypts(h);
				if (c != -1) foundCrypts = c;
				int m = parseMilestone(h);
				if (m != -1) foundMilestone = m;
			}
			if (footer != null) {
				String f = footer.getString();
				if (checkTabLine(f)) foundDungeon = true;
				int c = parseCrypts(f);
				if (c != -1) foundCrypts = c;
				int m = parseMilestone(f);
				if (m != -1) foundMilestone = m;
			}
		} catch (Exception ignored) {}

		// No dungeon info in the tab list: drop the per-run state
		if (!foundDungeon) {
			clearDungeonRuntimeState();
		}

		// crypts is kept even when no dungeon lines are found. milestone is forced to -1 in that
		// case.
		inCatacombs = foundDungeon;
		crypts = foundCrypts;
		milestone = foundDungeon ? foundMilestone : -1;
	}

	/**
	 * Clears the per-run fields like reset does, but leaves inCatacombs and crypts for
	 * updateFromTab to assign.
	 */
	private static void clearDungeonRuntimeState() {
		floorNumber = 0;
		currentPhase = 0;
		currentStage = 0;
		dungeonSeconds = 0;
		milestone = -1;
		inBoss = false;
		isUniqueClass = false;
		healerSeenAtMidThisRun = false;
		PLAYER_CLASSES.clear();
		PLAYER_CLASSES_UUID.clear();
		PLAYER_CLASS_LEVELS_UUID.clear();
	}

	/**
	 * Strips formatting codes and lowercases the text. A single keyword is enough to count the
	 * text as dungeon information.
	 */
	private static boolean checkTabLine(String text) {
		if (text == null) return false;
		String clean = text.replaceAll("§[0-9a-fk-or]", "").toLowerCase();
		return clean.contains("crypts:") || clean.contains("secrets found") || 
			   clean.contains("completed rooms") || clean.contains("opened rooms") ||
			   clean.contains("puzzles:") || clean.contains("team deaths") ||
			   clean.contains("your milestone:");
	}

	/**
	 * Returns -1 when there is no match or the digits overflow an int.
	 */
	private static int parseCrypts(String text) {
		if (text == null) return -1;
		String clean = text.replaceAll("§[0-9a-fk-or]", "");
		Matcher matcher = CRYPTS_PATTERN.matcher(clean);
		if (matcher.find()) {
			try {
				return Integer.parseInt(matcher.group(1));
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}

	private static final Pattern MILESTONE_PATTERN = Pattern.compile("(?i)your milestone:\\s*(.+)$");
	/**
	 * A character's index in this string is the milestone value, so the first character maps to 0
	 * and the tenth to 9.
	 */
	private static final String MILESTONE_SYMBOLS = "\u24FF\u2776\u2777\u2778\u2779\u277A\u277B\u277C\u277D\u277E";

	/**
	 * First concatenates every ASCII digit after the label and parses the result, so "1 of 2"
	 * gives 12. If there are no ASCII digits, or they overflow, the loop below returns the index
	 * of the first milestone symbol. It also catches any other Unicode digit, which the [^0-9]
	 * strip removed.
	 */
	private static int parseMilestone(String text) {
		if (text == null) return -1;
		String clean = text.replaceAll("§[0-9a-fk-or]", "").trim();
		Matcher matcher = MILESTONE_PATTERN.matcher(clean);
		if (!matcher.find()) return -1;

		String value = matcher.group(1);
		if (value == null) return -1;
		value = value.trim();
		if (value.isEmpty()) return -1;

		String numeric = value.replaceAll("[^0-9]", "");
		if (!numeric.isEmpty()) {
			try {
				return Integer.parseInt(numeric);
			} catch (Exception ignored) {}
		}

		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			int idx = MILESTONE_SYMBOLS.indexOf(ch);
			if (idx >= 0) return idx;
			if (Character.isDigit(ch)) return Character.digit(ch, 10);
		}

		return -1;
	}

	/**
	 * Only the first boss name found sets currentPhase, checked in the order Maxor, Storm, Goldor,
	 * Necron, Wither King. The "ready" reset runs after those updates, so it undoes them for that
	 * same message.
	 */
	private static void handleChat(String cleanMsg) {
		String msg = cleanMsg.replaceAll("§[0-9a-fk-or]", "");
		
		// 1. Floor Detection (only F7)
		if (msg.contains("The catacombs - Floor VII")) {
			floorNumber = 7;
		}
		// Everything below is skipped unless floor 7 is known, and that includes the unique-class
		// check.
		if (floorNumber != 7) return;

		// 2. Phase Progression
		if (msg.contains("[BOSS] Storm: I should have known that I stood no chance.")) {
			// Storm's defeat line starts stage counting at 1.
			currentStage = 1;
		}

		// Phase 3 Stage Tracking (Devices)
		if (msg.contains("activated a terminal!") || msg.contains("completed a terminal!") ||
			msg.contains("activated a device!") || msg.contains("completed a device!") ||
			msg.contains("activated a lever!") || msg.contains("completed a lever!")) {
			// Only messages showing a full count such as "(7/7)" advance the stage. From 1, three
			// such messages give 4, and the core entrance message then forces 5.
			if (msg.contains("(7/7)") || msg.contains("(8/8)")) {
				currentStage++;
			}
		}
		
		// Core entrance opening
		if (msg.contains("The Core entrance is opening!")) {
			currentStage = 5;
		}
		
		// 3. Phase from Boss Messages
		if (msg.contains("[BOSS] Maxor:")) currentPhase = 1;
		else if (msg.contains("[BOSS] Storm:")) currentPhase = 2;
		else if (msg.contains("[BOSS] Goldor:")) currentPhase = 3;
		else if (msg.contains("[BOSS] Necron:")) currentPhase = 4;
		else if (msg.contains("[BOSS] Wither King:")) currentPhase = 5;
		
		// 4. Reset on ready
		if (msg.contains("is now ready!")) {
			// reset also clears floorNumber, so chat tracking stays off until a floor VII line or
			// a floor read sets 7 again.
			reset();
		}

		// 5. Unique class bonus detection
		Matcher uniqueClass = UNIQUE_CLASS_BONUS_PATTERN.matcher(msg.trim());
		if (uniqueClass.matches()) {
			isUniqueClass = true;
		}
	}

	/**
	 * Makes two passes over the tab list. The first maps profile names that do not start with '!'
	 * to their UUIDs. The second takes each display line, finds the first class name in the fixed
	 * array order, and records that class and any parsed level for every real name contained in
	 * the line. Earlier entries are overwritten, never removed, until a reset.
	 */
	public static void updateClasses() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.getConnection() == null) return;

		// Build map of known real player names to UUIDs from tab list
		// (profile names starting with '!' are skipped)
		Map<String, UUID> realPlayers = new HashMap<>();
		for (PlayerInfo entry : mc.getConnection().getListedOnlinePlayers()) {
			String name = entry.getProfile().name();
			if (name != null && !name.startsWith("!")) {
				realPlayers.put(name, entry.getProfile().id());
			}
		}

		for (PlayerInfo entry : mc.getConnection().getListedOnlinePlayers()) {
			Component displayName = entry.getTabListDisplayName();
			if (displayName == null) continue;
			
			String text = displayName.getString();
			if (text == null) continue;
			
			String cleanText = text.replaceAll("§[0-9a-fk-or]", "");
			String[] classes = {"Mage", "Archer", "Berserk", "Tank", "Healer"};
			for (String c : classes) {
				if (cleanText.contains(c)) {
					for (Map.Entry<String, UUID> realPlayer : realPlayers.entrySet()) {
						String realName = realPlayer.getKey();
						// Check if this real name is in the tab line
						if (cleanText.contains(realName)) {
							PLAYER_CLASSES.put(realName, c);
							if (realPlayer.getValue() != null) {
								PLAYER_CLASSES_UUID.put(realPlayer.getValue(), c);
								int classLevel = parseClassLevel(cleanText, c);
								if (classLevel > 0) {
									PLAYER_CLASS_LEVELS_UUID.put(realPlayer.getValue(), classLevel);
								}
							}
						}
					}
					
					// Also store the class under this tab entry's own profile name
					String profileName = entry.getProfile().name();
					// This key is stored even when the profile name starts with '!'.
					PLAYER_CLASSES.put(profileName, c);
					// Stops after the first class found, so a line containing two class names
					// records only the earlier one in the array.
					break;
				}
			}
		}
	}
	
	public static String getPlayerClass(String playerName) {
		if (PLAYER_CLASSES.containsKey(playerName)) return PLAYER_CLASSES.get(playerName);
		return null;
	}
	
	public static String getPlayerClass(UUID uuid) {
		if (PLAYER_CLASSES_UUID.containsKey(uuid)) return PLAYER_CLASSES_UUID.get(uuid);
		return null;
	}
	
	/**
	 * Looks only at the UUID map. isHealerAtMidDetected adds its own fallback to the name map.
	 */
	public static String getPlayerClass(Player player) {
		if (player == null) return null;
		return getPlayerClass(player.getUUID());
	}

	/**
	 * Returns -1 for a null UUID or when no positive level was parsed.
	 */
	public static int getPlayerClassLevel(UUID uuid) {
		if (uuid == null) return -1;
		return PLAYER_CLASS_LEVELS_UUID.getOrDefault(uuid, -1);
	}

	public static int getPlayerClassLevel(Player player) {
		if (player == null) return -1;
		return getPlayerClassLevel(player.getUUID());
	}

	public static boolean isUniqueClass() {
		return isUniqueClass;
	}

	public static boolean inDungeon() {
		return inCatacombs;
	}

	public static int getMilestone() {
		return milestone;
	}

	// --- Position & Phase Logic ---
	
	public static boolean inBoss() {
		// A known phase counts as being in the boss even when the inBoss flag is false, but only
		// while inDungeon is true.
		return inDungeon() && (inBoss || currentPhase > 0);
	}

	/**
	 * Runs every tick. Once a healer has been at mid, a player y strictly between 4 and 50 forces
	 * phase 5. A known phase then keeps inBoss true. Otherwise floor 7 falls back to a fixed box,
	 * and every other floor gives false.
	 */
	private static void updateBossState() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || !inDungeon()) {
			inBoss = false;
			return;
		}
		// Once a healer has been at mid, being at P5 height means Wither King phase
		if (hasHealerBeenAtMidThisRun()) {
			double y = mc.player.getY();
			if (y > 4 && y < 50) {
				currentPhase = 5;
			}
		}

		// If a phase is set, we are definitely in boss
		if (currentPhase > 0) {
			inBoss = true;
			return;
		}

		// Fallback to position for Floor 7 if no phase is known yet
		if (floorNumber == 7) {
			// The box is inclusive: x from -5 to 120, y from 3 to 230, z from 25 to 170. For
			// example, a player at (50, 100, 100) counts as inside.
			double y = mc.player.getY();
			double x = mc.player.getX();
			double z = mc.player.getZ();
			
			// Rough boss arena coordinates for F7
			inBoss = (x >= -5 && x <= 120) && (y >= 3 && y <= 230) && (z >= 25 && z <= 170);
		} else {
			inBoss = false;
		}
	}

	/**
	 * Pairs an id and a display text with a class predicate and a position predicate, plus the
	 * lowercase phrases passed as varargs.
	 */
	public static class PositionDefinition {
		/**
		 * Defines a dungeon position trigger.
		 */
		public String id;
		public String messageText;
		public Function<String, Boolean> checkCondition; // Checks the player's class
		/**
		 * Given an entity, returns whether it is at this position, usually through isInBox or a
		 * squared distance.
		 */
		public Function<Entity, Boolean> checkPosition;
		public String[] validMessages;

		public PositionDefinition(String id, String messageText, Function<String, Boolean> checkCondition, Function<Entity, Boolean> checkPosition, String... validMessages) {
			this.id = id;
			this.messageText = messageText;
			this.checkCondition = checkCondition;
			this.checkPosition = checkPosition;
			this.validMessages = validMessages;
		}
	}

	/**
	 * Filled once by the static block below in declaration order. The list is public and can be
	 * modified.
	 */
	public static final List<PositionDefinition> positionDefinitions = new ArrayList<>();

	static {
		// === High-Priority (Boss/Special) ===
		positionDefinitions.add(new PositionDefinition(
			"AtP2",
			"At P2!",
			clazz -> true,
			e -> e.getY() < 205 && e.getY() > 164,
			"at p2", "in p2"
		));
		
		// Arguments are the x pair, y pair and z pair. The order within each pair does not matter
		// because isInBox sorts them.
		positionDefinitions.add(new PositionDefinition(
			"AtSS",
			"At SS!",
			clazz -> true,
			e -> isInBox(106, 110, 118, 122, 92, 96, e),
			"at ss", "at simon says", "at ssc"
		));

		// === Device/Lever Positions (P3 Staging) ===
		positionDefinitions.add(new PositionDefinition(
			"AtEE2",
			"At Pre Enter 2!",
			clazz -> true,
			e -> isInBox(49, 58, 108, 115, 129, 133, e),
			"early enter 2", "pre enter 2", "at ee2", "entered 3.2"
		));

		// The x and z pairs are given high first. isInBox sorts them, so the box is x 59..62 and z
		// 138..143.
		positionDefinitions.add(new PositionDefinition(
			"AtEE2High",
			"At Pre Enter 2 (High)!",
			clazz -> true,
			e -> isInBox(62, 59, 132, 135, 143, 138, e),
			"high pre enter 2", "high ee2", "ee2 high", "early enter high", "high early enter 2", "pre enter 2 (high)"
		));

		positionDefinitions.add(new PositionDefinition(
			"AtSafespot2",
			"At Early Enter 2 Safe Spot!",
			clazz -> true,
			e -> {
				// 0.24990001 is just under 0.5 squared, so the player must be within about half a
				// block of one of the four points, all at y 109.
				double radiusSq = 0.24990001;
				return e.distanceToSqr(69.5, 109, 121.5) <= radiusSq
					|| e.distanceToSqr(67.5, 109, 121.5) <= radiusSq
					|| e.distanceToSqr(48.5, 109, 121.5) <= radiusSq
					|| e.distanceToSqr(46.5, 109, 121.5) <= radiusSq;
			},
			"2 safespot", "safespot 2", "early enter 2 safe spot"
		));

		positionDefinitions.add(new PositionDefinition(
			"AtSafespot2High",
			"At Early Enter 2 Safe Spot! (High)",
			clazz -> true,
			e -> isInBox(63, 66, 132, 133, 146, 147, e),
			"2 safespot high", "safespot 2 high", "early enter 2 safe spot high"
		));

		positionDefinitions.add(new PositionDefinition(
			"AtEE3",
			"At Pre Enter 3!",
			clazz -> true,
			e -> isInBox(0, 4, 108, 115, 98, 107, e),
			"early enter 3", "pre enter 3", "at ee3", "entered 3.3"
		));

		positionDefinitions.add(new PositionDefinition(
			"AtSafespot3",
			"At Early Enter 3 Safe Spot!",
			clazz -> true,
			e -> {
				// 0.2025 is 0.45 squared. The loop checks nine points at x 18.5 and y 121.5, from
				// z 91.5 to 99.5 in steps of one.
				double radiusSq = 0.2025;
				for (double z = 91.5; z <= 99.5; z += 1.0) {
					if (e.distanceToSqr(18.5, 121.5, z) <= radiusSq) return true;
				}
				return false;
			},
			"safespot 3", "3 safespot", "early enter 3 safe spot"
		));
		// Arrows Device
		positionDefinitions.add(new PositionDefinition(
			"AtArrowsDevice",
			"At Arrows Device!",
			clazz -> true,
			e -> e.distanceToSqr(-0.5, 120, 77.5) <= 1.5 * 1.5,
			"at arrows device"
		));
		// The player must be within 0.75 blocks of the point, compared on squared distance.
		positionDefinitions.add(new PositionDefinition(
			"EnteringCore",
			"Entering Core!",
			clazz -> true,
			e -> e.distanceToSqr(58, 120, 122) <= 0.75 * 0.75,
			"entering core"
		));
		positionDefinitions.add(new PositionDefinition(
			"AtCore",
			"At Core!",
			clazz -> true,
			e -> isInBox(52, 57, 113, 117, 49, 53, e),
			"at core", "pre enter 4", "early enter 4", "at ee4", "entered 3.4"
		));

		// Inside Goldor Tunnel (any position)
		positionDefinitions.add(new PositionDefinition(
			"InGoldorTunnel",
			"Inside Goldor Tunnel!",
			clazz -> true,
			e -> isInBox(41, 68, 110, 150, 59, 117, e),
			"in goldor tunnel", "inside goldor tunnel", "in core", "entered 3.5", "at ee5", "pre enter 5"
		));

		// === Mid/Other ===
		positionDefinitions.add(new PositionDefinition(
			"AtPewPewDev",
			"At Pew Pew Dev!",
			clazz -> true,
			e -> e.distanceToSqr(63.5, 127, 35.5) <= 1.5 * 1.5,
			"at pew pew dev"
		));

		// Mid P5 Room
		positionDefinitions.add(new PositionDefinition(
			"AtMid",
			"At Mid!",
			clazz -> true,
			e -> isInBox(47, 61.999, 64, 75, 69, 83.999, e),
			"at mid", "in mid"
		));

		// Pre4 entry
		positionDefinitions.add(new PositionDefinition(
			"AtPre4Entry",
			"At Pre4 Entry!",
			clazz -> true,
			e -> isInBox(91, 93, 129, 133, 44, 46, e),
			"i4 entry", "pre4 entry"
		));

		// === P5 (Wither King) ===
		// Detected by position: Y between 4 and 50 (at wither king)
		positionDefinitions.add(new PositionDefinition(
			"AtP5",
			"At P5!",
			clazz -> "Healer".equals(clazz),
			e -> e.getY() < 50 && e.getY() > 4,
			"at p5", "in p5"
		));
	}

	/**
	 * Bounds are inclusive and each pair is sorted first, so (62, 59) becomes 59..62. A null
	 * entity gives false.
	 */
	public static boolean isInBox(double x1, double x2, double y1, double y2, double z1, double z2, Entity entity) {
		if (entity == null) return false;
		double minX = Math.min(x1, x2);
		double maxX = Math.max(x1, x2);
		double minY = Math.min(y1, y2);
		double maxY = Math.max(y1, y2);
		double minZ = Math.min(z1, z2);
		double maxZ = Math.max(z1, z2);
		return entity.getX() >= minX && entity.getX() <= maxX &&
			   entity.getY() >= minY && entity.getY() <= maxY &&
			   entity.getZ() >= minZ && entity.getZ() <= maxZ;
	}

	/**
	 * Uses the same box as the AtMid definition. Invisible and spectator players are skipped, and
	 * the class falls back from the UUID map to the name map.
	 */
	public static boolean isHealerAtMidDetected() {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.level == null || !inDungeon()) return false;

		for (Player player : mc.level.players()) {
			if (player == null || player.isInvisible() || player.isSpectator()) continue;
			String clazz = getPlayerClass(player);
			if (clazz == null) clazz = getPlayerClass(player.getGameProfile().name());
			if (!"Healer".equals(clazz)) continue;

			if (isInBox(47, 61.999, 64, 75, 69, 83.999, player)) return true;
		}

		return false;
	}

	public static boolean hasHealerBeenAtMidThisRun() {
		return healerSeenAtMidThisRun;
	}

	/**
	 * Checks only until the latch is set, then stays true until inDungeon becomes false.
	 */
	private static void updateHealerMidSeenState() {
		if (!inDungeon()) {
			healerSeenAtMidThisRun = false;
			return;
		}
		if (healerSeenAtMidThisRun) return;
		if (isHealerAtMidDetected()) healerSeenAtMidThisRun = true;
	}

	/**
	 * Returns a Minecraft formatting code for the class. Null or an unknown name gives "§f".
	 */
	public static String getClassColor(String className) {
		if (className == null) return "§f";
		switch (className) {
			case "Healer": return "§d";
			case "Tank": return "§a";
			case "Mage": return "§b";
			case "Berserk": return "§c";
			case "Archer": return "§6";
			default: return "§f";
		}
	}

	/**
	 * Prefers the count from class lines if it is 1 to 5, then the count of real names if that is
	 * 1 to 5, and otherwise the number of real names found on class lines. For example, no class
	 * lines and 12 real names give 0.
	 */
	public static int getDungeonPartyCountFromTab() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.getConnection() == null) return 0;

		// Build real players map
		Map<String, UUID> realPlayers = new HashMap<>();
		for (PlayerInfo entry : mc.getConnection().getListedOnlinePlayers()) {
			String name = entry.getProfile().name();
			if (name != null && !name.startsWith("!")) {
				realPlayers.put(name, entry.getProfile().id());
			}
		}

		// Count tab lines containing a class name and the real players named on them
		String[] classes = {"Mage", "Archer", "Berserk", "Tank", "Healer"};
		Set<String> foundPlayers = new HashSet<>();
		int classEntryCount = 0;

		for (PlayerInfo entry : mc.getConnection().getListedOnlinePlayers()) {
			Component displayName = entry.getTabListDisplayName();
			if (displayName == null) continue;
			String cleanText = displayName.getString().replaceAll("§[0-9a-fk-or]", "");

			boolean hasClass = false;
			for (String c : classes) {
				if (cleanText.contains(c)) {
					hasClass = true;
					break;
				}
			}
			if (!hasClass) continue;
			classEntryCount++;

			for (String realName : realPlayers.keySet()) {
				if (cleanText.contains(realName)) {
					foundPlayers.add(realName);
				}
			}
		}

		// Takes the larger count because a class line may contain no real name, or several.
		int fromClassLines = Math.max(foundPlayers.size(), classEntryCount);
		if (fromClassLines > 0 && fromClassLines <= 5) return fromClassLines;

		int realCount = realPlayers.size();
		if (realCount > 0 && realCount <= 5) return realCount;

		return foundPlayers.size();
	}

	/**
	 * Prefers the UUID map and uses the name map only when the UUID map is empty. The result is
	 * capped at 5.
	 */
	public static int getDetectedDungeonClassCount() {
		int count = PLAYER_CLASSES_UUID.size();
		if (count <= 0) count = PLAYER_CLASSES.size();
		if (count < 0) return 0;
		return Math.min(count, 5);
	}

	/**
	 * First looks for a number right after the class name, then right before it, in decimal or
	 * Roman form and case-insensitively. For example "Healer XXV" gives 25. Only positive results
	 * are returned, and -1 otherwise.
	 */
	private static int parseClassLevel(String cleanText, String className) {
		if (cleanText == null || className == null) return -1;

		Matcher afterClass = Pattern.compile("\\b" + Pattern.quote(className) + "\\b\\s*([0-9]+|[IVXLCDM]+)\\b", Pattern.CASE_INSENSITIVE).matcher(cleanText);
		if (afterClass.find()) {
			int parsed = parseIntOrRoman(afterClass.group(1));
			if (parsed > 0) return parsed;
		}

		Matcher beforeClass = Pattern.compile("\\b([0-9]+|[IVXLCDM]+)\\b\\s*" + Pattern.quote(className) + "\\b", Pattern.CASE_INSENSITIVE).matcher(cleanText);
		if (beforeClass.find()) {
			int parsed = parseIntOrRoman(beforeClass.group(1));
			if (parsed > 0) return parsed;
		}

		return -1;
	}

	/**
	 * Tries decimal first. Any parse failure, including overflow, falls back to Roman numerals.
	 */
	private static int parseIntOrRoman(String token) {
		if (token == null || token.isBlank()) return -1;
		try {
			return Integer.parseInt(token);
		} catch (Exception ignored) {
			return romanToInt(token);
		}
	}

	/**
	 * Reads right to left, subtracting a value when it is smaller than the one to its right. "XIV"
	 * gives 5, then 5-1 = 4, then 4+10 = 14. Any other character gives -1.
	 */
	private static int romanToInt(String roman) {
		if (roman == null || roman.isBlank()) return -1;
		String upper = roman.toUpperCase();
		int total = 0;
		int prev = 0;
		for (int i = upper.length() - 1; i >= 0; i--) {
			int curr;
			switch (upper.charAt(i)) {
				case 'I' -> curr = 1;
				case 'V' -> curr = 5;
				case 'X' -> curr = 10;
				case 'L' -> curr = 50;
				case 'C' -> curr = 100;
				case 'D' -> curr = 500;
				case 'M' -> curr = 1000;
				default -> { return -1; }
			}
			if (curr < prev) total -= curr;
			else total += curr;
			prev = curr;
		}
		return total;
	}

	// --- Helpers ---
	public static boolean inPhase(int phase) {
		 return currentPhase == phase;
	}
	/**
	 * Returns true if any entry equals currentPhase. An empty array gives false.
	 */
	public static boolean inPhase(int[] phases) {
		for (int p : phases) {
			if (currentPhase == p) return true;
		}
		return false;
	}
	
	public static boolean inStage(int stage) {
		return currentStage == stage;
	}
	/**
	 * Returns true if any entry equals currentStage. An empty array gives false.
	 */
	public static boolean inStage(int[] stages) {
		for (int s : stages) {
			if (currentStage == s) return true;
		}
		return false;
	}
}
