/*
 * An abstract full-screen activity that hosts one fragment at a time in a single container and
 * hands login and payment results back to the game. Subclasses implement handleIntent, which runs
 * from onCreate and again from onNewIntent to decide which screen to show. Game callbacks are
 * queued with postPendingRunnable and are only dispatched once finish runs, after the exit
 * animation when there is one. The activity result is chosen from resultMode and orderInfo as the
 * activity closes. Every fragment is committed under the same tag, so back presses and activity
 * results reach whichever screen is current.
 */
package com.obbedex.services.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obbedex.services.R;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BackPressListener2;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;
import com.obbedex.services.external.hex.PayChannelUtil.PayResult;
import com.obbedex.services.external.hex.PayChannelUtil.PayState;
import com.obbedex.services.external.hex.TitleConfig;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.external.hex.X86DeviceChecker;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.SoftKeyboardPopup;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Public result codes passed to setResult. resultMode is compared against them, and 0 stands
     * for unset.
     */
    public static int TYPE_NORMAL = 1;
    public static int TYPE_SECOND = 2;
    public static int TYPE_THIRD = 3;

    /**
     * Set once the entry animation has started. finish uses it to choose between closing
     * immediately and playing the exit animation first.
     */
    protected boolean animatedIn = false;
    private View rootView;
    private View fragmentContainer;
    private AnimatorSet animatorSet;
    /**
     * Callbacks for the game, created on first use, kept in insertion order and drained only
     * inside finish.
     */
    private ArrayList<Runnable> pendingRunnables;
    public TitleConfig orderInfo = null;//游戏内部支付订单信息
    /**
     * Guards finish so that the exit animation and the callback dispatch happen once, however many
     * times finish is called.
     */
    private boolean finishing = false;
    /**
     * Stays IDLE until a subclass records a state. handlePayStateBack maps the stored value to a
     * result.
     */
    private PayState payState = PayState.IDLE;//支付状态
    private SoftKeyboardPopup softInputPopup;
    public int resultMode = 0;//标记Activity退出时的结果模式，0为未设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the activity closes before any layout is
        // set. rootView and fragmentContainer then stay null, and the methods that use them return
        // early.
        if (intent == null) {
            finishActivityDirectly();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.mumu_sdk_activity_launch);
        rootView = findViewById(R.id.mumu_sdk_root_view);
        fragmentContainer = findViewById(R.id.mumu_sdk_fragment_container);

        // handleIntent may already finish the activity. The finishing check below then skips the
        // entry animation, and finish runs its action without animating.
        handleIntent(intent);

        if (!finishing && !animatedIn) {
            // Slides the container up from 100 px below while fading it in over 300 ms.
            animateContent(true, 300);
            animatedIn = true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed only in onDestroy.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The floating ball is released only when its view's context resolves to this activity. A
        // ball attached to another activity is left alone.
        FloatingBallManager.FloatingBall ball = FloatingBallManager.getInstance().getFloatingBall();
        if (ball != null) {
            RelativeLayout ballView = ball.getBallView();
            if (ballView != null) {
                Activity activity = ViewUtils.getActivity(ballView.getContext());
                if (activity == this) {
                    ball.release();
                }
            }
        }
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in step with the intent that
        // handleIntent receives next.
        setIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取当前显示的Fragment
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        if (fragment != null) {
            //只保留低16位请求码
            requestCode = requestCode & 0xffff;
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        // A fragment that implements the back listener can consume the press by returning true.
        // Otherwise the default back handling runs, which closes the activity through finish.
        if (fragment instanceof BackPressListener2) {
            boolean interceptByFragment = ((BackPressListener2) fragment).onBackPressed();
            if (interceptByFragment) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // This runs before the finishing check. After finishWithResult it finds resultMode already
        // reset to 0, matches no branch, and so leaves the earlier result in place.
        setActivityResult(null);
        if (finishing) {
            return;
        }
        finishing = true;

        Runnable finishAction = new Runnable() {
            @Override
            public void run() {
                // Queued callbacks are posted to the main thread rather than run inline, so they run
                // after this activity has called finish (also when it finishes in onCreate, before
                // its views are attached). Login and pay callbacks therefore reach the game only
                // after the SDK screen starts closing.
                if (pendingRunnables != null) {
                    for (Runnable runnable : pendingRunnables) {
                        if (runnable != null) {
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                    }

                    pendingRunnables.clear();
                }
                finishActivityDirectly();
            }
        };

        // If no entry animation was started, for example when handleIntent finished the activity
        // during onCreate, the queued callbacks are dispatched and the activity closes at once.
        if (!animatedIn) {
            finishAction.run();
        } else {
            // Otherwise the content fades out and slides down over 300 ms, and finishAction runs
            // from the animation listener.
            animateContentWithCallback(false, 300, finishAction);
        }
    }

    /**
     * Closes through the framework's finish and skips the system transition, because this class
     * animates the content itself. finish reaches this method only after it has dispatched the
     * queued callbacks.
     */
    protected void finishActivityDirectly() {
        Logger.logAll(new Object[]{"finish BaseActivity"});
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Called from onCreate after the layout is set, and from onNewIntent. Implementations pick and
     * show a fragment, or call finish.
     */
    public abstract void handleIntent(Intent intent);

    public View getRootView() {
        return rootView;
    }

    /**
     * 回退栈为空时结束界面，否则弹出栈顶
     */
    public void navigateBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishSafely();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * 替换当前容器中的Fragment（不设置切换动画）
     */
    public void replaceFragment(Fragment newFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // No custom animations and no back-stack entry. The tag lets onBackPressed and
        // onActivityResult find this fragment later.
        transaction.replace(R.id.mumu_sdk_fragment_container, newFragment, "mumu_sdk_fragment");
        transaction.commit();
    }

    /**
     * 替换当前容器中的Fragment（使用从右侧滑入的动画）
     */
    public void showFragment(Fragment newFragment) {
        showFragmentWithAnimations(newFragment, R.anim.mumu_sdk_slide_in_right, R.anim.mumu_sdk_slide_out_left, false);
    }

    /**
     * 替换当前容器中的Fragment（使用从左侧滑入的动画）
     */
    public void showFragmentSlideLeft(Fragment newFragment) {
        showFragmentWithAnimations(newFragment, R.anim.mumu_sdk_slide_in_left, R.anim.mumu_sdk_slide_out_right, false);
    }

    /**
     * 替换当前容器中的Fragment（从右侧滑入），可选择是否加入回退栈
     */
    public void showFragmentOptional(Fragment newFragment, boolean addToBackStack) {
        showFragmentWithAnimations(newFragment, R.anim.mumu_sdk_slide_in_right, R.anim.mumu_sdk_slide_out_left, addToBackStack);
    }

    /**
     * Passes a null back-stack name, so any entry added here cannot be targeted by name later.
     */
    public void showFragmentWithAnimations(Fragment newFragment, int enterAnim, int exitAnim, boolean addToBackStack) {
        showFragmentWithStack(newFragment, enterAnim, exitAnim, addToBackStack, null);
    }

    /**
     * 支持自定义回退栈名称的Fragment替换（从右侧滑入）
     * @param newFragment 新的Fragment
     * @param addToBackStack 是否添加到回退栈
     * @param backStackName 回退栈名称（用于后续精准操作）
     */
    public void showFragmentNamed(Fragment newFragment, boolean addToBackStack, String backStackName) {
        showFragmentWithStack(newFragment, R.anim.mumu_sdk_slide_in_right, R.anim.mumu_sdk_slide_out_left, addToBackStack, backStackName);
    }

    /**
     * 支持自定义回退栈名称的Fragment替换
     */
    public void showFragmentWithStack(Fragment newFragment, int enterAnim, int exitAnim, boolean addToBackStack, String backStackName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // setCustomAnimations must come before replace to apply to it. With only enter and exit
        // given, a back-stack pop uses no animation.
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.replace(R.id.mumu_sdk_fragment_container, newFragment, "mumu_sdk_fragment");
        if (addToBackStack) {
            // Only when this is true does a later pop, whether from navigateBack or the back key,
            // restore the previous fragment.
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
    }

    /**
     * 弹出回退栈到指定名称的记录（不包含该记录）
     * @param backStackName 目标回退栈名称
     */
    public void popBackStackExclusive(String backStackName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With flags 0, only the entries above the named one are popped, and the named entry stays
        // on top.
        fragmentManager.popBackStack(backStackName, 0);
    }


    public void popBackStackInclusive(String backStackName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The inclusive flag also pops the named entry itself, returning to whatever was below it.
        fragmentManager.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 设置布局大小
     */
    public void setContainerSize(final int width, int height) {
        // Uses the full-screen style: a lighter backdrop, no container background and no
        // elevation.
        applyContainerSize(width, height, false);
    }

    /**
     * 同步更新容器尺寸与背景样式。
     *
     * @param width  容器宽度
     * @param height 容器高度
     * @param dialog 是否为窗口样式（对话框），用于控制背景色
     */
    public void applyContainerSize(final int width, final int height, boolean dialog) {
        // Both views exist only after onCreate has set the layout, so calls made earlier, or after
        // an intent-less start, do nothing.
        if (fragmentContainer == null || rootView == null) {
            return;
        }
        Resources resources = getResources();
        // Styling failures are logged and do not stop the size from being applied below.
        try {
            if (dialog) {
                //对话框样式，背景变灰，中间为Fragment内容
                rootView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.mumu_sdk_global_black_50, null));
                fragmentContainer.setBackgroundResource(R.drawable.mumu_sdk_dialog_bg);
                // Elevation is only touched above API 21, and only when it differs from the
                // target, to avoid redundant updates.
                if (Build.VERSION.SDK_INT > 21 && fragmentContainer.getElevation() != 16) {
                    fragmentContainer.setElevation(16);
                }
            } else {
                //全屏样式，背景半透明
                rootView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.mumu_sdk_global_black_20, null));
                if (fragmentContainer.getBackground() != null) {
                    fragmentContainer.setBackground(null);
                }
                if (Build.VERSION.SDK_INT > 21 && fragmentContainer.getElevation() != 0) {
                    fragmentContainer.setElevation(0);
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        // Returning early skips setLayoutParams, so an unchanged size triggers no new layout pass.
        if (layoutParams.width == width && layoutParams.height == height) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        fragmentContainer.setLayoutParams(layoutParams);
    }


    public void animateContent(final boolean visible, int duration) {
        animateContentWithCallback(visible, duration, null);
    }

    public void animateContentWithCallback(final boolean visible, int duration, final Runnable runnable) {
        // A running animation is cancelled first so two sets never drive the same properties.
        // Cancelling fires that set's own listener, if it has one.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        // Entering moves translationY from 100 to 0 px and alpha from 0 to 1. Leaving does the
        // reverse, so the content ends 100 px lower and invisible.
        float from = visible ? 100 : 0;
        float to = visible ? 0 : 100;
        ObjectAnimator animator = ObjectAnimator.ofFloat(fragmentContainer, View.TRANSLATION_Y, from, to);
        animator.setDuration(duration);

        float from0 = visible ? 0 : 1;
        float to0 = visible ? 1 : 0;
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(fragmentContainer, View.ALPHA, from0, to0);
        animator2.setDuration(duration);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, animator2);
        if (runnable != null) {
            // The callback is posted through rootView rather than run inside the animator
            // callback, and it is posted on both cancel and end.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    rootView.post(runnable);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.post(runnable);
                }
            });
        }
        animatorSet.start();
    }

    /**
     * 获得登录信息
     */
    public void onLoginSuccess(final MuMuLoginInfo info) {
        Logger.log("[app <-- sdk] gameInfo success");
        // Queued rather than called now, so the game hears about the login only when finish drains
        // the queue.
        postPendingRunnable(new Runnable() {
            @Override
            public void run() {
                MuMuApiImpl.getInstance().getHandler().onLogin(info);
            }
        });

        finishSafely();
    }

    /**
     * 登录取消回调
     *
     * @param msg 取消描述
     */
    public void onLoginCancel(final String msg) {
        // Builds a login info that carries the message with fixed source and code values, and
        // reports it through the same onLogin callback as a successful login.
        final MuMuLoginInfo info = new MuMuLoginInfo();
        info.setSource(101);
        info.setCode(1);
        info.setMsg(msg);
        Logger.log("[app <-- sdk] gameInfo cancel");
        postPendingRunnable(new Runnable() {
            @Override
            public void run() {
                MuMuApiImpl.getInstance().getHandler().onLogin(info);
            }
        });

        finishSafely();
    }

    /**
     * 支付结果上报并回调结果
     */
    public void reportAndFinish(PayResult payResult) {
        reportPayResult(payResult, true);
    }

    /**
     * 上报支付结果，并选择是否退出界面
     */
    public void reportPayResult(final PayResult payResult, boolean finish) {
        // The payment result is always reported to analytics with the current orderInfo, whatever
        // resultMode is.
        AnalyticsEvents.reportPaymentResult(payResult.getCode(), orderInfo);//上报支付结果
        // The game's onPay callback is queued only while resultMode is unset. With a result mode
        // set, the result travels through the activity result instead.
        if (resultMode == 0) {
            postPendingRunnable(new Runnable() {
                @Override
                public void run() {
                    MuMuApiImpl.getInstance().getHandler().onPay(payResult.getCode());
                }
            });
        }
        if (finish) {
            finishWithResult(payResult);
        }
    }

    /**
     * 带支付结果通知方式退出Activity
     */
    public void finishWithResult(PayResult state) {
        // This sets the result and resets resultMode to 0 before finish runs, so the result chosen
        // here is the one the caller receives.
        setActivityResult(state);
        finish();
    }

    /**
     * 记录支付状态
     */
    public void setPayState(PayState state) {
        this.payState = state;
    }

    /**
     * 设置Activity返回结果
     */
    private void setActivityResult(PayResult state) {
        Intent intent = new Intent();
        // Example: resultMode is TYPE_NORMAL (1), state is SUCCESS, the order has an id and its
        // customData equals "from_web". The intent then carries app_order_id and the PayResult
        // code, with result code 1. If customData differs, code 1 is returned with an empty
        // intent.
        if (orderInfo != null && orderInfo.getOrderInfo() != null && state != null && resultMode == TYPE_NORMAL
                && !TextUtils.isEmpty(orderInfo.getOrderInfo().orderId) && !TextUtils.isEmpty(orderInfo.getOrderInfo().customData)
                && "from_web".equals(orderInfo.getOrderInfo().customData)) {
            //支付时候传递过来的游戏订单号
            intent.putExtra("app_order_id", orderInfo.getOrderInfo().orderId);
            //将支付结果带给游戏使用
            intent.putExtra("PayResult", state.getCode());
            setResult(TYPE_NORMAL, intent);
        } else if (resultMode == TYPE_NORMAL) {
            setResult(TYPE_NORMAL, intent);
        } else if (resultMode == TYPE_SECOND) {
            setResult(TYPE_SECOND, intent);
        } else if (resultMode == TYPE_THIRD) {
            setResult(TYPE_THIRD, intent);
        }
        // Resetting to 0 makes later calls in the same close, such as the one at the start of
        // finish, set no result. It also lets reportPayResult queue onPay again.
        resultMode = 0;
    }

    public boolean handlePayStateBack() {
        // Returns false while nothing has been recorded, so the caller can fall back to normal
        // back handling.
        if (payState == PayState.IDLE) {
            return false;
        }

        PayResult result;
        // A payment still in progress counts as cancelled. Any state other than IDLE, CANCELED,
        // PAYING or SUCCESS is reported as a failure.
        if (payState == PayState.CANCELED || payState == PayState.PAYING) {
            result = PayResult.CANCELED;
        } else if (payState == PayState.SUCCESS) {
            result = PayResult.SUCCESS;
        } else {
            result = PayResult.FAILED;
        }
        reportAndFinish(result);
        return true;
    }

    public void postPendingRunnable(Runnable runnable) {
        // Null callbacks are ignored here, so the queue holds only runnables added through this
        // method.
        if (runnable == null) {
            return;
        }
        if (pendingRunnables == null) {
            pendingRunnables = new ArrayList<>();
        }

        pendingRunnables.add(runnable);
    }

    public void finishSafely() {
        // With resultMode set, this sets the matching result code with an empty intent. With
        // resultMode 0 no result is set. Either way, finish then plays the exit animation and
        // dispatches the queue.
        setActivityResult(null);
        finish();
    }

    /**
     * 模式改变点
     */
    public void onModeChanged(int orientation) {
    }

    /**
     * 开关软键盘弹出拉动布局，实际布局位移
     */
    public void setSoftInputAdjust(boolean enable) {
        if (getWindow() == null || rootView == null) {
            return;
        }
        //特殊机型不适用当前逻辑
        if (X86DeviceChecker.isSpecialBuild()) {
            return;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return;
        }
        try {
            if (enable) {
                if (softInputPopup == null) {
                    // ADJUST_NOTHING stops the window from resizing for the keyboard. The popup
                    // reports keyboard heights, and the container is moved by hand instead.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    softInputPopup = new SoftKeyboardPopup(this);
                    softInputPopup.setKeyboardListener(new SoftKeyboardPopup.KeyboardHeightListener() {
                        @Override
                        public void onKeyboardHeightChanged(int height, int visibleHeight) {
                            if (fragmentContainer == null) {
                                return;
                            }
                            try {
                                //如果检测到软键盘处于收起状态则视图原样显示
                                int from = (int) fragmentContainer.getTranslationY();
                                int to = 0;
                                if (height > 0) {
                                    View vFous = fragmentContainer.findFocus();
                                    if (vFous instanceof EditText) {
                                        int[] local = new int[2];
                                        vFous.getLocationInWindow(local);
                                        // Example: offset 0, field top at 900 px, field height
                                        // 100, visibleHeight 800. focusBottom is 1000, move is
                                        // -200, and 900 - 0 - 200 = 700 >= 0, so the container
                                        // shifts up by 200 px.
                                        int focusBottom = local[1] + vFous.getHeight() - from;
                                        if (focusBottom > visibleHeight) { //输入框底边低于高度差值
                                            int move = visibleHeight - focusBottom;
                                            // If shifting would push the field above the top of
                                            // the window, no shift is applied and the container
                                            // returns to 0.
                                            if ((local[1] - from + move) >= 0) { //位移了之后不能超出屏幕顶端
                                                to = move;
                                            }
                                        }
                                    }
                                }
                                // When the keyboard hides (height 0) or no EditText has focus, the
                                // target is 0, so any earlier shift is animated back.
                                if (to != from) {
                                    //移动View
                                    fragmentContainer.animate().setDuration(120).translationY(to).start();
                                }
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }
                    });
                    // Showing is deferred through the root view's queue, so the popup is only
                    // attached once the root view can supply a window. The null check covers a
                    // disable that arrives before this runs.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (softInputPopup != null) {
                                    softInputPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
                                    softInputPopup.setListening(true);
                                }
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }
                    });
                }
            } else if (softInputPopup != null) {
                // Disabling stops listening, dismisses the popup and drops the reference. A
                // later enable therefore creates and shows a new popup.
                softInputPopup.setListening(false);
                softInputPopup.dismiss();
                softInputPopup = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
