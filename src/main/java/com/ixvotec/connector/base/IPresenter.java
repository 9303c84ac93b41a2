/*
 * Lifecycle contract for a presenter: releasing its view and loading its starting data.
 */
package com.ixvotec.connector.base;

public interface IPresenter {

    /**
     * 清理视图引用
     */
    void detachView();

    /**
     * 初始化数据操作,一般不需要更新UI,只操作数据源(如果需要配合IBaseView更新UI)
     */
    void initData();
}
