// Stand-in for the Aliyun player view module's AliyunShowMoreValue
// (com.aliyun.vodplayerview.view.more): the speed and volume the "more" panel opens with.
package com.aliyun.vodplayerview.view.more;

public class AliyunShowMoreValue {
    private float speed;
    private int volume;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
