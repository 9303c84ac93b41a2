package com.ixvotec.connector.base;

import android.app.Fragment;

/**
 * @Title: BaseFragment
 * @Description:
 * Fragment基类
 */

public class BaseFragment extends Fragment {
    /**
     * 如果需要Fragment的基类统一处理一些逻辑请在此实现
     * 例如统计上报、Activity栈等和生命周期统一的数据操作
     */

}
