/*
 * Lets the user choose a trash time from immediate, 30, 60 or a typed custom number, starting from
 * GalleryConfig.trashTime. getContentView wires the rows and buttons and highlights the current
 * value. Row clicks and typing only change mTime or the highlight. Confirm validates a custom
 * entry, closes the dialog and passes the int to the listener; this class does not write the value
 * back to GalleryConfig itself.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prisario.photoeditor.gallery.base.BaseDialog;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.lb.library.ToastUtils;

import photo.selfie.beauty.candy.camera.R;

public class TrashTimeDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
	private final TrashTimeListener mListener;
	private int mTime;
	private ColorImageView mImmediatelyCheck;
	private ColorImageView m30DayCheck;
	private ColorImageView m60DayCheck;
	private ColorImageView mCustomCheck;
	private EditText mCustomEdit;

	public TrashTimeDialog(Context context, TrashTimeListener listener) {
		super(context);
		mListener = listener;
	}

	private void checkCustome() {
		resetCheck();
		mCustomCheck.setSelected(true);
		mCustomCheck.setColorEnabled(true);
	}

	/**
	 * 0, 30 and 60 select their rows; any other stored value, such as 7, selects the custom row.
	 */
	private void initCheck() {
		resetCheck();
		switch (mTime) {
		case 0: {
			mImmediatelyCheck.setSelected(true);
			mImmediatelyCheck.setColorEnabled(true);
			break;
		}
		case 30: {
			m30DayCheck.setSelected(true);
			m30DayCheck.setColorEnabled(true);
			break;
		}
		case 60: {
			m60DayCheck.setSelected(true);
			m60DayCheck.setColorEnabled(true);
			break;
		}
		default:
			mCustomCheck.setSelected(true);
			mCustomCheck.setColorEnabled(true);
			break;
		}
	}

	private void resetCheck() {
		mImmediatelyCheck.setSelected(false);
		mImmediatelyCheck.setColorEnabled(false);
		m30DayCheck.setSelected(false);
		m30DayCheck.setColorEnabled(false);
		m60DayCheck.setSelected(false);
		m60DayCheck.setColorEnabled(false);
		mCustomCheck.setSelected(false);
		mCustomCheck.setColorEnabled(false);
	}

	public void afterTextChanged(Editable s) {
		checkCustome();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	protected View getContentView() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_trash_time, null);
		contentView.findViewById(R.id.immediately_layout).setOnClickListener(this);
		contentView.findViewById(R.id.days_30_layout).setOnClickListener(this);
		contentView.findViewById(R.id.days_60_layout).setOnClickListener(this);
		contentView.findViewById(R.id.custom_layout).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		mImmediatelyCheck = contentView.findViewById(R.id.immediately_checked); 
		m30DayCheck = contentView.findViewById(R.id.days_30_checked);  
		m60DayCheck= contentView.findViewById(R.id.days_60_checked);  
		mCustomCheck = contentView.findViewById(R.id.custom_checked); 
		mCustomEdit = (EditText) contentView.findViewById(R.id.custom_edittext);
		mCustomEdit.addTextChangedListener(this);
		// Loaded before initCheck so the highlight reflects the stored value. The watcher is
		// already attached, so the setText below also triggers afterTextChanged, which just
		// re-selects the custom row.
		mTime = GalleryConfig.trashTime;
		initCheck();
		if (mCustomCheck.isSelected()) {
			mCustomEdit.setText(String.valueOf(mTime));
			mCustomEdit.setSelectAllOnFocus(true);
		}
		return contentView;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.immediately_layout) {
			mTime = 0;
			initCheck();
		} else if (id == R.id.days_30_layout) {
			mTime = 30;
			initCheck();
		} else if (id == R.id.days_60_layout) {
			mTime = 60;
			initCheck();
		} else if (id == R.id.custom_layout) {
			// Highlight only; mTime is replaced from the text at confirm.
			checkCustome();
		} else if (id == R.id.dialog_confirm) {
			// An empty field, non-numeric text, 0 or a number too large for an int makes parseInt
			// fail or give 0, so the toast shows and the dialog stays open. 0 can still be picked
			// through the immediate row.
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
			// The dialog is dismissed before the listener runs, unlike SlideTimeDialog, which
			// notifies first.
			dismiss();
			if (mListener != null) {
				mListener.onSelected(mTime);
			}
		} else if (id == R.id.dialog_cancel) {
			dismiss();
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public interface TrashTimeListener {
		void onSelected(int time);
	}
}
