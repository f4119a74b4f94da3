/*
 * Shows every config category as a draggable, collapsible panel of features whose rows expand into
 * setting widgets, with a search bar that filters features and opens the HUD editor. Panels are
 * built from ConfigManager.configTree; widgets read values through getConfigValue, which decodes
 * stored forms, and write through updateConfig, which encodes, saves and notifies registered
 * listeners. Input arrives in GUI-scaled coordinates, is converted to layout units, then goes to
 * the search bar and to panels from topmost down. Drawing records each element's position and the
 * next click, scroll or key is hit-tested against it, so a render must come before input. One
 * object holds all state, so listeners outlive a closed GUI.
 */
package ellalin.xenaddons.gui.config.ui

import com.mojang.blaze3d.platform.InputConstants
import java.awt.Color
import kotlin.math.roundToInt
import kotlin.math.sign
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.CharacterEvent
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component
import org.lwjgl.glfw.GLFW
import ellalin.xenaddons.gui.HudEditorScreen
import ellalin.xenaddons.gui.config.ui.elements.MCColorCode
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.Button
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.ColorPicker
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.Dropdown
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.Keybind
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.MCColorPicker
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.MultiCheckbox
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.Slider
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.Switch
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.TextInput
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType.TextParagraph
import ellalin.xenaddons.gui.managers.config.CategoryElement
import ellalin.xenaddons.gui.managers.config.ConfigElement
import ellalin.xenaddons.gui.managers.config.ConfigManager
import ellalin.xenaddons.gui.managers.config.FeatureElement
import ellalin.xenaddons.gui.managers.config.OptionElement
import ellalin.xenaddons.gui.odin.ui.HoverHandler
import ellalin.xenaddons.gui.odin.ui.TextInputHandler
import ellalin.xenaddons.gui.odin.ui.animations.EaseInOutAnimation
import ellalin.xenaddons.gui.odin.ui.animations.EaseOutAnimation
import ellalin.xenaddons.gui.ui.Theme
import ellalin.xenaddons.render.XenGradient
import ellalin.xenaddons.render.XenRenderer
import ellalin.xenaddons.render.nvg.XenNvgGuiRenderer

object ClickGUI : Screen(Component.literal("Click GUI")) {
    // Layout and style tokens used by panel sizing, spacing, shadows, and corner radii.
    private const val PANEL_WIDTH = 240f
    private const val PANEL_SPACING = 18f
    private const val PANEL_HEADER_HEIGHT = 32f
    private const val FEATURE_ROW_HEIGHT = 32f
    private const val FEATURE_GAP = 0f
    private const val FEATURE_PADDING = 8f
    private const val SECTION_HEADER_HEIGHT = 20f
    private const val SECTION_GAP = 6f
    private const val WIDGET_SPACING = 4f
    private const val STACKED_FIELD_OFFSET_Y = 24f
    private const val STACKED_FIELD_BASE_HEIGHT = 50f
    private const val SEARCH_WIDTH = 350f
    private const val SEARCH_HEIGHT = 40f
    private const val TOP_MARGIN = 28f
    private const val BOTTOM_MARGIN = 28f
    private const val SIDE_MARGIN = 36f
    private const val PANEL_TOP_OFFSET = 36f
    private const val MAX_UI_SCALE = 1f
    private const val PANEL_RADIUS = 15f
    private const val FIELD_CUT = 6f
    private const val CHOICE_ROW_HEIGHT = 22f

    /**
     * Lowercase category names in panel order; rebuildPanels and CategoryOrderComparator look up
     * the lowercased category name here, so entries must stay lowercase to match anything.
     */
    internal val categoryOrder = listOf("misc", "dungeon", "dev")

    // Listeners notified on value changes and when the GUI closes.
    private val configListeners = mutableMapOf<String, MutableList<(Any) -> Unit>>()
    private val closeListeners = mutableListOf<() -> Unit>()
    /**
     * Config key to its element, filled by each FeatureEntry constructor and cleared by
     * rebuildPanels; registerListener uses it to find a default when nothing is stored yet.
     */
    private val elementRefs = mutableMapOf<String, ConfigElement>()
    private val movementImage = XenRenderer.createImage("/assets/xenaddons/render/movement.svg")
    private val hueImage = XenRenderer.createImage("/assets/xenaddons/render/hue_gradient.png")
    private val chevronImage = XenRenderer.createImage("/assets/xenaddons/render/chevron.svg")
    // Caches and interaction state.
    private val panels = mutableListOf<PanelState>()
    private var searchBar = SearchBar()
    private var openAnim = EaseOutAnimation(350L)
    /**
     * Replaced with a blank tooltip at the start of every frame; hovered features and the HUD
     * button overwrite it while drawing, and renderTooltip shows whatever is left after all
     * panels.
     */
    private var tooltip = Tooltip("", 0f, 0f, HoverHandler(150L))

    /**
     * Last mouse position in layout units; updateTooltip places tooltips 14 units right of and
     * below it.
     */
    private var lastMouseX = 0f
    private var lastMouseY = 0f
    /**
     * Divides canvas pixels into layout units; capped at MAX_UI_SCALE, so the GUI only shrinks to
     * fit and never enlarges.
     */
    private var uiScale = 1f
    /**
     * Canvas size in layout units, i.e. renderWidth / uiScale and renderHeight / uiScale; all
     * panel and search bar positions use these units.
     */
    private var layoutWidth = 0f
    private var layoutHeight = 0f
    /**
     * Canvas size in window pixels from the last metrics update, at least 1 so the scale division
     * never divides by zero.
     */
    private var renderWidth = 0
    private var renderHeight = 0

    /**
     * Screen calls this on opening and on resize; each call rebuilds the panels, so positions,
     * collapse states, scroll offsets and the search text reset then. Metrics come first and, with
     * no panels yet, use the category count so the first scale already fits every panel.
     */
    override fun init() {
        updateResponsiveMetrics()
        rebuildPanels()
        openAnim = EaseOutAnimation(350L).apply { start() }
        super.init()
    }

    /**
     * Each frame recomputes the scale for the current window, converts the mouse into layout units
     * and clears the tooltip, then draws the background, search bar, panels and tooltip under the
     * uiScale transform.
     */
    override fun extractRenderState(context: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        val canvasWidth = currentGuiWidth()
        val canvasHeight = currentGuiHeight()
        updateResponsiveMetrics(canvasWidth, canvasHeight)
        lastMouseX = toLayoutCoordinate(toCanvasX(mouseX.toDouble()))
        lastMouseY = toLayoutCoordinate(toCanvasY(mouseY.toDouble()))
        // Blank text means nothing shows unless something hovered during this frame's drawing
        // calls setTooltip.
        tooltip = Tooltip("", lastMouseX + 14f, lastMouseY + 14f, HoverHandler(150L))

        XenNvgGuiRenderer.draw(context, 0, 0, canvasWidth, canvasHeight) {
            // Drawn before the scale push, so the dimmed backdrop covers the whole canvas in
            // window pixels.
            XenRenderer.rect(0f, 0f, canvasWidth.toFloat(), canvasHeight.toFloat(), 0xB0000000.toInt())

            XenRenderer.push()
            XenRenderer.scale(uiScale, uiScale)

            // While opening, the layout zooms from 92% to full size around the layout centre:
            // translate to the centre, scale, translate back.
            if (openAnim.isAnimating()) {
                val t = openAnim.get(0.92f, 1f)
                val cx = layoutWidth / 2f
                val cy = layoutHeight / 2f
                XenRenderer.push()
                XenRenderer.translate(cx, cy)
                XenRenderer.scale(t, t)
                XenRenderer.translate(-cx, -cy)
            }

            // Besides drawing, this records the bar's position, which SearchBar.mouseClicked
            // hit-tests against on the next click.
            searchBar.render(lastMouseX, lastMouseY)
            // Dragged panel rendered last
            val draggedPanel = panels.firstOrNull { it.dragging }
            for (panel in panels) if (panel !== draggedPanel) panel.render(lastMouseX, lastMouseY)
            draggedPanel?.render(lastMouseX, lastMouseY)
            // Drawn last inside the transform so it overlaps every panel, including a dragged one.
            renderTooltip()

            if (openAnim.isAnimating()) {
                XenRenderer.pop()
            }

            XenRenderer.pop()
        }
        super.extractRenderState(context, mouseX, mouseY, delta)
    }

    /**
     * Gives every panel and the search bar a globalClick first, so open dropdowns, pickers and
     * text fields can close on an outside click, then offers the click to the search bar and to
     * panels topmost first. Because globalClick runs first, a click on an open dropdown's own box
     * keeps it open there and mouseClicked then toggles it shut.
     */
    override fun mouseClicked(click: MouseButtonEvent, doubled: Boolean): Boolean {
        // Called without sizes, so it reuses the canvas size from the last render rather than
        // re-reading the window.
        updateResponsiveMetrics()
        val mouseX = toLayoutCoordinate(toCanvasX(click.x()))
        val mouseY = toLayoutCoordinate(toCanvasY(click.y()))
        for (panel in panels) panel.globalClick(mouseX, mouseY, click.button())
        searchBar.globalClick(mouseX, mouseY, click.button())
        if (searchBar.mouseClicked(mouseX, mouseY, click.button())) return true
        for (i in panels.indices.reversed()) {
            val panel = panels[i]
            if (panel.mouseClicked(mouseX, mouseY, click.button())) {
                // Moving the panel that took the click to the end makes it draw on top and be
                // tested first next time.
                panels.removeAt(i)
                panels.add(panel)
                return true
            }
        }
        return super.mouseClicked(click, doubled)
    }

    override fun mouseReleased(click: MouseButtonEvent): Boolean {
        // Every panel gets the release whatever the pointer position, which ends panel drags,
        // slider drags and colour picker drags.
        searchBar.mouseReleased()
        for (panel in panels) panel.mouseReleased(click.button())
        return super.mouseReleased(click)
    }

    override fun mouseDragged(click: MouseButtonEvent, deltaX: Double, deltaY: Double): Boolean {
        // While a panel, slider or colour widget is being dragged, drag events are swallowed; the
        // movement itself is read from the mouse position in each render.
        if (panels.any { it.dragging || it.hasDraggingWidget() }) return true
        return super.mouseDragged(click, deltaX, deltaY)
    }

    override fun mouseScrolled(
        mouseX: Double,
        mouseY: Double,
        horizontalAmount: Double,
        verticalAmount: Double
    ): Boolean {
        updateResponsiveMetrics()
        // Only the wheel direction is used: verticalAmount 3.0 and 0.5 both give +16 layout units,
        // -2.0 gives -16, and 0 gives 0.
        val actualAmount = (verticalAmount.sign * 16).toFloat()
        val scaledMouseX = toLayoutCoordinate(toCanvasX(mouseX))
        val scaledMouseY = toLayoutCoordinate(toCanvasY(mouseY))
        if (searchBar.mouseScrolled(scaledMouseX, scaledMouseY, actualAmount)) return true
        // Topmost panel first; a panel under the pointer with overflowing content consumes the
        // event for its own scrolling.
        for (i in panels.indices.reversed()) {
            if (panels[i].mouseScrolled(scaledMouseX, scaledMouseY, actualAmount)) return true
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun keyPressed(input: KeyEvent): Boolean {
        // The search field gets keys before any panel, then panels from topmost down.
        if (searchBar.keyPressed(input)) return true
        for (i in panels.indices.reversed()) if (panels[i].keyPressed(input)) return true
        // Focused fields and keybind listeners get the key first, so Escape there clears a binding
        // instead of closing the GUI.
        if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose()
            return true
        }
        return super.keyPressed(input)
    }

    override fun charTyped(input: CharacterEvent): Boolean {
        // Same order as keyPressed: search field first, then panels from topmost down.
        if (searchBar.charTyped(input)) return true
        for (i in panels.indices.reversed()) if (panels[i].charTyped(input)) return true
        return super.charTyped(input)
    }

    /**
     * The game keeps running behind this screen.
     */
    override fun isPauseScreen() = false

    /**
     * Reached from Escape in keyPressed as well as from Screen; close listeners run in
     * registration order after the save and before the screen is cleared.
     */
    override fun onClose() {
        // Save
        ConfigManager.saveConfig(true)
        closeListeners.forEach { it() }
        Minecraft.getInstance().setScreen(null)
    }

    /**
     * Takes effect only until the next frame's tooltip reset, so it is meant to be called during
     * drawing; the tooltip sits 14 units right of and below the pointer.
     */
    fun updateTooltip(description: String) {
        setTooltip(description, lastMouseX + 14f, lastMouseY + 14f, HoverHandler(150L))
    }

    /**
     * Stores a value in the form ConfigManager keeps, saves, then tells the key's listeners.
     * Listeners receive the original object, while the map holds the encoded form that
     * resolveValue turns back.
     */
    fun updateConfig(configKey: String, newValue: Any) {
        // Serialization
        val serializedValue = when (newValue) {
            is Color -> mapOf(
                "r" to newValue.red,
                "g" to newValue.green,
                "b" to newValue.blue,
                "a" to newValue.alpha
            )

            is Set<*> -> newValue.toList()

            is MCColorCode -> newValue.code

            else -> newValue
        }

        ConfigManager.configValueMap[configKey] = serializedValue
        ConfigManager.saveConfig(false)
        // Runs after the save, so a listener that reads ConfigManager already sees the new value.
        configListeners[configKey]?.forEach { it(newValue) }
    }

    /**
     * Adds the listener, then calls it once straight away with the current value, so callers need
     * no separate initial read. Returns this for chaining.
     */
    fun registerListener(configKey: String, listener: (Any) -> Unit): ClickGUI {
        configListeners.getOrPut(configKey) { mutableListOf() }.add(listener)
        // A stored value wins; otherwise the element's default. elementRefs is filled only when
        // panels are built, so before the first init only a stored value triggers the immediate
        // call, and Buttons and paragraphs never do.
        val value = ConfigManager.getConfigValue(configKey) ?: elementRefs[configKey]?.let { getDefaultValue(it.type) }
        if (value != null) listener(resolveValue(value))
        return this
    }

    fun registerCloseListener(listener: () -> Unit): ClickGUI {
        closeListeners += listener
        return this
    }

    /**
     * Returns the decoded value, or null when the key has never been stored; unlike
     * registerListener it does not fall back to a default.
     */
    fun getConfigValue(configKey: String): Any? {
        val raw = ConfigManager.getConfigValue(configKey) ?: return null
        return resolveValue(raw)
    }

    /**
     * Picks uiScale so that all panels side by side fit the width: 72 plus 240 per panel plus 18
     * per gap, at least 446. E.g. 3 panels need 828; a 1920-wide canvas gives 2.32, capped to 1,
     * while a 640-wide canvas gives about 0.773 and layoutWidth 828.
     */
    private fun updateResponsiveMetrics(
        availableWidth: Int = lastKnownGuiWidth(),
        availableHeight: Int = lastKnownGuiHeight()
    ) {
        renderWidth = availableWidth.coerceAtLeast(1)
        renderHeight = availableHeight.coerceAtLeast(1)
        // Uses the category count until panels exist, and at least 1.
        val logicalPanels = panels.size.takeIf { it > 0 } ?: maxOf(ConfigManager.configTree.size, 1)
        val requiredWidth = maxOf(
            72f + logicalPanels * PANEL_WIDTH + maxOf(logicalPanels - 1, 0) * PANEL_SPACING,
            446f
        )

        // Falls back to 1 if the ratio is not a positive finite number.
        uiScale = (renderWidth / requiredWidth).coerceAtMost(MAX_UI_SCALE).takeIf { it.isFinite() && it > 0f } ?: 1f
        layoutWidth = renderWidth / uiScale
        layoutHeight = renderHeight / uiScale
    }

    /**
     * Prefers the size from the last render, so event handlers convert against the same canvas as
     * the frame on screen.
     */
    private fun lastKnownGuiWidth() = renderWidth.takeIf { it > 0 } ?: currentGuiWidth()

    private fun lastKnownGuiHeight() = renderHeight.takeIf { it > 0 } ?: currentGuiHeight()

    /**
     * The window's screenWidth, but never less than this screen's own width.
     */
    private fun currentGuiWidth() = Minecraft.getInstance().window.screenWidth.coerceAtLeast(width)

    private fun currentGuiHeight() = Minecraft.getInstance().window.screenHeight.coerceAtLeast(height)

    /**
     * Converts a GUI-scaled mouse coordinate into canvas pixels by the ratio of canvas width to
     * scaled width; e.g. canvas 1920 and scaled width 640 turn x = 100 into 300.
     * toLayoutCoordinate then divides by uiScale.
     */
    private fun toCanvasX(mouseX: Double): Float {
        val window = Minecraft.getInstance().window
        val scaledWidth = window.guiScaledWidth.takeIf { it > 0 } ?: width.coerceAtLeast(1)
        return (mouseX * currentGuiWidth() / scaledWidth).toFloat()
    }

    private fun toCanvasY(mouseY: Double): Float {
        val window = Minecraft.getInstance().window
        val scaledHeight = window.guiScaledHeight.takeIf { it > 0 } ?: height.coerceAtLeast(1)
        return (mouseY * currentGuiHeight() / scaledHeight).toFloat()
    }

    /**
     * Undoes the render scale: canvas 300 at uiScale 0.5 is layout 600.
     */
    private fun toLayoutCoordinate(value: Float) = value / uiScale

    /**
     * Top edge of the search bar in layout units; e.g. layoutHeight 600 gives 532. Panels stop
     * growing 16 units and stop dragging 12 units above their header limit relative to it.
     */
    private fun searchBarY() = layoutHeight - SEARCH_HEIGHT - BOTTOM_MARGIN

    /**
     * Discards all panels and the search bar and rebuilds one PanelState per category. elementRefs
     * is cleared first because each new FeatureEntry refills it.
     */
    private fun rebuildPanels() {
        elementRefs.clear()
        panels.clear()
        searchBar = SearchBar()

        // Same order as CategoryOrderComparator, then a case-insensitive name tie-break so
        // unlisted categories come out alphabetically.
        val sortedCategories = ConfigManager.configTree.sortedWith(
            compareBy<CategoryElement> { categoryOrder.indexOf(it.name.lowercase()).takeIf { index -> index >= 0 } ?: Int.MAX_VALUE }
                .thenBy { it.name.lowercase() }
        )

        for ((index, category) in sortedCategories.withIndex()) {
            // Panels start in one row: x = 36 + index × 258, so 36, 294, 552, all at y = 64.
            val x = SIDE_MARGIN + index * (PANEL_WIDTH + PANEL_SPACING)
            panels += PanelState(category, x, TOP_MARGIN + PANEL_TOP_OFFSET)
        }
    }

    private fun renderTooltip() {
        // Shown only when there is text and its HoverHandler's percent has reached 100; the
        // feature tooltip passes a handler that lives across frames.
        if (tooltip.text.isBlank() || tooltip.hover.percent() < 100f) return
        // Text wraps at 300 units with a line height of 15, and the box adds 8 units of padding on
        // each side.
        val bounds = XenRenderer.wrappedTextBounds(tooltip.text, 300f, 15f)
        val tooltipWidth = (bounds[2] - bounds[0]) + 16f
        val tooltipHeight = (bounds[3] - bounds[1]) + 16f
        // Only the maximum is clamped, keeping 12 units from the right and bottom edges; a tooltip
        // near the left or top keeps its position.
        val x = tooltip.x.coerceAtMost(layoutWidth - tooltipWidth - 12f)
        val y = tooltip.y.coerceAtMost(layoutHeight - tooltipHeight - 12f)
        XenRenderer.rect(x, y, tooltipWidth, tooltipHeight, Theme.BgLight.color, 6f)
        XenRenderer.hollowRect(x, y, tooltipWidth, tooltipHeight, 1.25f, Theme.Primary.color, 6f)
        XenRenderer.drawWrappedString(tooltip.text, x + 8f, y + 8f, 300f, 15f, Theme.Component.color)
    }

    private fun setTooltip(text: String, x: Float, y: Float, hover: HoverHandler) {
        tooltip = Tooltip(text, x, y, hover)
    }

    /**
     * Button and TextParagraph hold no value and give null. The when has no else, so a new
     * ElementType subtype must be added here and in createWidget.
     */
    private fun getDefaultValue(type: ElementType): Any? {
        return when (type) {
            is Switch -> type.default
            is Slider -> type.default
            is Dropdown -> type.default
            is TextInput -> type.default
            is ColorPicker -> type.default
            is Keybind -> type.default
            is MultiCheckbox -> type.default
            is MCColorPicker -> type.default
            is Button, is TextParagraph -> null
        }
    }

    /**
     * Decodes updateConfig's forms: a Map becomes a Color with missing channels as 255, e.g.
     * {r=255, g=0} gives Color(255, 0, 255, 255); a List becomes a Set of Ints dropping
     * non-numbers; a String equal to some MCColorCode code becomes that entry, otherwise it stays
     * a String.
     */
    private fun resolveValue(value: Any): Any {
        return when (value) {
            is Map<*, *> -> {
                val red = (value["r"] as? Number)?.toInt() ?: 255
                val green = (value["g"] as? Number)?.toInt() ?: 255
                val blue = (value["b"] as? Number)?.toInt() ?: 255
                val alpha = (value["a"] as? Number)?.toInt() ?: 255
                Color(red, green, blue, alpha)
            }

            is List<*> -> value.mapNotNull { (it as? Number)?.toInt() }.toSet()
            is String -> MCColorCode.entries.firstOrNull { it.code == value } ?: value
            else -> value
        }
    }

    /**
     * One widget per option, chosen by its element type.
     */
    private fun createWidget(option: OptionElement): SettingWidget {
        return when (val type = option.configElement.type) {
            is Switch -> SwitchWidget(option)
            is Slider -> SliderWidget(option)
            is Dropdown -> DropdownWidget(option)
            is TextInput -> TextInputWidget(option)
            is ColorPicker -> ColorWidget(option)
            is Keybind -> KeybindWidget(option)
            is Button -> ButtonWidget(option)
            is TextParagraph -> TextParagraphWidget(option)
            is MultiCheckbox -> MultiCheckboxWidget(option)
            is MCColorPicker -> MCColorWidget(option)
        }
    }

    /**
     * With decimals shown, whole numbers get one place and others two: 5.0 gives "5.0", 5.25 gives
     * "5.25", 5.256 gives "5.26"; otherwise the value is rounded, 4.5 gives "5".
     */
    private fun formatSliderValue(value: Double, showDouble: Boolean): String {
        return if (showDouble) {
            if (value % 1.0 == 0.0) "%.1f".format(value) else "%.2f".format(value)
        } else {
            value.roundToInt().toString()
        }
    }

    /**
     * Snaps to the nearest multiple of step: 0.4567 with step 0.01 gives 46 × 0.01, about 0.46.
     */
    private fun roundToStep(value: Double, step: Double): Double {
        return (value / step).roundToInt() * step
    }

    /**
     * Replaces the top byte of an ARGB colour with alpha scaled to 0–255 and clamped; e.g. 0.65 ×
     * 255 = 165.75, rounded to 166.
     */
    private fun Int.withAlpha(alpha: Float): Int {
        val a = (alpha.coerceIn(0f, 1f) * 255f).roundToInt()
        return (this and 0xFFFFFF) or (a shl 24)
    }

    /**
     * Text and position in layout units, plus the HoverHandler whose percent decides when it
     * appears.
     */
    private data class Tooltip(
        val text: String,
        val x: Float,
        val y: Float,
        val hover: HoverHandler
    )

    /**
     * A titled group of widgets inside a feature, in the feature's option order.
     */
    private data class SectionBlock(
        val title: String,
        val widgets: List<SettingWidget>
    )

    /**
     * Holds one category. Its position is in layout units; it sorts features by lowercased name,
     * shows only those matching the current search, and clips them to the space above the search
     * bar with its own scroll offset.
     */
    private class PanelState(
        private val category: CategoryElement,
        x: Float,
        y: Float
    ) {
        var x = x
        var y = y
        /**
         * Toggled by right-clicking the header; when false only the header draws, and keys, typed
         * characters and body clicks are not passed to features.
         */
        var expanded = true
        /**
         * Set by a left click on the header and cleared by any mouse release; while true, render
         * moves the panel to follow the mouse.
         */
        var dragging = false
            private set

        /**
         * Panel origin minus the mouse position at grab time, so the panel keeps the same grip
         * point while dragged.
         */
        private var dragOffsetX = 0f
        private var dragOffsetY = 0f
        /**
         * Kept within -maxScroll..0; rows are drawn shifted up by its absolute value.
         */
        private var scrollOffset = 0f
        private var maxScroll = 0f

        private val features = category.features
            .sortedBy { it.featureName.lowercase() }
            .map(::FeatureEntry)

        /**
         * Header plus visible viewport from the last render; clicks and scrolls are hit-tested
         * against it.
         */
        private var totalHeight = PANEL_HEADER_HEIGHT
        private var headerHover = false

        fun render(mouseX: Float, mouseY: Float) {
            if (dragging) {
                // Keeps 12 units from the left, right and top edges, and keeps the header at least
                // 12 units above the search bar.
                x = (mouseX + dragOffsetX).coerceIn(12f, layoutWidth - PANEL_WIDTH - 12f)
                y = (mouseY + dragOffsetY).coerceIn(12f, searchBarY() - PANEL_HEADER_HEIGHT - 12f)
            }

            headerHover = mouseX in x..(x + PANEL_WIDTH) && mouseY in y..(y + PANEL_HEADER_HEIGHT)
            val visibleFeatures = features.filter { it.matchesSearch(searchBar.currentSearch) }
            // Room for rows between the header and 16 units above the search bar; e.g. search bar
            // at 532 and panel at 64 leave 420.
            val availableHeight = (searchBarY() - y - 16f - PANEL_HEADER_HEIGHT).coerceAtLeast(0f)
            // Sum of each visible feature's current height, which changes while a feature's expand
            // animation runs.
            val contentHeight = if (expanded && visibleFeatures.isNotEmpty()) {
                visibleFeatures.sumOf { it.getHeight().toDouble() }.toFloat() +
                        FEATURE_GAP * (visibleFeatures.size - 1)
            } else {
                0f
            }
            // E.g. 500 of content in 420 of room gives a 420 viewport and maxScroll 80, so
            // scrollOffset stays within -80..0. Re-clamping every frame keeps the offset valid
            // after a collapse or a new search shrinks the content.
            val viewportHeight = contentHeight.coerceAtMost(availableHeight)
            maxScroll = (contentHeight - viewportHeight).coerceAtLeast(0f)
            scrollOffset = scrollOffset.coerceIn(-maxScroll, 0f)
            totalHeight = PANEL_HEADER_HEIGHT + viewportHeight

            XenRenderer.dropShadow(x, y, PANEL_WIDTH, totalHeight, 8f, 1.5f, PANEL_RADIUS)
            XenRenderer.rect(x, y, PANEL_WIDTH, totalHeight, Theme.Bg.color, PANEL_RADIUS)
            XenRenderer.hollowRect(x, y, PANEL_WIDTH, totalHeight, 1f, Theme.Border.withAlpha(0.9f), PANEL_RADIUS)

            val headerColor = if (headerHover) Theme.shift(Theme.Bg.color, 1.12f) else Theme.Bg.color
            XenRenderer.rect(x, y, PANEL_WIDTH, PANEL_HEADER_HEIGHT, headerColor, PANEL_RADIUS)
            // The header rect is rounded on all corners; this strip squares off its bottom corners
            // so it joins the body.
            XenRenderer.rect(x + 1f, y + PANEL_HEADER_HEIGHT - PANEL_RADIUS, PANEL_WIDTH - 2f, 16f, headerColor)

            XenRenderer.line(
                x + 12f,
                y + PANEL_HEADER_HEIGHT - 2f,
                x + PANEL_WIDTH - 12f,
                y + PANEL_HEADER_HEIGHT - 2f,
                1f,
                Theme.BorderMuted.color
            )
            val categoryTitle = category.name.uppercase()
            val categoryTitleWidth = XenRenderer.textWidth(categoryTitle, 16f)
            XenRenderer.text(
                categoryTitle,
                x + PANEL_WIDTH / 2f - categoryTitleWidth / 2f,
                y + PANEL_HEADER_HEIGHT / 2f - 16f / 2f,
                16f,
                Theme.Component.color
            )

            // Collapsed panels, panels with no matching features and panels with no room draw only
            // the header. Their features keep the positions of the last frame they were drawn,
            // which is why click handling checks expanded and the search again.
            if (!expanded || viewportHeight <= 0f) return

            // The scissor hides rows scrolled above or below the viewport.
            XenRenderer.pushScissor(x, y + PANEL_HEADER_HEIGHT, PANEL_WIDTH, viewportHeight)
            var featureY = y + PANEL_HEADER_HEIGHT + scrollOffset
            for ((index, feature) in visibleFeatures.withIndex()) {
                val featureHeight = feature.render(x, featureY, PANEL_WIDTH, mouseX, mouseY)
                featureY += featureHeight + if (index != visibleFeatures.lastIndex) FEATURE_GAP else 0f
            }
            XenRenderer.popScissor()
        }

        /**
         * Passed to every feature regardless of search or collapse, so hidden widgets also drop
         * focus and close.
         */
        fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            features.forEach { it.globalClick(mouseX, mouseY, button) }
        }

        /**
         * On the header, left starts a drag and right toggles collapse; other buttons and clicks
         * in the body go to matching features, last first.
         */
        fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (mouseX in x..(x + PANEL_WIDTH) && mouseY in y..(y + PANEL_HEADER_HEIGHT)) {
                when (button) {
                    0 -> {
                        dragOffsetX = x - mouseX
                        dragOffsetY = y - mouseY
                        dragging = true
                        return true
                    }

                    1 -> {
                        expanded = !expanded
                        return true
                    }
                }
            }

            if (expanded && mouseX in x..(x + PANEL_WIDTH) && mouseY in y..(y + totalHeight)) {
                for (i in features.indices.reversed()) {
                    // Features filtered out by search keep stale positions from an earlier frame;
                    // skipping them stops clicks landing on rows that are no longer drawn.
                    if (!features[i].matchesSearch(searchBar.currentSearch)) continue
                    if (features[i].mouseClicked(mouseX, mouseY, button)) return true
                }
                return false
            }
            return false
        }

        /**
         * Ends a drag for any button and lets every feature end its widget drags.
         */
        fun mouseReleased(button: Int) {
            dragging = false
            features.forEach { it.mouseReleased(button) }
        }

        /**
         * A panel with overflowing content takes the wheel for its own offset; only panels without
         * overflow pass it to features. A positive amount raises the offset toward 0, revealing
         * earlier rows.
         */
        fun mouseScrolled(mouseX: Float, mouseY: Float, amount: Float): Boolean {
            if (mouseX !in x..(x + PANEL_WIDTH) || mouseY !in y..(y + totalHeight)) return false
            if (expanded && maxScroll > 0f) {
                scrollOffset = (scrollOffset + amount).coerceIn(-maxScroll, 0f)
                return true
            }
            return features.any { it.matchesSearch(searchBar.currentSearch) && it.mouseScrolled(mouseX, mouseY, amount) }
        }

        fun keyPressed(input: KeyEvent): Boolean {
            if (!expanded) return false
            // Matching features are asked in name order and the first to consume the key ends the
            // search.
            return features.any { it.matchesSearch(searchBar.currentSearch) && it.keyPressed(input) }
        }

        fun charTyped(input: CharacterEvent): Boolean {
            if (!expanded) return false
            return features.any { it.matchesSearch(searchBar.currentSearch) && it.charTyped(input) }
        }

        /**
         * True while any slider or colour widget in any feature is dragging; ClickGUI.mouseDragged
         * swallows drag events then.
         */
        fun hasDraggingWidget(): Boolean {
            return features.any { it.hasDraggingWidget() }
        }
    }

    /**
     * One feature row plus its expandable settings. Left click on the row toggles the feature's
     * boolean config key; right click opens or closes its setting sections with a short animation.
     * It remembers where it was last drawn so clicks are hit-tested against the same rectangle.
     */
    private class FeatureEntry(val feature: FeatureElement) {
        /**
         * Kept across frames and handed to setTooltip, so the description tooltip's hover state
         * carries over between frames while the row stays hovered.
         */
        private val descriptionHover = HoverHandler(150L)
        private val expandAnim = EaseInOutAnimation(180L)

        /**
         * Target state of the settings area; expandAnim animates between collapsed and open.
         */
        private var expanded = false
        /**
         * Position and size from the last render, used by mouseClicked; lastHeight includes the
         * settings area as drawn.
         */
        private var lastX = 0f
        private var lastY = 0f
        private var lastWidth = 0f
        private var lastHeight = FEATURE_ROW_HEIGHT

        private val sections = feature.options.map { (title, options) ->
            SectionBlock(title, options.map(::createWidget))
        }
        /**
         * False when every section is empty; such features show no chevron and ignore right
         * clicks.
         */
        private val hasSettings = sections.any { it.widgets.isNotEmpty() }

        // Precompute searchable strings so filtering stays cheap while typing.
        private val searchContent = buildSearchContent(feature)

        /**
         * Registers the feature's own key and every option key in ClickGUI.elementRefs so
         * registerListener can find their defaults.
         */
        init {
            elementRefs[feature.configElement.configKey] = feature.configElement
            sections.asSequence()
                .flatMap { it.widgets.asSequence() }
                .forEach { widget -> elementRefs[widget.option.configElement.configKey] = widget.option.configElement }
        }

        /**
         * Each whitespace-separated term must occur, ignoring case, in at least one searchable
         * string, though different terms may hit different strings; e.g. "auto dung" matches a
         * feature named "Auto Thing" with a section "Dungeon". A blank query matches everything.
         */
        fun matchesSearch(query: String): Boolean {
            val terms = query.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
            if (terms.isEmpty()) return true
            return terms.all { term ->
                searchContent.any { it.contains(term, ignoreCase = true) }
            }
        }

        /**
         * Row height plus settings height scaled by progress; e.g. 116 of settings at progress 0.5
         * gives 32 + 58 = 90. While the animation runs, progress comes from expandAnim given
         * !expanded, so opening and closing share one animation; otherwise it is 1 or 0.
         */
        fun getHeight(): Float {
            val settingsHeight = settingsHeight()
            val progress = when {
                expandAnim.isAnimating() -> expandAnim.get(0f, 1f, !expanded).toFloat()
                expanded -> 1f
                else -> 0f
            }
            return FEATURE_ROW_HEIGHT + settingsHeight * progress
        }

        /**
         * Returns the height it used so the panel can place the next row. Geometry is recorded
         * first because mouseClicked only has the last frame's positions.
         */
        fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            lastX = x
            lastY = y
            lastWidth = width
            lastHeight = getHeight()

            val enabled = getFeatureEnabled()
            val hovered = mouseX in x..(x + width) && mouseY in y..(y + FEATURE_ROW_HEIGHT)
            val accentWidth = 5f
            val rowColor = if (hovered) {
                Theme.shift(Theme.BgLight.color, 1.06f)
            } else {
                Theme.BgLight.color
            }
            val stateColor = if (enabled) Theme.Primary.color else Theme.Border.color
            // The description tooltip sits 10 units right of the row and takes this feature's
            // persistent hover handler.
            descriptionHover.handle(mouseX, mouseY, x, y, width, FEATURE_ROW_HEIGHT)
            if (hovered && feature.description.isNotBlank()) {
                ClickGUI.setTooltip(feature.description, x + width + 10f, y, descriptionHover)
            }

            XenRenderer.rect(x, y, width, FEATURE_ROW_HEIGHT, rowColor)
            XenRenderer.rect(x, y, accentWidth, FEATURE_ROW_HEIGHT, stateColor)
            XenRenderer.line(x, y + FEATURE_ROW_HEIGHT - 1f, x + width, y + FEATURE_ROW_HEIGHT - 1f, 1f, Theme.BorderMuted.color)

            val titleWidth = XenRenderer.textWidth(feature.featureName, 16f)
            // Clips the centred title to the row minus 12 units on the left and 28 on the right,
            // keeping it clear of the chevron.
            XenRenderer.pushScissor(x + 12f, y, width - 40f, FEATURE_ROW_HEIGHT)
            XenRenderer.text(
                feature.featureName,
                x + width / 2f - titleWidth / 2f,
                y + FEATURE_ROW_HEIGHT / 2f - 16f / 2f,
                16f,
                if (enabled) Theme.Component.color else Theme.TextMuted.color
            )
            XenRenderer.popScissor()

            if (hasSettings) {
                // Quarter turn (π/2) at full expansion, following the same progress as the height.
                val rotation = when {
                    expandAnim.isAnimating() -> expandAnim.get(0f, 1f, !expanded).toFloat()
                    expanded -> 1f
                    else -> 0f
                } * (Math.PI / 2.0).toFloat()
                XenRenderer.push()
                XenRenderer.translate(x + width - 15f, y + FEATURE_ROW_HEIGHT / 2f)
                XenRenderer.rotate(rotation)
                XenRenderer.image(chevronImage, -6f, -6f, 12f, 12f)
                XenRenderer.pop()
            }

            val progress = when {
                expandAnim.isAnimating() -> expandAnim.get(0f, 1f, !expanded).toFloat()
                expanded -> 1f
                else -> 0f
            }
            // Nothing below the row when fully collapsed or when there are no settings.
            if (progress <= 0f || !hasSettings) return FEATURE_ROW_HEIGHT

            val settingsHeight = settingsHeight()
            val animatedHeight = settingsHeight * progress
            // The background is drawn at full settingsHeight but the scissor cuts it to
            // animatedHeight, so settings slide into view rather than squash.
            XenRenderer.pushScissor(x, y + FEATURE_ROW_HEIGHT, width, animatedHeight)
            XenRenderer.rect(x, y + FEATURE_ROW_HEIGHT, width, settingsHeight, Theme.BgDark.color)
            XenRenderer.line(x, y + FEATURE_ROW_HEIGHT, x + width, y + FEATURE_ROW_HEIGHT, 1f, Theme.BorderMuted.color)
            XenRenderer.line(
                x,
                y + FEATURE_ROW_HEIGHT + settingsHeight - 1f,
                x + width,
                y + FEATURE_ROW_HEIGHT + settingsHeight - 1f,
                1f,
                Theme.BorderMuted.color
            )

            // This walk must match settingsHeight(): padding 8, then per visible section a 20-unit
            // header, widget heights separated by 4, then 6. If they drift apart, widgets are cut
            // off or leave a gap.
            var settingY = y + FEATURE_ROW_HEIGHT + FEATURE_PADDING
            for (section in sections) {
                val visibleWidgets = section.widgets.filter { it.isVisible() }
                if (visibleWidgets.isEmpty()) continue

                XenRenderer.text(section.title.uppercase(), x + 16f, settingY + 2f, 11f, Theme.TextMuted.color)
                settingY += SECTION_HEADER_HEIGHT
                for ((index, widget) in visibleWidgets.withIndex()) {
                    // Widgets are inset 6 units each side, e.g. 228 wide in a 240 panel.
                    val widgetHeight = widget.render(
                        x + 6f,
                        settingY,
                        width - 12f,
                        mouseX,
                        mouseY
                    )
                    settingY += widgetHeight
                    if (index != visibleWidgets.lastIndex) settingY += WIDGET_SPACING
                }
                settingY += SECTION_GAP
            }
            XenRenderer.popScissor()

            return FEATURE_ROW_HEIGHT + animatedHeight
        }

        fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            sections.asSequence().flatMap { it.widgets.asSequence() }.forEach { it.globalClick(mouseX, mouseY, button) }
        }

        /**
         * Uses the last frame's geometry. On the row, left toggles the feature flag and right,
         * when there are settings, starts the animation and flips expanded.
         */
        fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (mouseX in lastX..(lastX + lastWidth) && mouseY in lastY..(lastY + FEATURE_ROW_HEIGHT)) {
                when (button) {
                    0 -> {
                        // Writes the negated current flag through updateConfig, which saves and
                        // notifies listeners.
                        ClickGUI.updateConfig(feature.configElement.configKey, !getFeatureEnabled())
                        return true
                    }

                    1 -> if (hasSettings) {
                        expandAnim.start()
                        expanded = !expanded
                        return true
                    }
                }
            }

            // Clicks in the settings area go to visible widgets, last first; each widget's own hit
            // test decides.
            if (expanded && mouseX in lastX..(lastX + lastWidth) &&
                mouseY in (lastY + FEATURE_ROW_HEIGHT)..(lastY + lastHeight)
            ) {
                for (widget in sections.flatMap { it.widgets }.asReversed()) {
                    if (widget.isVisible() && widget.mouseClicked(mouseX, mouseY, button)) return true
                }
            }
            return false
        }

        fun mouseReleased(button: Int) {
            sections.asSequence().flatMap { it.widgets.asSequence() }.forEach { it.mouseReleased(button) }
        }

        fun mouseScrolled(mouseX: Float, mouseY: Float, amount: Float): Boolean {
            // Scroll, key and typed input reach widgets only while expanded, and hidden widgets
            // are skipped.
            if (!expanded) return false
            for (widget in sections.flatMap { it.widgets }.asReversed()) {
                if (widget.isVisible() && widget.mouseScrolled(mouseX, mouseY, amount)) return true
            }
            return false
        }

        fun keyPressed(input: KeyEvent): Boolean {
            if (!expanded) return false
            for (widget in sections.flatMap { it.widgets }.asReversed()) {
                if (widget.isVisible() && widget.keyPressed(input)) return true
            }
            return false
        }

        fun charTyped(input: CharacterEvent): Boolean {
            if (!expanded) return false
            for (widget in sections.flatMap { it.widgets }.asReversed()) {
                if (widget.isVisible() && widget.charTyped(input)) return true
            }
            return false
        }

        fun hasDraggingWidget(): Boolean {
            return sections.asSequence().flatMap { it.widgets.asSequence() }.any { it.isDragging() }
        }

        /**
         * E.g. one section with a slider (44) and a keybind (34) gives 8 + 20 + 78 + 4 + 6 = 116.
         * Sections with no visible widgets add nothing, so a feature whose widgets are all hidden
         * measures 8.
         */
        private fun settingsHeight(): Float {
            var height = FEATURE_PADDING
            for (section in sections) {
                val visibleWidgets = section.widgets.filter { it.isVisible() }
                if (visibleWidgets.isEmpty()) continue
                height += SECTION_HEADER_HEIGHT
                height += visibleWidgets.sumOf { it.getHeight().toDouble() }.toFloat()
                height += WIDGET_SPACING * maxOf(visibleWidgets.size - 1, 0)
                height += SECTION_GAP
            }
            return height
        }

        /**
         * Collects names, the description, config keys, section titles and type text such as
         * dropdown and checkbox choices, text defaults and placeholders, paragraph and button
         * text, and the default colour's name; blank strings are dropped.
         */
        private fun buildSearchContent(feature: FeatureElement): List<String> {
            val content = mutableListOf<String>()
            content += feature.featureName
            content += feature.description
            content += feature.configElement.configKey

            for ((sectionName, options) in feature.options) {
                content += sectionName
                for (option in options) {
                    content += option.optionName
                    content += option.configElement.configKey
                    when (val type = option.configElement.type) {
                        is Dropdown -> content += type.options
                        is MultiCheckbox -> content += type.options
                        is TextInput -> {
                            content += type.default
                            content += type.placeholder
                        }

                        is TextParagraph -> content += type.text
                        is Button -> content += type.text
                        is MCColorPicker -> content += type.default.name
                        is Slider, is Switch, is ColorPicker, is Keybind -> Unit
                    }
                }
            }

            return content.filter { it.isNotBlank() }
        }

        /**
         * Reads the decoded flag, then the raw one, defaulting to false when missing or not a
         * Boolean.
         */
        private fun getFeatureEnabled(): Boolean {
            return ClickGUI.getConfigValue(feature.configElement.configKey) as? Boolean
                ?: (ConfigManager.getConfigValue(feature.configElement.configKey) as? Boolean) ?: false
        }
    }

    /**
     * Base for one setting row. Each render stores its position and size, which later hit tests
     * and getHeight use; input hooks default to consuming nothing. Values are read through
     * ClickGUI.getConfigValue and written through updateConfig.
     */
    private abstract class SettingWidget(val option: OptionElement) {
        protected var x = 0f
        protected var y = 0f
        protected var width = 0f
        protected var boundsHeight = 0f

        /**
         * Widgets that do not override this, such as SwitchWidget, report boundsHeight, which is 0
         * until their first render.
         */
        open fun getHeight(): Float = boundsHeight
        /**
         * Checked against the current raw config map, so a widget can appear or vanish as soon as
         * another option changes; hidden widgets take no space and get no input.
         */
        fun isVisible(): Boolean = option.configElement.shouldShow(ConfigManager.configValueMap)

        abstract fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float

        open fun globalClick(mouseX: Float, mouseY: Float, button: Int) = Unit
        open fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean = false
        open fun mouseReleased(button: Int) = Unit
        open fun mouseScrolled(mouseX: Float, mouseY: Float, amount: Float): Boolean = false
        open fun keyPressed(input: KeyEvent): Boolean = false
        open fun charTyped(input: CharacterEvent): Boolean = false
        open fun isDragging(): Boolean = false

        /**
         * Decoded stored value or null; callers fall back to the type default.
         */
        protected fun currentValue(): Any? = ClickGUI.getConfigValue(option.configElement.configKey)

        protected fun update(value: Any) {
            ClickGUI.updateConfig(option.configElement.configKey, value)
        }

        /**
         * Uses the geometry from the last render; before any render it is a zero-size area at the
         * origin.
         */
        protected fun isHovered(mouseX: Float, mouseY: Float): Boolean {
            return mouseX in x..(x + width) && mouseY in y..(y + boundsHeight)
        }

        protected fun labelY(localY: Float, labelHeight: Float = 15f): Float {
            return localY + boundsHeight / 2f - labelHeight / 2f
        }

        /**
         * Rounded input box: lighter fill when hovered, full primary border when active, partly
         * transparent primary border otherwise.
         */
        protected fun field(
            x: Float,
            y: Float,
            width: Float,
            height: Float,
            active: Boolean = false,
            hovered: Boolean = false
        ) {
            val fill = if (hovered) Theme.shift(Theme.BgLight.color, 1.08f) else Theme.BgLight.color
            val border = if (active) Theme.Primary.color else Theme.Primary.withAlpha(0.65f)
            XenRenderer.rect(x, y, width, height, fill, FIELD_CUT)
            XenRenderer.hollowRect(x, y, width, height, 1.2f, border, FIELD_CUT)
        }

        protected fun accentField(x: Float, y: Float, width: Float, height: Float, active: Boolean = false, hovered: Boolean = false) {
            field(x, y, width, height, active, hovered)
        }

    }

    /**
     * On/off toggle; the knob sits 10 units into the 38-wide track when off and 28 when on.
     */
    private class SwitchWidget(option: OptionElement) : SettingWidget(option) {
        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = 34f

            val enabled = currentValue() as? Boolean ?: (option.configElement.type as Switch).default
            XenRenderer.text(option.optionName, x + 2f, y + 9f, 16f, Theme.Component.color)

            val trackX = x + width - 46f
            val trackY = y + 7f
            XenRenderer.rect(
                trackX,
                trackY,
                38f,
                20f,
                if (enabled) Theme.Primary.withAlpha(0.82f) else Theme.BgLight.color,
                10f
            )
            XenRenderer.hollowRect(
                trackX,
                trackY,
                38f,
                20f,
                1f,
                if (enabled) Theme.Primary.color else Theme.Primary.withAlpha(0.65f),
                10f
            )
            XenRenderer.circle(if (enabled) trackX + 28f else trackX + 10f, trackY + 10f, 6.5f, Theme.Component.color)
            return boundsHeight
        }

        /**
         * A left click anywhere in the row flips the stored flag.
         */
        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0 || !isHovered(mouseX, mouseY)) return false
            val current = currentValue() as? Boolean ?: false
            update(!current)
            return true
        }
    }

    /**
     * Numeric slider; a left click in the row starts dragging, and every render while dragging
     * sets the value from the mouse x until any release.
     */
    private class SliderWidget(option: OptionElement) : SettingWidget(option) {
        private var dragging = false

        override fun getHeight(): Float = 44f

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = getHeight()

            val type = option.configElement.type as Slider
            val value = currentValue() as? Number ?: type.default
            // Track is width − 36, at least 96 but no wider than width − 12, centred; e.g. width
            // 228 gives 192 starting 18 units in.
            val trackWidth = maxOf(96f, width - 36f).coerceAtMost(width - 12f)
            val trackX = x + (width - trackWidth) / 2f
            if (dragging) {
                // E.g. the mouse 48 units into a 192 track gives 0.25; with min 0 and max 100 that
                // stores 25.0, rounded to two places or to a whole number by showDouble.
                val percent = ((mouseX - trackX) / trackWidth).coerceIn(0f, 1f)
                val newValue = type.min + (type.max - type.min) * percent
                update(
                    if (type.showDouble) roundToStep(newValue, 0.01)
                    else newValue.roundToInt().toDouble()
                )
            }

            // Position of the value within min..max, clamped so out-of-range values pin to an end.
            val normalized = (((value.toDouble()) - type.min) / (type.max - type.min)).toFloat().coerceIn(0f, 1f)
            XenRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Component.color)
            XenRenderer.text(
                formatSliderValue(value.toDouble(), type.showDouble),
                x + width - 48f,
                y + 2f,
                16f,
                Theme.TextMuted.color
            )

            val trackY = y + 27f
            XenRenderer.rect(trackX, trackY, trackWidth, 8f, Theme.BgLight.color, 4f)
            // The filled part is at least 8 wide so its rounded end shows at the minimum.
            XenRenderer.rect(trackX, trackY, maxOf(8f, trackWidth * normalized), 8f, Theme.Primary.color, 4f)
            XenRenderer.circle(trackX + trackWidth * normalized, trackY + 4f, 6.5f, Theme.Component.color)
            return boundsHeight
        }

        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button == 0 && isHovered(mouseX, mouseY)) {
                dragging = true
                return true
            }
            return false
        }

        override fun mouseReleased(button: Int) {
            dragging = false
        }

        override fun isDragging(): Boolean = dragging
    }

    /**
     * Single-choice list that opens under its box; the stored value is the chosen option text,
     * though a stored index is also read.
     */
    private class DropdownWidget(option: OptionElement) : SettingWidget(option) {
        private var expanded = false

        override fun getHeight(): Float {
            val type = option.configElement.type as Dropdown
            // Base 50 plus 22 per option when open; e.g. 3 options give 116.
            return STACKED_FIELD_BASE_HEIGHT + if (expanded) type.options.size * CHOICE_ROW_HEIGHT else 0f
        }

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            val type = option.configElement.type as Dropdown
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = getHeight()

            val selectedIndex = resolveDropdownIndex(type)
            // The box sits 24 below the label; the list starts 26 below the box top, i.e. 50 below
            // the widget top, right after the base height.
            val boxY = y + STACKED_FIELD_OFFSET_Y
            XenRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Component.color)
            accentField(x + 2f, boxY, width - 4f, 22f, expanded)
            XenRenderer.text(type.options[selectedIndex], x + 10f, boxY + 4f, 15f, Theme.Component.color)
            XenRenderer.push()
            XenRenderer.translate(x + width - 14f, boxY + 11f)
            XenRenderer.rotate(if (expanded) (Math.PI / 2.0).toFloat() else 0f)
            XenRenderer.image(chevronImage, -5f, -5f, 10f, 10f)
            XenRenderer.pop()

            if (!expanded) return boundsHeight
            val listX = x + 2f
            val listY = boxY + 26f
            val listWidth = width - 4f
            val listHeight = type.options.size * CHOICE_ROW_HEIGHT
            XenRenderer.rect(listX, listY, listWidth, listHeight, Theme.BgLight.color, 6f)

            for ((index, value) in type.options.withIndex()) {
                val optionY = listY + index * CHOICE_ROW_HEIGHT
                val hovered = mouseX in listX..(listX + listWidth) && mouseY in optionY..(optionY + CHOICE_ROW_HEIGHT)
                if (hovered) {
                    XenRenderer.rect(listX, optionY, listWidth, CHOICE_ROW_HEIGHT, Theme.shift(Theme.BgLight.color, 1.08f))
                } else if (index == selectedIndex) {
                    XenRenderer.rect(listX, optionY, listWidth, CHOICE_ROW_HEIGHT, Theme.Primary.withAlpha(0.14f))
                }
                if (index < type.options.lastIndex) {
                    XenRenderer.line(
                        listX + 8f,
                        optionY + CHOICE_ROW_HEIGHT,
                        listX + listWidth - 8f,
                        optionY + CHOICE_ROW_HEIGHT,
                        1f,
                        Theme.BorderMuted.color
                    )
                }
                XenRenderer.text(value, x + 10f, optionY + 4f, 15f, if (index == selectedIndex) Theme.Primary.color else Theme.Component.color)
            }
            return boundsHeight
        }

        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            // Closes when a click lands outside the whole widget, list included.
            if (expanded && !isHovered(mouseX, mouseY)) expanded = false
        }

        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0) return false
            val type = option.configElement.type as Dropdown
            val boxY = y + STACKED_FIELD_OFFSET_Y
            if (mouseX in (x + 2f)..(x + width - 2f) && mouseY in boxY..(boxY + 22f)) {
                expanded = !expanded
                return true
            }
            if (!expanded) return false

            // Walks rows with the same 22-unit step as render so hits match what is drawn.
            var optionY = boxY + 26f
            for (value in type.options) {
                if (mouseX in (x + 2f)..(x + width - 2f) && mouseY in optionY..(optionY + CHOICE_ROW_HEIGHT)) {
                    // Stores the option text itself, not its index.
                    update(value)
                    expanded = false
                    return true
                }
                optionY += CHOICE_ROW_HEIGHT
            }
            return false
        }

        /**
         * Numbers are clamped to a valid index and strings are looked up; e.g. options [A, B, C]
         * with stored 7 give 2, stored "B" gives 1, and stored "Z" gives the clamped default.
         */
        private fun resolveDropdownIndex(type: Dropdown): Int {
            return when (val stored = currentValue()) {
                is Number -> stored.toInt().coerceIn(0, type.options.lastIndex)
                is String -> type.options.indexOf(stored).takeIf { it >= 0 } ?: type.default.coerceIn(0, type.options.lastIndex)
                else -> type.default.coerceIn(0, type.options.lastIndex)
            }
        }
    }

    /**
     * Multi-select list; the stored value is the set of chosen option indices, saved as a list and
     * decoded back to a set.
     */
    private class MultiCheckboxWidget(option: OptionElement) : SettingWidget(option) {
        private var expanded = false

        override fun getHeight(): Float {
            val type = option.configElement.type as MultiCheckbox
            return STACKED_FIELD_BASE_HEIGHT + if (expanded) type.options.size * CHOICE_ROW_HEIGHT else 0f
        }

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            val type = option.configElement.type as MultiCheckbox
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = getHeight()

            // Non-number entries are dropped; nothing stored falls back to the default set.
            val selected = (currentValue() as? Set<*>)?.mapNotNull { (it as? Number)?.toInt() }?.toSet()
                ?: type.default
            XenRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Component.color)
            accentField(x + 2f, y + STACKED_FIELD_OFFSET_Y, width - 4f, 22f, expanded)
            // The box shows only a count, e.g. "2 selected".
            XenRenderer.text("${selected.size} selected", x + 10f, y + STACKED_FIELD_OFFSET_Y + 4f, 15f, Theme.Component.color)

            if (!expanded) return boundsHeight
            val listX = x + 2f
            val listY = y + 50f
            val listWidth = width - 4f
            val listHeight = type.options.size * CHOICE_ROW_HEIGHT
            XenRenderer.rect(listX, listY, listWidth, listHeight, Theme.BgLight.color, 6f)

            for ((index, value) in type.options.withIndex()) {
                val optionY = listY + index * CHOICE_ROW_HEIGHT
                val isSelected = index in selected
                val hovered = mouseX in listX..(listX + listWidth) && mouseY in optionY..(optionY + CHOICE_ROW_HEIGHT)
                if (hovered) {
                    XenRenderer.rect(listX, optionY, listWidth, CHOICE_ROW_HEIGHT, Theme.shift(Theme.BgLight.color, 1.08f))
                } else if (isSelected) {
                    XenRenderer.rect(listX, optionY, listWidth, CHOICE_ROW_HEIGHT, Theme.Primary.withAlpha(0.14f))
                }
                if (index < type.options.lastIndex) {
                    XenRenderer.line(
                        listX + 8f,
                        optionY + CHOICE_ROW_HEIGHT,
                        listX + listWidth - 8f,
                        optionY + CHOICE_ROW_HEIGHT,
                        1f,
                        Theme.BorderMuted.color
                    )
                }
                XenRenderer.rect(x + 8f, optionY + 4f, 12f, 12f, if (isSelected) Theme.Primary.color else Theme.Bg.color, 3f)
                XenRenderer.text(value, x + 26f, optionY + 3f, 14f, Theme.Component.color)
            }
            return boundsHeight
        }

        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            // Closes on a click outside the widget, open list included.
            if (expanded && !isHovered(mouseX, mouseY)) expanded = false
        }

        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0) return false
            val type = option.configElement.type as MultiCheckbox
            if (mouseX in (x + 2f)..(x + width - 2f) && mouseY in (y + STACKED_FIELD_OFFSET_Y)..(y + STACKED_FIELD_OFFSET_Y + 22f)) {
                expanded = !expanded
                return true
            }
            if (!expanded) return false

            val current = (currentValue() as? Set<*>)?.mapNotNull { (it as? Number)?.toInt() }?.toMutableSet()
                ?: type.default.toMutableSet()
            var optionY = y + 50f
            for (index in type.options.indices) {
                if (mouseX in (x + 2f)..(x + width - 2f) && mouseY in optionY..(optionY + CHOICE_ROW_HEIGHT)) {
                    // add returns false when the index was already present, so it is removed
                    // instead; e.g. {0, 2} clicked at 2 becomes {0}.
                    if (!current.add(index)) current.remove(index)
                    update(current.toSet())
                    return true
                }
                optionY += CHOICE_ROW_HEIGHT
            }
            return false
        }
    }

    /**
     * Read-only wrapped text whose height follows the wrapped lines.
     */
    private class TextParagraphWidget(option: OptionElement) : SettingWidget(option) {
        private val type = option.configElement.type as TextParagraph

        override fun getHeight(): Float {
            // Uses the width from the last render; before the first render width is 0, so wrapping
            // uses the 10-unit minimum. Height is the text height plus 12, at least 24.
            val bounds = XenRenderer.wrappedTextBounds(type.text, maxOf(width - 4f, 10f), 14f)
            return ((bounds[3] - bounds[1]) + 12f).coerceAtLeast(24f)
        }

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = getHeight()
            XenRenderer.drawWrappedString(type.text, x + 2f, y + 4f, width - 4f, 14f, Theme.TextMuted.color)
            return boundsHeight
        }
    }

    /**
     * Single-line text option; the handler reads the stored text or the default, writes each edit
     * through update, and is limited to the type's maxLength.
     */
    private class TextInputWidget(option: OptionElement) : SettingWidget(option) {
        private val type = option.configElement.type as TextInput
        private val input = TextInputHandler(
            { currentValue() as? String ?: type.default },
            { update(it) },
            type.maxLength
        )

        override fun getHeight(): Float = STACKED_FIELD_BASE_HEIGHT

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = getHeight()

            XenRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Component.color)
            accentField(x + 2f, y + STACKED_FIELD_OFFSET_Y, width - 4f, 22f, input.listening)
            // Handler geometry is refreshed each frame from the widget's position before drawing,
            // so the handler's own hit test follows the widget.
            input.x = x + 6f
            input.y = y + STACKED_FIELD_OFFSET_Y + 1f
            input.width = width - 12f
            input.height = 20f
            input.draw(mouseX, mouseY, Theme.Primary.withAlpha(0.28f), Theme.Component.color, Theme.Component.color)

            // Whether the placeholder shows is decided from the stored value only.
            val value = currentValue() as? String ?: ""
            if (value.isEmpty()) {
                XenRenderer.text(type.placeholder, x + 8f, y + STACKED_FIELD_OFFSET_Y + 4f, 14f, Theme.TextMuted.color)
            }
            return boundsHeight
        }

        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            // A click anywhere outside the widget ends text entry.
            if (!isHovered(mouseX, mouseY)) input.stopListening()
        }

        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            return input.mouseClicked(mouseX, mouseY, button)
        }

        override fun mouseReleased(button: Int) {
            input.mouseReleased()
        }

        override fun keyPressed(input: KeyEvent): Boolean = this.input.keyPressed(input)

        override fun charTyped(input: CharacterEvent): Boolean = this.input.charTyped(input)
    }

    /**
     * RGBA picker. It keeps its own HSB and alpha state, resynced from the stored colour only when
     * that colour changes, and writes back a new Color while a drag is active. The open area has a
     * saturation/brightness square, a hue strip and an alpha strip.
     */
    private class ColorWidget(option: OptionElement) : SettingWidget(option) {
        private var expanded = false
        private var dragMode: DragMode? = null

        private var hue = 0f
        private var saturation = 1f
        private var brightness = 1f
        private var alpha = 1f
        /**
         * ARGB last synced; the first render syncs unless the stored colour's ARGB equals
         * Int.MIN_VALUE.
         */
        private var lastArgb = Int.MIN_VALUE

        /**
         * Closed: 40. Open: 40 + picker + 44; with width 228 the picker is 112, giving 196, which
         * equals the picker top (40) plus the 156-unit card.
         */
        override fun getHeight(): Float = 40f + if (expanded) pickerSize() + 44f else 0f

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = getHeight()
            // Sync comes before the drag update, so the stored colour is the baseline that the
            // drag result is compared against.
            syncColorState()

            val previewSize = 22f
            val previewX = x + width - 56f
            val previewY = y + 8f
            val currentColor = buildCurrentColor()
            // Pure hue at full saturation and brightness with opaque alpha, used as the base of
            // the square.
            val hueColor = Color.HSBtoRGB(hue, 1f, 1f) or 0xFF000000.toInt()
            if (dragMode != null) {
                updateFromMouse(mouseX, mouseY)
                val newColor = buildCurrentColor()
                // Writes only when the colour actually changes, so holding still while dragging
                // does not save every frame.
                if (newColor.rgb != currentColor.rgb) update(newColor)
            }
            XenRenderer.text(option.optionName, x + 2f, y + 11f, 16f, Theme.Component.color)

            field(previewX, previewY, 48f, previewSize, expanded)
            XenRenderer.rect(previewX + 20f, previewY + 4f, 22f, 14f, currentColor.rgb, 4f)
            XenRenderer.text(if (expanded) "Hide" else "Edit", previewX + 4f, previewY + 4f, 12f, Theme.TextMuted.color)

            if (!expanded) return boundsHeight

            val pickerX = x + 2f
            val pickerY = y + 40f
            val pickerSize = pickerSize()
            val infoX = pickerX + pickerSize + 10f
            val infoWidth = (x + width - 2f - infoX).coerceAtLeast(0f)
            val hueY = pickerY + pickerSize + 8f
            val alphaY = hueY + 22f
            val cardHeight = alphaY + 14f - pickerY

            XenRenderer.rect(x + 2f, pickerY, width - 4f, cardHeight, Theme.Bg.color, 6f)
            XenRenderer.hollowRect(x + 2f, pickerY, width - 4f, cardHeight, 1f, Theme.BorderMuted.color, 6f)

            // The square is the hue overlaid with white-to-clear left to right and clear-to-black
            // top to bottom, so x reads as saturation and y as inverted brightness.
            XenRenderer.rect(pickerX, pickerY, pickerSize, pickerSize, hueColor, 6f)
            XenRenderer.gradientRect(pickerX, pickerY, pickerSize, pickerSize, 0xFFFFFFFF.toInt(), 0x00FFFFFF, XenGradient.LeftToRight, 4f)
            XenRenderer.gradientRect(pickerX, pickerY, pickerSize, pickerSize, 0x00000000, 0xFF000000.toInt(), XenGradient.TopToBottom, 4f)
            XenRenderer.hollowRect(pickerX, pickerY, pickerSize, pickerSize, 1.5f, Theme.Primary.withAlpha(0.35f), 6f)

            // Inverse of updateFromMouse: saturation 0.5 and brightness 0.25 put the marker
            // halfway across and three quarters down.
            val selectorX = pickerX + pickerSize * saturation
            val selectorY = pickerY + pickerSize * (1f - brightness)
            XenRenderer.circle(selectorX, selectorY, 5f, 0xFFFFFFFF.toInt())
            XenRenderer.circle(selectorX, selectorY, 3f, currentColor.rgb)

            // Side info shows only with at least 56 units beside the square; at width 228 there
            // are 102.
            if (infoWidth >= 56f) {
                XenRenderer.text("Preview", infoX, pickerY + 2f, 12f, Theme.TextMuted.color)
                field(infoX, pickerY + 18f, infoWidth, 30f)
                XenRenderer.rect(infoX + 6f, pickerY + 24f, infoWidth - 12f, 18f, currentColor.rgb, 4f)

                XenRenderer.text("Hex", infoX, pickerY + 58f, 12f, Theme.TextMuted.color)
                XenRenderer.text(colorHex(currentColor), infoX, pickerY + 72f, 14f, Theme.Component.color)
                XenRenderer.text("Alpha ${alphaPercent()}%", infoX, pickerY + 92f, 12f, Theme.TextMuted.color)
            }

            XenRenderer.image(hueImage, x + 2f, hueY, width - 4f, 10f, 3f)
            XenRenderer.hollowRect(x + 2f, hueY, width - 4f, 10f, 1f, Theme.Primary.withAlpha(0.3f), 3f)
            XenRenderer.circle(x + 2f + hue * (width - 4f), hueY + 5f, 4f, 0xFFFFFFFF.toInt())

            // The alpha strip runs from the current colour fully transparent to fully opaque;
            // -0x1000000 has the same bits as 0xFF000000.
            val alphaStart = (currentColor.rgb) and 0x00FFFFFF
            val alphaEnd = currentColor.rgb or -0x1000000
            XenRenderer.gradientRect(x + 2f, alphaY, width - 4f, 10f, alphaStart, alphaEnd, XenGradient.LeftToRight, 3f)
            XenRenderer.hollowRect(x + 2f, alphaY, width - 4f, 10f, 1f, Theme.Primary.withAlpha(0.3f), 3f)
            XenRenderer.circle(x + 2f + alpha * (width - 4f), alphaY + 5f, 4f, 0xFFFFFFFF.toInt())
            return boundsHeight
        }

        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            // A click outside closes the picker unless a drag is still active.
            if (dragMode == null && expanded && !isHovered(mouseX, mouseY)) {
                expanded = false
            }
        }

        /**
         * A left click on the Edit/Hide box toggles; when open, a left click on the square, hue
         * strip or alpha strip sets the drag mode that updateFromMouse follows each frame.
         */
        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0) return false
            val previewSize = 22f
            val previewX = x + width - 56f
            val previewY = y + 8f
            if (mouseX in previewX..(previewX + 48f) && mouseY in previewY..(previewY + previewSize)) {
                expanded = !expanded
                return true
            }
            if (!expanded) return false

            val pickerX = x + 2f
            val pickerY = y + 40f
            val pickerSize = pickerSize()
            val hueY = pickerY + pickerSize + 8f
            val alphaY = hueY + 22f

            return when {
                mouseX in pickerX..(pickerX + pickerSize) && mouseY in pickerY..(pickerY + pickerSize) -> {
                    dragMode = DragMode.PICKER
                    true
                }

                mouseX in (x + 2f)..(x + width - 2f) && mouseY in hueY..(hueY + 10f) -> {
                    dragMode = DragMode.HUE
                    true
                }

                mouseX in (x + 2f)..(x + width - 2f) && mouseY in alphaY..(alphaY + 10f) -> {
                    dragMode = DragMode.ALPHA
                    true
                }

                else -> false
            }
        }

        override fun mouseReleased(button: Int) {
            dragMode = null
        }

        override fun isDragging(): Boolean = dragMode != null

        private fun syncColorState() {
            // Converts the stored Color, or the type default, into HSB and alpha.
            val color = currentValue() as? Color ?: (option.configElement.type as ColorPicker).default
            if (color.rgb == lastArgb) return
            val hsb = Color.RGBtoHSB(color.red, color.green, color.blue, null)
            // A grey, white or black colour has no hue, so the picker keeps the one it had.
            if (hsb[1] > 0f && hsb[2] > 0f) hue = hsb[0]
            saturation = hsb[1]
            brightness = hsb[2]
            alpha = color.alpha / 255f
            lastArgb = color.rgb
        }

        /**
         * Maps the mouse to the component chosen by dragMode, clamped to 0..1; e.g. 56 units into
         * a 224-wide strip gives 0.25. The geometry here must match render.
         */
        private fun updateFromMouse(mouseX: Float, mouseY: Float) {
            val pickerX = x + 2f
            val pickerY = y + 40f
            val pickerSize = pickerSize()
            val hueY = pickerY + pickerSize + 8f
            val alphaY = hueY + 22f

            when (dragMode) {
                DragMode.PICKER -> {
                    saturation = ((mouseX - pickerX) / pickerSize).coerceIn(0f, 1f)
                    brightness = (1f - ((mouseY - pickerY) / pickerSize)).coerceIn(0f, 1f)
                }

                DragMode.HUE -> {
                    hue = (((mouseX - (x + 2f)) / (width - 4f))).coerceIn(0f, 1f)
                }

                DragMode.ALPHA -> {
                    alpha = (((mouseX - (x + 2f)) / (width - 4f))).coerceIn(0f, 1f)
                }

                null -> Unit
            }
        }

        /**
         * width − 4 clamped to 84..112, using 228 before any render; e.g. width 228 gives 112 and
         * width 100 gives 96.
         */
        private fun pickerSize(): Float {
            val requestedSize = (if (width > 0f) width else 228f) - 4f
            return minOf(requestedSize, 112f).coerceAtLeast(84f)
        }

        private fun colorHex(color: Color): String {
            // RGB only; alpha is shown separately as a percent.
            return "#%02X%02X%02X".format(color.red, color.green, color.blue)
        }

        private fun alphaPercent(): Int {
            return (alpha * 100f).roundToInt().coerceIn(0, 100)
        }

        /**
         * HSB to RGB, then the alpha slider scaled to 0–255; e.g. 0.5 gives 128.
         */
        private fun buildCurrentColor(): Color {
            val rgb = Color.HSBtoRGB(hue, saturation, brightness)
            return Color(
                (rgb shr 16) and 0xFF,
                (rgb shr 8) and 0xFF,
                rgb and 0xFF,
                (alpha * 255f).roundToInt().coerceIn(0, 255)
            )
        }

        private enum class DragMode {
            PICKER,
            HUE,
            ALPHA
        }
    }

    /**
     * Key or mouse-button binding. A left click starts listening; the next key, or the next click
     * inside the widget, sets the binding, and a click elsewhere cancels.
     */
    private class KeybindWidget(option: OptionElement) : SettingWidget(option) {
        private var listening = false

        override fun getHeight(): Float = 34f

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = getHeight()

            val value = (currentValue() as? Number)?.toInt() ?: (option.configElement.type as Keybind).default
            val text = if (listening) "..." else getKeyName(value)
            val buttonWidth = maxOf(62f, XenRenderer.textWidth(text, 15f) + 16f)

            XenRenderer.text(option.optionName, x + 2f, y + 9f, 16f, Theme.Component.color)
            field(x + width - buttonWidth, y + 6f, buttonWidth, 22f, listening)

            XenRenderer.text(text, x + width - buttonWidth + 8f, y + 10f, 15f, Theme.Component.color)
            return boundsHeight
        }

        override fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            if (listening && !isHovered(mouseX, mouseY)) listening = false
        }

        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (!isHovered(mouseX, mouseY)) return false
            if (listening) {
                // E.g. the right button (1) while listening stores -99, which getKeyName shows as
                // "Mouse 1". The left click that started listening does not bind itself, because
                // listening was still false then.
                update(-100 + button)
                listening = false
                return true
            }
            if (button == 0) {
                listening = true
                return true
            }
            return false
        }

        /**
         * Stored encoding: keyboard keys keep their GLFW code and mouse buttons are stored as -100
         * + button (left = -100). -1 means unbound. Escape and Backspace clear the binding; Enter
         * stops listening and leaves it unchanged.
         */
        override fun keyPressed(input: KeyEvent): Boolean {
            if (!listening) return false
            val keyCode = when (input.key()) {
                GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_BACKSPACE -> -1
                GLFW.GLFW_KEY_ENTER -> {
                    listening = false
                    return true
                }

                else -> input.key()
            }
            update(keyCode)
            listening = false
            return true
        }

        /**
         * 0 and -1 both read as unbound; -100..-2 are mouse buttons numbered by adding 100;
         * anything else is named by the game's key mapping.
         */
        private fun getKeyName(keyCode: Int): String {
            return when {
                keyCode == 0 || keyCode == -1 -> "Not Bound"
                keyCode in -100..-1 -> "Mouse ${keyCode + 100}"
                else -> InputConstants.Type.KEYSYM.getOrCreate(keyCode).displayName.string
            }
        }
    }

    /**
     * Action button: a left click inside calls the type's onClick; it stores no value.
     */
    private class ButtonWidget(option: OptionElement) : SettingWidget(option) {
        private val type = option.configElement.type as Button

        override fun getHeight(): Float = 36f

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = getHeight()

            val hovered = isHovered(mouseX, mouseY)
            accentField(x + 2f, y + 6f, width - 4f, 24f, true, hovered)
            val textWidth = XenRenderer.textWidth(type.text, 16f)
            XenRenderer.text(type.text, x + width / 2f - textWidth / 2f, y + 10f, 16f, Theme.Component.color)
            return boundsHeight
        }

        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button == 0 && isHovered(mouseX, mouseY)) {
                type.onClick()
                return true
            }
            return false
        }
    }

    /**
     * Swatch grid of every MCColorCode entry; a click stores the chosen entry, which updateConfig
     * saves as its code.
     */
    private class MCColorWidget(option: OptionElement) : SettingWidget(option) {
        override fun getHeight(): Float = 64f

        override fun render(x: Float, y: Float, width: Float, mouseX: Float, mouseY: Float): Float {
            this.x = x
            this.y = y
            this.width = width
            boundsHeight = getHeight()

            val selected = currentValue() as? MCColorCode ?: (option.configElement.type as MCColorPicker).default
            XenRenderer.text(option.optionName, x + 2f, y + 2f, 16f, Theme.Component.color)

            // 13-unit swatches on a 15-unit pitch, 8 per row, starting 24 below the top; e.g.
            // index 9 is column 1, row 1, at (x + 17, y + 39).
            var colorX = x + 2f
            var colorY = y + 24f
            for ((index, color) in MCColorCode.entries.withIndex()) {
                val borderColor = if (color == selected) Theme.Primary.color else 0
                XenRenderer.rect(colorX, colorY, 13f, 13f, color.color.rgb, 3f)
                if (borderColor != 0) {
                    XenRenderer.hollowRect(colorX, colorY, 13f, 13f, 1.5f, borderColor, 3f)
                }
                colorX += 15f
                if ((index + 1) % 8 == 0) {
                    colorX = x + 2f
                    colorY += 15f
                }
            }
            return boundsHeight
        }

        override fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (button != 0 || !isHovered(mouseX, mouseY)) return false

            // Same walk as render, so the hit areas match the drawn swatches.
            var colorX = x + 2f
            var colorY = y + 24f
            for ((index, color) in MCColorCode.entries.withIndex()) {
                if (mouseX in colorX..(colorX + 13f) && mouseY in colorY..(colorY + 13f)) {
                    update(color)
                    return true
                }

                colorX += 15f
                if ((index + 1) % 8 == 0) {
                    colorX = x + 2f
                    colorY += 15f
                }
            }
            return false
        }
    }

    /**
     * Pill-shaped query field centred above the bottom margin, with a HUD editor button on its
     * right. Its text lives only here and is read by every panel each frame to filter features.
     */
    private class SearchBar {
        private var query = ""
        /**
         * The query is capped at 16 characters both by the handler limit and by take(16) on write.
         */
        private val inputHandler = TextInputHandler({ query }, { query = it.take(16) }, 16)
        private val hudHover = HoverHandler(150L)
        private var x = 0f
        private var y = 0f

        val currentSearch: String
            get() = query

        fun render(mouseX: Float, mouseY: Float) {
            // Recomputed each frame from the layout size; isHoveringHudButton uses these values.
            x = layoutWidth / 2f - SEARCH_WIDTH / 2f
            y = searchBarY()

            XenRenderer.dropShadow(x, y, SEARCH_WIDTH, SEARCH_HEIGHT, 7f, 0.5f, SEARCH_HEIGHT / 2f)
            XenRenderer.rect(x, y, SEARCH_WIDTH, SEARCH_HEIGHT, Theme.BgLight.color, SEARCH_HEIGHT / 2f)
            XenRenderer.hollowRect(x, y, SEARCH_WIDTH, SEARCH_HEIGHT, 1.25f, Theme.Primary.withAlpha(0.72f), SEARCH_HEIGHT / 2f)

            val hudButtonWidth = 40f
            val hudButtonX = x + SEARCH_WIDTH - hudButtonWidth
            val searchPaddingX = 18f
            val searchRightPadding = 14f
            val searchInputX = x + searchPaddingX
            hudHover.handle(mouseX, mouseY, hudButtonX, y, hudButtonWidth, SEARCH_HEIGHT)
            if (hudHover.isHovered) {
                ClickGUI.setTooltip("HUD Editor", hudButtonX - 6f, y + SEARCH_HEIGHT + 8f, hudHover)
            }

            XenRenderer.line(hudButtonX, y + 7f, hudButtonX, y + SEARCH_HEIGHT - 7f, 1f, Theme.Border.color)
            XenRenderer.rect(
                hudButtonX + 6f,
                y + 6f,
                28f,
                28f,
                if (hudHover.isHovered) Theme.shift(Theme.BgLight.color, 1.16f) else Theme.Bg.color,
                14f
            )
            XenRenderer.image(movementImage, hudButtonX + 11f, y + 11f, 18f, 18f)

            val text = "Search here..."
            if (query.isEmpty()) {
                XenRenderer.text(text, searchInputX + 4f, y + 10f, 20f, Theme.TextMuted.color)
            }

            inputHandler.x = searchInputX
            inputHandler.y = y + 9f
            // The input runs from 18 units in to 14 units before the divider at the HUD button.
            inputHandler.width = hudButtonX - searchInputX - searchRightPadding
            inputHandler.height = 22f
            inputHandler.draw(
                mouseX,
                mouseY,
                Theme.Primary.withAlpha(0.28f),
                Theme.Component.color,
                Theme.Component.color
            )
        }

        fun globalClick(mouseX: Float, mouseY: Float, button: Int) {
            if (button != 0 && !isHoveringHudButton(mouseX, mouseY)) inputHandler.stopListening()
        }

        /**
         * A left click on the 40-unit button opens HudEditorScreen with the current screen as its
         * parent, and other buttons there are ignored; anywhere else the text handler decides.
         */
        fun mouseClicked(mouseX: Float, mouseY: Float, button: Int): Boolean {
            if (isHoveringHudButton(mouseX, mouseY)) {
                if (button == 0) {
                    val mc = Minecraft.getInstance()
                    mc.setScreen(HudEditorScreen(mc.screen))
                    return true
                }
                return false
            }
            return inputHandler.mouseClicked(mouseX, mouseY, button)
        }

        fun mouseReleased() = inputHandler.mouseReleased()

        fun mouseScrolled(mouseX: Float, mouseY: Float, amount: Float): Boolean = false

        fun keyPressed(input: KeyEvent): Boolean = inputHandler.keyPressed(input)

        fun charTyped(input: CharacterEvent): Boolean = inputHandler.charTyped(input)

        private fun isHoveringHudButton(mouseX: Float, mouseY: Float): Boolean {
            val hudButtonX = x + SEARCH_WIDTH - 40f
            return mouseX in hudButtonX..(hudButtonX + 40f) && mouseY in y..(y + SEARCH_HEIGHT)
        }
    }
}
