/*
 * Request for one book download. Equality and hash use only bookKey and userId, so two requests
 * for the same book and user match even when url, title or image differ.
 */
package com.evsaria.newretail.ali;

import java.util.Objects;

public class AliDownloadParam {
    public String bookKey;
    public String url;
    public String image;
    public String title;
    public String webAppId;
    public String userId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AliDownloadParam that = (AliDownloadParam) o;
        return Objects.equals(bookKey, that.bookKey) &&
                Objects.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bookKey, userId);
    }
}
