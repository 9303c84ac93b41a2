/*
 * Hosts a delegate inside a fragment. newInstance2 records the delegate's class name in the
 * arguments, and onCreateView creates that class by reflection, attaches this host to it and
 * returns the delegate's view. Back presses, activity results and the start, destroy-view and
 * destroy callbacks then all go to that same delegate, so onCreateView must have created it before
 * any of them run. If the name is missing or the class cannot be created, the host is finished and
 * a blank TextView is returned instead.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class DelegateHostFragment extends BaseFragment implements BackPressListener2 {
    private static String TAG = "GeneralLifecycleFragment";

    private  DelegateFragment delegate;

    /**
     * Creates a new {@link DelegateHostFragment} instance.
     *
     * @param clazz
     *  A {@link Class} object representing the delegate class to be instantiated.
     * @param arg
     *  arguments for the fragment, or null; the class name is added to them.
     * @param <T>
     *  Type parameter.
     * @return
     *  A {@link DelegateHostFragment}.
     */
    public static <T extends DelegateFragment> DelegateHostFragment newInstance2(
        Class<T> clazz,
        Bundle arg
    ) {
        DelegateHostFragment frag = new DelegateHostFragment();
        // A caller's bundle is reused as the same object, so the "classname" entry is written into
        // the caller's own Bundle.
        Bundle args = arg == null? new Bundle() : arg;
        args.putString("classname", clazz.getName());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public boolean onBackPressed() {
        // The delegate's boolean is passed straight back as the answer to whether the back press
        // was handled.
        return delegate.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String clsName = getArguments().getString("classname", null);
        // The null default makes a missing key and an empty name take the same path.
        if (TextUtils.isEmpty(clsName)) {
            Logger.error(TAG, "IllegalArgumentException" + Log.getStackTraceString(new IllegalArgumentException("classname not found")));
            this.finishHost();
            return new TextView(getContext());
        }

        try {
            Class clazz = Class.forName(clsName);
            // newInstance needs an accessible no-argument constructor; any failure, including a
            // class that is not a DelegateFragment, is caught below.
            delegate = (DelegateFragment) clazz.newInstance();
            Logger.debug(TAG, "created", delegate);
        } catch (Throwable e) {
            Logger.error(TAG, e);
            this.finishHost();
            return new TextView(getContext());
        }

        // Attaching first lets the delegate reach its host while it builds its view.
        delegate.attachFragment(this);
        return delegate.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        delegate.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }
}
