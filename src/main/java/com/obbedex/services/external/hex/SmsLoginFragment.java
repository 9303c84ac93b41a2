/*
 * Runs the phone number and SMS code login page. It builds the title bar and input layout once,
 * keeps the view across recreations, and sends a code login through LoginFlow.fetchDeviceId with
 * an SmsCodeLoginCallback. Results come back through reportFailure, handleLoginResult and
 * onLoginReport. The host's status decides whether back goes to the share login page or dismisses,
 * and feature flags can hide the close button and the ID registration option.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.R;
import com.obbedex.services.login.LoginFlow;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtils;

public class SmsLoginFragment extends LoginBasePresenter implements BackPressListener2 {

  private View rootView = null;//根视图
  private TitleBarView2 titleBar = null;//标题栏
  private MuMuLoginInputLayout inputLayout = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // A kept root view is detached from its old parent, with its pending transition ended first,
    // so the same view and its state return on recreation.
    if (rootView != null) {
      ViewParent parent = rootView.getParent();
      if (parent instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) parent;
        group.endViewTransition(rootView);
        group.removeView(rootView);
      }
    } else {
      // If creation fails or returns null the view stays null, so null is returned and the next
      // call tries again.
      try {
        rootView = createView(inflater, container);
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
    return rootView;
  }

  private View createView(final LayoutInflater inflater, ViewGroup container) {
    // Inflation needs both inflater and container; with either missing no view is built.
    if (inflater == null || container == null) {
      return null;
    }
    final View view = inflater.inflate(R.layout.mumu_sdk_sms_login, container, false);
    if (view == null) {
      return null;
    }
    titleBar = view.findViewById(R.id.mumu_sdk_title_bar_view);
    inputLayout = view.findViewById(R.id.mumu_sdk_login_input_layout);

    // The action registered on the root view hides the keyboard for the focused text field, if
    // any.
    ViewUtils.setClickListener(view, new ViewUtils.ActionCallback() {
      @Override
      public void execute() {
        View focusView = view.findFocus();
        if (focusView instanceof TextView) {
          ViewUtils.hideSoftKeyboard((TextView) focusView);
        }
      }
    });

    if (titleBar != null) {
      titleBar.setTitle(R.string.mumu_sdk_sign_in_with_phone, R.drawable.mumu_sdk_logo2,
          -1, -1);
      titleBar.setCloseClickListener(new ViewUtils.ActionCallback() {
        @Override
        public void execute() {
          UiCallback callback = getActivityHost();
          if (callback != null) {
            callback.onDismiss();
          }
          // showStatusText is given a label naming the action, here the close button.
          showStatusText("关闭按钮");
        }
      });
      if (ClientFeatureFlags.isLoginCloseDisabled()) {
        titleBar.hideCloseButton();
      }
    }
    if (inputLayout != null) {
      inputLayout.setLoginPageView(this);
      inputLayout.setSmsCodeType(null);
      // When ID registration is disabled, -1 and a null listener are passed in place of the
      // registration option.
      MuMuSdkLoginOptionTv.OptionClickListener idRegisterListener = null;
      int idRegisterResId = -1;
      if (!ClientFeatureFlags.isIdRegistrationDisabled()) {
        idRegisterResId = R.string.mumu_sdk_psw_register;
        idRegisterListener = new MuMuSdkLoginOptionTv.OptionClickListener() {
          @Override
          public void onClick() {
            showIdRegisterPage();
            showStatusText("ID注册");
          }
        };
      }
      inputLayout
          .setOptions(R.string.mumu_sdk_share_login_other_tip, idRegisterResId,
              new MuMuSdkLoginOptionTv.OptionClickListener() {
                @Override
                public void onClick() {
                  showOtherLoginPage();
                  showStatusText("其他登录方式");
                }
              }, idRegisterListener);
    }

    return view;
  }

  void handleLoginResult(UserInfo2 userInfo) {
    if (userInfo != null) {
      // The toast appears only for a newly registered account with no password set; runOnUiThread
      // lets callers on any thread use it.
      if (userInfo.register && !userInfo.setPsw) {
        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ToastUtils.showPlainRes(R.string.mumu_sdk_login_bind_withhold_psw_tips);
            }
          });
        }
      }
    }
  }

  /**
   * Opens the share login page sliding in, passing this page's type under fromKey2.
   */
  private void showRegisterPage() {
    Bundle bundle = new Bundle();
    bundle.putInt(fromKey2, getPageType());
    Fragment fragment = new ShareLoginFragment();
    fragment.setArguments(bundle);
    if (activity != null) {
      activity.showFragmentSlideLeft(fragment);
    }
  }

  //切换到其他登录方式页
  private void showOtherLoginPage() {
    Bundle bundle = new Bundle();
    bundle.putInt(fromKey2, getPageType());
    Fragment fragment = new OtherLoginFragment();
    fragment.setArguments(bundle);
    if (activity != null) {
      activity.showFragment(fragment);
    }
  }

  //切换到登ID注册页
  private void showIdRegisterPage() {
    Bundle bundle = new Bundle();
    bundle.putInt(fromKey2, getPageType());
    Fragment fragment = new PasswordRegisterFragment();
    fragment.setArguments(bundle);
    if (activity != null) {
      activity.showFragment(fragment);
    }
  }

  /**
   * Because the root view is kept, inputLayout survives; hiding it here pairs with show in
   * onViewCreated.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (inputLayout != null) {
      inputLayout.hide();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (titleBar != null) {
      UiCallback callback = getActivityHost();
      // A missing host counts as status 0, which clears the back action.
      int status = (callback != null) ? callback.getStatus() : 0;
      if (status > 0) {
        if (ClientFeatureFlags.isLoginCloseDisabled()) {
          titleBar.hideCloseButton();
        }
        titleBar.setBackClickListener(new ViewUtils.ActionCallback() {
          @Override
          public void execute() {
            showRegisterPage();
          }
        });
      } else {
        titleBar.setBackClickListener(null);
      }
    }
    if (inputLayout != null) {
      Bundle arguments = getArguments();
      if (arguments != null) {
        String mobile = arguments.getString(sharedPageMobileKey);
        // The mobile from the arguments fills the account field once and is then removed, so a
        // recreated view does not refill it over the user's input.
        if (mobile != null && !mobile.isEmpty()) {
          inputLayout.fillAccount(mobile);
          arguments.remove(sharedPageMobileKey);
        }
      }
      inputLayout.show(this);
    }
    reportPageType();
  }

  @Override
  public void reportFailure(int reason, String data, boolean switchFlag) {
    super.reportFailure(reason, data, switchFlag);
    if (inputLayout != null) {
      inputLayout.showError(data);
    }
  }

  @Override
  public void loginBySmsCode(String mobile, String smsCode, boolean switchFlag) {
    // Prefers the activity field and falls back to getActivity; with neither, the request is
    // dropped without a callback.
    FragmentActivity activity = this.activity;
    if (activity == null) {
      activity = getActivity();
    }
    if (activity == null) {
      return;
    }
    LoginFlow.fetchDeviceId(activity, new SmsCodeLoginCallback(this, mobile, smsCode, activity,
        switchFlag));
  }

  @Override
  public void onLoginReport(boolean result, String msg) {
    if (inputLayout != null) {
      inputLayout.setErrorTip(result, msg);
    }
    // On success the toast is posted to the work handler; with no handler it is skipped, while the
    // tip is still set.
    if (result) {
      Handler handler = getWorkHandler();
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            ToastUtils.showSuccessMessage("验证码已发送");
          }
        });
      }
    }
  }

  @Override
  public boolean onBackPressed() {
    // With close disabled, back is consumed without action. Otherwise a status above 0 goes to the
    // share login page and 0 dismisses through the host. It always returns true, even with no
    // host.
    if (ClientFeatureFlags.isLoginCloseDisabled()) {
      return true;
    }
    UiCallback callback = getActivityHost();
    if (callback != null) {
      int status = callback.getStatus();
      if (status > 0) {
        showRegisterPage();
      } else {
        callback.onDismiss();
      }
    }
    return true;
  }

  @Override
  public int getPageType() {
    // Page type 1 is what this page passes under fromKey2 to the pages it opens.
    return 1;
  }
}
