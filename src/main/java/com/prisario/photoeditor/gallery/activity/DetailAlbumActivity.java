/*
 * Shows an album's name, formatted size, item count and, optionally, its folder path. The
 * GroupEntity and the path flag travel as Intent extras; bindView reads them and passes them to
 * init. A downward fling longer than a fifth of the screen height closes the screen, and the
 * detail animations are applied on open and in finish.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import skin.ThemeManager;

import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.lb.library.ScreenUtil;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

public class DetailAlbumActivity extends BaseActivity {

    public GestureDetector mGestureDetector;

    /**
     * The entity goes in as a Parcelable extra, and hasPath decides whether the path row is shown.
     */
    public static void openDetailAlbumActivity(BaseActivity activity, GroupEntity detailEntity, boolean hasPath) {
        Intent intent = new Intent(activity, DetailAlbumActivity.class);
        intent.putExtra("preview_detail", detailEntity);
        intent.putExtra("hasPath_detail", hasPath);
        activity.startActivity(intent);
    }

    private void init(GroupEntity detail, boolean hasPath) {
        // A missing extra leaves the layout with its default texts.
        if (detail == null) {
            return;
        }
        String size = Formatter.formatFileSize(this, detail.getSize());
        // name
        ((TextView) findViewById(R.id.detail_name)).setText(detail.getName());
        // size
        ((TextView) findViewById(R.id.detail_size)).setText(size);
        // numbers
        ((TextView) findViewById(R.id.detail_count))
                .setText(getString(R.string.selected_count, detail.getCount()));

        // The shown path is the parent folder of the group path, e.g. "/storage/DCIM/Camera/a.jpg"
        // gives "/storage/DCIM/Camera". When hasPath is false, both the label and the value views
        // are hidden.
        if (hasPath) {
            ((TextView) findViewById(R.id.detail_path)).setText(new File(detail.getPath()).getParentFile().getAbsolutePath());
        } else {
            findViewById(R.id.path_view).setVisibility(View.GONE);
            findViewById(R.id.detail_path).setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).attachToActivity(this, R.string.main_exif);
        overridePendingTransition(R.anim.anim_details_in, R.anim.anim_details_out);
        // The flag defaults to true, so callers that omit it get the path row.
        init((GroupEntity) getIntent().getParcelableExtra("preview_detail"), getIntent().getBooleanExtra("hasPath_detail", true));
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(
                    MotionEvent mv, MotionEvent mv1, float paramFloat1, float paramFloat2
            ) {
                // A downward move of at least 20% of the screen height closes the screen.
                double dy = Math.round(mv1.getRawY() - mv.getRawY());
                if (dy >= ScreenUtil.getScreenHeight(DetailAlbumActivity.this) * 0.2) {
                    DetailAlbumActivity.this.finish();
                }
                return false;
            }
        });
        // Applies the current theme once the views exist.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_details_in, R.anim.anim_details_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_album;
    }
}
