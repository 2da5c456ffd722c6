/*
 * Checks that DateTime parsing and formatting round-trip, with and without an explicit pattern.
 */
package com.zalviza.anbooks.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeTest {
    @Test
    public void parseThenFormatGivesTheDateBack() {
        assertEquals("2026-12-16 08:30:05", DateTime.Parse("2026-12-16 08:30:05", "yyyy-MM-dd HH:mm:ss").toString());
        assertEquals("2026-02-01", DateTime.Parse("2026-02-01").toString("yyyy-MM-dd"));
    }

    @Test
    public void unparseableDateGivesTimeZero() {
        // A string that matches no pattern yields time zero rather than throwing.
        assertEquals(0, DateTime.Parse("1 Feb 2026").getMsTime());
    }
}
