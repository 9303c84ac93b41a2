/*
 * Plain holder for one parsed reply with public mutable fields; toString prints all four for
 * logging.
 */
package com.evvanor.utils.httpdns;

/**
 * 接口返回结果：code 0 为成功，data 为解密后的JSON文本
 */
public class ResultInfo {
    public int code;
    public String msg;
    public String data;
    public String time;

    public ResultInfo() {
    }

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg=" + msg + ", data=" + data + ", time=" + time + "}";
    }
}
