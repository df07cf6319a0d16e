/*
 * Screen with one text field for the place name: it opens with the saved name, or the city found
 * by LocationHelper when none is saved, and either button closes it, only save storing the text.
 */
package com.prisario.camerapro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.camera.CameraPreferences;
import app.camera.LocationHelper;

import org.greenrobot.eventbus.EventBus;

import event.DataChangedEvent;
import photo.selfie.beauty.candy.camera.R;

/**
 * Edits the place name that location stamps and watermarks show; saved empty, they show the found
 * location again.
 */
public class EditLocationActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_location;
    }

    @Override
    protected void bindView(View parent, Bundle savedInstanceState) {
        mEditText = findViewById(R.id.edit_location_text);
        String location = CameraPreferences.getInstance().getEditLocation();
        mEditText.setText(TextUtils.isEmpty(location) ? LocationHelper.getInstance().getCity(this) : location);
        findViewById(R.id.edit_location_back).setOnClickListener(this);
        findViewById(R.id.edit_location_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_location_save) {
            // Trimmed, so a name of spaces is stored empty; DataChangedEvent tells listening
            // screens to redraw with the new name.
            CameraPreferences.getInstance().setEditLocation(mEditText.getText().toString().trim());
            EventBus.getDefault().post(new DataChangedEvent());
        }
        // Reached for any clicked view, so the back button simply closes without saving.
        finish();
    }
}
