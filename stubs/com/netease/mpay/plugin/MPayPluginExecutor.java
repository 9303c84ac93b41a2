// Stand-in for the MPay plugin's executor interface; a host app registers one (none does here).
package com.netease.mpay.plugin;

public interface MPayPluginExecutor {
    Action getAction();

    boolean isSupport();

    void execute(String params, Callback callback);
}
