/*
 * Lays a second photo over the editor's current bitmap as a sticker, then lets the user set its
 * opacity, crop it in a separate crop screen, or open cutout, filter and glitch menus on it.
 * onBindView reads the activity's bitmap and the "photo" argument, sizes the sticker view to the
 * bitmap's aspect ratio once layout has run, and then loads the photo with Glide into a
 * BitmapSticker. Save draws the sticker view at screen width on a background thread and passes the
 * result to the activity through onBitmapChanged. The three menus are created on first use and all
 * work on the same sticker view. onBack closes whichever menu is open before the fragment itself
 * is popped.
 */
package com.prisario.photoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomTarget;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.ui.editor.overlay.CutoutMenu;
import com.prisario.photoeditor.ui.editor.overlay.FilterMenu;
import com.prisario.photoeditor.ui.editor.overlay.GlitchMenu;
import com.prisario.photoeditor.utils.CollectionUtil;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.OnStickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.prisario.photoeditor.myview.sticker.Sticker;

import com.bumptech.glide.request.transition.Transition;

import com.prisario.photoeditor.utils.BackgroundExecutor;

public class OverlayFragment extends BaseFragment
    implements View.OnTouchListener, View.OnClickListener, SeekBarChangeListener {
  /**
   * Assigned in onAttach. onBindView reads it straight away, so the fragment must be attached
   * before its view is bound.
   */
  private PhotoEditorActivity mActivity;
  private CustomSeekBar seekBarOpacity;
  private TextView tvOpacitySize;
  private StickerView stickerView;
  private ImageView ivOriginal;
  private View layoutTitle;
  private View layoutOpacity;
  /**
   * A snapshot of the activity's bitmap. It is shown beneath the sticker in ivOriginal and gives
   * the aspect ratio used to size the sticker view.
   */
  private Bitmap currentBitmap;
  private CutoutMenu cutoutMenu;
  private FilterMenu filterMenu;
  private GlitchMenu glitchMenu;

  @Override
  protected int getViewLayoutId() {
    return LayoutIds.layoutOverlay;
  }

  @Override
  protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    // Because onTouch always returns true, touches on the root are consumed here rather than
    // reaching views underneath.
    view.setOnTouchListener(this);
    currentBitmap = mActivity.getCurrentBitmap();
    Photo photo = getArguments().getParcelable("photo");
    // With no menu open yet, onBack returns false, so this onBackPressed pops the fragment.
    if (null == currentBitmap || null == photo) {
      onBackPressed();
      return;
    }
    layoutTitle = view.findViewById(ViewIds.layoutTitle);
    view.findViewById(ViewIds.btnCancel).setOnClickListener(this);
    view.findViewById(ViewIds.btnSave).setOnClickListener(this);
    stickerView = view.findViewById(ViewIds.stickerView);
    ivOriginal = view.findViewById(ViewIds.ivOriginal);
    FrameLayout frameLayout = view.findViewById(ViewIds.layoutContent);
    // Posting defers the work until after layout, so frameLayout has real sizes. For a 1080x1920
    // frame (s1 0.5625) and a 1000x1000 bitmap (s2 1.0), s1 is not greater than s2, so the width
    // fills at 1080 and the height becomes 1080.
    stickerView.post(new Runnable() {
      @Override
      public void run() {
        float s1 = (float) frameLayout.getWidth() / frameLayout.getHeight();
        float s2 = (float) currentBitmap.getWidth() / currentBitmap.getHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
        if (s1 > s2) {
          layoutParams.height = frameLayout.getHeight();
          layoutParams.width = (int) (layoutParams.height * s2);
        } else {
          layoutParams.width = frameLayout.getWidth();
          layoutParams.height = (int) (layoutParams.width / s2);
        }
        stickerView.setLayoutParams(layoutParams);
        ivOriginal.setImageBitmap(currentBitmap);
        // The photo is added only after the sticker view has its final size.
        addPhoto(photo);
      }
    });
    // Any reported sticker operation first hides each open menu. It then calls onBackPressed,
    // which leaves the fragment unless onBack still finds a menu shown.
    stickerView.setOnStickerOperationListener(new OnStickerOperationListener() {
      @Override
      public void onStickerOperation(Sticker sticker) {
        if (null != cutoutMenu && cutoutMenu.isShow()) {
          showCutoutMenu(false);
        }
        if (null != filterMenu && filterMenu.isShow()) {
          showFilterMenu(false);
        }
        if (null != glitchMenu && glitchMenu.isShow()) {
          showGlitchMenu(false);
        }
        onBackPressed();
      }
    });

    layoutOpacity = view.findViewById(ViewIds.layoutOpacity);
    seekBarOpacity = view.findViewById(ViewIds.seekBarOpacity);
    seekBarOpacity.setOnSeekBarChangeListener(this);
    tvOpacitySize = view.findViewById(ViewIds.tvOpacitySize);
    view.findViewById(ViewIds.btnCrop).setOnClickListener(this);
    view.findViewById(ViewIds.btnCutout).setOnClickListener(this);
    view.findViewById(ViewIds.btnFilter).setOnClickListener(this);
    view.findViewById(ViewIds.btnGlitch).setOnClickListener(this);
  }

  /**
   * The decode is capped with override(640, 640). The activity's processing state stays on until
   * the load succeeds or fails, and a failed load leaves the fragment. onLoadCleared does nothing,
   * so the sticker keeps its bitmap.
   */
  private void addPhoto(Photo photo) {
    mActivity.processing(true);
    com.bumptech.glide.Glide.with(this)
        .asBitmap()
        .load(photo.getPath())
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
        .override(640, 640)
        .into(
            new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                BitmapSticker sticker = new BitmapSticker(mActivity, bitmap, photo.getPath(), 0);
                stickerView.addSticker(sticker);
                mActivity.processing(false);
              }

              @Override
              public void onLoadCleared(Drawable placeholder) {}

              @Override
              public void onLoadFailed(Drawable errorDrawable) {
                mActivity.processing(false);
                onBackPressed();
              }
            });
  }

  /**
   * Stores the photo under the "photo" key that onBindView reads. Fragment arguments are kept when
   * the fragment is recreated.
   */
  public static OverlayFragment create(Photo photo) {
    OverlayFragment fragment = new OverlayFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("photo", photo);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = (PhotoEditorActivity) context;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ViewIds.btnCancel) {
      if (null != cutoutMenu && cutoutMenu.isShow()) {
        saveCutout(false);
      } else {
        onBackPressed();
        return;
      }
    } else if (id == ViewIds.btnSave) {
      if (null != cutoutMenu && cutoutMenu.isShow()) {
        saveCutout(true);
      } else {
        // Clears the selected sticker before the render.
        stickerView.setHandlingSticker(null);
        mActivity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
          @Override
          public void run() {
            int mScreenWidth = DisplayUtils.getInstance().getScreenWidth();
            // s maps the view width to the screen width. A 720x720 view on a 1080-wide screen
            // gives s = 1.5 and a 1080x1080 bitmap.
            float s = (float) mScreenWidth / stickerView.getWidth();
            Bitmap bitmap = stickerView.createBitmap(s, mScreenWidth, (int)(stickerView.getHeight() * s));
            // The activity is updated on the UI thread. onBackPressed then leaves the fragment,
            // because no menu is open on this path.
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
        return;
      }
    } else if (id == ViewIds.btnCrop) {
      // Cropping targets the sticker at index 0, and does nothing when the view holds no stickers.
      if (CollectionUtil.isEmpty(stickerView.getStickers())) return;
      BitmapSticker bitmapSticker = (BitmapSticker) stickerView.getStickers().get(0);
      if (null != bitmapSticker) {
        // 97 is the request code checked in onActivityResult
        PhotoIntentLauncher.startCropFromFragment(this, bitmapSticker.getPath(), 97);
      }
      return;
    } else if (id == ViewIds.btnCutout) {
      showCutoutMenu(true);
      return;
    } else if (id == ViewIds.btnFilter) {
      showFilterMenu(true);
      return;
    } else if (id == ViewIds.btnGlitch) {
      showGlitchMenu(true);
      return;
    }
    showCutoutMenu(false);
  }

  /**
   * Acts on the sticker view's current bitmap sticker: true keeps the cutout, false discards it.
   * When there is no such sticker, nothing happens. invalidate redraws the result.
   */
  private void saveCutout(boolean save) {
    BitmapSticker bitmapSticker = stickerView.getCurrentBitmapSticker();
    if (null != bitmapSticker) {
      if (save) {
        bitmapSticker.applyCutout();
      } else {
        bitmapSticker.removeCutout();
      }
      stickerView.invalidate();
    }
  }

  /**
   * Switches cutout mode on the sticker view and hides the opacity bar while cutout is shown.
   * Unlike the filter and glitch menus, it leaves layoutTitle visible.
   */
  private void showCutoutMenu(boolean show) {
    stickerView.setCutout(show);
    layoutOpacity.setVisibility(show ? View.GONE : View.VISIBLE);
    if (null == cutoutMenu) {
      cutoutMenu = new CutoutMenu(mActivity, getRootView(), stickerView);
    }
    cutoutMenu.show(show);
  }

  private void showFilterMenu(boolean show) {
    layoutTitle.setVisibility(show ? View.GONE : View.VISIBLE);
    layoutOpacity.setVisibility(show ? View.GONE : View.VISIBLE);
    if (null == filterMenu) {
      filterMenu = new FilterMenu(mActivity, getRootView(), stickerView);
    }
    filterMenu.show(show);
  }

  private void showGlitchMenu(boolean show) {
    layoutTitle.setVisibility(show ? View.GONE : View.VISIBLE);
    layoutOpacity.setVisibility(show ? View.GONE : View.VISIBLE);
    if (null == glitchMenu) {
      glitchMenu = new GlitchMenu(mActivity, getRootView(), stickerView);
    }
    glitchMenu.show(show);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }

  @Override
  public boolean onBack() {
    if (null != cutoutMenu && cutoutMenu.isShow()) {
      saveCutout(true);
      showCutoutMenu(false);
      return true;
    } else if (null != filterMenu && filterMenu.isShow()) {
      if (filterMenu.onBackPressed()) {
        return true;
      }
      showFilterMenu(false);
      return true;
    } else if (null != glitchMenu && glitchMenu.isShow()) {
      showGlitchMenu(false);
      return true;
    }
    return false;
  }

  @Override
  public void onBackPressed() {
    if (onBack()) return;
    super.onBackPressed();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 97 && Activity.RESULT_OK == resultCode && null != data) {
      if (null == stickerView.getCurrentBitmapSticker()) return;
      String cropPath = data.getStringExtra("CROP_PATH");
      BitmapSticker bitmapSticker = stickerView.getCurrentBitmapSticker();
      bitmapSticker.setPath(cropPath);
      stickerView.refreshSticker(mActivity, bitmapSticker);
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int size, boolean fromUser) {
    if (!CollectionUtil.isEmpty(stickerView.getStickers())) {
      tvOpacitySize.setText(String.valueOf(size));
      int alpha = (int) (size * 255 / 100f);
      stickerView.getStickers().get(0).setAlpha(alpha);
      stickerView.invalidate();
    }
  }

  /**
   * No work is needed at the start or end of a drag; onProgressChanged applies each value.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
