/*
 * Serializable holder of a single HTML version number, with a toString for logging.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class PatchInfo implements Serializable {
    public int htmlVersion;

    @Override
    public String toString() {
        return "PatchInfo{" +
                "htmlVersion=" + htmlVersion +
                '}';
    }
}
