// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.FramerateLimitTracker;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import xenhost.game.Out;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory = FabricLoader.getInstance().getGameDir().toFile();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public Screen screen;
    private final ResourceManager resourceManager = new ResourceManager();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final FramerateLimitTracker framerateLimitTracker = new FramerateLimitTracker();
    private boolean shiftDown;
    private final RenderTarget mainRenderTarget = new RenderTarget(window.getScreenWidth(), window.getScreenHeight());
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Sets exactly the given screen, null included, whereas the game opens the title screen for
     * null with no level loaded and a death screen once the player has died.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        // An open screen shows the cursor; the game without one hides and grabs it.
        org.lwjgl.glfw.GLFW.glfwSetInputMode(window.handle(), org.lwjgl.glfw.GLFW.GLFW_CURSOR,
                screen != null ? org.lwjgl.glfw.GLFW.GLFW_CURSOR_NORMAL : org.lwjgl.glfw.GLFW.GLFW_CURSOR_DISABLED);
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        Out.print("screen", screen == null ? "none" : screen.getClass().getSimpleName());
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /**
     * Always null, unlike the game, which returns the overlay it is showing, such as the loading
     * overlay.
     */
    public Overlay getOverlay() {
        return null;
    }

    public FramerateLimitTracker getFramerateLimitTracker() {
        return framerateLimitTracker;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public void setShiftDown(boolean down) {
        shiftDown = down;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * Queues a task for the client thread, which runs it at the next tick.
     */
    public synchronized void execute(Runnable task) {
        // Always queued, even from the client thread, so the task waits for runTasks, while the
        // game's executor runs it there at once when no other task is running.
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = nextTask()) != null) task.run();
    }

    private synchronized Runnable nextTask() {
        return tasks.poll();
    }
}
