/*
 * Wraps the list of FileMd5Entity items carried in FileMd5ListRes.data; toString serves logging.
 */
package com.evsaria.newretail.model;

import java.util.List;

public final class FileMd5Data {
    public List<FileMd5Entity> list;

    @Override
    public String toString() {
        return "FileMd5Entity{" +
                "list='" + list + '\'' +
                '}';
    }
}
