/*
 * Holds an index and a list of url strings, with no logic.
 */
package com.evsaria.newretail.model;

import java.util.List;

public class LogosRes {
    public int index;
    public List<String> urls;
}
