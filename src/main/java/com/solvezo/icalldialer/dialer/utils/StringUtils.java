package com.solvezo.icalldialer.dialer.utils;

/**
 * Unit words for call durations; they go into String.format patterns, so they hold no "%".
 */
public class StringUtils {
    public static final String TIME_HR = "hr";
    public static final String TIME_MIN = "min";
    public static final String TIME_SEC = "sec";
}
