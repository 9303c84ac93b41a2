/*
 * Reply body with a single uid field, mapped by its annotations to the JSON key uid and exposed
 * only through a getter.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

/**
 * reg_user响应
 */
public class UserResponse extends Response {
    // hub用户ID
    @Expose
    @SerializedName("uid")
    private String uid;

    public String getUid() {
        return uid;
    }
}
