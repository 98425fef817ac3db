/*
 * Immutable artist record; the no-argument constructor sets id and both counts to -1 and the name
 * to an empty string.
 */
package com.evsaria.newretail.model;

public class Artist {
    public final long id;
    public final String name;
    public final int songCount;
    public final int albumCount;

    public Artist()
    {
        id = -1;
        name = "";
        songCount = -1;
        albumCount = -1;
    }

    /**
     * The argument order puts albumCount before songCount, the reverse of the field order.
     */
    public Artist(final long id, final String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
        this.albumCount = albumCount;
    }
}
