// Stand-in for the ReYun tracking SDK (com.reyun.tracking.common): its debug switch.
package com.reyun.tracking.common;

public class ReYunConst {
    public static boolean DebugMode = false;
}
