// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public class ScissorStack {
    private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

    public ScreenRectangle peek() {
        return stack.peekLast();
    }

    public void push(ScreenRectangle area) {
        ScreenRectangle top = stack.peekLast();
        stack.addLast(top == null ? area : top.intersection(area));
    }

    public void pop() {
        stack.pollLast();
    }
}
