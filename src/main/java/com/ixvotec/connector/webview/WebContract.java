/*
 * Defines the view contract and presenter that feed the game URL to the web view screen. The
 * presenter keeps the view and GameInfo in static fields, so all Presenter instances share them
 * and the last two-argument construction sets them. distribution receives the URL from outside and
 * pushes it to the view only when it is new or changed, and loadGameUrl does nothing without a
 * stored view or URL.
 */
package com.ixvotec.connector.webview;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.connector.base.BaseMvpPresenter;
import com.ixvotec.connector.base.BaseView;
import com.ixvotec.connector.base.IView;
import com.ixvotec.connector.model.GameInfo;
import com.ixvotec.connector.model.LoginModel;
import com.evvanor.common.service.distribute.IModuleDistribution;
import com.evvanor.utils.futils.LoggerUtil;

public class WebContract {

    public interface View extends BaseView {
        /**
         * 设置游戏链接
         *
         * @param gameUrl 游戏链接
         */
        void setGameUrlToView(String gameUrl);
    }

    public static class Presenter extends BaseMvpPresenter<IView> implements IModuleDistribution {
        static View currentView;

        static GameInfo gameInfo;

        /**
         * Sets neither currentView nor gameInfo, leaving whatever an earlier two-argument
         * construction stored.
         */
        public Presenter() {
            super(null, null);
        }

        public Presenter(Context context, IView iView) {
            super(context, iView);
            currentView = (View) iView;
            gameInfo = new GameInfo();
            gameInfo.onCreate(context);
        }

        public void loadGameUrl() {
            if (currentView != null) {
                if (TextUtils.isEmpty(gameInfo.getGameUrl())) return;
                currentView.setGameUrlToView(gameInfo.getGameUrl());
            }
        }

        /**
         * 登录相关
         */
        public String convertLoginData(String loginData) {
            return LoginModel.loginData(loginData);
        }

        public boolean getReloginState() {
            return gameInfo.isRelogin();
        }

        public void setReloginState(boolean isRelogin) {
            gameInfo.setRelogin(isRelogin);
        }

        public void setUid(String uid) {
            gameInfo.setUid(uid);
        }

        /**
         * Sets only mView, not currentView, so loadGameUrl keeps using the view given to the
         * constructor.
         */
        public void attachView(View iView) {
            this.mView = iView;
        }

        @Override
        public void detachView() {
            // The shared view is cleared only if it is this presenter's view, so detaching an
            // older presenter does not cut off a newer one; gameInfo.onDestroy runs either way.
            if (currentView == mView) currentView = null;
            super.detachView();
            gameInfo.onDestroy();
        }

        @Override
        public void distribution(Context context, String key, Object... value) {
            // H5效验
            if (key.endsWith("H5")) {
                if (gameInfo != null) {
                    if (TextUtils.isEmpty(gameInfo.getGameUrl())) {
                        gameInfo.setGameUrl(value[0].toString());
                        LoggerUtil.d("首次打开链接：" + gameInfo.getGameUrl());
                        loadGameUrl();
                    } else if (!gameInfo.getGameUrl().equals(value[0].toString())) {
                        gameInfo.setGameUrl(value[0].toString());
                        LoggerUtil.d("链接不同了：" + gameInfo.getGameUrl());
                        loadGameUrl();
                    }
                    gameInfo.setGameUrl(value[0].toString());
                }
            }
        }
    }
}
