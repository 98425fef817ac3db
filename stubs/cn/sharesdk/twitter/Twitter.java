package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's Twitter platform (MobSDK ShareSDK, served only from mob's own repository).
 */
public class Twitter extends Platform {

    public static final String NAME = "Twitter";

    @Override
    public String getName() {
        return NAME;
    }
}
