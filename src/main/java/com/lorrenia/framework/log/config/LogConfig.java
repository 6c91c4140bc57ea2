package com.lorrenia.framework.log.config;

/**
 * 批量上报日志等相关的配置参数
 */
public class LogConfig {

    /** 上次上传log的时间 */
    public static long lastUploadTime = 0L;

}
