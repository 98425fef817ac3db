/*
 * Plain holder for a chosen file's path, name and size, with no behaviour.
 */
package com.evsaria.newretail.model;

public class ChooseResult {
    public String path;
    public String name;
    public long size;
}
