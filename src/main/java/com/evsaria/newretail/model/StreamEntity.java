/*
 * Response with BaseEntity's code and message plus a boolean stream status and an integer live
 * status, read and set through getters and setters.
 */
package com.evsaria.newretail.model;

public class StreamEntity extends BaseEntity {
    private boolean streamStatus;
    private int liveStatus;

    public boolean isStreamStatus() {
        return streamStatus;
    }

    public void setStreamStatus(boolean streamStatus) {
        this.streamStatus = streamStatus;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }
}
