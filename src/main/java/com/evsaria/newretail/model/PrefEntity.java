/*
 * A single string key with its string value, with no logic.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class PrefEntity implements Serializable {
    public String key;
    public String value;
}
