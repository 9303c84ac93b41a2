/*
 * Hosts one of several web or notice pages, chosen by an int "type" extra. Each static starter
 * writes a type plus its payload (url, data or cancelable) into the intent. handleIntent maps the
 * type to a fragment: a verify page, an H5 page, a single web page, an HTML popup, an upgrade
 * notice or a defend warning. For the URL, HTML and upgrade types a missing payload finishes the
 * activity, as does an unknown type.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.obbedex.services.external.hex.DefendWarningFragment;
import com.obbedex.services.external.hex.H5Fragment;
import com.obbedex.services.external.hex.UpgradeEnvelope;
import com.obbedex.services.external.hex.UpgradeFragment;
import com.obbedex.services.external.hex.WebFragment;
import com.obbedex.services.external.hex.WebPopupFragment;
import com.obbedex.services.login.WebVerifyFragment;

import java.io.Serializable;

public class MultiLaunchActivity extends BaseActivity {
    public static void startWithUrl(Context context, String url) {
        // startWithUrl, startCancelable and startForResult all return without starting anything
        // for a null or empty url.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, MultiLaunchActivity.class);
        intent.putExtra("type", Type.TYPE_BASE_URL);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startWithDataCancelable(Context context, String data, boolean cancelable) {
        Intent intent = new Intent(context, MultiLaunchActivity.class);
        intent.putExtra("type", Type.TYPE_DEFEND);
        intent.putExtra("data", data);
        // The flag is stored inverted and inverted again when read. Passing true stores false, and
        // handleIntent hands !false = true to DefendWarningFragment. A missing extra reads as true
        // and becomes false.
        intent.putExtra("cancelable", !cancelable);
        context.startActivity(intent);
    }


    public static void startWithData(Context context, UpgradeEnvelope data) {
        Intent intent = new Intent(context, MultiLaunchActivity.class);
        intent.putExtra("type", Type.TYPE_DATA);
        // handleIntent reads this back with getSerializableExtra and finishes unless it is an
        // UpgradeEnvelope.
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    public static void startCancelable(Context context, String url, boolean cancelable) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, MultiLaunchActivity.class);
        intent.putExtra("type", Type.TYPE_WEBVIEW);
        intent.putExtra("url", url);
        // Read back with a default of true when absent.
        intent.putExtra("cancelable", cancelable);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class already sees it during creation.
        animatedIn = true;
        super.onCreate(savedInstanceState);
    }

    public static void startForResult(Activity context, String url, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, MultiLaunchActivity.class);
        intent.putExtra("type", Type.TYPE_SINGLE);
        intent.putExtra("url", url);
        // Needs an Activity because the result comes back to its onActivityResult with
        // requestCode.
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    public void handleIntent(Intent intent) {
        // A missing type reads as 0, which is TYPE_BASE_URL, so such an intent takes the H5 page
        // path if it has a url.
        int type = intent.getIntExtra("type", 0);
        String url = intent.getStringExtra("url");
        Fragment fragment;
        // Arrow cases don't fall through. Every non-default case either returns or assigns
        // fragment, and default returns, so fragment is always set when replaceFragment runs.
        switch (type) {
            case Type.TYPE_WEBVIEW -> {
                if (TextUtils.isEmpty(url)) {
                    finishActivityDirectly();
                    return;
                }
                fragment = WebVerifyFragment.newInstance(url, intent.getBooleanExtra("cancelable", true));
            }
            case Type.TYPE_BASE_URL -> {
                if (TextUtils.isEmpty(url)) {
                    finishActivityDirectly();
                    return;
                }
                fragment = H5Fragment.newInstance(url);

            }
            case Type.TYPE_SINGLE -> {
                if (TextUtils.isEmpty(url)) {
                    finishActivityDirectly();
                    return;
                }
                fragment = WebFragment.newInstance(url);

            }

            case Type.TYPE_NATIVE_WEB_VIEW -> {
                String htmlData = intent.getStringExtra("data");
                // The "id" extra is used as the popup's base URL and may be null; only empty HTML
                // data finishes the activity.
                String htmlBaseUrl = intent.getStringExtra("id");
                if (TextUtils.isEmpty(htmlData)) {
                    finishActivityDirectly();
                    return;
                }
                fragment = WebPopupFragment.newInstance(htmlData, htmlBaseUrl);
            }


            case Type.TYPE_DATA -> {
                Serializable envelope = intent.getSerializableExtra("data");
                // instanceof is also false for null, so a missing extra finishes the activity too.
                if (!(envelope instanceof UpgradeEnvelope)) {
                    finishActivityDirectly();
                    return;
                }

                fragment = UpgradeFragment.newInstance((UpgradeEnvelope) envelope);
            }

            case Type.TYPE_DEFEND -> {
                // No payload check here, so a null data string is passed on to
                // DefendWarningFragment.
                fragment = DefendWarningFragment.newInstance(intent.getStringExtra("data"), !intent.getBooleanExtra("cancelable", true));

            }

            default -> {
                finishActivityDirectly();
                return;
            }
        }
        replaceFragment(fragment);
    }

    /**
     * TYPE_BASE_URL is 0, the same value handleIntent uses when the type extra is missing.
     */
    private interface Type {
        int TYPE_WEBVIEW = 1;
        int TYPE_NATIVE_WEB_VIEW = 2;
        int TYPE_DATA = 3;
        int TYPE_DEFEND = 4;
        int TYPE_SINGLE = 5;
        int TYPE_BASE_URL = 0;
    }
}
