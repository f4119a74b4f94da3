package ellalin.xenaddons;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import ellalin.xenaddons.utils.HypixelItemManager;

/**
 * The mod's logger and the inventory-buttons config: command buttons drawn around container
 * screens, kept in their own file beside the module config.
 */
public class XenAddons {
    public static final String MOD_ID = "xenaddons";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static InvButtonsConfig instance = new InvButtonsConfig();

    public static class InvButtonsConfig {
        public boolean enabled = true;
        public boolean hideInCreative = true;
        public boolean showTooltips = true;
        public List<CustomButtonData> buttons = new ArrayList<>();
    }

    public static class CustomButtonData {
        public int x;
        public int y;
        public boolean anchorRight;
        public boolean anchorBottom;
        /**
         * Column of the 18x18 background in buttons.png, 0 to 4.
         */
        public int backgroundIndex;
        public String itemId = "";
        public String command = "";

        /**
         * The icon: the SkyBlock item of that id, else the vanilla item, else EMPTY.
         */
        public ItemStack getItemStack() {
            if (itemId == null || itemId.isBlank()) return ItemStack.EMPTY;
            ItemStack skyBlock = HypixelItemManager.getItemStack(itemId);
            if (!skyBlock.isEmpty()) return skyBlock;
            Identifier id = Identifier.tryParse(itemId.toLowerCase(Locale.ROOT));
            if (id == null) return ItemStack.EMPTY;
            return BuiltInRegistries.ITEM.getOptional(id).map(ItemStack::new).orElse(ItemStack.EMPTY);
        }
    }

    private static File configFile() {
        return new File(FabricLoader.getInstance().getConfigDir().toFile(), "xenaddons_invbuttons.json");
    }

    /**
     * Reads the buttons file; a missing or unreadable file leaves the defaults.
     */
    public static void load() {
        File file = configFile();
        if (!file.exists()) return;
        try (FileReader reader = new FileReader(file)) {
            InvButtonsConfig loaded = GSON.fromJson(reader, InvButtonsConfig.class);
            if (loaded != null) {
                if (loaded.buttons == null) loaded.buttons = new ArrayList<>();
                instance = loaded;
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.warn("Failed to load inventory buttons", e);
        }
    }

    public static void save() {
        try (FileWriter writer = new FileWriter(configFile())) {
            GSON.toJson(instance, writer);
        } catch (IOException e) {
            LOGGER.warn("Failed to save inventory buttons", e);
        }
    }

    /**
     * A 16x16 icon shipped under textures/gui/buttons/ for the item id, or null when there is none.
     */
    public static Identifier findCustomTexture(String itemId) {
        if (itemId == null || itemId.isBlank()) return null;
        Identifier id = Identifier.tryBuild(MOD_ID, "textures/gui/buttons/" + itemId.toLowerCase(Locale.ROOT) + ".png");
        if (id == null) return null;
        return Minecraft.getInstance().getResourceManager().getResource(id).isPresent() ? id : null;
    }
}
