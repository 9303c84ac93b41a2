/*
 * Base presenter holding a context and a typed view reference, which the constructor sets together
 * and detachView clears together.
 */
package com.ixvotec.connector.base;

import android.content.Context;

/**
 * T:关联层UI Model各个层的实现由子类完成
 */
public abstract class BaseMvpPresenter<T extends IView> {
    protected Context context;
    protected T mView;

    /**
     * @param context 用于持有Presenter对象的上下文
     * @param view    关联的View层实现的接口对象
     */
    public BaseMvpPresenter(Context context, T view) {
        // Both are assigned only when neither is null; otherwise both fields stay null.
        if (context != null && view != null) {
            this.context = context;
            this.mView = view;
        }
    }

    public void detachView() {
        if (mView != null) {
            mView.getClass().getName();
        }
        mView = null;
        this.context = null;
    }
}
