/*
 * Shows the editor's current bitmap in a FitView and lets the user set its aspect ratio,
 * background, border, shadow and position before saving. Five tabs each create their panel on
 * first use, attach it to one shared container, and bring it forward on later taps; the selected
 * tab decides where picked colors go. A Palette pass fills a list of swatch colors, and the border
 * panel is told to update once the list is ready. After layout, a posted task applies the starting
 * ratio, gives FitView the bitmap, seeds the background image list and opens the background panel.
 * Save renders FitView at screen width off the UI thread and passes the bitmap to the activity.
 */
package com.prisario.photoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import app.res.ColorRes;
import photo.selfie.beauty.candy.camera.R;

import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.ui.fit.FitBackgroundView;
import com.prisario.photoeditor.ui.fit.FitBorderView;
import com.prisario.photoeditor.ui.fit.FitPositionView;
import com.prisario.photoeditor.ui.fit.FitRatioView;
import com.prisario.photoeditor.ui.fit.FitShadowView;
import com.prisario.photoeditor.ui.fit.FitThreeLevelView;
import com.prisario.photoeditor.ui.fit.FitTwoLevelView;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.myview.editor.fit.FitView;

import cache.ImageCache;
import gallery.GalleryPhotoFinder;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class FitFragment extends BaseFragment implements View.OnTouchListener,
        View.OnClickListener, FitView.OnColorPickerChangeListener {

    private PhotoEditorActivity mActivity;
    /**
     * The tab shown tinted in the accent color; onClick compares against it to ignore repeat taps,
     * and onColorPicker uses it to route colors.
     */
    private View currentSelectView;
    private FitView fitView;
    private FrameLayout layoutParent;
    private FrameLayout fitOneLevelView;
    private FitTwoLevelView fitTwoLevelView;
    private FitThreeLevelView fitThreeLevelView;

    private FitBackgroundView fitBgView;
    private FitRatioView fitRatioView;
    private FitBorderView fitBorderView;
    private FitPositionView fitPositionView;
    private FitShadowView fitShadowView;

    private LinearLayout layoutRatio;
    private LinearLayout layoutBg;
    private LinearLayout layoutBorder;
    private LinearLayout layoutPosition;
    private LinearLayout layoutShadow;

    private RatioEntity currentRatio;
    /**
     * Null until the posted task in onBindView runs; index 0 always holds the most recently added
     * path.
     */
    private ArrayList<String> mBackgroundBlurPictures;
    /**
     * Filled by the Palette callback, so it stays empty until generation finishes or if every
     * swatch fell back to white.
     */
    private final List<Integer> paletteColors = new ArrayList<>();
    private FrameLayout layoutTitle;
    private Bitmap mCurrentBitmap;

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_fit;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // onTouch returns true, so touches on empty areas of the root stop here instead of
        // reaching views underneath.
        rootView.setOnTouchListener(this);
        mCurrentBitmap = mActivity.getCurrentBitmap();
        // Generation is asynchronous, so the rest of onBindView runs before onGenerated and
        // paletteColors is briefly empty.
        Palette.from(mCurrentBitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                if (palette != null) {
                    // Color.WHITE is the fallback for swatches that are missing
                    int vibrant = palette.getVibrantColor(Color.WHITE);
                    int darkVibrant = palette.getDarkVibrantColor(Color.WHITE);
                    int lightVibrant = palette.getLightVibrantColor(Color.WHITE);
                    int muted = palette.getMutedColor(Color.WHITE);
                    int darkMuted = palette.getDarkMutedColor(Color.WHITE);
                    int lightMuted = palette.getLightMutedColor(Color.WHITE);
                    // Clearing first means the list holds only this bitmap's swatches, in vibrant,
                    // dark vibrant, light vibrant, muted, dark muted, light muted order.
                    paletteColors.clear();
                    // A swatch equal to the white fallback is treated as missing and skipped.
                    if (vibrant != Color.WHITE) {
                        paletteColors.add(vibrant);
                    }
                    if (darkVibrant != Color.WHITE) {
                        paletteColors.add(darkVibrant);
                    }
                    if (lightVibrant != Color.WHITE) {
                        paletteColors.add(lightVibrant);
                    }
                    if (muted != Color.WHITE) {
                        paletteColors.add(muted);
                    }
                    if (darkMuted != Color.WHITE) {
                        paletteColors.add(darkMuted);
                    }
                    if (lightMuted != Color.WHITE) {
                        paletteColors.add(lightMuted);
                    }
                    // The border panel exists only after the border tab has been opened once, so
                    // it may not be there yet.
                    if (fitBorderView != null) {
                        fitBorderView.updateColors();
                    }
                }
            }
        });
        layoutTitle = (FrameLayout) rootView.findViewById(R.id.layout_title);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_save).setOnClickListener(this);
        layoutParent = (FrameLayout) rootView.findViewById(R.id.fit_parent_layout);
        fitView = (FitView) rootView.findViewById(R.id.fit_view);
        fitView.setOnColorPickerChangeListener(this);
        fitOneLevelView = (FrameLayout) rootView.findViewById(R.id.content_edit);
        fitTwoLevelView = new FitTwoLevelView(rootView.findViewById(R.id.fl_two_level)
                , layoutTitle);
        fitThreeLevelView = new FitThreeLevelView(rootView.findViewById(R.id.fl_three_level));

        layoutRatio = (LinearLayout) rootView.findViewById(R.id.tab_ratio);
        layoutRatio.setOnClickListener(this);
        ((ImageView) layoutRatio.findViewById(R.id.iv_image))
                .setImageResource(R.drawable.ic_tab_ratio_upper);
        ((TextView) layoutRatio.findViewById(R.id.tv_text)).setText(R.string.ratio);

        layoutBg = (LinearLayout) rootView.findViewById(R.id.tab_bg);
        layoutBg.setOnClickListener(this);
        ((ImageView) layoutBg.findViewById(R.id.iv_image))
                .setImageResource(R.drawable.ic_tab_background_upper);
        ((TextView) layoutBg.findViewById(R.id.tv_text)).setText(R.string.background);

        layoutBorder = (LinearLayout) rootView.findViewById(R.id.tab_border);
        layoutBorder.setOnClickListener(this);
        ((ImageView) layoutBorder.findViewById(R.id.iv_image))
                .setImageResource(R.drawable.ic_tab_border_upper);
        ((TextView) layoutBorder.findViewById(R.id.tv_text)).setText(R.string.border);

        layoutShadow = rootView.findViewById(R.id.tab_shadow);
        layoutShadow.setOnClickListener(this);
        ((ImageView) layoutShadow.findViewById(R.id.iv_image))
                .setImageResource(R.drawable.ic_tab_shadow_lower);
        ((TextView) layoutShadow.findViewById(R.id.tv_text)).setText(R.string.shadow);

        layoutPosition = (LinearLayout) rootView.findViewById(R.id.tab_position);
        layoutPosition.setOnClickListener(this);
        ((ImageView) layoutPosition.findViewById(R.id.iv_image))
                .setImageResource(R.drawable.ic_tab_position_upper);
        ((TextView) layoutPosition.findViewById(R.id.tv_text)).setText(R.string.position);


        // The background tab starts selected; passing null as the previous view tints only this
        // one.
        currentSelectView = layoutBg;
        changeSelectView(null, currentSelectView);

        // Posted so it runs after layout: setRatio divides by layoutParent's and fitView's sizes,
        // which are still zero before the first layout pass.
        fitView.post(new Runnable() {
            @Override
            public void run() {
                // The entity at index 5 is the starting ratio for every session.
                RatioEntity ratioEntity = RatioEntity.getRatioEntity(mActivity, 5);
                setRatio(ratioEntity);
                fitView.setOriginalBitmap(mCurrentBitmap, true);
                mBackgroundBlurPictures = new ArrayList<>();
                // The list starts with the file path of the activity's current image, which is
                // also loaded as the blurred background.
                mBackgroundBlurPictures.add(GalleryPhotoFinder.getPathFromUri(mActivity, mActivity.getCurrentUri()));
                GlideImageLoader.loadRoundedBitmap(mActivity,50,
                        mBackgroundBlurPictures.get(0),
                        new BackgroundBitmapTarget(fitView));
                fitView.setImagePath(mBackgroundBlurPictures.get(0));
                // Created here because layoutBg is already selected, so the tab_bg branch of
                // onClick returns early until another tab has been chosen.
                fitBgView = new FitBackgroundView(mActivity, FitFragment.this,
                        fitTwoLevelView, fitView);
                fitBgView.attachTo(fitOneLevelView);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 34 and 39 refresh the background panel and may switch it to a group returned by
        // MoreActivity; code 51 brings back a picked photo.
        switch (requestCode) {
            case 34:
            case 39:
                if (fitBgView != null) {
                    fitBgView.refresh();
                    if (data != null) {
                        String group = data.getStringExtra(MoreActivity.USE_GROUP);
                        if (group != null) {
                            fitBgView.useGroup(group);
                        }
                    }
                }
                break;
            case 51:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    Photo photo = (Photo) data.getParcelableExtra("key_selected_photo");
                    if (photo != null) {
                        // A path already in the list is not added twice; a new one goes to the
                        // front so index 0 is the latest pick.
                        if (!mBackgroundBlurPictures.contains(photo.getPath())) {
                            mBackgroundBlurPictures.add(0, photo.getPath());
                        }
                        fitBgView.setBackgroundImage(photo.getPath());
                    }
                }
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity, or this cast throws; every later use of
        // mActivity relies on it.
        mActivity = (PhotoEditorActivity) context;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onBack() {
        // The innermost open level closes first: three-level, then two-level. Returning false lets
        // the caller handle back itself.
        if (fitThreeLevelView.dismiss()) {
            return true;
        } else if (fitTwoLevelView.dismiss()) {
            return true;
        }
        return false;
    }

    /**
     * A LightingColorFilter with multiplier TRANSPARENT (0) zeroes every RGB channel and then adds
     * the given color, so the icon becomes flat white (deselected) or flat accent (selected) while
     * its shape comes from its alpha.
     */
    public void changeSelectView(View before, View current) {
        if (before != null) {
            ((ImageView) before.findViewById(R.id.iv_image)).setColorFilter(
                    new LightingColorFilter(Color.TRANSPARENT, Color.WHITE));
            ((TextView) before.findViewById(R.id.tv_text)).setTextColor(Color.WHITE);
        }
        if(current!=null) {
            ((ImageView) current.findViewById(R.id.iv_image)).setColorFilter(
                    new LightingColorFilter(Color.TRANSPARENT, ContextCompat.getColor(mActivity,
                            ColorRes.accentColor)));
            ((TextView) current.findViewById(R.id.tv_text)).setTextColor(ContextCompat.getColor(mActivity,
                    ColorRes.accentColor));
        }

        currentSelectView = current;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_save) {
            // The color picker is switched off before the render starts.
            fitView.setColorPickerEnabled(false);
            mActivity.processing(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The output is scaled to screen width: with a 1080 px screen and a 720x900
                    // FitView, ratio is 1.5 and the bitmap is 1080x1350.
                    int size = DisplayUtils.getInstance().getScreenWidth();
                    float ratio = size / (float) fitView.getWidth();
                    Bitmap bitmap = fitView.createBitmap(ratio, size, (int) (fitView.getHeight() * ratio));
                    // The result is delivered on the UI thread, where the spinner is cleared, the
                    // activity takes the bitmap, and the fragment closes.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.processing(false);
                            mActivity.onBitmapChanged(bitmap);
                            onBackPressed();
                        }
                    });
                }
            });
        } else if (id == R.id.tab_ratio) {
            // A repeat tap on the selected tab returns here, so the seek bar hiding at the end is
            // skipped too.
            if (currentSelectView == layoutRatio) return;
            changeSelectView(currentSelectView, layoutRatio);
            // Each panel is built once and then only brought forward, so its state lasts across
            // tab switches.
            if (fitRatioView == null) {
                fitRatioView = new FitRatioView(mActivity, FitFragment.this);
                fitRatioView.attachTo(fitOneLevelView);
            } else {
                fitRatioView.bringToFront(fitOneLevelView);
            }
            fitView.setColorPickerEnabled(false);
            mRootView.findViewById(R.id.fl_color_picker_title).setVisibility(View.GONE);

        } else if (id == R.id.tab_bg) {
            if (currentSelectView == layoutBg) return;
            changeSelectView(currentSelectView, layoutBg);
            if (fitBgView == null) {
                fitBgView = new FitBackgroundView(mActivity, FitFragment.this,
                        fitTwoLevelView, fitView);
                fitBgView.attachTo(fitOneLevelView);
            } else {
                fitBgView.bringToFront(fitOneLevelView);
            }
            fitView.setColorPickerEnabled(false);
            mRootView.findViewById(R.id.fl_color_picker_title).setVisibility(View.GONE);

        } else if (id == R.id.tab_border) {
            if (currentSelectView == layoutBorder) return;
            changeSelectView(currentSelectView, layoutBorder);
            if (fitBorderView == null) {
                fitBorderView = new FitBorderView(mActivity, FitFragment.this
                        , fitView, fitThreeLevelView);
                fitBorderView.attach(fitOneLevelView);
            } else {
                fitBorderView.bringToFront(fitOneLevelView);
            }
            // Unlike the other tabs, this branch leaves fl_color_picker_title's visibility
            // unchanged.
            fitView.setColorPickerEnabled(false);

        } else if (id == R.id.tab_shadow) {
            if (currentSelectView == layoutShadow) return;
            changeSelectView(currentSelectView, layoutShadow);
            if (fitShadowView == null) {
                fitShadowView = new FitShadowView(mActivity, FitFragment.this, fitView,
                        fitThreeLevelView);
                fitShadowView.attachTo(fitOneLevelView);
            } else {
                fitShadowView.bringToFront(fitOneLevelView);
            }
            fitView.setColorPickerEnabled(false);
            mRootView.findViewById(R.id.fl_color_picker_title).setVisibility(View.GONE);

        } else if (id == R.id.tab_position) {
            if (currentSelectView == layoutPosition) return;
            changeSelectView(currentSelectView, layoutPosition);
            if (fitPositionView == null) {
                fitPositionView = new FitPositionView(mActivity, fitView);
                fitPositionView.addToLayout(fitOneLevelView);
            } else {
                fitPositionView.bringToFront(fitOneLevelView);
            }
            fitView.setColorPickerEnabled(false);
            mRootView.findViewById(R.id.fl_color_picker_title).setVisibility(View.GONE);

        } else {
            // Unknown ids return here, so only back, save and tab changes reach the seek bar
            // hiding below.
            return;
        }
        // Reached after back, save and every real tab change.
        mRootView.findViewById(R.id.fl_seek_bar).setVisibility(View.GONE);

    }


    public void setRatio(RatioEntity ratioEntity) {
        // The same ratio twice, by equals, is a no-op.
        if (currentRatio != null && currentRatio.equals(ratioEntity)) return;
        currentRatio = ratioEntity;
        float editRatio = ratioEntity.getWidth() / (float) ratioEntity.getHeight();
        float containerRatio = layoutParent.getWidth() / (float) layoutParent.getHeight();
        // If FitView already has this exact aspect (exact float compare), its layout is left
        // alone, though currentRatio has already been updated.
        if (editRatio == fitView.getWidth() / (float) fitView.getHeight()) return;
        int w, h;
        // The view fills whichever container side is the limit. Container 1080x1200 (0.9): 1:1
        // gives 1.0 > 0.9, so w=1080, h=1080; 3:4 gives 0.75, so h=1200, w=900. Adding 0.5 before
        // the int cast rounds to the nearest pixel.
        if (editRatio > containerRatio) {
            w = layoutParent.getWidth();
            h = (int) ((layoutParent.getWidth() / editRatio + 0.5f));
        } else {
            h = layoutParent.getHeight();
            w = (int) (layoutParent.getHeight() * editRatio + 0.5f);
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fitView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        fitView.setLayoutParams(lp);
    }

    public RatioEntity getCurrentRatio() {
        return currentRatio;
    }

    /**
     * Returns the field itself, so callers share the list; it is null before the posted setup task
     * has run.
     */
    public ArrayList<String> getBackgroundBlurPictures() {
        return mBackgroundBlurPictures;
    }

    @Override
    public void onDestroy() {
        // Cached images are dropped before the fragment is destroyed.
        ImageCache.clear();
        super.onDestroy();
    }

    @Override
    public void onColorPicker(int color) {
        // Picked colors go only to the background or border panel, whichever tab is selected; on
        // other tabs they are ignored.
        if (currentSelectView == layoutBg) {
            fitBgView.setColor(color);
        }
        if (currentSelectView == layoutBorder) {
            fitBorderView.setPickerColor(color);
        }
    }

    /**
     * Copies the swatches into a new array; it is empty if the palette is not ready or had no
     * non-white swatch.
     */
    public int[] getPaletteColors() {
        int[] colors = new int[paletteColors.size()];
        for (int i = 0; i < paletteColors.size(); i++) {
            colors[i] = paletteColors.get(i);
        }
        return colors;
    }
}
