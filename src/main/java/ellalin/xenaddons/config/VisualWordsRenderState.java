/*
 * Counts, per thread, how deeply chat rendering is nested; callers must pair each push with a pop.
 */
package ellalin.xenaddons.config;

public final class VisualWordsRenderState {
    private static final ThreadLocal<Integer> CHAT_RENDER_DEPTH = ThreadLocal.withInitial(() -> 0);

    private VisualWordsRenderState() {
    }

    public static void pushChatRender() {
        CHAT_RENDER_DEPTH.set(CHAT_RENDER_DEPTH.get() + 1);
    }

    public static void popChatRender() {
        int depth = CHAT_RENDER_DEPTH.get();
        // Popping at depth 1 or below removes the thread-local value, so the count never drops
        // below zero.
        if (depth <= 1) {
            CHAT_RENDER_DEPTH.remove();
            return;
        }
        CHAT_RENDER_DEPTH.set(depth - 1);
    }

    public static boolean isChatRenderActive() {
        return CHAT_RENDER_DEPTH.get() > 0;
    }
}
