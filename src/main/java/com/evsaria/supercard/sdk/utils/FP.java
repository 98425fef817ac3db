/*
 * Both overloads count null as empty, so one call replaces a null check plus a length or size
 * check.
 */
package com.evsaria.supercard.sdk.utils;

import java.util.Map;

/**
 * Null-or-empty tests.
 */
public class FP {

    public static boolean empty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean empty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
