// Stand-in for the AliyunPlayer SDK's UrlSource (com.aliyun.player.source): a source given by its
// address.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
