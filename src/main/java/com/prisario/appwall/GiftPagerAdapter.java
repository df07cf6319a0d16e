/*
 * Holds one gift per page with its icon, title, formatted description and an install button, and
 * each of these opens the bound gift through the shared AppWallManager. The adapter's activity
 * field is filled lazily from the first holder's item view context. After that, every holder uses
 * it for resources and for formatting descriptions.
 */
package com.prisario.appwall;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorRes;
import res.DrawableRes;
import app.res.ViewIds;
import com.prisario.appwall.image.ImageLoader;
import com.prisario.appwall.util.GiftUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtil;
import com.lb.library.pager.BasePagerAdapter;

public class GiftPagerAdapter extends BasePagerAdapter {

	private GiftActivity activity;

	public class GiftPagerHolder extends BasePagerAdapter.ViewHolder implements View.OnClickListener {

		ImageView iconView;

		TextView titleView;

		TextView desView;

		GiftEntity giftEntity;

		public GiftPagerHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(ViewIds.gift_item_icon);
			titleView = (TextView) itemView.findViewById(ViewIds.gift_item_title);
			desView = (TextView) itemView.findViewById(ViewIds.gift_item_des);
			if (activity == null) {
				// The cast requires item views to be inflated with a GiftActivity context; later
				// holders reuse the activity set by the first one.
				activity = (GiftActivity) itemView.getContext();
			}
			setupDownloadView();
			iconView.setOnClickListener(this);
			titleView.setOnClickListener(this);
			desView.setOnClickListener(this);
		}

		@SuppressWarnings("deprecation")
		private void setupDownloadView() {
			TextView downloadView = (TextView) itemView.findViewById(ViewIds.gift_item_install);

			ViewUtil.setBackground(downloadView, DrawableUtils.createSelector(activity.getResources().getColor(ColorRes.appwall_color_blue), 0x33ffffff, DensityUtils.dp2px(activity, 100f)));
			downloadView.setOnClickListener(this);
			// 下载图标
			int textViewHeight = ((int) downloadView.getTextSize()) + DensityUtils.dp2px(activity, 2f);
			Drawable drawable = activity.getResources().getDrawable(DrawableRes.gift_display_google);
			drawable.setBounds(0, 0, textViewHeight, textViewHeight);
			downloadView.setCompoundDrawables(drawable, null, null, null);
		}

		public void bind(GiftEntity entity) {
			this.giftEntity = entity;
			titleView.setText(entity.getTitle());
			desView.setText(GiftUtils.formatDescription(activity, entity.getDescription()));
			ImageLoader.load(iconView, entity.getIconUrl());
		}

		@Override
		public void onClick(View v) {
			AppWallManager.getInstance().openGift(giftEntity);
		}

	}

}
