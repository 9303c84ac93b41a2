// Stand-in for the MPay plugin's result callback (com.netease.mpay.plugin.Callback).
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int code, String msg);
}
