/*
 * Pins the unit switches of formatCount: plain digits below 1000, one decimal with k up to 999000,
 * one decimal with m up to 999000000, and 999m+ beyond that.
 */
package f.r.j.c.share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountFormatterTest {
    @Test
    public void countsGetTheirUnitAtEachBoundary() {
        assertEquals("999", CountFormatter.formatCount(999));
        assertEquals("1.0k", CountFormatter.formatCount(1000));
        assertEquals("1.5k", CountFormatter.formatCount(1500));
        assertEquals("999.0k", CountFormatter.formatCount(999000));
        // 999001 is just above the k range, so it shows as 1.0m rather than 999.0k.
        assertEquals("1.0m", CountFormatter.formatCount(999001));
        assertEquals("2.5m", CountFormatter.formatCount(2500000));
        assertEquals("999.0m", CountFormatter.formatCount(999000000));
        assertEquals("999m+", CountFormatter.formatCount(999000001));
    }
}
