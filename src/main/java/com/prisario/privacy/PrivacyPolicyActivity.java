/*
 * Screen that shows privacy policy text fetched by PrivacyPolicyLoader, styled from a
 * PrivacyPolicyParams object. open passes the params through DataHolder under a fixed key rather
 * than as intent extras, and onCreate reads them back, falling back to default params when none
 * are found. A non-cancelable progress dialog stays up until the loader calls onPrivacyLoaded,
 * which dismisses it and shows either the text or a failure message.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import res.Layouts;
import app.res.StringRes;
import app.res.ViewIds;
import com.lb.library.DataHolder;
import com.lb.library.StatusBarUtils;
import com.lb.library.ViewUtil;
import com.lb.library.dialog.CommenBaseDialog;
import com.lb.library.progress.CommenProgressDialog;

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener, PrivacyPolicyLoader.PrivacyPolicyCallback {

	public static void open(Context context, PrivacyPolicyParams params) {
		Intent intent = new Intent(context, PrivacyPolicyActivity.class);
		DataHolder.put("PrivacyPolicyParams", params);
		context.startActivity(intent);
	}

	private TextView mTextView;
	private PrivacyPolicyParams mParams;

	/**
	 * Only the back button registers this listener in the code here, so any click closes the
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParams = (PrivacyPolicyParams) DataHolder.get("PrivacyPolicyParams", true);
		if (mParams == null) {
			mParams = new PrivacyPolicyParams();
		}
		StatusBarUtils.setupStatusBar(this, mParams.getStatusBarStyle());
		setContentView(Layouts.activity_privacy_policy);
		StatusBarUtils.addTopPadding(findViewById(ViewIds.appwall_space));
		if (mParams.getContentBackground() != null) {
			ViewUtil.setBackground(findViewById(ViewIds.privacy_content_layout), mParams.getContentBackground());
		}
		if (mParams.getTitleBackground() != null) {
			ViewUtil.setBackground(findViewById(ViewIds.privacy_title_layout), mParams.getTitleBackground());
		}
		ImageView imageView = (ImageView) findViewById(ViewIds.privacy_back);
		imageView.setOnClickListener(this);
		TextView textView = (TextView) findViewById(ViewIds.privacy_title);
		textView.setTextColor(mParams.getTitleColor());
		// The back icon is tinted with the title color so that both match.
		ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(mParams.getTitleColor()));
		if (mParams.getTitle() != null) {
			textView.setText(mParams.getTitle());
		}
		mTextView = (TextView) findViewById(ViewIds.privacy_text_view);
		mTextView.setTextColor(mParams.getTextColor());
		CommenProgressDialog.Params options = CommenProgressDialog.Params.create(this);
		options.message = getString(StringRes.common_loading);
		// Not cancelable, so the user waits for the load; onPrivacyLoaded or onDestroy dismisses
		// it.
		options.cancelable = false;
		CommenProgressDialog.showProgressDialog(this, options);
		PrivacyPolicyLoader.load(mParams.getUrl(), mParams.getLoadOption(), this);
	}

	@Override
	protected void onDestroy() {
		CommenBaseDialog.dismissAll();
		// Unregisters this activity so the loader does not call into it after it has been
		// destroyed.
		PrivacyPolicyLoader.removeCallback(this);
		super.onDestroy();
	}

	@Override
	public void onPrivacyLoaded(String text) {
		CommenBaseDialog.dismissAll();
		// Null or empty text counts as a failed load and shows the failure string.
		if (TextUtils.isEmpty(text)) {
			mTextView.setText(StringRes.privacy_policy_load_failed);
		} else {
			mTextView.setText(text);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mParams != null) {
			// Puts the params back under the key that onCreate reads, so a recreated instance
			// keeps the same styling and URL instead of defaults.
			DataHolder.put("PrivacyPolicyParams", mParams);
		}
	}
}
