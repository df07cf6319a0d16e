/*
 * Base for fragments whose view is inflated from getViewLayoutId, bound by the subclass, and then
 * filled asynchronously. onCreateView binds first and only then starts loadData, so the subclass's
 * views already exist when onDataLoaded runs on the main thread. The host is kept typed in
 * mActivity when it is a BaseActivity. Every onCreateView starts a fresh load, so a view recreated
 * from the back stack loads its data again.
 */
package com.prisario.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.utils.BackgroundExecutor;

/**
 * Fragment base: inflates getViewLayoutId, lets the subclass bind it, then loads its data off the
 * main thread (loadDataInBackgroundThread) and hands the result back on it (onDataLoaded).
 */
public abstract class BFragment<T extends BaseActivity> extends Fragment {
    /**
     * One handler shared by all instances; it posts results back to the main looper whatever
     * thread the executor used.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    protected T mActivity;
    protected View mRootView;

    protected abstract int getViewLayoutId();

    protected abstract void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    protected Object loadDataInBackgroundThread(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Editors that are not a BaseActivity keep their own typed host field.
        if (context instanceof BaseActivity) {
            // Left null when the host is not a BaseActivity, so subclasses must check it before
            // use.
            mActivity = (T) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getViewLayoutId(), container, false);
        onBindView(mRootView, inflater, savedInstanceState);
        loadData();
        return mRootView;
    }

    /**
     * Leaves this screen the way the back key does, through the host activity.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * True once the fragment has left its host or its view is gone.
     */
    public boolean isDestroyed() {
        return !isAdded() || getView() == null;
    }

    /**
     * The result is dropped if the fragment has left its host by the time it is ready.
     */
    public void loadData() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The parameter is always null here, and the default implementation returns null;
                // onDataLoaded still runs with that null result.
                final Object result = loadDataInBackgroundThread(null);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread just before delivery, since the fragment may
                        // have been detached while the background work ran.
                        if (isAdded()) {
                            onDataLoaded(null, result);
                        }
                    }
                });
            }
        });
    }
}
