/*
 * Lets a demo user edit the channel ID and choose the test or official environment, both stored in
 * the CommonSdkClientConfigInfo singleton. onCreate caches the singleton and settles on an
 * activity. onCreateView inflates the layout by name, fills the fields from current values and
 * wires the buttons. Confirm writes the channel ID and environment flag back, then shows a toast
 * saying the change applies after the app is reopened.
 */
package com.evvanor.common.service.demo.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.evvanor.common.model.CommonSdkClientConfigInfo;
import com.evvanor.common.util.CommonUtil;
import com.evvanor.utils.ui.FindResHelper;

public class MySwitchEnvironmentDialog extends DialogFragment {

    /**
     * Supplies resources, the package name and the toast context, so it must be non-null before
     * onCreateView runs.
     */
    private Activity mActivity;

    private EditText mEvChannelId;

    private EditText mEvGameId;

    private RadioButton mRbTestEnv;

    private RadioButton mRbOfficialEnv;

    private Button mBtConfirm;

    private Button mBtCancel;

    /**
     * Shared config object; the dialog reads its starting values from it and writes to it on
     * confirm.
     */
    private CommonSdkClientConfigInfo mCommonSdkClientConfigInfo;

    /**
     * Sets the activity that onCreateView reads resources and the package name from; the host
     * activity is used when none has been set.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommonSdkClientConfigInfo = CommonSdkClientConfigInfo.getInstance();
        // The host activity is used only when setActivity was not called before the fragment was
        // created.
        if (mActivity == null) {
            mActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title feature has to be requested before the dialog's content view is set, which
        // happens after this method returns the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getIdentifier returns 0 when the layout name is not found in that package, and inflating
        // id 0 throws.
        int layoutRsId = mActivity.getResources().getIdentifier("gowancommon_dialog_switch_environment", "layout", mActivity.getPackageName());
        View viewDialog = View.inflate(mActivity, layoutRsId, null);

        mEvChannelId = viewDialog.findViewById(FindResHelper.RId("gowan_editview_input_channelId"));
        mEvGameId = viewDialog.findViewById(FindResHelper.RId("gowan_editview_input_gameId"));
        mRbTestEnv = viewDialog.findViewById(FindResHelper.RId("gowan_rb_environment_test"));
        mRbOfficialEnv = viewDialog.findViewById(FindResHelper.RId("gowan_rb_environment_official"));
        mBtConfirm = viewDialog.findViewById(FindResHelper.RId("gowan_btn_confirm"));
        mBtCancel = viewDialog.findViewById(FindResHelper.RId("gowan_btn_cancel"));

        mEvChannelId.setText(CommonUtil.getDemoShowFromId(mActivity));
        mEvGameId.setText(mCommonSdkClientConfigInfo.getGameId());

        // One of the two radio buttons is preselected from the stored flag.
        if (mCommonSdkClientConfigInfo.isTestEnvironment()) {
            mRbTestEnv.setChecked(true);
        } else {
            mRbOfficialEnv.setChecked(true);
        }

        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonSdkClientConfigInfo.setChannelId(mEvChannelId.getText().toString());

                // If neither radio button is checked, the flag becomes false, which selects the
                // official environment.
                if (mRbTestEnv.isChecked()) {
                    mCommonSdkClientConfigInfo.setTestEnvironment(true);
                } else {
                    mCommonSdkClientConfigInfo.setTestEnvironment(false);
                }

                // onClick already runs on the UI thread, so runOnUiThread executes the toast and
                // dismiss at once.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, "已更改参数，重新打开程序生效", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });
            }
        });

        return viewDialog;
    }
}
