/*
 * Lets the user pick a slideshow time from five presets or a typed custom number, for either the
 * auto-play time or the play time depending on isAutoTime. getContentView loads the current value
 * from GalleryConfig, sets the title, hint and input length to match the mode, and highlights the
 * matching row. Preset clicks set mTime, while the custom row and any typing only move the
 * highlight. The typed text is read when confirm calls saveTime, which stores the value in both
 * GalleryConfig and GallerySettings, notifies the listener and closes.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseDialog;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.lb.library.ToastUtils;

import photo.selfie.beauty.candy.camera.R;

public class SlideTimeDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
	/**
	 * Chooses which of the two settings this dialog edits, and stays fixed for the dialog's life.
	 */
	private final boolean isAutoTime;
	private final TimeSelectListener mListener;
	private int mTime;
	private ColorImageView m3SecondCheck;
	private ColorImageView m5SecondCheck;
	private ColorImageView m8SecondCheck;
	private ColorImageView m10SecondCheck;
	private ColorImageView m15SecondCheck;
	private ColorImageView mCustomCheck;
	private EditText mCustomEdit;

	public SlideTimeDialog(Context context, boolean isAutoTime, TimeSelectListener listener) {
		super(context);
		this.isAutoTime = isAutoTime;
		mListener = listener;
	}

	private void checkCustome() {
		resetCheck();
		mCustomCheck.setSelected(true);
		mCustomCheck.setColorEnabled(true);
	}

	/**
	 * Maps mTime to a row: 3, 5, 8, 10 and 15 select their preset, and any other value, say 7 or
	 * 20, selects the custom row.
	 */
	private void initCheck() {
		resetCheck();
		switch (mTime) {
		case 3: {
			m3SecondCheck.setSelected(true);
			m3SecondCheck.setColorEnabled(true);
			break;
		}
		case 5: {
			m5SecondCheck.setSelected(true);
			m5SecondCheck.setColorEnabled(true);
			break;
		}
		case 8: {
			m8SecondCheck.setSelected(true);
			m8SecondCheck.setColorEnabled(true);
			break;
		}
		case 10: {
			m10SecondCheck.setSelected(true);
			m10SecondCheck.setColorEnabled(true);
			break;
		}
		case 15: {
			m15SecondCheck.setSelected(true);
			m15SecondCheck.setColorEnabled(true);
			break;
		}
		default:
			mCustomCheck.setSelected(true);
			mCustomCheck.setColorEnabled(true);
			break;
		}
	}

	private void resetCheck() {
		m3SecondCheck.setSelected(false);
		m5SecondCheck.setSelected(false);
		m8SecondCheck.setSelected(false);
		m10SecondCheck.setSelected(false);
		m15SecondCheck.setSelected(false);
		mCustomCheck.setSelected(false);
		m3SecondCheck.setColorEnabled(false);
		m5SecondCheck.setColorEnabled(false);
		m8SecondCheck.setColorEnabled(false);
		m10SecondCheck.setColorEnabled(false);
		m15SecondCheck.setColorEnabled(false);
		mCustomCheck.setColorEnabled(false);
	}

	/**
	 * The text is parsed only when the custom row is selected. An empty field, non-numeric text or
	 * 0 all leave time at 0, show the input error toast and return with the dialog still open and
	 * mTime unchanged. For example, typing 12 in play-time mode sets mTime and
	 * GalleryConfig.playTime to 12 and sends "12" to the listener.
	 */
	private void saveTime() {
		if (mCustomCheck.isSelected()) {
			int time = 0;
			try {
				time = Integer.parseInt(mCustomEdit.getText().toString());
			} catch (Exception e) {
			}
			if (time == 0) {
				ToastUtils.show(mContext, R.string.input_error);
				return;
			}
			mTime = time;
		}
		if (isAutoTime) {
			// The static GalleryConfig field and the persisted setting are both updated, so the
			// in-memory value and the stored one agree.
			GalleryConfig.autoPlayTime = mTime;
			GallerySettings.getInstance().setAutoPlayTime(GalleryConfig.autoPlayTime);
		} else {
			GalleryConfig.playTime = mTime;
			GallerySettings.getInstance().setPlayTime(GalleryConfig.playTime);
		}
		if (mListener != null) {
			mListener.onSelected(String.valueOf(mTime));
		}
		dismiss();
	}

	public void afterTextChanged(Editable s) {
		checkCustome();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	protected View getContentView() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_slide_time, null);
		((TextView) contentView.findViewById(R.id.dialog_title)).setText(isAutoTime ? R.string.setting_set_auto_play_time
				: R.string.setting_set_play_time);
		contentView.findViewById(R.id.s3_layout).setOnClickListener(this);
		contentView.findViewById(R.id.s5_layout).setOnClickListener(this);
		contentView.findViewById(R.id.s8_layout).setOnClickListener(this);
		contentView.findViewById(R.id.s10_layout).setOnClickListener(this);
		contentView.findViewById(R.id.s15_layout).setOnClickListener(this);
		contentView.findViewById(R.id.custom_layout).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		m3SecondCheck = contentView.findViewById(R.id.s3_checked); 
		m5SecondCheck = contentView.findViewById(R.id.s5_checked);  
		m8SecondCheck= contentView.findViewById(R.id.s8_checked);  
		m10SecondCheck = contentView.findViewById(R.id.s10_checked);  
		m15SecondCheck =contentView.findViewById(R.id.s15_checked); 
		mCustomCheck = contentView.findViewById(R.id.custom_checked); 
		mCustomEdit = (EditText) contentView.findViewById(R.id.custom_edittext);
		// The watcher is attached before the setText below, so filling in a custom value also
		// fires afterTextChanged, which just re-selects the custom row.
		mCustomEdit.addTextChangedListener(this);
		
		InputFilter[] filters;
		if (isAutoTime) {
			mTime = GalleryConfig.autoPlayTime;
			mCustomEdit.setHint("1-999");
			// Three digits cap the auto-play entry at 999, matching its hint; the play-time branch
			// allows two digits, up to 99.
			filters = new InputFilter[] { new InputFilter.LengthFilter(3) };
		}else {
			mTime = GalleryConfig.playTime;
			mCustomEdit.setHint("1-99");
			filters = new InputFilter[] { new InputFilter.LengthFilter(2) };
		}
		mCustomEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mCustomEdit.setFilters(filters);
	
		// Needs mTime from the branch above; at its default of 0 the value would always show as
		// custom.
		initCheck();
		// The field is prefilled only when the stored value matches no preset, and select-all on
		// focus lets the user overwrite it in one go.
		if (mCustomCheck.isSelected()) {
			mCustomEdit.setText(String.valueOf(mTime));
			mCustomEdit.setSelectAllOnFocus(true);
		}
		return contentView;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.s3_layout) {
			mTime = 3;
			initCheck();
		} else if (id == R.id.s5_layout) {
			mTime = 5;
			initCheck();
		} else if (id == R.id.s8_layout) {
			mTime = 8;
			initCheck();
		} else if (id == R.id.s10_layout) {
			mTime = 10;
			initCheck();
		} else if (id == R.id.s15_layout) {
			mTime = 15;
			initCheck();
		} else if (id == R.id.custom_layout) {
			// Only moves the highlight; mTime keeps its last preset until saveTime reads the text.
			checkCustome();
		} else if (id == R.id.dialog_confirm) {
			saveTime();
		} else if (id == R.id.dialog_cancel) {
			dismiss();
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public interface TimeSelectListener {
		void onSelected(String time);
	}
}
