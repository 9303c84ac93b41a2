// Stand-in for the MPay plugin's actions (com.netease.mpay.plugin.Action).
package com.netease.mpay.plugin;

public enum Action {
    PAY
}
