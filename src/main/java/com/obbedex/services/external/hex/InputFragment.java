/*
 * Fragment for input screens whose layout holds two title bars and, after setInputMode, a pair of
 * text fields that can each show a captcha button. onCreateView stores the view from createView in
 * rootView, and the setters below look views up in it, so they need onCreateView to have run
 * first. The "theme" argument picks the title bar: 1 shows the sign-in title, 2 a centered title
 * with an optional string id, and any other value the back-and-close bar. setInputMode inflates
 * the two-field stub and sizes the fields from ViewUtils dimensions scaled by theme, then shows a
 * captcha button on at most one field.
 */
package com.obbedex.services.external.hex;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.BackTitleView;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.TitleBarView;

public class InputFragment extends BaseFragment {

    /**
     * Stays 0 unless the arguments hold "theme"; theme == 0 is also the scaling flag passed to
     * ViewUtils.getScaledDimen.
     */
    protected int theme = 0;
    /**
     * Set by onCreateView and read by every view setter below.
     */
    protected View rootView;
    private CaptchaCountdown presenter;

    /**
     * Default layout; onCreateView calls this, so an override changes which layout is inflated.
     */
    protected View createView(ViewGroup container) {
        return inflateView(container, R.layout.mumu_sdk_input);
    }

    protected View inflateView(ViewGroup container, int layoutId) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            // getInt returns 0 for a missing key, so leaving out "theme" gives the back-and-close
            // bar.
            theme = bundle.getInt("theme");
        }

        // attachToRoot is false because the fragment's returned view is added to the container by
        // the framework, not here.
        View root = LayoutInflater.from(getContext()).inflate(layoutId, container, false);

        if (theme == 1) {
            setupSignInTitle(root);
        } else if (theme == 2) {
            int centerTitleId = -1;
            if(bundle != null) {
                // -1 means no title; showCenterTitleBar then shows an empty string.
                centerTitleId = bundle.getInt("center_title_id", -1);
            }
            setupCenterTitle(root, centerTitleId);
        } else {
            setupBackTitleView(root);
        }

        return root;
    }

    protected void bindTitleBar(View rootView) {
        if(rootView == null) return;

        // One listener serves both the feedback bar's close action and the plain bar's close
        // button.
        bindTitleBarListener(rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When handlePayStateBack returns true the activity is not finished.
                if (activity.handlePayStateBack()) {
                    return;
                }
                activity.finish();
            }
        });
    }

    protected void setupCenterTitle(View rootView, int titleId) {
        showCenterTitleBar(rootView, titleId, new View.OnClickListener() {
			            @Override
            public void onClick(View v) {
				                // The close action in the centered bar goes back through
				                // navigateBack instead of finishing.
				                activity.navigateBack();
            }
        });
    }

    protected void showCenterTitleBar(View rootView, int titleId, View.OnClickListener l) {
        TitleBarView feedbackTitleBarView = rootView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        feedbackTitleBarView.setVisibility(View.VISIBLE);

        // Example: titleId -1 passes "" as the title; any other id is resolved through getString.
        feedbackTitleBarView.setCloseListener(l, titleId == -1 ? "" : getString(titleId));

        // This cast succeeds only when the bar's layout params are FrameLayout params; otherwise
        // it throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) feedbackTitleBarView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        feedbackTitleBarView.setLayoutParams(layoutParams);

        View titleBarView = rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        // Only one of the two title bars shows at a time, and GONE also removes the plain bar's
        // space.
        titleBarView.setVisibility(View.GONE);
    }

    protected void bindTitleBarListener(View rootView, View.OnClickListener l) {
        if (rootView == null) return;

        // Unlike the setup methods, this leaves visibility alone and gives the listener to both
        // bars.
        TitleBarView feedbackTitleBarView = rootView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        feedbackTitleBarView.setCloseListener(l);

        View titleBarView = rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.findViewById(R.id.mumu_sdk_close_btn).setOnClickListener(l);
    }

    protected void applyEndPadding(EditText et) {
        Resources resources = getResources();

        // getDimensionPixelSize rounds to whole pixels, and only the right padding is replaced
        // with it.
        int labelSize     = resources.getDimensionPixelSize(R.dimen.mumu_sdk_dp_50);

        int paddingLeft   = et.getPaddingLeft();
        int paddingTop    = et.getPaddingTop();
        int paddingBottom = et.getPaddingBottom();

        et.setPadding(paddingLeft, paddingTop, labelSize, paddingBottom);
    }

    protected void setupBackTitleView(View root) {

        View feedbackTitleBarView = root.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        feedbackTitleBarView.setVisibility(View.GONE);

        // The plain bar is shown, and the feedback bar is hidden above.
        BackTitleView titleBarView = root.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.setAttrs(true);

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow uses the activity's back handling, while the close button below
                // finishes the activity unless handlePayStateBack returns true.
                activity.onBackPressed();
            }
        };
        View layoutBack = root.findViewById(R.id.mumu_sdk_layout_back);
        layoutBack.setOnClickListener(backListener);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.handlePayStateBack()) {
                    return;
                }
                activity.finish();
            }
        };
        root.findViewById(R.id.mumu_sdk_close_btn).setOnClickListener(closeListener);
    }

    protected void applyCaptchaPadding(EditText et) {
        // getDimension returns a float that the cast below truncates, unlike applyEndPadding,
        // which takes getDimensionPixelSize's rounded value.
        float labelSize = getResources().getDimension(R.dimen.mumu_sdk_input_padding_right_with_captcha);

        int paddingLeft = et.getPaddingLeft();
        int paddingTop = et.getPaddingTop();
        int paddingBottom = et.getPaddingBottom();

        et.setPadding(paddingLeft, paddingTop, (int)labelSize, paddingBottom);
    }

    public void setInputMode(int inputMode) {

        // On inflate the stub is replaced by its layout and is no longer found, so setInputMode,
        // and lockEditText, which calls it, can run only once per created view.
        ViewStub viewStub = rootView.findViewById(R.id.mumu_sdk_two_edittext_stub);
        ((ViewStub)viewStub).inflate();

        View layout1 = rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) layout1.getLayoutParams();
        // The fields and captcha buttons use theme == 0 as the scaling flag, while the submit
        // button below always passes false.
        params1.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, theme == 0);
        layout1.setLayoutParams(params1);

        TextView sms_btn1 = layout1.findViewById(R.id.mumu_sdk_input_sms_btn);
        ViewGroup.LayoutParams smsParams1 = sms_btn1.getLayoutParams();
        smsParams1.width = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_SMS_BTN_WIDTH, theme == 0);
        sms_btn1.setLayoutParams(smsParams1);
        sms_btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, theme == 0));

        EditText input1 = layout1.findViewById(R.id.mumu_sdk_input_edittext);
        ViewGroup.LayoutParams params2 = input1.getLayoutParams();
        params2.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, theme == 0);
        input1.setLayoutParams(params2);
        // The first field's right padding starts at 0 and is set only by the switch; the second
        // field gets the dp_50 end padding at once.
        input1.setPadding(ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_MARGIN, theme == 0), 0, 0, 0);
        input1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, theme == 0));

        View layout2 = rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) layout2.getLayoutParams();
        params3.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, theme == 0);
        // Only the second field gets a top margin, which sets the gap between the two.
        params3.topMargin = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_SPACING, theme == 0);
        layout2.setLayoutParams(params3);

        TextView sms_btn2 = layout2.findViewById(R.id.mumu_sdk_input_sms_btn);
        ViewGroup.LayoutParams smsParams2 = sms_btn2.getLayoutParams();
        smsParams2.width = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_SMS_BTN_WIDTH, theme == 0);
        sms_btn2.setLayoutParams(smsParams2);
        sms_btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, theme == 0));

        EditText input2 = layout2.findViewById(R.id.mumu_sdk_input_edittext);
        ViewGroup.LayoutParams params4 = input2.getLayoutParams();
        params4.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, theme == 0);
        input2.setLayoutParams(params4);
        input2.setPadding(ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_MARGIN, theme == 0), 0, (int) (activity.getResources().getDimension(R.dimen.mumu_sdk_dp_50)), 0);
        input2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, theme == 0));

        View btnLayout = rootView.findViewById(R.id.mumu_sdk_input_button_layout);
        // The button margin goes into the wrapper's top padding, not into a layout margin.
        int btnMargin = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_BUTTON_MARGIN, false);
        btnLayout.setPadding(0, btnMargin, 0, 0);

        Button btn = btnLayout.findViewById(R.id.mumu_sdk_input_button);
        ViewGroup.LayoutParams params = btn.getLayoutParams();
        params.height= ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
        btn.setLayoutParams(params);

        // 0: no captcha button, 1: captcha button on the first field, 2: captcha button on the second field
        switch (inputMode) {
            case 0: {
                // Mode 0: both buttons are hidden and both fields get the dp_50 end padding.
                sms_btn1.setVisibility(View.GONE);
                sms_btn2.setVisibility(View.GONE);

                applyEndPadding(input1);
                applyEndPadding(input2);

                break;
            }
            case 1: {
                // Mode 1: the first field shows its button and takes the captcha padding, while
                // the second keeps dp_50.
                sms_btn1.setVisibility(View.VISIBLE);
                sms_btn2.setVisibility(View.GONE);

                applyCaptchaPadding(input1);
                applyEndPadding(input2);

                break;
            }
            case 2: {
                // Mode 2 mirrors mode 1, with the button on the second field.
                sms_btn1.setVisibility(View.GONE);
                sms_btn2.setVisibility(View.VISIBLE);

                applyEndPadding(input1);
                applyCaptchaPadding(input2);

                break;
            }
            // Any other value keeps the buttons' visibility from the layout and the paddings set
            // above.
            default: {
                break;
            }
        }
    }

    protected void setupSignInTitle(View root) {

        TitleBarView feedbackTitleBarView = root.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        feedbackTitleBarView.setVisibility(View.VISIBLE);

        // Theme 1 always uses the fixed sign-in string, not an id from the arguments.
        feedbackTitleBarView.setTitle(getString(R.string.mumu_sdk_sign_in_or_sign_up));

        View titleBarView = root.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.setVisibility(View.GONE);
    }

    public void setSubtitle(int stringId) {
        // Returns quietly when the layout has no subtitle view.
        TextView subtitle = (TextView) rootView.findViewById(R.id.mumu_sdk_subtitle);
        if (subtitle == null) {
            return;
        }

        TextAlphaHelper.fadeMore(subtitle);
        subtitle.setText(stringId);
    }

    public void setSubtitleHint(String hint) {
        TextView subtitleHint = (TextView) rootView.findViewById(R.id.mumu_sdk_subtitle_hint);
        if (subtitleHint == null) {
            return;
        }

        // An empty hint hides the view; hint must not be null, since isEmpty is called on it.
        subtitleHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);
        subtitleHint.setText(hint);
    }

    public void setSubtitleHintResId(int stringId) {
        TextView subtitleHint = (TextView) rootView.findViewById(R.id.mumu_sdk_subtitle_hint);
        if (subtitleHint == null) {
            return;
        }

        // -1 marks "no hint" and hides the view, the same marker the centered title uses.
        if (stringId == -1) {
            subtitleHint.setVisibility(View.GONE);
        } else {
            subtitleHint.setVisibility(View.VISIBLE);
            subtitleHint.setText(stringId);
        }
    }

    protected void setTitleResId(int titleResId) {
        TitleBarView feedbackTitleBarView = rootView.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        // Only the feedback bar's title changes; under the default theme that bar is GONE, so the
        // new title is not shown.
        if (feedbackTitleBarView != null) {
            feedbackTitleBarView.setTitle(titleResId);
        }
    }

    public void hideSubtitle() {
        TextView subtitle = (TextView) rootView.findViewById(R.id.mumu_sdk_subtitle);
        if (subtitle == null) {
            return;
        }

        subtitle.setVisibility(View.GONE);
    }

    public void lockEditText() {
        // setInputMode(0) inflates the fields and hides both captcha buttons, so this method is
        // bound by the same once-per-view limit.
        setInputMode(0);
        View layout = rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        EditText et_input = layout.findViewById(R.id.mumu_sdk_input_edittext);

        ViewGroup.LayoutParams params4 = et_input.getLayoutParams();
        // Sets the same height and text size that setInputMode already gave this field.
        params4.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, theme == 0);
        et_input.setLayoutParams(params4);
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, theme == 0));

        // With focus disabled, no side padding and a transparent background, the first field shows
        // its text as fixed, non-editable content.
        et_input.setFocusable(false);
        et_input.setPadding(0, et_input.getPaddingTop(), 0, et_input.getPaddingBottom());
        et_input.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Every size here uses the unscaled flag (false) whatever the theme, so it undoes the theme-0
     * scaling. Each null check returns at once, so views after the first missing one keep their
     * sizes.
     */
    public void resetEditTextLayouts() {
        MuMuEditTextLayout layout1 = rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        if (layout1 == null) return;
        ViewGroup.LayoutParams params1 = layout1.getLayoutParams();
        params1.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
        layout1.setLayoutParams(params1);

        EditText input1 = layout1.findViewById(R.id.mumu_sdk_input_edittext);
        if (input1 == null) return;
        ViewGroup.LayoutParams params2 = input1.getLayoutParams();
        params2.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
        input1.setLayoutParams(params2);
        input1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));

        MuMuCaptchaButton sms_btn1 = layout1.findViewById(R.id.mumu_sdk_input_sms_btn);
        if(sms_btn1 == null) return;

        ViewGroup.LayoutParams smsParams1 = sms_btn1.getLayoutParams();
        smsParams1.width = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_SMS_BTN_WIDTH, false);
        sms_btn1.setLayoutParams(smsParams1);
        sms_btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));

        MuMuEditTextLayout layout2 = rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        if (layout2 == null) return;
        ViewGroup.LayoutParams params3 = layout2.getLayoutParams();
        params3.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
        layout2.setLayoutParams(params3);

        EditText input2 = layout2.findViewById(R.id.mumu_sdk_input_edittext);
        if (input2 == null) return;
        ViewGroup.LayoutParams params4 = input2.getLayoutParams();
        params4.height = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_HEIGHT, false);
        input2.setLayoutParams(params4);
        input2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));

        MuMuCaptchaButton sms_btn2 = layout2.findViewById(R.id.mumu_sdk_input_sms_btn);
        if(sms_btn2 == null) return;
        ViewGroup.LayoutParams smsParams2 = sms_btn2.getLayoutParams();
        smsParams2.width = ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_SMS_BTN_WIDTH, false);
        sms_btn2.setLayoutParams(smsParams2);
        sms_btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getScaledDimen(getContext(), ViewUtils.KEY_INPUT_EDITTEXT_TEXT_SIZE, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // The assignment is also the return value; the saved state is not used.
        return rootView = createView(container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // reset runs only after super.onDestroyView has finished.
        if (presenter != null) {
            presenter.reset();
        }
    }
}
