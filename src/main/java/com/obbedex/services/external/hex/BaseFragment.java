/*
 * Base for fragments that must live in a BaseActivity: onAttach stores the host in the public
 * activity field, and finishHost and getHostView then call through it, so both need the fragment
 * attached first. It also wires edit fields: a clear button follows whether the text is empty, and
 * an optional toggle view switches the field between two input types. startForResult launches
 * activities for a result without a transition animation.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obbedex.services.activity.BaseActivity;

public class BaseFragment extends Fragment implements ResultStarter {

    public static String fromKey = "from";
    public static String formTagKey = "form_tag";
    public static String sharedPageMobileKey = "extra_shared_page_mobile";
    public static String sharedPageUserIdKey = "extra_shared_page_user_id";
    /**
     * Set in onAttach and null before then, so finishHost and getHostView throw
     * NullPointerException if called on a fragment that is not yet attached.
     */
    public BaseActivity activity;

    @Override
    public void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        // Passing 0, 0 turns off the enter and exit animations; getActivity() must be non-null
        // here, so the fragment has to be attached.
        getActivity().overridePendingTransition(0, 0);
    }

    protected void bindClearButton(EditText mEditText, View clearButton) {
        bindEditField(mEditText, clearButton, null);
    }

    protected void bindEditField(final EditText editText, final View clearButton, final View toggleView) {
        // Both views are required; if either is null nothing is bound, not even the toggle.
        if(editText == null || clearButton == null) return;
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!(v instanceof EditText)) return;
                String content = ((EditText) v).getText().toString();
                // On a focus change the button shows only when the field is focused and non-empty;
                // INVISIBLE keeps its layout space.
                clearButton.setVisibility(hasFocus && !TextUtils.isEmpty(content) ? View.VISIBLE : View.INVISIBLE);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text edits show the button whenever the field is non-empty, whatever the focus,
                // so it can stay visible until the next focus change.
                clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the clear button again.
                editText.setText("");
            }
        });
        if(toggleView == null) return;

        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected flag is the only record of which input type is active; each
                // click flips it and applies the other type.
                if (toggleView.isSelected()) {
                    toggleView.setSelected(false);
                    editText.setInputType(0x00000081);
                } else {
                    toggleView.setSelected(true);
                    editText.setInputType(0x00000090);
                }
                // 切换后把光标移到末尾。
                String content = editText.getText().toString();
                // An empty field needs no cursor move.
                if(TextUtils.isEmpty(content)) return;
                editText.setSelection(content.length());
            }
        });
    }

    public void finishHost(){
        activity.navigateBack();
    }

    public View getHostView(){
        return activity.getRootView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host type fails at attach time, so the cast below cannot fail.
        if(!(context instanceof BaseActivity)){
            throw new IllegalAccessError("only call this at BaseActivity's fragment");
        }
        activity = (BaseActivity) context;
    }
}
