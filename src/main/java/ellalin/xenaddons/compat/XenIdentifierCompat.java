package ellalin.xenaddons.compat;

import net.minecraft.resources.Identifier;

public final class XenIdentifierCompat {
    private XenIdentifierCompat() {
    }

    /**
     * The mod's own namespace, e.g. xen("textures/gui/buttons.png") is xenaddons:textures/gui/buttons.png.
     */
    public static Identifier xen(String path) {
        return Identifier.fromNamespaceAndPath("xenaddons", path);
    }
}
