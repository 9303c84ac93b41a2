/*
 * Shows the account ID after a successful registration or login step, lets the user copy it, and
 * ends the flow when the page closes. The arguments carry a numeric user id, an optional login
 * envelope, a source page type and a flag. onCreateView reads the page type and flag, then
 * inflates once through createView, which reads the id and envelope and wires the close, copy and
 * finish buttons. Close, finish and back all lead to finishPage. That either runs the login on a
 * background thread when an envelope was passed, or asks the host to dismiss.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obbedex.services.R;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.login.optimize.view.MuMuLoadingButtonLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtils;

import java.io.Serializable;

public class LoginSuccessFragment extends LoginBasePresenter implements BackPressListener2 {
    private View rootView = null;
    private TitleBarView2 titleBar = null;
    private TextView subtitleView = null;
    private View userIdShadow = null;
    private TextView userIdView = null;
    private TextView copyView = null;
    private MuMuLoadingButtonLayout2 loginButtonLayout = null;
    private MuMuLoadingButton loginButton = null;
    /**
     * Source page code from the arguments; only the value 5 changes which pair of codes
     * getPageType picks from.
     */
    private int pageType = 0;
    /**
     * Decimal text of the user id. It stays null when the argument is missing or 0, and copyUserId
     * then does nothing.
     */
    private String userId = null;

    // 页面参数
    private UserInfo2 loginEnvelope = null;
    /**
     * Read from the argument under bindPhoneKey; together with pageType it selects the code
     * returned by getPageType.
     */
    private boolean isRegisterFlow = false;

    /**
     * Returns null, leaving rootView unset, when either the inflater or the container is missing,
     * so the fragment then shows no view.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null || container == null) {
            return null;
        }

        // 加载视图
        View result = inflater.inflate(R.layout.mumu_sdk_user_id2, container, false);
        if (result == null) return null;

        // 初始化界面
        this.titleBar = result.findViewById(R.id.mumu_sdk_title_bar_view);
        this.subtitleView = result.findViewById(R.id.mumu_sdk_subtitle_hint);
        this.userIdShadow = result.findViewById(R.id.mumu_sdk_user_id_shadow);
        this.userIdView = result.findViewById(R.id.mumu_sdk_user_id);
        this.copyView = result.findViewById(R.id.mumu_sdk_copy_view);
        this.loginButtonLayout = result.findViewById(R.id.mumu_sdk_input_button_layout);
        if (loginButtonLayout != null) {
            this.loginButton = loginButtonLayout.findViewById(R.id.mumu_sdk_input_button);
        }
        // Sizes are applied only after every view is looked up, because applyLayoutParams reads
        // all of these fields.
        applyLayoutParams();

        // 关闭按钮
        TitleBarView2 titleBarView = this.titleBar;
        if (titleBarView != null) {
            titleBarView.setTitle(R.string.mumu_sdk_register_success, R.drawable.mumu_sdk_tip_success, -1, -1);
            titleBarView.setCloseClickListener(new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    finishPage();
                    showStatusText("关闭按钮");
                }
            });
            // The close listener is still attached above; the flag only hides the button, while
            // back press and the finish button keep working.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView.hideCloseButton();
            }
        }

        // 复制按钮
        TextView copyView = this.copyView;
        if (copyView != null) {
            ViewUtils.setClickListener(copyView, new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    copyUserId();
                    showStatusText("复制");
                }
            });
        }

        // 完成按钮
        Button loginButton = this.loginButton;
        if (loginButton != null) {
            loginButton.setText(R.string.mumu_sdk_login_finish_space);
            ViewUtils.setClickListener(this.loginButton, new ViewUtils.ActionCallback() {
                @Override
                public void execute() {
                    finishPage();
                    showStatusText("完成");
                }
            });
        }

        // 解析参数
        Bundle args = getArguments();
        if (args != null) {
            int userId = args.getInt("user_id");
            // getInt yields 0 for a missing key, so 0 is treated as no id. For example, 12345
            // becomes the text "12345", used both on screen and for copying.
            if (userId != 0) {
                String tmpUserId = "" + userId;
                TextView userIdView = this.userIdView;
                if (userIdView != null) {
                    userIdView.setText(tmpUserId);
                }
                this.userId = tmpUserId;
            }
            Serializable envelope = args.getSerializable("login_envelope");
            // Any other object under this key is ignored, leaving loginEnvelope null, so finishing
            // the page only dismisses it.
            if (envelope instanceof UserInfo2) {
                this.loginEnvelope = (UserInfo2)envelope;
            }
        }
        return result;
    }

    /**
     * The response callback is built and handed the envelope on a new thread. Its methods
     * therefore start off the main thread unless handleResponse moves them, and each call starts
     * another thread.
     */
    private void login(final UserInfo2 envelope) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                new ResponseCallback<UserInfo2>(LoginSuccessFragment.this.activity) {
                    @Override
                    protected String getVerifyData(UserInfo2 data) {
                        // The mobile number is passed on only when the current login result says
                        // one is bound. Otherwise an empty string is used, including when there is
                        // no login result at all.
                        String mobile = "";
                        LoginResult result = UserManager.getInstance().getLoginResult();
                        if (result != null) {
                            if (result.isBindMobile()) {
                                mobile = result.getMobile();
                            }
                        }
                        return LoginFlow.buildLoginPage(LoginSuccessFragment.this.getActivity(), mobile, data);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        ToastUtils.showPlain(LoginSuccessFragment.this.getActivity(), errorMessage);
                    }

                    @Override
                    public void onData(UserInfo2 data) {
                        String mobile = "";
                        LoginResult result = UserManager.getInstance().getLoginResult();
                        if (result != null) {
                            if (result.isBindMobile()) {
                                mobile = result.getMobile();
                            }
                        }
                        // The entry URL is saved before the null check, so it receives the data as
                        // is. The analytics event needs a non-null result for its game uid.
                        LoginCache.saveEntryUrl(data);
                        if (data != null) {
                            AnalyticsEvents.reportAccountEvent(data.gameUid, "login_success_sign");
                        }
                        // Completes the flow with the same mobile rule as getVerifyData.
                        LoginFlow.finishLogin(LoginSuccessFragment.this.activity, mobile, data);
                    }
                }.handleResponse(envelope);
            }
        }.start();
    }

    /**
     * Does nothing when the fragment has no context or no user id; exceptions from the clipboard
     * call are logged, not shown.
     */
    private void copyUserId() {
        Context context = getContext();
        if (context == null) return;

        if (userId != null) {
            try {
                ClipData data = ClipData.newPlainText("ID", userId);
                Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (service instanceof ClipboardManager) {
                    ((ClipboardManager)service).setPrimaryClip(data);
                }
                // 提示
                ToastUtils.showSuccessMessage("已复制ID");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * A passed login envelope means the flow is not complete yet, so the page logs in with it
     * instead of closing. Otherwise the host, if there is one, is told to dismiss.
     */
    private void finishPage() {
        if (loginEnvelope != null) {
            login(loginEnvelope);
        }
        else {
            UiCallback callback = getActivityHost();
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }

    /**
     * Every size goes through UiScale.scaleDimen so it follows the current scale. Each view is
     * adjusted only if it exists, and its margins only when the parent gives MarginLayoutParams.
     */
    private void applyLayoutParams() {
        int textPadding = UiScale.scaleDimen(4);
        int textGap = UiScale.scaleDimen(6);
        int standardGap = UiScale.scaleDimen(8);
        int horizontalPadding = UiScale.scaleDimen(12);
        int subtitleTopMargin = UiScale.scaleDimen(18);
        int copyIconWidth = UiScale.scaleDimen(20);
        int copyIconHeight = UiScale.scaleDimen(21);
        int copyMinHeight = UiScale.scaleDimen(32);
        // Some values are written as sums of design units: 24 + 12 = 36 for the button height, 22
        // + 24 = 46 for its top margin and 160 - 136 = 24 for the subtitle minimum height.
        int loginButtonHeight = UiScale.scaleDimen(24 + 12);
        int loginButtonTopMargin = UiScale.scaleDimen(22 + 24);
        int userIdMinHeight = UiScale.scaleDimen(34 + 24);
        int loginButtonMaxHeight = UiScale.scaleDimen(340);
        int subtitleMinHeight = UiScale.scaleDimen(160 - 136);
        if (subtitleView != null) {
            ViewGroup.LayoutParams layoutParams = subtitleView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams cast = (ViewGroup.MarginLayoutParams) layoutParams;
                cast.topMargin = subtitleTopMargin;
                subtitleView.setLayoutParams(cast);
            }
            subtitleView.setMinHeight(subtitleMinHeight);
            UiScale.setScaledTextSize(subtitleView, 16);
        }
        if (userIdShadow != null) {
            ViewGroup.LayoutParams layoutParams = userIdShadow.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams cast = (ViewGroup.MarginLayoutParams) layoutParams;
                // The shadow and the button layout both take loginButtonMaxHeight as their width,
                // so the two line up.
                cast.width = loginButtonMaxHeight;
                cast.height = UiScale.scaleDimen(106);
                // The shadow's top margin reuses subtitleMinHeight, which is 24 scaled units.
                cast.topMargin = subtitleMinHeight;
                userIdShadow.setLayoutParams(cast);
            }
        }
        if (userIdView != null) {
            ViewGroup.LayoutParams layoutParams = userIdView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams cast = (ViewGroup.MarginLayoutParams) layoutParams;
                cast.topMargin = standardGap;
                userIdView.setLayoutParams(cast);
            }
            userIdView.setMinHeight(userIdMinHeight);
            UiScale.setScaledTextSize(userIdView, 40);
        }
        if (copyView != null) {
            ViewGroup.LayoutParams layoutParams = copyView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams cast = (ViewGroup.MarginLayoutParams) layoutParams;
                cast.bottomMargin = standardGap;
                copyView.setLayoutParams(cast);
            }
            copyView.setPadding(horizontalPadding, textPadding, horizontalPadding, textPadding);
            copyView.setMinHeight(copyMinHeight);
            copyView.setCompoundDrawablePadding(textGap);
            Resources resources = copyView.getResources();
            if (resources != null) {
                // The copy icon gets explicit bounds because setCompoundDrawables draws a drawable
                // only within the bounds already set on it.
                Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.mumu_sdk_icon_copy, null);
                if (drawable != null) {
                    drawable.setBounds(0, 0, copyIconWidth, copyIconHeight);
                    copyView.setCompoundDrawables(drawable, null, null, null);
                }
            }
            UiScale.setScaledTextSize(copyView, 16);
        }
        if (loginButtonLayout != null) {
            ViewGroup.LayoutParams layoutParams = loginButtonLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams cast = (ViewGroup.MarginLayoutParams) layoutParams;
                cast.width = loginButtonMaxHeight;
                cast.height = loginButtonHeight;
                cast.topMargin = loginButtonTopMargin;
                loginButtonLayout.setLayoutParams(cast);
            }
        }
    }

    /**
     * Back takes the same path as the close and finish buttons. It always returns true, so the
     * press is consumed and never reaches default handling.
     */
    @Override
    public boolean onBackPressed() {
        // 处理返回
        finishPage();
        return true;
    }

    @Override
    public int getPageType() {
        // 处理页面类型
        int result;
        // Example: pageType 5 gives 9 in the register flow and 13 otherwise; any other pageType
        // gives 10 or 14.
        if (pageType == 5) {
            result = isRegisterFlow ? 9 : 13;
        }
        else {
            result = isRegisterFlow ? 10 : 14;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取
        Bundle args = getArguments();
        // pageType and isRegisterFlow are refreshed on every call, before the view is created or
        // reused.
        if (args != null) {
            pageType = args.getInt(loginFromKey, 0);
            isRegisterFlow = args.getBoolean(bindPhoneKey, false);
        }

        // A view kept from an earlier call is reused without reapplying arguments. It is first
        // detached from its old parent, because a view that still has a parent cannot be added to
        // the new container.
        View result = rootView;
        if (result != null) {
            ViewParent parent = result.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)parent;
                // endViewTransition ends any pending removal animation on the old parent, so
                // removeView really detaches the view.
                viewGroup.endViewTransition(result);
                viewGroup.removeView(result);
            }
        }
        else {
            // Creation errors are logged and rootView stays null, so the fragment has no view
            // instead of crashing.
            try {
                result = createView(inflater, container);
                rootView = result;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reporting runs once the view exists, after onCreateView has read pageType and
        // isRegisterFlow.
        reportPageType();
    }
}
