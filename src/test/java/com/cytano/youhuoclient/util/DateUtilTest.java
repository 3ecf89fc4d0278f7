/*
 * Pins the default time zone to Asia/Shanghai (UTC+8) so DateUtil's formatting of seconds is
 * deterministic, and restores the previous zone after each test so other tests are unaffected.
 */
package com.cytano.youhuoclient.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

public class DateUtilTest {
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void formatsSecondsInLocalTime() {
        // 0 seconds is midnight UTC, which is 08:00 in UTC+8.
        assertEquals("1970-01-01 08:00:00", DateUtil.timestampToString(0));
        // seconds * 1000 does not fit an int: must not overflow
        assertEquals("2023-11-15 06:13:20", DateUtil.timestampToString(1700000000));
        assertEquals("11-15 06:13", DateUtil.timestampToString(1700000000, "MM-dd HH:mm"));
        assertEquals("06:13", DateUtil.timestampToString(1700000000, "HH:mm"));
        assertEquals("23/11/15", DateUtil.timestampToString(1700000000, "yy/MM/dd"));
        // The seconds are scaled to milliseconds: 1700000000 becomes 1700000000000.
        assertEquals(1700000000000L, DateUtil.TimestampToDate(1700000000).getTime());
    }
}
