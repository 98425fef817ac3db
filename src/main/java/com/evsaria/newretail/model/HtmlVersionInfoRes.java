/*
 * Response of a version query: BaseEntity's code and message plus one HtmlVersionInfoEntity in
 * data, which may be null.
 */
package com.evsaria.newretail.model;

public final class HtmlVersionInfoRes extends BaseEntity {
    public HtmlVersionInfoEntity data;

    @Override
    public String toString() {
        return "HtmlVersionInfoEntity{" +
                "data=" + data +
                '}';
    }
}
