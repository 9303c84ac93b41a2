package com.evvanor.common.service.gm.impl;

import com.evvanor.common.service.secret.view.WebviewPageActivity;

/**
 * 公告跳转的网页页面：打开 extra "gm_url" 的地址
 */
public class GmPageActivity extends WebviewPageActivity {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("gm_url");
    }
}
