package com.prisario.gallery.view.viewpager;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.media.gallery.core.data.image.ImageLoader;
import photo.selfie.beauty.candy.camera.R;

/**
 * Swipeable preview of the collage picker's photos, laid over the picker's content area below its
 * toolbar, so the toolbar's add button stays usable.
 */
public class ImagePreviewPager {

    private final Activity mActivity;
    private final ViewPager mViewPager;
    private final List<ImageEntity> mImages = new ArrayList<>();

    public ImagePreviewPager(Activity activity) {
        mActivity = activity;
        mViewPager = new ViewPager(activity);
        mViewPager.setBackgroundColor(Color.BLACK);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                ImageLoader.loadPreview(container.getContext(), mImages.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
    }

    public void show(List<ImageEntity> images, int index) {
        mImages.clear();
        mImages.addAll(images);
        mViewPager.getAdapter().notifyDataSetChanged();
        if (!isShowing()) {
            ViewGroup content = mActivity.findViewById(R.id.collage_select_content);
            content.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mViewPager.setCurrentItem(index, false);
    }

    public boolean isShowing() {
        return mViewPager.getParent() != null;
    }

    public ImageEntity getCurrentImage() {
        return mImages.get(mViewPager.getCurrentItem());
    }

    public void hide() {
        if (isShowing()) ((ViewGroup) mViewPager.getParent()).removeView(mViewPager);
    }
}
