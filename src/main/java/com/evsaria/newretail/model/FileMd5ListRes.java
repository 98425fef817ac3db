/*
 * Response of the MD5 list request: BaseEntity's code and message plus a data object holding the
 * list.
 */
package com.evsaria.newretail.model;

public final class FileMd5ListRes extends BaseEntity {
    public FileMd5Data data;

    @Override
    public String toString() {
        return "FileMd5Entity{" +
                "data=" + data +
                '}';
    }
}
