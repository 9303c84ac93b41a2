// Stand-in for the Aliyun log service producer (com.aliyun.sls.android.producer): its error type.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
