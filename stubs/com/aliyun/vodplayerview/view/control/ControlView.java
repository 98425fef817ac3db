// Stand-in for the Aliyun player view module's ControlView (com.aliyun.vodplayerview.view.control):
// only its "more" button listener, which AliyunVodPlayerView takes.
package com.aliyun.vodplayerview.view.control;

public class ControlView {

    public interface OnShowMoreClickListener {
        void showMore();
    }
}
