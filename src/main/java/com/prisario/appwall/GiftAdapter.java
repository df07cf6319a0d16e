/*
 * Shows gift entries as list rows with an icon, a title and an optional badge, and opens the
 * tapped gift through the shared AppWallManager. setGifts swaps in the data and triggers a redraw.
 * getView reuses recycled rows through a holder kept in each row's tag, and that holder remembers
 * the entity last bound to its row.
 */
package com.prisario.appwall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import com.prisario.appwall.image.ImageLoader;
import com.prisario.appwall.util.GiftUtils;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private GiftActivity activity;

    private List<GiftEntity> gifts;


    public GiftAdapter(GiftActivity activity) {
        this.activity = activity;
    }

    public void setGifts(List<GiftEntity> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no items before setGifts has supplied
        // one.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public GiftEntity getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Only a newly inflated row gets a holder, so its child views are looked up once and
            // reused on every later bind.
            convertView = activity.getLayoutInflater().inflate(Layouts.gift_list_view_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return holder.itemView;
    }

    public class ViewHolder implements View.OnClickListener {

        ImageView iconView;

        TextView titleView;

        ImageView newView;



        GiftEntity giftEntity;

        View itemView;

        int position;


        public ViewHolder(View itemView) {
            super();
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(ViewIds.iv_gift_icon);
            titleView = (TextView) itemView.findViewById(ViewIds.tv_gift_title);
            newView = (ImageView) itemView.findViewById(ViewIds.new_image);
            itemView.setOnClickListener(this);
        }

        public void bind(GiftEntity entity, int position) {
            this.giftEntity = entity;
            this.position = position;
            titleView.setText(entity.getTitle());
            // Badge levels up to 2, including zero or negative ones, show the new drawable and
            // higher levels show the hot one; for example, level 3 picks the hot badge.
            newView.setImageResource(entity.getBadgeLevel() <= 2? DrawableRes.appwall_new_2: DrawableRes.appwall_hot_2);
            // Visibility is recomputed on every bind, so a badge hidden by a click on a recycled
            // row is not carried over to the next gift bound there.
            newView.setVisibility(GiftUtils.shouldShowBadge(entity) == true ? View.VISIBLE : View.GONE);
            ImageLoader.load(iconView, entity.getIconUrl());
        }

        @Override
        public void onClick(View v) {
            newView.setVisibility(View.GONE);
            AppWallManager.getInstance().openGift(giftEntity);
        }
    }

}
