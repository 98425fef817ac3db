// Stand-in for the Aliyun player view module's TrackBean (com.aliyun.vodplayerview.constants): one
// playable track (type, format, definition and address) of a multi-definition source.
package com.aliyun.vodplayerview.constants;

public class TrackBean {
    private String mType;
    private String vodFormat;
    private String vodDefinition;
    private String vodPlayUrl;

    public void setmType(String mType) {
        this.mType = mType;
    }

    public void setVodFormat(String vodFormat) {
        this.vodFormat = vodFormat;
    }

    public String getVodDefinition() {
        return vodDefinition;
    }

    public void setVodDefinition(String vodDefinition) {
        this.vodDefinition = vodDefinition;
    }

    public String getVodPlayUrl() {
        return vodPlayUrl;
    }

    public void setVodPlayUrl(String vodPlayUrl) {
        this.vodPlayUrl = vodPlayUrl;
    }
}
