// Stand-in for the Toutiao AppLog attribution SDK (com.bytedance.applog): custom logger.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
