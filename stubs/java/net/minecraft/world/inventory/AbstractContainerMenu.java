// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

public class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    /**
     * Rows of nine 18-pixel slots from (8, 18), as a chest lays them out.
     */
    public AbstractContainerMenu(int size) {
        for (int i = 0; i < size; i++) slots.add(new Slot(i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
    }
}
