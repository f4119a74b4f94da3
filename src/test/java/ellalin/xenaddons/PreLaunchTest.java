/*
 * Checks that the pre-launch hook turns on dev auth and copies xenaddons.devauth.account into
 * devauth.account. These system properties stay set for the rest of the JVM.
 */
package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PreLaunchTest {
    @Test
    void devAuthTakesTheAccountProperty() {
        System.setProperty("xenaddons.devauth.account", "alt");
        new XenAddonsPreLaunch().onPreLaunch();

        assertEquals("true", System.getProperty("devauth.enabled"));
        assertEquals("alt", System.getProperty("devauth.account"));
    }
}
