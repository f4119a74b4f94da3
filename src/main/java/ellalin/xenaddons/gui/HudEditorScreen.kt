/*
 * A full-screen editor for moving and rescaling the on-screen text of several feature modules by
 * mouse and keyboard. init fetches the modules from ModuleManager. Each frame rebuilds every
 * element's screen box from the module's stored position and scale, then draws a sample preview
 * and an outline. Clicks, scrolls and keys pick a target from the current drag or the box under
 * the cursor. They turn the wanted screen top-left into each module's stored offset form through
 * setTopLeft, writing straight into the module fields. The screen keeps only drag, cursor and
 * toggle state, and onClose saves the config before returning to the parent screen.
 */
package ellalin.xenaddons.gui

import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component
import net.minecraft.util.Mth
import org.joml.Matrix3x2fStack
import org.lwjgl.glfw.GLFW
import ellalin.xenaddons.config.ConfigManager
import ellalin.xenaddons.features.ModuleManager
import ellalin.xenaddons.features.impl.dungeons.AutoPetRuleTitleModule
import ellalin.xenaddons.features.impl.dungeons.InvisibilityTimerModule
import ellalin.xenaddons.features.impl.dungeons.MilestoneDisplayModule
import ellalin.xenaddons.features.impl.dungeons.PlayersLeapedModule
import ellalin.xenaddons.features.impl.dungeons.PosTitlesModule
import ellalin.xenaddons.features.impl.dungeons.ReminderGateModule
import ellalin.xenaddons.features.impl.misc.SpotifyOverlayModule
import ellalin.xenaddons.hud.HudState
import ellalin.xenaddons.utils.RenderUtils

/**
 * parent is handed unchanged to setScreen when the editor closes, so closing returns to whichever
 * screen opened it.
 */
open class HudEditorScreen(private val parent: Screen?) : Screen(Component.literal("Edit HUD")) {
    companion object {
        /**
         * These fixed sample texts are measured by the bounds getters and drawn by the previews,
         * so each box is sized to them, not to whatever the module shows in game.
         */
        private const val POS_TITLES_PREVIEW = "Player (M) At P2!"
        private const val AUTOPET_TITLE_PREVIEW = "Golden Dragon"
        private const val AUTOPET_SUB_PREVIEW = "Autopet"
        private const val PLAYERS_LEAPED_PREVIEW = "2/4 Players Leaped"
        private const val REMINDER_GATE_PREVIEW = "GATEEEEEE !!!!!!!"
        private const val SPOTIFY_PREVIEW = "Spotify > Author - Song Title"

        /**
         * The reset button sits in the bottom-right corner, RESET_BTN_MARGIN pixels in from the
         * right and bottom edges; the help button reuses the same margin and stacks above it.
         */
        private const val RESET_BTN_W = 120
        private const val RESET_BTN_H = 16
        private const val RESET_BTN_MARGIN = 10

        private const val HELP_BTN_W = 80
        private const val HELP_BTN_H = 16
        /**
         * GRID_SIZE sets the spacing of the drawn grid, the snap step and the Shift+arrow step at
         * once. SNAP_PADDING shifts every snap point off the grid lines by that many pixels.
         */
        private const val GRID_SIZE = 8
        private const val SNAP_PADDING = 4
    }

    /**
     * Each entry is one draggable element, and its label is drawn above the box and in the
     * tooltip. INVISIBILITY_TIMER and MASK_PROC_ALERT both live on invisibilityTimerModule, but
     * they use separate field sets.
     */
    private enum class ComponentType(val label: String) {
        POS_TITLES("Pos Titles"),
        AUTOPET_TITLE("AutoPet / Loadout Titles"),
        PLAYERS_LEAPED("Players Leaped"),
        INVISIBILITY_TIMER("Invisibility timer"),
        MILESTONE_DISPLAY("Milestone Reminder"),
        MASK_PROC_ALERT("Mask proc alert"),
        REMINDER_GATE("Reminder Gate"),
        SPOTIFY_OVERLAY("Spotify Overlay")
    }

    /**
     * A box in screen GUI pixels. contains is inclusive on both edges, and it counts a width or
     * height below 1 as 1, so a box with no text still has a hit area. For example, x 5 with width
     * 10 accepts px 5 through 15.
     */
    private data class Bounds(val x: Int, val y: Int, val w: Int, val h: Int) {
        fun contains(px: Int, py: Int): Boolean {
            return px >= x && px <= x + w.coerceAtLeast(1) && py >= y && py <= y + h.coerceAtLeast(1)
        }
    }

    /**
     * These are filled in by init. Every use goes through ?., so a missing module turns writes
     * into no-ops and reads into the fallback values given at each call site.
     */
    private var posTitlesModule: PosTitlesModule? = null
    private var autoPetModule: AutoPetRuleTitleModule? = null
    private var playersLeapedModule: PlayersLeapedModule? = null
    private var invisibilityTimerModule: InvisibilityTimerModule? = null
    private var milestoneDisplayModule: MilestoneDisplayModule? = null
    private var reminderGateModule: ReminderGateModule? = null
    private var spotifyOverlayModule: SpotifyOverlayModule? = null

    /**
     * dragging is set by a left click on a box and cleared by any mouse release. The offsets hold
     * the grab point relative to the box's top-left, so the box does not jump to put its corner
     * under the cursor.
     */
    private var dragging: ComponentType? = null
    private var dragOffsetX = 0
    private var dragOffsetY = 0

    /**
     * These are refreshed every frame, because key events carry no cursor position; arrow keys and
     * H/V/R act on whatever box was under the cursor at the last frame.
     */
    private var lastMouseX = 0
    private var lastMouseY = 0

    /**
     * These flags live only on this screen instance and are not written to any module. snapToGrid
     * affects dragging only, not arrow-key moves or centring.
     */
    private var gridEnabled = false
    private var snapToGrid = false
    private var showHelp = false

    /**
     * Fetches the modules again each time the screen runs init, so the references follow whatever
     * ModuleManager returns at that moment.
     */
    override fun init() {
        posTitlesModule = ModuleManager.getModule(PosTitlesModule::class.java)
        autoPetModule = ModuleManager.getModule(AutoPetRuleTitleModule::class.java)
        playersLeapedModule = ModuleManager.getModule(PlayersLeapedModule::class.java)
        invisibilityTimerModule = ModuleManager.getModule(InvisibilityTimerModule::class.java)
        milestoneDisplayModule = ModuleManager.getModule(MilestoneDisplayModule::class.java)
        reminderGateModule = ModuleManager.getModule(ReminderGateModule::class.java)
        spotifyOverlayModule = ModuleManager.getModule(SpotifyOverlayModule::class.java)
    }

    override fun extractRenderState(context: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        lastMouseX = mouseX
        lastMouseY = mouseY

        // The drag is applied before anything is drawn, so this frame already shows the new
        // position. For the same cursor position it lands on the same spot as the call in
        // mouseDragged.
        if (dragging != null) {
            applyDrag(mouseX, mouseY)
        }

        context.fill(0, 0, width, height, 0x8A000000.toInt())

        // The grid is drawn under the boxes, so the previews stay readable over it.
        if (gridEnabled) {
            renderGrid(context)
        }

        drawCenteredTextWithShadow(context, textRenderer, "HUD Editor", width / 2, 12, 0xFFFFFFFF.toInt())
        drawTextWithShadow(context, textRenderer, "Left click drag | Scroll = scale | ESC = save", 8, height - 14, 0xFFD0D0D0.toInt())

        // Drawing order decides which box paints over another. Picking under the cursor uses its
        // own order in getActiveComponent.
        renderComponent(context, mouseX, mouseY, ComponentType.POS_TITLES, getPosTitlesBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.AUTOPET_TITLE, getAutoPetBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.PLAYERS_LEAPED, getPlayersLeapedBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.INVISIBILITY_TIMER, getInvisibilityTimerBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.MILESTONE_DISPLAY, getMilestoneDisplayBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.MASK_PROC_ALERT, getMaskProcAlertBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.REMINDER_GATE, getReminderGateBounds())
        renderComponent(context, mouseX, mouseY, ComponentType.SPOTIFY_OVERLAY, getSpotifyBounds())

        // The buttons, tooltip and help panel are drawn after the elements, so they stay on top of
        // any box placed beneath them.
        renderResetButton(context, mouseX, mouseY)
        renderHelpButton(context, mouseX, mouseY)
        renderActiveTooltip(context, mouseX, mouseY)

        if (showHelp) {
            renderHelpPanel(context)
        }

        super.extractRenderState(context, mouseX, mouseY, delta)
    }

    override fun mouseClicked(click: MouseButtonEvent, doubled: Boolean): Boolean {
        // Only the left button starts a drag or presses a button; every other button goes to the
        // base screen.
        if (click.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.mouseClicked(click, doubled)
        }

        val mouseX = click.x().toInt()
        val mouseY = click.y().toInt()

        // The buttons are checked before the boxes, so a click on a button never grabs an element
        // lying under it.
        if (isOverHelpButton(mouseX, mouseY)) {
            showHelp = !showHelp
            return true
        }

        if (isOverResetButton(mouseX, mouseY)) {
            resetAllPlacement()
            return true
        }

        val target = getActiveComponent(mouseX, mouseY)
        if (target != null) {
            val bounds = getBounds(target)
            dragging = target
            // For example, a box at (100, 30) clicked at (110, 34) stores offsets 10 and 4. Moving
            // the cursor to (200, 50) then asks for top-left (190, 46).
            dragOffsetX = mouseX - bounds.x
            dragOffsetY = mouseY - bounds.y
            return true
        }

        return super.mouseClicked(click, doubled)
    }

    override fun mouseReleased(click: MouseButtonEvent): Boolean {
        // Any button's release ends the drag, not only the left one.
        dragging = null
        return super.mouseReleased(click)
    }

    override fun mouseDragged(click: MouseButtonEvent, deltaX: Double, deltaY: Double): Boolean {
        if (dragging == null) {
            return super.mouseDragged(click, deltaX, deltaY)
        }
        // Uses the same drag path as the per-frame update, so snapping and clamping apply
        // identically here.
        applyDrag(click.x().toInt(), click.y().toInt())
        return true
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (verticalAmount == 0.0) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
        }

        // While dragging, the held element keeps the scroll even if the cursor has slipped off its
        // box.
        val target = dragging ?: getActiveComponent(mouseX.toInt(), mouseY.toInt())
        if (target == null) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
        }

        // Only the sign of the wheel counts, so each notch changes scale by 0.05 however large the
        // reported amount is. For example, 1.00 goes to 1.05. Centred elements grow about their
        // centre, because the getters recompute x from the new width, while Spotify grows
        // rightward from its left edge.
        val scaleStep = if (verticalAmount > 0.0) 0.05 else -0.05
        setScale(target, getScale(target) + scaleStep)
        return true
    }

    override fun keyPressed(input: KeyEvent): Boolean {
        val keyCode = input.key()
        val modifiers = input.modifiers()

        // Escape goes through onClose, so closing with it always saves the config.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose()
            return true
        }

        // With Ctrl held, G toggles snap and leaves the grid alone; otherwise it toggles the grid.
        if (keyCode == GLFW.GLFW_KEY_G) {
            if ((modifiers and GLFW.GLFW_MOD_CONTROL) != 0) {
                snapToGrid = !snapToGrid
            } else {
                gridEnabled = !gridEnabled
            }
            return true
        }

        if (keyCode == GLFW.GLFW_KEY_F1) {
            showHelp = !showHelp
            return true
        }

        // Ctrl+Shift+R resets every component, whatever is under the cursor; R with any other
        // modifiers resets only the target below.
        val ctrl = (modifiers and GLFW.GLFW_MOD_CONTROL) != 0
        val shift = (modifiers and GLFW.GLFW_MOD_SHIFT) != 0
        if (keyCode == GLFW.GLFW_KEY_R && ctrl && shift) {
            resetAllPlacement()
            return true
        }

        // Keys act on the dragged element first, else on the box under the last cursor position
        // seen by a render; with neither, the key is passed on.
        val target = dragging ?: getActiveComponent(lastMouseX, lastMouseY)
        if (target == null) {
            return super.keyPressed(input)
        }

        // Shift moves by GRID_SIZE, so one step covers a whole grid cell.
        val step = if (shift) GRID_SIZE else 1

        // Every move here goes through setTopLeft with clamping, so arrow keys cannot push a box
        // off screen. For example, with Shift held and x at 4, LEFT asks for -4 and ends at 0.
        when (keyCode) {
            GLFW.GLFW_KEY_LEFT -> moveBy(target, -step, 0)
            GLFW.GLFW_KEY_RIGHT -> moveBy(target, step, 0)
            GLFW.GLFW_KEY_UP -> moveBy(target, 0, -step)
            GLFW.GLFW_KEY_DOWN -> moveBy(target, 0, step)
            GLFW.GLFW_KEY_H -> centerHorizontally(target)
            GLFW.GLFW_KEY_V -> centerVertically(target)
            // This branch is reached only when Ctrl+Shift were not both held, so it resets just
            // the one target.
            GLFW.GLFW_KEY_R -> resetPlacement(target)

            else -> return super.keyPressed(input)
        }

        return true
    }

    override fun onClose() {
        // Edits are already in the module fields as they happen; this call writes them out before
        // the parent screen is restored.
        ConfigManager.save()
        Minecraft.getInstance().setScreen(parent)
    }

    private fun renderGrid(context: GuiGraphicsExtractor) {
        val color = 0x33FFFFFF
        // Draws 1-pixel lines every GRID_SIZE pixels from 0 up to and including width and height,
        // in translucent white.
        for (x in 0..width step GRID_SIZE) {
            context.fill(x, 0, x + 1, height, color)
        }
        for (y in 0..height step GRID_SIZE) {
            context.fill(0, y, width, y + 1, color)
        }
    }

    private fun renderComponent(context: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, type: ComponentType, bounds: Bounds) {
        // When Spotify's own display is enabled, the module's preview is drawn first and the
        // translucent box second, so the outline sits over it. Otherwise, and when the module is
        // missing, it falls through to the common path below.
        if (type == ComponentType.SPOTIFY_OVERLAY) {
            if (spotifyOverlayModule?.isBetterDisplayEnabled() == true) {
                renderSpotifyPreview(context, bounds)
                renderComponentBox(context, mouseX, mouseY, type, bounds)
                return
            }
        }

        // Elsewhere the box is drawn first so the preview text sits on top of the fill.
        renderComponentBox(context, mouseX, mouseY, type, bounds)

        when (type) {
            ComponentType.POS_TITLES -> renderPosTitlesPreview(context, bounds)
            ComponentType.AUTOPET_TITLE -> renderAutoPetPreview(context, bounds)
            ComponentType.PLAYERS_LEAPED -> renderPlayersLeapedPreview(context, bounds)
            ComponentType.INVISIBILITY_TIMER -> renderInvisibilityTimerPreview(context, bounds)
            ComponentType.MILESTONE_DISPLAY -> renderMilestoneDisplayPreview(context, bounds)
            ComponentType.MASK_PROC_ALERT -> renderMaskProcAlertPreview(context, bounds)
            ComponentType.REMINDER_GATE -> renderReminderGatePreview(context, bounds)
            ComponentType.SPOTIFY_OVERLAY -> renderSpotifyPreview(context, bounds)
        }
    }

    private fun applyDrag(mouseX: Int, mouseY: Int) {
        // The current bounds are passed along so clamping uses the element's present size.
        val target = dragging ?: return
        val current = getBounds(target)
        var newX = mouseX - dragOffsetX
        var newY = mouseY - dragOffsetY

        // Snapping comes before clamping, so at a screen edge the clamp wins over the grid.
        if (snapToGrid) {
            newX = snap(newX)
            newY = snap(newY)
        }

        setTopLeft(target, newX, newY, current, clampToScreen = true)
    }

    // Rounds to the grid, shifted by the padding so components sit slightly off the grid lines
    private fun snap(value: Int): Int {
        // Integer division truncates toward zero. Value 13 gives offset 9, (9 + 4) / 8 = 1, and
        // the result is 12. Value 17 gives offset 13, then 17 / 8 = 2, and the result is 20. Value
        // 0 gives offset -4, then 0 / 8 = 0, and the result is 4.
        val offset = value - SNAP_PADDING
        return ((offset + GRID_SIZE / 2) / GRID_SIZE) * GRID_SIZE + SNAP_PADDING
    }

    private fun moveBy(type: ComponentType, dx: Int, dy: Int) {
        val bounds = getBounds(type)
        // dx and dy are in screen pixels and are applied to the box's top-left, not to the stored
        // offset.
        setTopLeft(type, bounds.x + dx, bounds.y + dy, bounds, clampToScreen = true)
    }

    private fun centerHorizontally(type: ComponentType) {
        val bounds = getBounds(type)
        // For centred elements this stores hudOffsetX 0. For Spotify it stores a negative offset,
        // such as -50 for width 400 and box width 100, because that element is anchored by its
        // left edge.
        setTopLeft(type, (width - bounds.w) / 2, bounds.y, bounds, clampToScreen = true)
    }

    private fun centerVertically(type: ComponentType) {
        val bounds = getBounds(type)
        // For AutoPet this becomes an offset from the screen centre. For example, height 300 and
        // box height 40 give y 130 and hudOffsetY -20.
        setTopLeft(type, bounds.x, (height - bounds.h) / 2, bounds, clampToScreen = true)
    }

    private fun resetPlacement(type: ComponentType) {
        // For every type but AUTOPET_TITLE, the y and scale here match the fallbacks in the
        // matching bounds getter, whose own fallback comes from HudState. Offset 0 centres each
        // box horizontally, except Spotify, whose left edge lands at the screen centre. No
        // clamping is done here.
        when (type) {
            ComponentType.POS_TITLES -> {
                posTitlesModule?.hudOffsetX = 0
                posTitlesModule?.hudY = 30
                posTitlesModule?.hudScale = 1.0
            }

            ComponentType.AUTOPET_TITLE -> {
                autoPetModule?.hudOffsetX = 0
                autoPetModule?.hudOffsetY = -20
                autoPetModule?.hudScale = 2.5
            }

            ComponentType.PLAYERS_LEAPED -> {
                playersLeapedModule?.hudOffsetX = 0
                playersLeapedModule?.hudY = 68
                playersLeapedModule?.hudScale = 1.0
            }

            ComponentType.INVISIBILITY_TIMER -> {
                invisibilityTimerModule?.hudOffsetX = 0
                invisibilityTimerModule?.hudY = 100
                invisibilityTimerModule?.hudScale = 1.0
            }

            ComponentType.MILESTONE_DISPLAY -> {
                milestoneDisplayModule?.hudOffsetX = 0
                milestoneDisplayModule?.hudY = 30
                milestoneDisplayModule?.hudScale = 1.0
            }

            ComponentType.MASK_PROC_ALERT -> {
                invisibilityTimerModule?.alertHudOffsetX = 0
                invisibilityTimerModule?.alertHudY = 120
                invisibilityTimerModule?.alertHudScale = 4.0
            }

            ComponentType.REMINDER_GATE -> {
                reminderGateModule?.hudOffsetX = 0
                reminderGateModule?.hudY = 84
                reminderGateModule?.hudScale = 5.0
            }

            ComponentType.SPOTIFY_OVERLAY -> {
                spotifyOverlayModule?.hudOffsetX = 0
                spotifyOverlayModule?.hudY = 84
                spotifyOverlayModule?.hudScale = 1.0
            }
        }
    }

    private fun resetAllPlacement() {
        // Goes through each entry, so the two element types on invisibilityTimerModule are both
        // reset, each with its own fields.
        for (it in ComponentType.entries) {
            resetPlacement(it)
        }
    }

    private fun getScale(type: ComponentType): Double {
        // The fallbacks are used only when a module is missing; they feed the tooltip and the
        // scroll step.
        return when (type) {
            ComponentType.POS_TITLES -> posTitlesModule?.hudScale ?: 1.0
            ComponentType.AUTOPET_TITLE -> autoPetModule?.hudScale ?: 2.5
            ComponentType.PLAYERS_LEAPED -> playersLeapedModule?.hudScale ?: 1.0
            ComponentType.INVISIBILITY_TIMER -> invisibilityTimerModule?.hudScale ?: 1.0
            ComponentType.MILESTONE_DISPLAY -> milestoneDisplayModule?.hudScale ?: 1.0
            ComponentType.MASK_PROC_ALERT -> invisibilityTimerModule?.alertHudScale ?: 4.0
            ComponentType.REMINDER_GATE -> reminderGateModule?.hudScale ?: 5.0
            ComponentType.SPOTIFY_OVERLAY -> spotifyOverlayModule?.hudScale ?: 1.0
        }
    }

    private fun setScale(type: ComponentType, value: Double) {
        // Every scale stays within 0.5 to 6.0; for example, 5.98 plus one notch gives 6.0. With a
        // missing module the write is skipped.
        val clamped = Mth.clamp(value, 0.5, 6.0)
        when (type) {
            ComponentType.POS_TITLES -> posTitlesModule?.hudScale = clamped
            ComponentType.AUTOPET_TITLE -> autoPetModule?.hudScale = clamped
            ComponentType.PLAYERS_LEAPED -> playersLeapedModule?.hudScale = clamped
            ComponentType.INVISIBILITY_TIMER -> invisibilityTimerModule?.hudScale = clamped
            ComponentType.MILESTONE_DISPLAY -> milestoneDisplayModule?.hudScale = clamped
            ComponentType.MASK_PROC_ALERT -> invisibilityTimerModule?.alertHudScale = clamped
            ComponentType.REMINDER_GATE -> reminderGateModule?.hudScale = clamped
            ComponentType.SPOTIFY_OVERLAY -> spotifyOverlayModule?.hudScale = clamped
        }
    }

    private fun getActiveComponent(mouseX: Int, mouseY: Int): ComponentType? {
        // The first match in this list wins where boxes overlap, so Spotify and the mask alert
        // take the click before the others. Each check recomputes bounds from the live module
        // fields, and null means nothing is under the cursor.
        val priority = listOf(
            ComponentType.SPOTIFY_OVERLAY,
            ComponentType.MASK_PROC_ALERT,
            ComponentType.INVISIBILITY_TIMER,
            ComponentType.MILESTONE_DISPLAY,
            ComponentType.REMINDER_GATE,
            ComponentType.PLAYERS_LEAPED,
            ComponentType.AUTOPET_TITLE,
            ComponentType.POS_TITLES
        )
        return priority.firstOrNull { getBounds(it).contains(mouseX, mouseY) }
    }

    private fun getBounds(type: ComponentType): Bounds {
        // Dispatches to the per-element getters, which are the only place screen boxes are
        // computed.
        return when (type) {
            ComponentType.POS_TITLES -> getPosTitlesBounds()
            ComponentType.AUTOPET_TITLE -> getAutoPetBounds()
            ComponentType.PLAYERS_LEAPED -> getPlayersLeapedBounds()
            ComponentType.INVISIBILITY_TIMER -> getInvisibilityTimerBounds()
            ComponentType.MILESTONE_DISPLAY -> getMilestoneDisplayBounds()
            ComponentType.MASK_PROC_ALERT -> getMaskProcAlertBounds()
            ComponentType.REMINDER_GATE -> getReminderGateBounds()
            ComponentType.SPOTIFY_OVERLAY -> getSpotifyBounds()
        }
    }

    /**
     * Converts a screen top-left into each module's stored form. Most modules keep the box centre
     * as an offset from the screen centre plus an absolute y; for example screen width 400, x 150
     * and box width 100 give centre 200 and hudOffsetX 0. The centre is taken as the bounds
     * getters place it, left = (width - w) / 2 + offset, so an odd box width reads back unmoved.
     */
    private fun setTopLeft(type: ComponentType, newX: Int, newY: Int, referenceBounds: Bounds, clampToScreen: Boolean) {
        var x = newX
        var y = newY
        if (clampToScreen) {
            // Keeps the whole box on screen. When a box is wider or taller than the screen, the
            // upper limit drops to 0 and pins it at the top-left edge.
            x = Mth.clamp(x, 0, (width - referenceBounds.w).coerceAtLeast(0))
            y = Mth.clamp(y, 0, (height - referenceBounds.h).coerceAtLeast(0))
        }

        when (type) {
            ComponentType.POS_TITLES -> {
                val centerX = x + width / 2 - (width - referenceBounds.w) / 2
                posTitlesModule?.hudOffsetX = centerX - width / 2
                posTitlesModule?.hudY = y
            }

            ComponentType.AUTOPET_TITLE -> {
                // AutoPet stores its centre the way getAutoPetBounds undoes it, left = centerX - w
                // / 2. Its y is kept relative to the screen centre, so height 300 and y 100 store
                // hudOffsetY -50.
                val centerX = x + referenceBounds.w / 2
                autoPetModule?.hudOffsetX = centerX - width / 2
                autoPetModule?.hudOffsetY = y - height / 2
            }

            ComponentType.PLAYERS_LEAPED -> {
                val centerX = x + width / 2 - (width - referenceBounds.w) / 2
                playersLeapedModule?.hudOffsetX = centerX - width / 2
                playersLeapedModule?.hudY = y
            }

            ComponentType.INVISIBILITY_TIMER -> {
                val centerX = x + width / 2 - (width - referenceBounds.w) / 2
                invisibilityTimerModule?.hudOffsetX = centerX - width / 2
                invisibilityTimerModule?.hudY = y
            }

            ComponentType.MILESTONE_DISPLAY -> {
                val centerX = x + width / 2 - (width - referenceBounds.w) / 2
                milestoneDisplayModule?.hudOffsetX = centerX - width / 2
                milestoneDisplayModule?.hudY = y
            }

            ComponentType.MASK_PROC_ALERT -> {
                val centerX = x + width / 2 - (width - referenceBounds.w) / 2
                invisibilityTimerModule?.alertHudOffsetX = centerX - width / 2
                invisibilityTimerModule?.alertHudY = y
            }

            ComponentType.REMINDER_GATE -> {
                val centerX = x + width / 2 - (width - referenceBounds.w) / 2
                reminderGateModule?.hudOffsetX = centerX - width / 2
                reminderGateModule?.hudY = y
            }

            // The Spotify overlay is anchored by its left edge, not its center
            ComponentType.SPOTIFY_OVERLAY -> {
                // For example, screen width 400 and x 250 store 50, and getSpotifyBounds adds that
                // back to 200.
                spotifyOverlayModule?.hudOffsetX = x - width / 2
                spotifyOverlayModule?.hudY = y
            }
        }
    }

    private fun renderResetButton(context: GuiGraphicsExtractor, mouseX: Int, mouseY: Int) {
        // This formula is repeated in isOverResetButton and in the help button's y, so all three
        // must change together. For a 400 by 300 screen it gives x 270 and y 274.
        val x = width - RESET_BTN_W - RESET_BTN_MARGIN
        val y = height - RESET_BTN_H - RESET_BTN_MARGIN
        val hovered = isOverResetButton(mouseX, mouseY)
        val bg = if (hovered) 0xCC8A2525.toInt() else 0xCC5E1C1C.toInt()
        val border = if (hovered) 0xFFFF8A8A.toInt() else 0xFFE07070.toInt()

        context.fill(x, y, x + RESET_BTN_W, y + RESET_BTN_H, bg)
        RenderUtils.drawBorder(context, x, y, RESET_BTN_W, RESET_BTN_H, border)
        drawCenteredTextWithShadow(context, textRenderer, "Reset all", x + RESET_BTN_W / 2, y + 5, 0xFFFFFFFF.toInt())
    }

    private fun isOverResetButton(mouseX: Int, mouseY: Int): Boolean {
        val x = width - RESET_BTN_W - RESET_BTN_MARGIN
        val y = height - RESET_BTN_H - RESET_BTN_MARGIN
        // The ranges are inclusive, so the hit area is one pixel wider and taller than the drawn
        // button.
        return mouseX in x..(x + RESET_BTN_W) && mouseY in y..(y + RESET_BTN_H)
    }

    private fun renderHelpButton(context: GuiGraphicsExtractor, mouseX: Int, mouseY: Int) {
        val x = width - HELP_BTN_W - RESET_BTN_MARGIN
        // Sits 6 pixels above the reset button and shares its right margin; for a 400 by 300
        // screen this gives x 310 and y 252.
        val y = height - RESET_BTN_H - RESET_BTN_MARGIN - HELP_BTN_H - 6
        val hovered = isOverHelpButton(mouseX, mouseY)
        val active = showHelp
        // The open state wins over hover, so the button stays highlighted while the panel is
        // shown.
        val bg = when {
            active -> 0xCC24406E.toInt()
            hovered -> 0xCC293A52.toInt()
            else -> 0xCC1C2633.toInt()
        }
        val border = if (active) 0xFF7AA2FF.toInt() else 0xFF6D7A8A.toInt()

        context.fill(x, y, x + HELP_BTN_W, y + HELP_BTN_H, bg)
        RenderUtils.drawBorder(context, x, y, HELP_BTN_W, HELP_BTN_H, border)
        drawCenteredTextWithShadow(context, textRenderer, "Help", x + HELP_BTN_W / 2, y + 5, 0xFFFFFFFF.toInt())
    }

    private fun isOverHelpButton(mouseX: Int, mouseY: Int): Boolean {
        val x = width - HELP_BTN_W - RESET_BTN_MARGIN
        // This must mirror the position used in renderHelpButton, or clicks and drawing drift
        // apart.
        val y = height - RESET_BTN_H - RESET_BTN_MARGIN - HELP_BTN_H - 6
        return mouseX in x..(x + HELP_BTN_W) && mouseY in y..(y + HELP_BTN_H)
    }

    private fun renderActiveTooltip(context: GuiGraphicsExtractor, mouseX: Int, mouseY: Int) {
        // The drag target is shown even when the cursor has left its box, and nothing is drawn
        // when no target exists.
        val target = dragging ?: getActiveComponent(mouseX, mouseY) ?: return
        val bounds = getBounds(target)
        val label = target.label
        val x = bounds.x
        val y = bounds.y
        // Locale.US keeps a dot as the decimal mark whatever the system locale is. The x and y
        // shown are the screen top-left, not the stored offsets.
        val scale = String.format(Locale.US, "%.2f", getScale(target))
        val text = "$label | x=$x y=$y | scale=$scale"
        val textW = getWidth(textRenderer, text)
        val textH = getFontHeight(textRenderer)
        // The tooltip starts 12 pixels right of the cursor but is pulled left to stay 10 pixels
        // from the right edge, and it never rises above y 6.
        val boxX = (mouseX + 12).coerceAtMost(width - textW - 10)
        val boxY = (mouseY - 4).coerceAtLeast(6)

        context.fill(boxX - 4, boxY - 4, boxX + textW + 4, boxY + textH + 4, 0xD0101010.toInt())
        RenderUtils.drawBorder(context, boxX - 4, boxY - 4, textW + 8, textH + 8, 0xFFCCCCCC.toInt())
        drawTextWithShadow(context, textRenderer, text, boxX, boxY, 0xFFFFFFFF.toInt())
    }

    private fun renderHelpPanel(context: GuiGraphicsExtractor) {
        // These lines are fixed text, so the 8px entry must be edited by hand if GRID_SIZE
        // changes.
        val lines = arrayOf(
            "Left click: drag component",
            "Scroll on component: scale",
            "Arrow keys: move selected component",
            "Shift + arrows: move by 8px",
            "H / V: center horizontal / vertical",
            "R: reset selected component",
            "Ctrl + Shift + R: reset all",
            "G: toggle grid",
            "Ctrl + G: toggle snap",
            "F1: toggle this help"
        )

        val panelX = 10
        val panelY = 42
        // The extra pixel spaces the rows apart; with the usual 9-pixel line height the ten lines
        // give a panel 110 pixels tall.
        val rowHeight = getFontHeight(textRenderer) + 1

        var maxWidth = 0
        for (it in lines) {
            maxWidth = maxWidth.coerceAtLeast(getWidth(textRenderer, it))
        }

        val panelW = maxWidth + 14
        val panelH = (lines.size * rowHeight) + 10

        context.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xAA111111.toInt())
        RenderUtils.drawBorder(context, panelX, panelY, panelW, panelH, 0xFF6A8DFF.toInt())

        var y = panelY + 5
        for (line in lines) {
            val color = when {
                // The toggle lines turn green while their setting is on. Only the G line contains
                // grid and only the Ctrl+G line contains snap, so each flag lights exactly one
                // row.
                line.contains("grid") && gridEnabled -> 0xFF7CFF8A.toInt()
                line.contains("snap") && snapToGrid -> 0xFF7CFF8A.toInt()
                else -> 0xFFE0E0E0.toInt()
            }
            drawTextWithShadow(context, textRenderer, line, panelX + 7, y, color)
            y += rowHeight
        }
    }

    private fun getPosTitlesBounds(): Bounds {
        // Sizes the box from the sample text times the scale, rounded up. The box is then centred
        // and shifted by hudOffsetX, while y is absolute. For example, text width 90 at scale 1.5
        // gives width 135, and on a 400-wide screen x = 132 plus the offset.
        val textWidth = getWidth(textRenderer, POS_TITLES_PREVIEW)
        val scale = (posTitlesModule?.hudScale ?: 1.0).toFloat()
        val scaledWidth = ceil(textWidth * scale).toInt()

        var x = (width - scaledWidth) / 2
        var y = 30

        posTitlesModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, ceil(getFontHeight(textRenderer) * scale).toInt())
    }

    private fun getAutoPetBounds(): Bounds {
        // The title sits at baseY and the subtitle 25 pixels lower at 0.6 of its scale; the box is
        // as wide as the wider line and reaches the lower bottom. For example, scale 2.5 gives
        // title height 23 and subtitle bottom ceil(25 + 13.5) = 39, so the height is 39.
        var centerX = width / 2
        var baseY = height / 2 + HudState.PET_NOTIFICATION.yOffset
        autoPetModule?.let {
            centerX += it.hudOffsetX
            baseY = height / 2 + it.hudOffsetY
        }
        val titleScale = (autoPetModule?.hudScale ?: HudState.PET_NOTIFICATION.scale.toDouble()).toFloat()
        val subScale = titleScale * 0.60f
        val titleW = getWidth(textRenderer, AUTOPET_TITLE_PREVIEW)
        val subW = getWidth(textRenderer, AUTOPET_SUB_PREVIEW)
        val widthPx = ceil(max(titleW * titleScale, subW * subScale)).toInt()
        val titleH = ceil(getFontHeight(textRenderer) * titleScale).toInt()
        // The 25 here must match the baseY + 25 in renderAutoPetPreview, or the box and the
        // subtitle drift apart.
        val subBottom = ceil(25.0 + getFontHeight(textRenderer) * subScale).toInt()
        val heightPx = max(titleH, subBottom)
        val left = centerX - widthPx / 2
        return Bounds(left, baseY, widthPx, heightPx)
    }

    private fun getPlayersLeapedBounds(): Bounds {
        // Follows the same centred, absolute-y pattern as getPosTitlesBounds, with a fallback y of
        // 68.
        val textWidth = getWidth(textRenderer, PLAYERS_LEAPED_PREVIEW)
        val scale = (playersLeapedModule?.hudScale ?: 1.0).toFloat()
        val scaledWidth = ceil(textWidth * scale).toInt()

        var x = (width - scaledWidth) / 2
        var y = 68

        playersLeapedModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, ceil(getFontHeight(textRenderer) * scale).toInt())
    }

    private fun getSpotifyBounds(): Bounds {
        val scale = (spotifyOverlayModule?.hudScale ?: 1.0).toFloat()
        // With the module present, the size comes from the module's own preview dimensions; the
        // sample text is used only when the module is missing.
        val unscaledWidth = spotifyOverlayModule?.getPreviewWidth() ?: getWidth(textRenderer, SPOTIFY_PREVIEW)
        val unscaledHeight = spotifyOverlayModule?.getPreviewHeight() ?: getFontHeight(textRenderer)
        val scaledWidth = ceil(unscaledWidth * scale).toInt()

        // Starts at the screen centre rather than centring by width, because the stored offset
        // moves the left edge.
        var x = width / 2
        var y = 84

        spotifyOverlayModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, ceil(unscaledHeight * scale).toInt())
    }

    private fun getInvisibilityTimerBounds(): Bounds {
        // Measures the module's own preview text, so the box follows its format;
        // renderInvisibilityTimerPreview reads the same source.
        val preview = invisibilityTimerModule?.getDisplayText(true) ?: "2500"
        val textWidth = getWidth(textRenderer, preview)
        val scale = (invisibilityTimerModule?.hudScale ?: 1.0).toFloat()
        val scaledWidth = ceil(textWidth * scale).toInt()

        var x = (width - scaledWidth) / 2
        var y = 100

        invisibilityTimerModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, ceil(getFontHeight(textRenderer) * scale).toInt())
    }

    private fun getMilestoneDisplayBounds(): Bounds {
        // The § formatting codes are not counted by Font.width. This literal must match the one in
        // renderMilestoneDisplayPreview.
        val preview = "§bMilestone§f: §c2"
        val textWidth = getWidth(textRenderer, preview)
        val scale = (milestoneDisplayModule?.hudScale ?: 1.0).toFloat()
        val scaledWidth = ceil(textWidth * scale).toInt()

        var x = (width - scaledWidth) / 2
        var y = 30

        milestoneDisplayModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, ceil(getFontHeight(textRenderer) * scale).toInt())
    }

    private fun getMaskProcAlertBounds(): Bounds {
        val preview = "BONZO"
        val textWidth = getWidth(textRenderer, preview)
        // Reads the alert fields of invisibilityTimerModule, which are separate from the timer's
        // own position and scale.
        val scale = (invisibilityTimerModule?.alertHudScale ?: 4.0).toFloat()
        val scaledWidth = ceil(textWidth * scale).toInt()

        var x = (width - scaledWidth) / 2
        var y = 120

        invisibilityTimerModule?.let {
            x += it.alertHudOffsetX
            y = it.alertHudY
        }

        return Bounds(x, y, scaledWidth, ceil(getFontHeight(textRenderer) * scale).toInt())
    }

    private fun getReminderGateBounds(): Bounds {
        val textWidth = getWidth(textRenderer, REMINDER_GATE_PREVIEW)
        // The fallback scale of 5.0 matches the reset value and the fallback in getScale.
        val scale = (reminderGateModule?.hudScale ?: 5.0).toFloat()
        val scaledWidth = ceil(textWidth * scale).toInt()

        var x = (width - scaledWidth) / 2
        var y = 84

        reminderGateModule?.let {
            x += it.hudOffsetX
            y = it.hudY
        }

        return Bounds(x, y, scaledWidth, ceil(getFontHeight(textRenderer) * scale).toInt())
    }

    private fun renderPosTitlesPreview(context: GuiGraphicsExtractor, bounds: Bounds) {
        val scale = (posTitlesModule?.hudScale ?: 1.0).toFloat()
        // Text is drawn under a scale transform, so the box's screen position is divided by the
        // scale to land on bounds.x and bounds.y once scaled back up. Truncation can shift it left
        // by up to a pixel; for example, x 133 at scale 1.5 gives 88 and draws at 132.
        val inv = 1f / scale

        // Each push is paired with a pop, so later draws this frame go back to unscaled
        // coordinates.
        getMatrices(context).pushMatrix()
        getMatrices(context).scale(scale, scale)
        drawTextWithShadow(
            context,
            textRenderer,
            POS_TITLES_PREVIEW,
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFFFFFFFF.toInt()
        )
        getMatrices(context).popMatrix()
    }

    private fun renderAutoPetPreview(context: GuiGraphicsExtractor, bounds: Bounds) {
        // Uses the box's centre, which is the stored centre, so each line can be centred on it
        // independently.
        val centerX = bounds.x + bounds.w / 2
        val baseY = bounds.y
        val titleScale = (autoPetModule?.hudScale ?: HudState.PET_NOTIFICATION.scale.toDouble()).toFloat()
        val subScale = titleScale * 0.60f

        val titleW = getWidth(textRenderer, AUTOPET_TITLE_PREVIEW)
        val subW = getWidth(textRenderer, AUTOPET_SUB_PREVIEW)

        getMatrices(context).pushMatrix()
        getMatrices(context).scale(titleScale, titleScale)
        val titleInv = 1f / titleScale
        // Centring happens in scaled space: centerX / scale minus half the unscaled text width
        // puts the line's middle on centerX after scaling.
        val drawTitleX = (centerX * titleInv - titleW / 2f).toInt()
        val drawTitleY = (baseY * titleInv).toInt()
        drawTextWithShadow(context, textRenderer, AUTOPET_TITLE_PREVIEW, drawTitleX, drawTitleY, 0xFFFFAA00.toInt())
        getMatrices(context).popMatrix()

        getMatrices(context).pushMatrix()
        getMatrices(context).scale(subScale, subScale)
        val subInv = 1f / subScale
        val drawSubX = (centerX * subInv - subW / 2f).toInt()
        // The 25-pixel gap is in screen pixels before dividing, matching the subtitle bottom in
        // getAutoPetBounds.
        val drawSubY = ((baseY + 25) * subInv).toInt()
        drawTextWithShadow(context, textRenderer, AUTOPET_SUB_PREVIEW, drawSubX, drawSubY, 0xFFFF5555.toInt())
        getMatrices(context).popMatrix()
    }

    private fun renderPlayersLeapedPreview(context: GuiGraphicsExtractor, bounds: Bounds) {
        // This is the same scaled-draw pattern as renderPosTitlesPreview, differing only in text
        // and colour.
        val scale = (playersLeapedModule?.hudScale ?: 1.0).toFloat()
        val inv = 1f / scale

        getMatrices(context).pushMatrix()
        getMatrices(context).scale(scale, scale)
        drawTextWithShadow(
            context,
            textRenderer,
            PLAYERS_LEAPED_PREVIEW,
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFF55AAFF.toInt()
        )
        getMatrices(context).popMatrix()
    }

    private fun renderSpotifyPreview(context: GuiGraphicsExtractor, bounds: Bounds) {
        // Drawing is left to the module at the box's top-left; with no module nothing appears but
        // the outline.
        spotifyOverlayModule?.renderPreviewAt(context, bounds.x, bounds.y)
    }

    private fun renderInvisibilityTimerPreview(context: GuiGraphicsExtractor, bounds: Bounds) {
        // Reads the same source as getInvisibilityTimerBounds, so the text and its box agree.
        val preview = invisibilityTimerModule?.getDisplayText(true) ?: "2500"
        val scale = (invisibilityTimerModule?.hudScale ?: 1.0).toFloat()
        val inv = 1f / scale

        getMatrices(context).pushMatrix()
        getMatrices(context).scale(scale, scale)
        drawTextWithShadow(
            context,
            textRenderer,
            preview,
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFFFFAA00.toInt()
        )
        getMatrices(context).popMatrix()
    }

    private fun renderMilestoneDisplayPreview(context: GuiGraphicsExtractor, bounds: Bounds) {
        // Must stay identical to the literal in getMilestoneDisplayBounds so the box fits the
        // text.
        val preview = "§bMilestone§f: §c2"
        val scale = (milestoneDisplayModule?.hudScale ?: 1.0).toFloat()
        val inv = 1f / scale

        getMatrices(context).pushMatrix()
        getMatrices(context).scale(scale, scale)
        drawTextWithShadow(
            context,
            textRenderer,
            preview,
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFFFF5555.toInt()
        )
        getMatrices(context).popMatrix()
    }

    private fun renderMaskProcAlertPreview(context: GuiGraphicsExtractor, bounds: Bounds) {
        // Uses the alert scale, not the timer's scale.
        val scale = (invisibilityTimerModule?.alertHudScale ?: 4.0).toFloat()
        val inv = 1f / scale

        getMatrices(context).pushMatrix()
        getMatrices(context).scale(scale, scale)
        drawTextWithShadow(
            context,
            textRenderer,
            "BONZO",
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFFFF2B2B.toInt()
        )
        getMatrices(context).popMatrix()
    }

    private fun renderReminderGatePreview(context: GuiGraphicsExtractor, bounds: Bounds) {
        // The default scale of 5.0 makes this the largest preview when the module is missing.
        val scale = (reminderGateModule?.hudScale ?: 5.0).toFloat()
        val inv = 1f / scale

        getMatrices(context).pushMatrix()
        getMatrices(context).scale(scale, scale)
        drawTextWithShadow(
            context,
            textRenderer,
            REMINDER_GATE_PREVIEW,
            (bounds.x * inv).toInt(),
            (bounds.y * inv).toInt(),
            0xFFFF5555.toInt()
        )
        getMatrices(context).popMatrix()
    }

    private fun renderComponentBox(context: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, type: ComponentType, bounds: Bounds) {
        // The outline grows 2 pixels past the bounds on every side and the label sits 12 pixels
        // above the top, so neither counts toward hit testing.
        val hovered = bounds.contains(mouseX, mouseY)
        val active = dragging == type

        // These fill colours fit in an Int as written, while the 0xFF border literals exceed
        // Int.MAX_VALUE and need toInt. Active beats hovered.
        val fillColor = when {
            active -> 0x443E8EFF
            hovered -> 0x333E8EFF
            else -> 0x22111111
        }

        val borderColor = when {
            active -> 0xFF7AA2FF.toInt()
            hovered -> 0xFF9FB8FF.toInt()
            else -> 0xFF7F7F7F.toInt()
        }

        context.fill(bounds.x - 2, bounds.y - 2, bounds.x + bounds.w + 2, bounds.y + bounds.h + 2, fillColor)
        RenderUtils.drawBorder(context, bounds.x - 2, bounds.y - 2, bounds.w + 4, bounds.h + 4, borderColor)

        drawTextWithShadow(context, textRenderer, type.label, bounds.x, bounds.y - 12, 0xFFE0E0E0.toInt())
    }

    /**
     * Fetched from the running client on every access rather than cached.
     */
    private val textRenderer: Font
        get() = Minecraft.getInstance().font

    /**
     * Thin wrappers over Font and GuiGraphicsExtractor that keep the drawing calls above uniform.
     */
    private fun getWidth(renderer: Font, text: String): Int = renderer.width(text)

    private fun getFontHeight(renderer: Font): Int = renderer.lineHeight

    /**
     * The pose matrix stack, whose scale applies to every draw until the matching pop.
     */
    private fun getMatrices(context: GuiGraphicsExtractor): Matrix3x2fStack = context.pose()

    private fun drawTextWithShadow(context: GuiGraphicsExtractor, renderer: Font, text: String, x: Int, y: Int, color: Int) =
        context.text(renderer, text, x, y, color, true)

    /**
     * The left edge is the centre minus half the text width, using integer division, and the text
     * is always drawn with a shadow.
     */
    private fun drawCenteredTextWithShadow(context: GuiGraphicsExtractor, renderer: Font, text: String, centerX: Int, y: Int, color: Int) =
        context.text(renderer, text, centerX - renderer.width(text) / 2, y, color, true)
}
