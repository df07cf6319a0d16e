/*
 * Row view for a settings screen with an optional left icon, a title, an optional subtitle and a
 * switch. It inflates its layout as one child and colors the switch's checked background. Each
 * switch change goes to the single registered SwitchCheckedListener along with this row.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import photo.selfie.beauty.candy.camera.R;

@Deprecated
public class SettingItemView extends LinearLayout{
	private Context mContext;
	private AppCompatImageView mLeftIcon;
	private TextView mTitle;
	private TextView mSubTitle;
	private SwitchButton mMySwitch;
	private SwitchCheckedListener mOnSwitchChecheChangedListener;
	private LinearLayout mLText;
	
	public SettingItemView(Context context) {
		this(context,null);
	}

	public interface SwitchCheckedListener{
		void onSwitchCheckedChange(SettingItemView viewGroup,boolean isChecked);
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SettingItemView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		// Inflated with no parent and then added, so the layout root's own layout_ attributes are
		// not applied.
		View v = LayoutInflater.from(context).inflate(R.layout.setting_item_view, null,false);
		addView(v);
		mLeftIcon = (AppCompatImageView) v.findViewById(R.id.left_icon);
		mTitle = (TextView) v.findViewById(R.id.title);
		mSubTitle = (TextView) v.findViewById(R.id.sub_title);
		mMySwitch = (SwitchButton) v.findViewById(R.id.m_switch);
		mLText = (LinearLayout) v.findViewById(R.id.ll_text);
		mMySwitch.setBackgroundColorChecked(Color.parseColor("#FC6F65"));
		// Changes are forwarded only once a listener has been set; earlier ones are dropped.
		mMySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mOnSwitchChecheChangedListener != null) {
					mOnSwitchChecheChangedListener.onSwitchCheckedChange(SettingItemView.this,
							isChecked);
				}
			}
		});
	}
	
	// resId of 0 hides the left icon and removes the text's left margin
	public void setLeftIcon(int resId) {
		if (resId == 0) {
			mLeftIcon.setVisibility(View.GONE);
			// mLText must sit in a RelativeLayout for this cast.
			RelativeLayout.LayoutParams params =
					(RelativeLayout.LayoutParams) mLText.getLayoutParams();
			params.leftMargin = 0;
			mLText.setLayoutParams(params);
		}
		// Hiding is one-way: a later nonzero id sets the image but leaves the icon gone and the
		// margin at 0.
		mLeftIcon.setImageResource(resId);
	}

	public void setButtonUnckedColor(int color) {
		mMySwitch.setBackgroundColorUnchecked(color);
	}
	
	public void setOnCheckedChangeListener(SwitchCheckedListener listener) {
		mOnSwitchChecheChangedListener = listener;
	}
	
	public void setChecked(boolean check) {
		mMySwitch.setChecked(check);
		mMySwitch.postInvalidate();
	}
	
	public boolean isChecked() {
		return mMySwitch.isChecked();
	}
	
	public void setTitleAndSubtitle(int title,int subTitle) {
		mTitle.setText(title);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
		// A subtitle id of 0 hides the subtitle and removes the title's top margin; a nonzero id
		// shows the subtitle again but does not restore that margin.
		if (subTitle == 0) {
			mSubTitle.setVisibility(View.GONE);
			params.topMargin = 0;
			mTitle.setLayoutParams(params);
		} else {
			mSubTitle.setVisibility(View.VISIBLE);
			mSubTitle.setText(subTitle);
		}
	}
	
	public void setTitleSize(int size) {
		// TextView.setTextSize with a plain number uses sp units.
		mTitle.setTextSize(size);
	}
	
	public void setTitleColor(int color) {
		mTitle.setTextColor(color);
	}
}
