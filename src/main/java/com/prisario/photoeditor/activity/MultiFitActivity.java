package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.manager.params.MultiFitParams;

import photo.selfie.beauty.candy.camera.R;

/**
 * Editor screen for several photos, each fitted on its own background.
 */
public class MultiFitActivity extends BaseEditorActivity {

    public static void openActivity(Activity activity, int requestCode, MultiFitParams params) {
        Intent intent = new Intent(activity, MultiFitActivity.class);
        intent.putExtra(MultiFitParams.KEY, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_fit;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
    }
}
