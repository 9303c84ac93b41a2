/*
 * Shows a full-page warning whose HTML text and logout flag come from the arguments built by
 * newInstance. Both buttons close the host activity. When the flag is set, they first mark the
 * current login as logged out and queue teardown of the launch page, floating ball, status and
 * heartbeat.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.view.FloatingBallManager;

public class DefendWarningFragment extends BaseFragment implements BackPressListener2 {


    private View rootView;

    public static Fragment newInstance(String warnContent, boolean needLogout) {
        Fragment fragment = new DefendWarningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("warning_content", warnContent);
        bundle.putBoolean("need_logout", needLogout);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns true on every back press, so the only exits shown are the two buttons.
     */
    public boolean onBackPressed() {
        return true;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root view is inflated once and kept; on later calls it is detached from its previous
        // parent, ending any pending transition first, so it can be returned and attached again.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.mumu_sdk_child_defend_warning_layout, viewGroup, false);
        } else {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(this.rootView);
                parent.removeView(this.rootView);
            }
        }
        bindViews();
        return this.rootView;
    }

    private void bindViews() {
        TextView contentTxt = this.rootView.findViewById(R.id.mumu_sdk_warning_content);
        View closeBtn = this.rootView.findViewById(R.id.mumu_sdk_close_btn);
        View confirmBtn = this.rootView.findViewById(R.id.mumu_sdk_warning_btn);
        // Both arguments are required: a fragment not made by newInstance has no arguments, and a
        // missing need_logout fails when unboxed to boolean.
        CharSequence content = (String) getArguments().get("warning_content");
        boolean needLogout = (Boolean) getArguments().get("need_logout");
        contentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Html.fromHtml renders markup in the warning text, and the scrolling movement method lets
        // long text scroll inside the TextView.
        contentTxt.setText(Html.fromHtml((String)content));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (needLogout) {
                    logoutAndExit();
                }
                DefendWarningFragment.this.activity.finishSafely();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (needLogout) {
                    logoutAndExit();
                }
                DefendWarningFragment.this.activity.finishSafely();
            }
        });
    }

    private void logoutAndExit() {
        // The stored login is kept but flagged as logged out and written back through UserManager;
        // with no current login this step is skipped.
        LoginResult login = UserManager.getInstance().getCurrentLogin();
        if (login != null) {
            login.setLogin(false);
            UserManager.getInstance().updateLogin(login);
        }
        Logger.log("[app <-- sdk] gameInfo");
        // The teardown is passed to postPendingRunnable rather than run inline, while finishSafely
        // is called right after logoutAndExit returns.
        activity.postPendingRunnable(new Runnable() {
            public void run() {
                ActivityCollector.finishActivityByName(H5LaunchActivity.class.getName());
                FloatingBallManager.getInstance().hideBall();
                MuMuApiImpl.getInstance().getHandler().setStatus(202);
                HeartBeatManager.INSTANCE.destroy(false);
            }
        });
    }
}
