/*
 * Runs the dungeon features in the scripted host. Every run starts with IN_DUNGEON: it joins,
 * fills the tab list with three classed players plus the crypt and milestone lines, sets the F7
 * sidebar and ticks. The test's own steps are appended after that. The @BeforeEach method writes a
 * config enabling the listed modules, and some tests overwrite it with their own config.
 * Assertions read the returned log for chat lines, titles, sent commands, drawn text and drawn
 * lines.
 */
package ellalin.xenaddons.features.impl.dungeons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xenhost.HostRun;

class DungeonJobsTest {
    @TempDir
    Path gameDir;

    /**
     * The dungeon modules switched on, and a Catacombs F7 run with a Mage, a Tank and a Healer.
     */
    private static final String[] IN_DUNGEON = {"join Tester", "tab Tester [Lv 30] Tester (Mage XL)", "tab Friend [Lv 20] Friend (Tank XX)",
            "tab Other [Lv 20] Other (Healer XX)", "tab !A Crypts: 3", "tab !B Your Milestone: ❶", "sidebar The Catacombs (F7)", "tick 20"};

    @BeforeEach
    void modulesOn() throws Exception {
        StringBuilder modules = new StringBuilder();
        for (String name : new String[] {"Debug", "Bat Death Alert", "AutoPet Title", "Loadout Title", "Dungeon not full alert",
                "Better Party Finder", "Item Quality", "Milestone Reminder", "SecretRoutes"}) {
            // A comma goes before every name but the first, giving "Debug": {"enabled": true},"Bat
            // Death Alert": {"enabled": true},... inside the Modules object.
            modules.append(modules.length() == 0 ? "" : ",").append("\"").append(name).append("\": {\"enabled\": true}");
        }
        HostRun.config(gameDir, "{\"Modules\": {" + modules + "}}");
    }

    private String run(String... steps) throws Exception {
        String[] lines = new String[IN_DUNGEON.length + steps.length];
        System.arraycopy(IN_DUNGEON, 0, lines, 0, IN_DUNGEON.length);
        System.arraycopy(steps, 0, lines, IN_DUNGEON.length, steps.length);
        return HostRun.run(gameDir, lines);
    }

    @Test
    void dungeonStateComesFromTabSidebarAndChat() throws Exception {
        // ticlass prints the dungeon state that the tab and sidebar steps produced. The Maxor line
        // starts a boss phase before the bat spawned at 1 0 1 dies.
        String out = run("command xa ticlass", "chat [BOSS] Maxor: WELL WELL WELL", "bat 1 0 1", "kill 2");

        assertTrue(out.contains("In Dungeon: true"), out);
        assertTrue(out.contains("Tester -> Class: Mage"), out);
        assertTrue(out.contains("Self -> Class: Mage | Level: 40"), out);
        // In a boss phase bats are not secrets, so no title.
        assertFalse(out.contains("Bat Dead!"), out);
    }

    @Test
    void batDeathAlertComesThroughBothHooksForNearBatsOnly() throws Exception {
        // Entity 2 dies too far away, 3 through the level's removal, 4 through the entity event,
        // and 6 rides the armour stand 5.
        String out = run("bat 5 0 5", "kill 2", "bat 2 0 2", "kill 3", "wait 350", "bat 1 0 1", "entity-event 4 3",
                "armorstand 1 0 1", "bat 1 0 1 5", "wait 350", "kill 6");

        assertTrue(HostRun.inOrder(out, "bat is entity 3", "[title] §cBat Dead!", "bat is entity 4", "[title] §cBat Dead!", "armorstand is entity 5"), out);
        // If a marker were missing, indexOf would give -1 and substring would throw. In that case
        // the inOrder assertion above already fails first.
        assertFalse(out.substring(out.indexOf("armorstand is entity 5")).contains("Bat Dead!"), out);
        assertFalse(out.substring(0, out.indexOf("bat is entity 3")).contains("Bat Dead!"), out);
    }

    @Test
    void autopetAndLoadoutLinesBecomeTitles() throws Exception {
        // The Autopet chat line is hidden and replaced by a short chat line and a HUD panel. The
        // title and subtitle steps then give a plain title and an Autopet title to compare.
        String out = run("chat §cAutopet §eequipped your [Lvl 100] §6Golden Dragon! §a§lVIEW RULE", "tick", "hud",
                "chat You equipped Tank Loadout!", "tick", "title §aHello", "hud", "subtitle §cAutopet §eequipped", "hud");

        assertTrue(out.contains("[host] hidden: §cAutopet"), out);
        assertTrue(out.contains("[chat] §cAutopet §7> §6Golden Dragon"), out);
        assertTrue(out.contains("[draw text] \"§6Golden Dragon\""), out);
        assertTrue(out.contains("[chat] §bLoadout §7> §aTank Loadout"), out);
        // The server's Autopet title stays centred at 0.4 of the plain title's size.
        assertTrue(HostRun.inOrder(out, "[draw text] \"§aHello\" at 260,140 scale 4.0", "[draw text] \"§aHello\" at 296,164 scale 1.6"), out);
    }

    @Test
    void partyFinderAndStartAlertsReadTheParty() throws Exception {
        // One second is 20 ticks, so tick 21 lets the "Starting in 1 second." countdown run out.
        // With three players in the tab list, the alert reports 3/5.
        String out = run("chat Party Finder > Someone joined the dungeon group! (Mage Level 40)", "chat Starting in 1 second.", "tick 21");

        assertTrue(out.contains("[chat] §d§lPF > §rSomeone §8| §bMage 40 §8| §c[Kick] §7[Block] §d[PV]"), out);
        assertTrue(out.contains("[title] §cNot 5/5!"), out);
        assertTrue(out.contains("Dungeon not full (3/5)!"), out);
    }

    @Test
    void refillAsksOnlyForTheShortfall() throws Exception {
        // With 10 ender pearls held, refill pearl asks for 16 − 10 = 6, a full pearl stack. The 64
        // Superboom TNT already cover 20, so nothing is sent. No leaps are held, so 3 are asked
        // for. sword is not a refill type, so that command fails.
        String out = run("item 0 ender_pearl 10", "item 1 tnt 64 {\"ExtraAttributes\": {\"id\": \"SUPERBOOM_TNT\"}}",
                "command xa refill pearl", "command xa refill tnt 20", "command xa refill leap 3", "command xa refill sword");

        assertTrue(out.contains("[sent command] gfs ENDER_PEARL 6"), out);
        assertTrue(out.contains("Already refilled at max."), out);
        assertTrue(out.contains("[sent command] gfs SPIRIT_LEAP 3"), out);
        assertTrue(out.contains("[host] /xa refill sword failed"), out);
    }

    @Test
    void qualityBonusAndMilestoneShowOnTooltipAndHud() throws Exception {
        // The item's baseStatBoostPercentage of 40 is the Quality Bonus the tooltip shows. The
        // milestone HUD line comes from the tab line in IN_DUNGEON.
        String out = run("item 0 diamond_sword 1 NAME=§6Hyperion {\"ExtraAttributes\": {\"id\": \"HYPERION\", \"baseStatBoostPercentage\": 40, \"item_tier\": 7}}",
                "tooltip 0", "tick", "hud");

        assertTrue(out.contains("[tooltip] §6Quality Bonus: §a+40%"), out);
        assertTrue(out.contains("[draw text] \"§bMilestone§f: §c1\""), out);
    }

    @Test
    void secretRouteShowsInItsRoomAndAdvancesOnTheSecret() throws Exception {
        // The stone, stone and gold block column, the blue terracotta below and the chest form the
        // room that /xa secretroom reports as Gold Pillar. The player stands in it, uses the chest
        // and then walks off.
        String out = run("block -185 68 -185 stone", "block -185 69 -185 stone", "block -185 70 -185 gold_block",
                "block -200 60 -200 blue_terracotta", "block -195 69 -195 chest", "pos -183 69 -183", "tick 10",
                "command xa secretroom", "world", "use-block -195 69 -195", "world", "pos -175 75 -175", "tick 20");

        assertTrue(out.contains("Current Room: §aGold Pillar"), out);
        // The first step's line starts at the room-relative (15, 69, 15): the world block centre
        // (-184.5, 69.5, -184.5), seen from the eyes at (-183, 70.62, -183).
        assertTrue(out.contains("[draw lines] (-1.50, -1.12, -1.50) (-6.50, -1.12, -6.50) color #FFFF0000"), out);
        // After the chest use, the drawn line starts at another point, showing the route has moved
        // to its next step.
        assertTrue(HostRun.inOrder(out, "Interacted with correct secret at [-195, 69, -195]", "(-11.50, -1.12, -11.50) (8.50, -1.12, -11.50)"), out);
    }

    @Test
    void aPickupAndABatAdvanceTheRouteAndTheKeyStepsBack() throws Exception {
        // Previous secret is bound to 80, the key that the later keydown 80 step presses to step
        // the route back.
        HostRun.config(gameDir, "{\"Modules\": {\"SecretRoutes\": {\"enabled\": true, \"settings\": {\"Previous secret\": 80}}}}");
        // The route advances on the chest use, then on picking up the Spirit Leap. It then steps
        // back on key 80 and advances again on a second pickup. The last pos step brings the
        // near-bat message.
        String out = run("block -185 68 -185 stone", "block -185 69 -185 stone", "block -185 70 -185 gold_block",
                "block -200 60 -200 blue_terracotta", "block -195 69 -195 chest", "pos -183 69 -183", "tick 10", "use-block -195 69 -195",
                "pos -178 69 -193", "tick 5", "item 5 paper 1 NAME=§9Spirit Leap", "tick 5", "pos -183 69 -183", "world",
                "keydown 80", "tick", "world", "keyup 80", "pos -178 69 -193", "item 6 paper 1 NAME=§9Spirit Leap", "tick 5",
                "pos -176 72 -176", "tick");

        // The bat step's line, then (one step back) the item step's line, then the bat step again.
        assertTrue(HostRun.inOrder(out, "Picked up secret item: §9Spirit Leap", "(8.50, -1.12, -11.50) (8.50, -1.12, 8.50)",
                "(-11.50, -1.12, -11.50) (8.50, -1.12, -11.50)", "Picked up secret item", "Near bat! Moving to next secret."), out);
    }

    @Test
    void positionsAreAnnouncedAndShownAndTheGateIsRemindedUntilDestroyed() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Pos Message\": {\"enabled\": true}, \"Pos Titles\": {\"enabled\": true},"
                + " \"Reminder Gate\": {\"enabled\": true}}}");
        // Standing at 50 180 50 makes the player announce At P2 in party chat, and Friend at 108
        // 120 94 is shown as At SS. The lever at (1/7) draws the gate reminder, which stops once
        // the gate is destroyed.
        String out = run("pos 50 180 50", "tick 2", "player Friend 108 120 94", "tick 3", "hud",
                "pos 100 110 100", "tick 2", "chat Tester activated a lever! (1/7)", "tick", "hud",
                "chat The gate has been destroyed!", "sidebar 12:59pm", "tick 20", "sidebar-clear", "sidebar The Catacombs (F7)",
                "sidebar 1:00pm", "tick 20", "chat Tester activated a lever! (2/7)", "tick", "hud");

        assertTrue(out.contains("[sent command] pc At P2!"), out);
        assertTrue(out.contains("Friend (T) At SS!"), out);
        assertTrue(out.contains("[draw text] \"§aFriend (T) §eAt SS!\""), out);
        assertTrue(out.contains("[sound] minecraft:block.note_block.harp"), out);
        String gate = out.substring(out.indexOf("(1/7)"));
        assertTrue(gate.contains("[draw text] \"GATEEEEEE !!!!!!!\" at 65,80 scale 5.0"), out);
        // The sidebar clock turning from 12:59 to 1:00 is not the run's timer going back, so no new run starts.
        assertFalse(gate.substring(gate.indexOf("The gate has been destroyed!")).contains("GATEEEEEE"), out);
    }

    @Test
    void aLowMilestoneIsRemindedEveryThirtySecondsAndLeapedPlayersAreCounted() throws Exception {
        HostRun.config(gameDir, "{\"Modules\": {\"Players Leaped\": {\"enabled\": true}, \"Milestone Reminder\": {\"enabled\": true}}}");
        // This run builds its own party of two instead of IN_DUNGEON. tick 600 is 30 seconds at 20
        // ticks a second, one reminder interval.
        String out = HostRun.run(gameDir, "join Tester", "tab Tester [Lv 30] Tester (Mage XL)", "tab Friend [Lv 20] Friend (Tank XX)",
                "tab !B Your Milestone: ⓿", "sidebar The Catacombs (F7)", "tick 20", "pos 53 110 131", "player Friend 30 110 130",
                "tick 2", "hud", "tick 600", "hud");

        assertTrue(out.contains("[draw text] \"§41§9/4 Players Leaped\""), out);
        // Only output after the Players Leaped line is searched, so the reminder found must come
        // after the first hud step.
        String reminder = out.substring(out.indexOf("Players Leaped"));
        assertTrue(HostRun.inOrder(reminder, "[sound] minecraft:entity.experience_orb.pickup volume 8.0", "[draw text] \"§cMilestone low!\" at 152,120 scale 4.0"), out);
    }
}
