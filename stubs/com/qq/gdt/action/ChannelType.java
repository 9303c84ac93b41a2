// Stand-in for the Tencent GDT attribution SDK (com.qq.gdt.action): channel kinds.
package com.qq.gdt.action;

public enum ChannelType {
    CHANNEL_TENCENT,
    CHANNEL_OTHER
}
