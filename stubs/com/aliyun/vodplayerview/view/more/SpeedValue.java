// Stand-in for the Aliyun player view module's SpeedValue (com.aliyun.vodplayerview.view.more): the
// play speeds the "more" panel offers.
package com.aliyun.vodplayerview.view.more;

public enum SpeedValue {
    One(1.0f), OneQuartern(1.25f), OneHalf(1.5f), Twice(2.0f);

    public final float speed;

    SpeedValue(float speed) {
        this.speed = speed;
    }
}
