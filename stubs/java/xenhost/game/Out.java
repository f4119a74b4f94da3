// Stand-in host: where the stand-in game prints what a player would see or the server would get.
package xenhost.game;

/**
 * One line per event: "[kind] text".
 */
public final class Out {
    private Out() {
    }

    public static synchronized void print(String kind, String text) {
        System.out.println("[" + kind + "] " + text);
        System.out.flush();
    }
}
