/*
 * Fragment base that inflates its layout, hands it to onBindView and stays registered on the
 * default EventBus while its view exists: from onCreateView until onDestroyView. The fragment is
 * also its own background task: load submits it to BackgroundExecutor, and run computes
 * loadInBackground off the UI thread, then posts the result to onLoadEnded on the UI thread.
 * mDestroyed follows the view's lifetime, not the fragment's.
 */
package com.prisario.photoeditor.gallery.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;

import com.prisario.photoeditor.utils.BackgroundExecutor;

public abstract class BaseFragment extends Fragment implements Runnable {

    protected BaseActivity mActivity;
    private View mRootView;

    private boolean mDestroyed;

    protected abstract int getViewLayoutId();

    protected View createRootView(LayoutInflater inflater) {
        // Inflated with a null parent, so layout_* attributes on the layout's root element are
        // ignored.
        return inflater.inflate(getViewLayoutId(), null);
    }

    protected abstract void onBindView(View root, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onAttach(Activity activity) {
        // The host must be a BaseActivity; any other host throws ClassCastException here.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity == null) {
            mActivity = (BaseActivity) getActivity();
        }
    }

    /**
     * Final, so every subclass gets the same inflate, bind, register order and customizes only
     * through createRootView and onBindView.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mActivity == null) {
            mActivity = (BaseActivity) getActivity();
        }
        mRootView = createRootView(inflater);
        mDestroyed = false;
        onBindView(mRootView, inflater, savedInstanceState);
        // Registration comes after onBindView. EventBus throws if the class has no @Subscribe
        // methods, so each subclass needs at least one.
        EventBus.getDefault().register(this);
        return mRootView;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public void onDestroyView() {
        // The flag is set before unregistering, so isDestroyed is already true while teardown
        // runs.
        mDestroyed = true;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected FragmentManager getActivityFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    protected void onLoadEnded(Object result) {

    }

    protected Object loadInBackground() {
        return null;
    }

    protected void load() {
        // Each call submits another run, so two calls can load at the same time.
        BackgroundExecutor.getExecutor().execute(this);
    }

    public void onBackPressed() {
        mActivity.onBackPressed();
    }

    @Override
    public void run() {
        // Runs on the BackgroundExecutor thread; onLoadEnded is posted to the UI thread even after the
        // view is destroyed, so check isDestroyed() there.
        Object result = loadInBackground();
        // Uses the activity captured in mActivity.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onLoadEnded(result);
            }
        });
    }

}
