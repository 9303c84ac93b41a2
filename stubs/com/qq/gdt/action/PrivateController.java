// Stand-in for the Tencent GDT attribution SDK (com.qq.gdt.action): the app's privacy choices.
package com.qq.gdt.action;

public abstract class PrivateController {

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return "";
    }
}
