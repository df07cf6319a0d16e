package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.manager.params.PosterParams;

import photo.selfie.beauty.candy.camera.R;

/**
 * Editor screen for a poster template filled with several photos.
 */
public class TemplateActivity extends BaseEditorActivity {

    public static void openActivity(Activity activity, int requestCode, PosterParams params) {
        Intent intent = new Intent(activity, TemplateActivity.class);
        intent.putExtra(PosterParams.KEY, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
    }

    public void showOperationBar() {
    }

    public void hideOperationBar() {
    }

    public void showEditLayout() {
    }
}
