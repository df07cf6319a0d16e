/*
 * Lets the user pick a slideshow transition type from six rows, then saves it and reports its
 * display name. The constructor loads the saved type from GallerySettings. getContentView inflates
 * the layout, wires the rows and buttons to onClick and marks the current type through initCheck.
 * Row clicks change only type and the highlighted check, and nothing is persisted until confirm.
 * Confirm writes type back to GallerySettings, hands the listener the name looked up by that
 * index, and closes the dialog.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.photoeditor.gallery.base.BaseDialog;
import com.prisario.photoeditor.gallery.module.slide.viewpager.SlideController;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import photo.selfie.beauty.candy.camera.R;

public class SlideAnimDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
	private final TrashTimeListener mListener;
	
	// 0 random, 1 fade, 2 slide, 3 flip, 4 cube, 5 card
	private int type;
	private ColorImageView mRandomCheck;
	private ColorImageView mFadeCheck;
	private ColorImageView mSlideCheck;
	private ColorImageView mFlipCheck;
	private ColorImageView mCubeCheck;
	private ColorImageView mCardCheck;

	public SlideAnimDialog(Context context, TrashTimeListener listener) {
		super(context);
		mListener = listener;
		
		// The stored type is read here, before any view exists; initCheck can only show it once
		// getContentView has assigned the check views.
		type=GallerySettings.getInstance().getSlideAnimType();
	}

	/**
	 * Highlights the card check without changing type, so a confirm afterwards still saves
	 * whatever type held before.
	 */
	private void checkCustome() {
		resetCheck();
		mCardCheck.setSelected(true);
		mCardCheck.setColorEnabled(true);
	}

	/**
	 * Clears all six checks, then selects and colours the one whose index equals type; a value
	 * outside 0 to 5 leaves every check cleared. It dereferences the check fields, so it must run
	 * after getContentView has assigned them.
	 */
	private void initCheck() {
		resetCheck();
		switch (type) {
		case 0: {
			mRandomCheck.setSelected(true);
			mRandomCheck.setColorEnabled(true);
			break;
		}
		case 1: {
			mFadeCheck.setSelected(true);
			mFadeCheck.setColorEnabled(true);
			break;
		}
		case 2: {
			mSlideCheck.setSelected(true);
			mSlideCheck.setColorEnabled(true);
			break;
		}
		case 3: {
			mFlipCheck.setSelected(true);
			mFlipCheck.setColorEnabled(true);
			break;
		}
		case 4: {
			mCubeCheck.setSelected(true);
			mCubeCheck.setColorEnabled(true);
			break;
		}
		case 5: {
			mCardCheck.setSelected(true);
			mCardCheck.setColorEnabled(true);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Both selection and colour are reset on every check, so the previous choice never stays
	 * highlighted next to the new one.
	 */
	private void resetCheck() {
		mRandomCheck.setSelected(false);
		mFadeCheck.setSelected(false);
		mSlideCheck.setSelected(false);
		mFlipCheck.setSelected(false);
		mCubeCheck.setSelected(false);
		mCardCheck.setSelected(false);
		mRandomCheck.setColorEnabled(false);
		mFadeCheck.setColorEnabled(false);
		mSlideCheck.setColorEnabled(false);
		mFlipCheck.setColorEnabled(false);
		mCubeCheck.setColorEnabled(false);
		mCardCheck.setColorEnabled(false);
	}

	public void afterTextChanged(Editable s) {
		checkCustome();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	protected View getContentView() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_slide_anim, null);
		contentView.findViewById(R.id.random_layout).setOnClickListener(this);
		contentView.findViewById(R.id.fade_layout).setOnClickListener(this);
		contentView.findViewById(R.id.slide_layout).setOnClickListener(this);
		contentView.findViewById(R.id.flip_layout).setOnClickListener(this);
		contentView.findViewById(R.id.cube_layout).setOnClickListener(this);
		contentView.findViewById(R.id.card_layout).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		mRandomCheck = contentView.findViewById(R.id.random_checked); 
		mFadeCheck = contentView.findViewById(R.id.fade_checked);  
		mSlideCheck= contentView.findViewById(R.id.slide_checked);  
		mFlipCheck = contentView.findViewById(R.id.flip_checked);  
		mCubeCheck =contentView.findViewById(R.id.cube_checked); 
		mCardCheck = contentView.findViewById(R.id.card_checked); 
		// Runs only after all six check views are found; calling it earlier would hit null fields.
		initCheck();
		
		return contentView;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.random_layout) {
			type = 0;
			initCheck();
		} else if (id == R.id.fade_layout) {
			type = 1;
			initCheck();
		} else if (id == R.id.slide_layout) {
			type = 2;
			initCheck();
		} else if (id == R.id.flip_layout) {
			type = 3;
			initCheck();
		} else if (id == R.id.cube_layout) {
			type = 4;
			initCheck();
		} else if (id == R.id.card_layout) {
			type = 5;
			initCheck();
		} else if (id == R.id.dialog_confirm) {
			
			// Saving before notifying means a listener that reads GallerySettings already sees the
			// new type.
			GallerySettings.getInstance().setSlideAnimType(type);
			
			if (mListener != null) {
				// type doubles as the index into SlideController.animNameIds; for example,
				// choosing the flip row gives type 3 and the name resource at index 3.
				mListener.onSelected(mContext.getString(SlideController.animNameIds[type]));
			}
			dismiss();
		} else if (id == R.id.dialog_cancel) {
			dismiss();
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public interface TrashTimeListener {
		void onSelected(String name);
	}
}
