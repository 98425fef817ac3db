// Stand-in for the Aliyun player view module's AliyunScreenMode (com.aliyun.vodplayerview.widget).
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode {
    Small, Full
}
