// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
