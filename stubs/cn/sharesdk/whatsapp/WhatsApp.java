package cn.sharesdk.whatsapp;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WhatsApp platform (MobSDK ShareSDK, served only from mob's own repository).
 */
public class WhatsApp extends Platform {

    public static final String NAME = "WhatsApp";

    @Override
    public String getName() {
        return NAME;
    }
}
