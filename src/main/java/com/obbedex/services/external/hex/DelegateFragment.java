/*
 * Gives a view controller one API that works in two hosting modes. attachFragment binds it to a
 * BaseFragment host, copying the host's arguments and activity and clearing the attached flag.
 * attach instead binds it directly to an activity, an AccountManager and a ResultStarter, then
 * builds its view through createView. After either call, getActivity, getView, startForResult,
 * finish and release prefer the BaseFragment host when one is set and fall back to the HostState
 * values otherwise. The lifecycle hooks are empty so subclasses can override them.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DelegateFragment implements BaseListener, ResultStarter {

    private BaseFragment fragment = null;

    private final HostState state = new HostState();

    /**
     * Starts as true, is cleared by attachFragment and is set back to true by attach; isAttached
     * exposes it to subclasses.
     */
    private boolean attached = true;

    /**
     * Subclasses used with attach must override this to return a view, because attach throws on a
     * null result and the base always returns null.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startForResult(intent, requestCode);
        } else if (state.callback != null) {
            state.callback.startForResult(intent, requestCode);
        }
    }

    /**
     * Must be called before attach so that createView receives these arguments; attachFragment
     * overwrites them with the host's arguments.
     */
    public final void setArguments(Bundle arguments) {
        state.arguments = arguments;
    }

    public final void attachFragment(BaseFragment host) {
        state.arguments = host.getArguments();
        state.activity = host.activity;
        fragment = host;
        attached = false;
    }

    public final void attach(AccountManager controller, Activity activity, ViewGroup container, ResultStarter callback) {
        attached = true;
        state.activity = activity;
        state.controller = controller;
        state.callback = callback;

        // The activity, controller and callback are already stored when this returns early, so
        // later calls still reach them, but no view is created.
        if (activity == null) {
            Logger.error("callOnAttach when activity is null,skipping this req");
            return;
        }

        state.view = createView(LayoutInflater.from(activity), container, state.arguments);
        if (state.view == null) {
            throw new IllegalArgumentException("onCreateView fail" + this);
        }

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void finish() {
        if (state.controller != null) {
            state.controller.finishAll();
        }
        if (fragment != null) {
            fragment.activity.finish();
        }
    }

    public void release() {
        if (state.controller != null) {
            state.controller.remove(this);
        }
        if (fragment != null) {
            fragment.activity.navigateBack();
        }
    }

    public final Activity getActivity() {
        if (fragment != null) {
            return fragment.activity;
        }
        return state.activity;
    }

    public final Bundle getArguments() {
        return state.arguments;
    }

    public final View getView() {
        if (fragment != null) {
            return fragment.getHostView();
        }
        return state.view;
    }

    protected boolean isAttached() {
        return attached;
    }

    public void destroy() {
        onDestroyView();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onDestroyView() {

    }

    /**
     * host-related state of the delegate
     */
    public static class HostState {
        private View view = null;
        private Activity activity = null;
        private ResultStarter callback = null;
        private AccountManager controller = null;
        private Bundle arguments = null;
    }

}
