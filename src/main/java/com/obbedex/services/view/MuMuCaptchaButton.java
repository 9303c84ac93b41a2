/*
 * A text button that requests an SMS verification code and then counts down before it can be used
 * again. A click first checks the protocol checkbox. requestCode then reads the bound account
 * field, fetches a device id when no token is stored, and sends either an account-based or a
 * scene-based SMS request. Once the request is issued, the button is disabled and a 120-second
 * CaptchaCountdown starts. The input watcher and updateState keep the enabled state and label in
 * step with the field while it runs, and results go to the SendListener.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.CaptchaCountdown;
import com.obbedex.services.external.hex.DeviceInfo2;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.TextWatcherAdapter;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.login.LoginFlow;

/**
 * 获取短信验证码按钮
 */
public class MuMuCaptchaButton extends TextView {

  private EditText accountInput;

  /**
   * Set by markLoginFlow. When true, a successful send also records the login analytics event.
   */
  private boolean loginFlow = false;

  /**
   * Paints the short vertical divider that onDraw draws at the left edge.
   */
  private final Paint linePaint;

  private CaptchaCountdown countDownTimer;
  private final int countdownColor;
  private final int enabledColor;
  private final int disabledColor;
  ProtocolCheckBoxView protocolCheckBox;

  private SendListener sendListener;

  private String sceneType;

  private boolean hasSentBefore;//为 true 时未绑定账号也可按场景发送

  public MuMuCaptchaButton(Context context) {
    this(context, null);
  }

  public MuMuCaptchaButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MuMuCaptchaButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    linePaint = new Paint();
    linePaint.setAntiAlias(true);
    linePaint.setStyle(Paint.Style.FILL);
    linePaint.setDither(true);
    linePaint.setColor(context.getResources().getColor(R.color.mumu_sdk_global_white_10));

    countdownColor = getResources().getColor(R.color.mumu_sdk_global_dis_enable);
    enabledColor = getResources().getColor(R.color.mumu_sdk_global_brand_1);
    disabledColor = getResources().getColor(R.color.mumu_sdk_global_brand_4);

    super.setTextColor(enabledColor);
    super.setText(R.string.mumu_sdk_login_button_captcha);
    super.setGravity(Gravity.CENTER);

    // Installs the only click handler through super, because the overridden setOnClickListener
    // throws for every caller. If a bound checkbox is unchecked, a toast is shown and nothing is
    // sent.
    super.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (protocolCheckBox!= null && !protocolCheckBox.isChecked()) {
          ToastUtils.showPlainMessage(protocolCheckBox.getContext()
              .getString(R.string.mumu_sdk_login_protocol_toast));
          return;
        }
        sendCaptcha();
      }
    });
  }

  /**
   * While the countdown runs, inputTrigger (true when the field is empty) is passed to markSent.
   * Otherwise the label goes back to the request text.
   */
  private void updateState(boolean inputTrigger) {
    if (countDownTimer == null) {
      return;
    }
    if (countDownTimer.isRunning()) {
      countDownTimer.markSent(inputTrigger);
    } else {
      setText(R.string.mumu_sdk_login_button_captcha);
    }
  }

  private void requestCode() {
    final String account;
    // With a bound field, an empty account stops here and reports failure. Without a field,
    // account stays null and sendSmsRequest can only take the scene-based path.
    if (accountInput != null) {
      account = accountInput.getText().toString();

      if (TextUtils.isEmpty(account)) {
        if (sendListener != null) {
          sendListener.onSendResult(false,
              getContext().getString(R.string.mumu_sdk_login_error_account_null));
        }
        return;
      }
    } else {
      account = null;
    }

    requestSms(account, new ResponseCallback<BaseResponse>(getActivity()) {

      @Override
      public void onData(BaseResponse data) {
        if (loginFlow) {
          AnalyticsEvents.trackEvent("login_sms_send_by_login");
        }
        if (sendListener != null) {
          sendListener.onSendResult(true, "");
        }
      }

      @Override
      public void onFailure(int errorCode, String errorMessage) {
        // A failed send resets the timer and re-enables the button so the user can request again
        // at once.
        countDownTimer.reset();
        if (sendListener != null) {
          sendListener.onSendResult(false, errorMessage);
        }
        setEnabledAndColor(true);
        setText(getContext().getString(R.string.mumu_sdk_login_button_captcha));
        ToastUtils.showPlainMessage(errorMessage);
      }

      @Override
      public void onRetry() {
        // On retry a device id is fetched first, and once it is ready the whole request starts
        // again from requestCode, which reads the account field again.
        LoginFlow.fetchDeviceId(MuMuCaptchaButton.this.getActivity(), new LoginFlow.TokenCallback() {
          @Override
          public void onTokenReady(String accessToken) {
            requestCode();
          }

          @Override
          public void onError(int errorCode, String errorMessage) {
            if (sendListener != null) {
              sendListener.onSendResult(false, errorMessage);
            }
          }
        });
      }
    });

    // These steps run right after requestSms is called, without waiting for its reply, so the
    // button is disabled and the timer created while the request is still pending.
    setEnabledAndColor(false);

    // 120000 ms in total with 1000 ms ticks gives 120 one-second steps. Each request replaces the
    // previous timer with a new one.
    countDownTimer = new CaptchaCountdown(120000, 1000, this);
    setTextColor(countdownColor);
    countDownTimer.setColors(enabledColor, disabledColor);
  }

  private Activity getActivity() {
    return ViewUtils.getActivity(getContext());
  }

  /**
   * Send captcha.
   */
  public void sendCaptcha() {
    AnalyticsEvents.trackEvent("login_sms_send");
    requestCode();
  }


  /**
   * bind account input
   * @param editText account
   * @param sceneType where get the caption code
   */
  public void bindAccountInput(EditText editText,String sceneType) {
    this.sceneType = sceneType;
    accountInput = editText;
    // The initial state mirrors the field, so an empty field leaves the button disabled.
    setEnabledAndColor(!TextUtils.isEmpty(editText.getText()));
    editText.addTextChangedListener(new TextWatcherAdapter() {

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // During a countdown the enabled state is left to the timer, so typing cannot re-enable
        // the button early.
        if (countDownTimer == null || !countDownTimer.isRunning()) {
          setEnabledAndColor(!TextUtils.isEmpty(charSequence));
        }

        updateState(TextUtils.isEmpty(charSequence));
      }
    });
  }

  public void setSceneAndEnable(String sceneType) {
    this.sceneType = sceneType;
    hasSentBefore = true;
    setEnabledAndColor(true);
  }

  public void requestSms(final String account, final ResponseCallback<BaseResponse> callback) {
    // With no stored token, device info is reported and saved before sending. A failure there goes
    // straight to the caller's onFailure.
    if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
      SdkApiClient.getInstance()
          .reportDeviceInfo(new ResponseCallback<DeviceInfo2>(getActivity()) {
            @Override
            public void onData(DeviceInfo2 info) {
              UserManager.getInstance().saveDeviceInfo(info.getDeviceId(), info.getDeviceKey());
              sendSmsRequest(account, callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
              callback.onFailure(errorCode, errorMessage);
            }
          });
    } else {
      sendSmsRequest(account, callback);
    }
  }

  public void markLoginFlow() {
    this.loginFlow = true;
  }

  public void sendSmsRequest(String account, ResponseCallback<BaseResponse> callback){
    // sceneType must already be set by bindAccountInput or setSceneAndEnable. An account goes to
    // sendMibaoMobileCode unless the scene is pay_psw_change. Otherwise a scene-only request goes
    // out only after setSceneAndEnable has set hasSentBefore. If neither case holds, nothing is
    // sent and the callback is not called.
    if (!TextUtils.isEmpty(account)&& !sceneType.equals("pay_psw_change")) {
      SdkApiClient.getInstance()
      .sendMibaoMobileCode(account, sceneType
              , callback);
    } else if (hasSentBefore){
      SdkApiClient.getInstance()
          .sendUserMobileCode(sceneType, callback);
    }
  }
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Resets the countdown when the view leaves the window.
    if (countDownTimer != null) {
      countDownTimer.reset();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (linePaint == null) {
      return;
    }

    // The divider spans the middle half of the height: for a 40 px tall button it runs from y 10
    // to y 30 and is 2 px wide.
    float top = getHeight() * 0.25f;
    float bottom = getHeight() * 0.75f;

    canvas.drawRect(0, top, 2, bottom, linePaint);
  }

  public void setCountDownEnd(boolean isKillProcess) {
    // Only an enabled button records the verification flush event for the current scene.
    if (!isEnabled()) {
      return;
    }

    EventTracker.trackVerificationFlush(sceneType);
  }

  public void setEnabledAndColor(boolean enabled) {
    setEnabled(enabled);
    // The enabled state and text color always change together, so a disabled button shows
    // disabledColor.
    super.setTextColor(enabled ? enabledColor : disabledColor);
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    // Rejects outside listeners so the constructor's handler, with its protocol check, stays the
    // only one.
    throw new IllegalAccessError("This method is not allow for user!");
  }

  public void setProtocolCheckboxListener(ProtocolCheckBoxView protocolCheckBox) {
    this.protocolCheckBox = protocolCheckBox;
  }

  public void setSendListener(SendListener sendListener) {
    this.sendListener = sendListener;
  }

  public interface SendListener {

    /**
     * success is true with an empty message after a request is sent. On failure, message holds the
     * server error or the empty-account text.
     */
    void onSendResult(boolean success, String message);
  }
}
