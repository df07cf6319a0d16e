/*
 * Lays a black ViewPager over the activity's content view and pages through a copy of the given
 * photos; each page is an ImageView that Glide loads from the photo's path. show fills the list
 * and attaches the pager once, and dismiss detaches it. isShowing is simply whether the pager has
 * a parent, so both show and dismiss can be called repeatedly. getCurrentPath reads the page the
 * user is on.
 */
package app.media.gallery.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.entity.OriginalPhoto;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Full-screen swipeable preview of the picker's photos, laid over the activity's content; the
 * activity's take_picture button stays on top of it.
 */
public class PreviewPager {

    private final Activity activity;
    private final ViewPager viewPager;
    private final List<OriginalPhoto> photos = new ArrayList<>();

    public PreviewPager(Activity activity) {
        this.activity = activity;
        viewPager = new ViewPager(activity);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so the match is by
                // identity.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                Glide.with(container.getContext()).load(photos.get(position).path).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged, so a new list passed to show never leaves pages of the old
                // one.
                return POSITION_NONE;
            }
        });
    }

    public void show(List<OriginalPhoto> list, int position) {
        photos.clear();
        photos.addAll(list);
        viewPager.getAdapter().notifyDataSetChanged();
        // The parent check stops a second show from adding the pager again, which would throw
        // because a view can have only one parent.
        if (!isShowing()) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        viewPager.setCurrentItem(position, false);
        View button = activity.findViewById(R.id.take_picture);
        if (button != null) {
            // The pager was added last and sits on top, so the button is raised again to stay
            // visible and usable.
            button.bringToFront();
        }
    }

    public boolean isShowing() {
        return viewPager.getParent() != null;
    }

    public String getCurrentPath() {
        // Needs a non-empty list from show; with an empty list the get throws.
        return photos.get(viewPager.getCurrentItem()).path;
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) viewPager.getParent()).removeView(viewPager);
        }
    }
}
