/*
 * Supplies a fixed three-page banner pager for MainActivity, each page a background picture plus a
 * text image, and reports taps to the activity by page position. Pages are built in
 * instantiateItem and removed in destroyItem. The page view itself serves as the key object, which
 * is why isViewFromObject compares by identity.
 */
package com.prisario.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.myview.viewpager.PagerAdapter;

import photo.selfie.beauty.candy.camera.R;

public class HomePagerAdapter extends PagerAdapter {

    private final MainActivity activity;

    public HomePagerAdapter(MainActivity context) {
        activity = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated without a parent, so the layout params are supplied when the view is added
        // below.
        View view = LayoutInflater.from(activity).inflate(R.layout.home_banner_pager_item, null);
        ImageView bannerImageView = view.findViewById(R.id.banner_image);
        ImageView txtImageView = view.findViewById(R.id.txt_image);
        int bannerImage;
        int txtImage;
        // Positions 0 and 1 have their own pictures; every other position, which here can only be
        // 2, gets the third set.
        if (position == 0) {
            bannerImage = R.drawable.main_banner1;
            txtImage = R.drawable.main_banner_beauty;
        } else if (position == 1) {
            bannerImage = R.drawable.main_banner2;
            txtImage = R.drawable.main_banner_filter;
        } else {
            bannerImage = R.drawable.main_banner3;
            txtImage = R.drawable.main_banner_collage;
        }
        txtImageView.setImageResource(txtImage);
        // The banner picture goes through Glide with disk caching of all forms, while the text
        // image is set directly from its resource.
        Glide.with(activity).
                load(bannerImage).diskCacheStrategy(DiskCacheStrategy.ALL).into(bannerImageView);
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured for each page, so each page reports the index it was built
                // for.
                activity.onPagerClick(position);
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
