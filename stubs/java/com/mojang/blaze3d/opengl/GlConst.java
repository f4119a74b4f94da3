// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; GPU objects only record what is made and copied.
package com.mojang.blaze3d.opengl;

public final class GlConst {
    public static final int GL_ZERO = 0;
    public static final int GL_ONE = 1;
    public static final int GL_SRC_ALPHA = 770;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 771;

    private GlConst() {
    }
}
