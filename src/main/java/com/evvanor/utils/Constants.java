package com.evvanor.utils;

/**
 * Des: 常量参数
 */
public class Constants {
    /**
     * assets&&私有目录/gowan_res 中相关文件存放路径
     */
    public static final String ASSETS_RES_PATH = "gowan_res/";
    /**
     * app数据在sdcard卡下的目录
     */
    public static final String INFO_DIR = "/Android/data/qxyx/";
    /**
     * UTMA持久id的存储
     */
    public static final String UTMA_INF = "UTMA_C.DAT";
    /**
     * 激活请求参数信息存储
     */
    public static final String ACTIVE_INF = "ACTIVE.DAT";
}
