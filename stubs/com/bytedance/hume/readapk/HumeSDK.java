// Stand-in for the Toutiao Hume channel reader (com.bytedance.hume.readapk): the package carries
// no channel block here, so no channel is found.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
