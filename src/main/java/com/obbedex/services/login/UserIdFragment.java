/*
 * Shows the account ID created by sign-up, with a copy button and a one-key login that completes
 * sign-in using the login envelope passed in the arguments. The arguments supply login_envelope,
 * user_id and bind_type. Back presses and the title back button pop the back stack to the sign-in
 * screen, and close cancels the whole login. One-key login hands the envelope to a
 * ResponseCallback on a new thread. On data it saves the entry URL, reports analytics and finishes
 * the login through LoginFlow; bind_type 4 adds WeChat success or failure events.
 */
package com.obbedex.services.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BackPressListener2;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class UserIdFragment extends BaseFragment implements BackPressListener2 {
    protected View rootView;
    private MuMuLoadingButton oneKeyButton;
    /**
     * Stays -1 when the arguments have no bind_type; only the value 4 changes behaviour, adding
     * the WeChat events.
     */
    private int bindType = -1;

    /**
     * Two pops in this order: first inclusive up to "SignUpQuicklyFragment", then exclusive to
     * "SignInUpFragment".
     */
    private void returnToSignIn() {
        activity.popBackStackInclusive("SignUpQuicklyFragment");
        activity.popBackStackExclusive("SignInUpFragment");
    }

    @Override
    public boolean onBackPressed() {
        returnToSignIn();
        // Returning true marks the back press as handled by this fragment.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_user_id, container, false);
            TitleBarView titleBar = rootView.findViewById(R.id.mumu_sdk_title_bar_view);
            titleBar.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnToSignIn();
                }
            }, getString(R.string.mumu_sdk_sign_up_success));
            titleBar.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onLoginCancel(getString(R.string.mumu_sdk_login_cancel));
                    activity.finish();
                }
            });
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBar.hideCloseButton();
            }

            TextView userIdView = rootView.findViewById(R.id.mumu_sdk_user_id);
            int userId = 0;
            UserInfo2 envelope = null;
            // Without arguments, userId stays 0 and envelope stays null.
            Bundle arguments = getArguments();
            if (arguments != null) {
                envelope = (UserInfo2) arguments.getSerializable("login_envelope");
                userId = arguments.getInt("user_id");
                bindType = arguments.getInt("bind_type", -1);
            }
            // Without an envelope, the ID text and copy action are never set, and the one-key
            // button does nothing on click.
            if (envelope != null) {
                // For example, userId 10234 shows the mumu_sdk_user_id_is string followed by
                // "10234", and the copy button puts "10234" on the clipboard with the label "ID".
                String idText = Integer.toString(userId);
                userIdView.setText(getString(R.string.mumu_sdk_user_id_is) + idText);
                rootView.findViewById(R.id.mumu_sdk_copy_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager manager = (ClipboardManager)
                                activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        manager.setPrimaryClip(ClipData.newPlainText("ID", idText));
                        ToastUtils.showPlainRes(R.string.mumu_sdk_copy_user_id_success);
                    }
                });
            }

            oneKeyButton = rootView.findViewById(R.id.mumu_sdk_input_button);
            oneKeyButton.setText(R.string.mumu_sdk_one_key_login);
            // Local copy for the click listener to capture; it is null when no envelope arrived.
            UserInfo2 pendingEnvelope = envelope;
            oneKeyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pendingEnvelope != null) {
                        loginWithEnvelope(pendingEnvelope);
                    }
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void loginWithEnvelope(final UserInfo2 envelope) {
        // Each click starts its own thread, which passes the stored envelope to handleResponse.
        new Thread() {
            @Override
            public void run() {
                super.run();
                new ResponseCallback<UserInfo2>(UserIdFragment.this.activity) {
                    @Override
                    protected String getVerifyData(UserInfo2 info) {
                        LoginResult result = UserManager.getInstance().getLoginResult();
                        String mobile = "";
                        if (result != null && result.isBindMobile()) {
                            mobile = result.getMobile();
                        }
                        return LoginFlow.buildLoginPage(UserIdFragment.this.getActivity(), mobile, info);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // bind_type 4 adds the WeChat failure event before the toast.
                        if (bindType == 4) {
                            AnalyticsEvents.trackEvent("login_wechat_fail");
                        }
                        ToastUtils.showPlain(UserIdFragment.this.getActivity(), message);
                    }

                    @Override
                    public void onData(UserInfo2 info) {
                        // Same mobile rule as getVerifyData: empty unless the login result reports
                        // a bound mobile.
                        LoginResult result = UserManager.getInstance().getLoginResult();
                        String mobile = "";
                        if (result != null && result.isBindMobile()) {
                            mobile = result.getMobile();
                        }
                        LoginCache.saveEntryUrl(info);
                        AnalyticsEvents.reportAccountEvent(info.gameUid, "login_success_sign");
                        if (bindType == 4) {
                            AnalyticsEvents.trackEvent("login_wechat_success");
                        }
                        // Receives the host activity, which carries the login to completion with
                        // the mobile and account data.
                        LoginFlow.finishLogin(UserIdFragment.this.activity, mobile, info);
                    }
                }.handleResponse(envelope);
            }
        }.start();
    }
}
