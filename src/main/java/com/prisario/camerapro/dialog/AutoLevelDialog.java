/*
 * Builds and immediately shows a themed dialog that explains auto level and has a checkbox.
 * Checking the box turns off the preference that decides whether this dialog appears again.
 * Colours for the text, checkbox label and checkbox tint follow the current dark or light theme.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import photo.selfie.beauty.candy.camera.R;
import app.camera.CameraPreferences;
import skin.ThemeManager;

public class AutoLevelDialog extends AlertDialog.Builder {

	public AutoLevelDialog(Context context) {
		super(context,
				ThemeManager.getInstance().getTheme().isDarkTheme() ? R.style.SettingDialogThemeNight : R.style.SettingDialogTheme);
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_auto_level_content_view, null);
		// show() runs inside the constructor, so creating the object displays the dialog. The
		// views are looked up afterwards from the layout that was already inflated.
		this.setTitle(R.string.setting_auto_level_primary_text).setView(contentView)
				.setPositiveButton(R.string.ok, null).show();
		TextView notifyTextView = (TextView) contentView.findViewById(R.id.illustrate_text_view);
		CheckBox checkBox = (AppCompatCheckBox) contentView.findViewById(R.id.auto_level_check_box);

		boolean isNight = ThemeManager.getInstance().getTheme().isDarkTheme();
		notifyTextView.setTextColor(isNight ? Color.WHITE : 0xDE000000);
		checkBox.setTextColor(isNight ? Color.WHITE : 0xDE000000);
		// A ColorStateList uses the first state set that matches, so the checked set must come
		// before the empty set, which matches every state.
		ColorStateList colorStateList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} },
				new int[] { context.getResources().getColor(R.color.colorAccent),
						isNight ? Color.WHITE : context.getResources().getColor(R.color.black_secondary) });
		CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				// Checked means "do not show again", so the stored flag is the inverse; unchecking
				// restores it.
				CameraPreferences.getInstance().setAutoLevelDialogShow(!checked);
			}

		});
	}
}
