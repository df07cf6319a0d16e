/*
 * Base fragment hosted by a BaseActivity that adds optional EventBus registration tied to the view
 * lifecycle, plus a reusable exit dialog. When isRegisterAppBus returns true, the fragment
 * registers in onViewCreated and unregisters in onDestroyView, so events arrive only while its
 * view exists.
 */
package com.prisario.photoeditor.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.base.activity.BFragment;
import com.prisario.photoeditor.dialog.DialogExit;
import com.prisario.photoeditor.dialog.ExitCallback;
import com.lb.library.LogUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends BFragment<BaseActivity> {
    protected boolean agreeExit;
    private DialogExit dialogExit;

    public View getRootView() {
        return mRootView;
    }

    protected boolean isRegisterAppBus() {
        return false;
    }

    public boolean onBack() {
        return false;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        if (isRegisterAppBus()) {
            // Exceptions from unregister are caught and printed only in debug builds, so teardown
            // still goes on to super.onDestroyView.
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isRegisterAppBus()) {
            EventBus.getDefault().register(this);
        }
    }

    public void showExitDialog(ExitCallback callback) {
        if (dialogExit != null && dialogExit.isVisible()) {
            return;
        }
        if (dialogExit == null) {
            // Built once with no ad area and no draft option; a callback passed on a later call is
            // ignored.
            dialogExit = DialogExit.create();
            dialogExit.setListener(callback);
        }
        dialogExit.show(mActivity.getSupportFragmentManager(), DialogExit.class.getSimpleName());
    }


}
