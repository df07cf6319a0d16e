/*
 * Shows the gallery's settings and opens the dialog that changes each one. Only the trash time is
 * shown on this screen; it is read from the static GalleryConfig.trashTime, and a pick in
 * TrashTimeDialog writes that field and GallerySettings before redrawing the value. The slideshow
 * animation and the two interval rows open their dialogs with no listener, so nothing here is
 * redrawn after them.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.dialog.SlideAnimDialog;
import com.prisario.photoeditor.gallery.dialog.SlideTimeDialog;
import com.prisario.photoeditor.gallery.dialog.TrashTimeDialog;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import photo.selfie.beauty.candy.camera.R;

/**
 * The gallery's settings, opened from its menus: how long the trash keeps items, and the
 * slideshow's animation and intervals.
 */
public class SettingActivity extends BaseGalleryActivity implements View.OnClickListener {

    private TextView mTrashTime;

    public static void openSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery_setting;
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        super.bindView(contentView, savedInstanceState);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.setting);
        mTrashTime = findViewById(R.id.setting_trash_time_value);
        // Filled once at bind; later changes come through the dialog listener.
        showTrashTime();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.setting_trash_time).setOnClickListener(this);
        findViewById(R.id.setting_slide_anim).setOnClickListener(this);
        findViewById(R.id.setting_play_time).setOnClickListener(this);
        findViewById(R.id.setting_auto_play_time).setOnClickListener(this);
    }

    private void showTrashTime() {
        // Values below 2 take the singular string and the rest the plural one: 1 gives the
        // singular form, 7 the plural form.
        mTrashTime.setText(getString(GalleryConfig.trashTime < 2 ? R.string.setting_trash_time_value
                : R.string.setting_trash_times_value, String.valueOf(GalleryConfig.trashTime)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.setting_trash_time) {
            new TrashTimeDialog(this, new TrashTimeDialog.TrashTimeListener() {
                @Override
                public void onSelected(int time) {
                    // The static value is set first, since showTrashTime reads it right after.
                    GalleryConfig.trashTime = time;
                    GallerySettings.getInstance().setTrashTime(time);
                    showTrashTime();
                }
            }).show();
        } else if (id == R.id.setting_slide_anim) {
            new SlideAnimDialog(this, null).show();
        } else if (id == R.id.setting_play_time || id == R.id.setting_auto_play_time) {
            // Both interval rows share one dialog; the flag tells it which row was tapped, true
            // for the auto-play interval.
            new SlideTimeDialog(this, id == R.id.setting_auto_play_time, null).show();
        }
    }
}
