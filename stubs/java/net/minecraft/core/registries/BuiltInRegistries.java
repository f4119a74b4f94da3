// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Item::new);
    public static final Registry<Block> BLOCK = new Registry<>(Block::new);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(SoundEvent::createVariableRangeEvent);

    private BuiltInRegistries() {
    }
}
