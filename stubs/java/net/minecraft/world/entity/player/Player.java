// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    public Player(GameProfile profile) {
        super(Component.literal(profile.name()));
        this.profile = profile;
        this.uuid = profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The name as shown above the player and in chat.
     */
    public Component getDisplayName() {
        return getName().copy();
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(40);
    }

    public boolean isSpectator() {
        return false;
    }
}
