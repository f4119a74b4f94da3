/*
 * Checks ItemPriceManager.formatCoins around unit boundaries: rounding to two decimals carries
 * 999,999 up to 1M, while 999,990 stays 999.99K, and negatives keep their sign.
 */
package ellalin.xenaddons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormatCoinsTest {
    @Test
    void valuesJustBelowAUnitRoundIntoIt() {
        assertEquals("1M", ItemPriceManager.formatCoins(999_999));
        assertEquals("1B", ItemPriceManager.formatCoins(999_999_999));
        assertEquals("999.99K", ItemPriceManager.formatCoins(999_990));
        assertEquals("1.23M", ItemPriceManager.formatCoins(1_234_567));
        assertEquals("-1.5K", ItemPriceManager.formatCoins(-1_500));
    }
}
