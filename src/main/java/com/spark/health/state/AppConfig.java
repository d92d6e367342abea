/*
 * Holds process-wide flags; IsCheck is cleared by DownloadService once a download ends.
 */
package com.spark.health.state;

/**
 * 全局状态
 */
public class AppConfig {

    public static boolean IsCheck = false;//新版本下载中
}
