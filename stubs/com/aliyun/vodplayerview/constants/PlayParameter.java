// Stand-in for the Aliyun player view module's PlayParameter (com.aliyun.vodplayerview.constants):
// the play type and address the screen writes before it sets its source.
package com.aliyun.vodplayerview.constants;

public class PlayParameter {
    public static String PLAY_PARAM_TYPE = "vidsts";
    public static String PLAY_PARAM_URL = "";
}
