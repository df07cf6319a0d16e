/*
 * Shows a list of photos and videos in a ViewPager2, starting at a given item, and can open
 * straight into an autoplaying slideshow. Every opener goes through start, which copies the list
 * into a static field and puts the index, group and slide flag into the intent; onCreate then
 * reads the list through loadImages, which subclasses may override. A select-mode opener also
 * parks its ImageSelection in a static, so the preview and the opening screen work on the same
 * selection object. Both statics are cleared only when the activity is finishing, so a recreated
 * instance still finds them.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.photoeditor.gallery.adapter.PhotoPreviewAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.slide.viewpager.SlideController;
import com.prisario.photoeditor.gallery.module.slide.viewpager.SlideTouchLayout;

import java.util.ArrayList;
import java.util.List;

import app.gallery.group.ImageSelection;
import photo.selfie.beauty.candy.camera.R;

/**
 * Full-screen preview of photos and videos, swiped one by one, or played as a slideshow by
 * {@link SlideController}. The list is handed over in memory because it can be too large for
 * an intent; the group and the start index travel in the intent.
 */
public class PhotoPreviewActivity extends BaseGalleryActivity {

    /**
     * Handoff from start to the next instance; read in onCreate and cleared in onDestroy when
     * finishing.
     */
    private static List<ImageEntity> sPendingImages;
    private static ImageSelection sPendingSelection;

    private List<ImageEntity> mImages;
    private SlideController mSlideController;
    private SlideTouchLayout mSlideLayout;
    private ViewPager2 mPager;

    private static void start(Activity activity, List<ImageEntity> images, int index, GroupEntity group, boolean slide) {
        start(activity, PhotoPreviewActivity.class, images, null, index, group, slide);
    }

    /** Opens this preview or a subclass of it on the items. */
    static void start(Activity activity, Class<? extends PhotoPreviewActivity> screen, List<ImageEntity> images,
                      ImageSelection selection, int index, GroupEntity group, boolean slide) {
        // A copy, so later changes to the caller's list do not change what the preview shows.
        sPendingImages = new ArrayList<>(images);
        sPendingSelection = selection;
        activity.startActivity(new Intent(activity, screen)
                .putExtra("index", index).putExtra("group", group).putExtra("slide", slide));
    }

    /** The items to show; the intent preview reads them from its intent instead. */
    protected List<ImageEntity> loadImages() {
        // With nothing pending an empty list is returned, and bindView then closes the screen.
        return sPendingImages != null ? sPendingImages : new ArrayList<ImageEntity>();
    }

    /** Opens the preview at the item; the last argument starts it as a slideshow. */
    public static void openPreviewActivity(Activity activity, List<ImageEntity> images, int index, GroupEntity group, boolean slide) {
        start(activity, images, index, group, slide);
    }

    /** Opens the preview from a select mode; the selection is shared with the opening screen. */
    public static void openSelectActivity(Activity activity, List<ImageEntity> images, ImageSelection selection, int index) {
        start(activity, PhotoPreviewActivity.class, images, selection, index, null, false);
    }

    /** Plays the items as a slideshow from the first one. */
    public static void openSlideActivity(Activity activity, List<ImageEntity> images, GroupEntity group) {
        start(activity, images, 0, group, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate so mImages is ready whenever bindView runs.
        mImages = loadImages();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        // An empty list leaves nothing to show, so the screen closes at once.
        if (mImages.isEmpty()) {
            finish();
            return;
        }
        // Clamps the requested start into the list: with 5 items, index 7 becomes 4 and -1 becomes
        // 0; a missing extra gives 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), mImages.size() - 1));
        mPager = findViewById(R.id.preview_pager);
        mPager.setAdapter(new PhotoPreviewAdapter(this, mImages));
        // false jumps to the start item without the page-scroll animation.
        mPager.setCurrentItem(index, false);
        mSlideLayout = findViewById(R.id.preview_slide_layout);
        if (getIntent().getBooleanExtra("slide", false)) {
            mSlideLayout.setVisibility(View.VISIBLE);
            mSlideController = new SlideController(this, mSlideLayout);
            // The slideshow starts from the same item the pager shows.
            mSlideController.setEntities(mImages, mImages.get(index));
            mSlideController.startSlide();
            mSlideController.startAutoPlay(true);
        }
    }

    /** The shared selection of a select-mode preview, or null. */
    public ImageSelection getSelection() {
        return sPendingSelection;
    }

    /** A tap on the picture shows or hides the status bar, for an undisturbed view. */
    public void changeViewShowHide() {
        View decor = getWindow().getDecorView();
        // Reads the current fullscreen bit so each call flips it: visible becomes fullscreen,
        // fullscreen becomes visible.
        boolean hidden = (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        decor.setSystemUiVisibility(hidden ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** Ends the slideshow (the user touched it) and goes back to the swiped preview. */
    public void stopSlide() {
        if (mSlideController != null) {
            mSlideController.stopAutoPlay();
            // Nulled so onDestroy does not stop the autoplay a second time.
            mSlideController = null;
        }
        if (mSlideLayout != null) mSlideLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (mSlideController != null) mSlideController.stopAutoPlay();
        // Only when finishing; an instance recreated after a configuration change must still find
        // the pending list and selection.
        if (isFinishing()) {
            sPendingImages = null;
            sPendingSelection = null;
        }
        super.onDestroy();
    }
}
