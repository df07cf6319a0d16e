/*
 * Runs the freestyle collage editor: photos arrive in parceled params, are decoded on a worker
 * thread and then placed on a free-form canvas. The user edits them through bottom menus that are
 * created lazily and swapped by one menu container, plus sticker and text panels that sit outside
 * it. The canvas is sized from an aspect ratio fitted into the space left by the action bar,
 * banner and navigation bar, and it is resized when the banner changes size. Results from other
 * screens come back by request code in onActivityResult, and sticker picks arrive as event-bus
 * events. Saving draws the canvas parent into a bitmap on the UI thread and writes the file on a
 * worker before opening the share screen.
 */
package com.prisario.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.dialog.ExitCallback;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.utils.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.ui.freestyle.FreestyleAddMenu;
import com.prisario.photoeditor.utils.BlurUtils;
import com.prisario.photoeditor.ui.freestyle.FreestyleBgMenu;
import com.prisario.photoeditor.ui.freestyle.FreestyleDrawMenu;
import com.prisario.photoeditor.ui.freestyle.FreestyleFilterMenu;
import com.prisario.photoeditor.ui.freestyle.FreestyleFrameMenu;
import com.prisario.photoeditor.ui.freestyle.FreestyleGlitchMenu;
import com.prisario.photoeditor.ui.freestyle.FreestyleLayoutMenu;
import com.prisario.photoeditor.ui.freestyle.FreestyleSingleEditMenu;
import com.prisario.photoeditor.ui.freestyle.MenuContainer;
import com.prisario.photoeditor.ui.sticker.BaseStickerMenuView;
import com.prisario.photoeditor.ui.sticker.StickerMenuView;
import com.prisario.photoeditor.ui.sticker.StickerTextMenuView;
import com.prisario.photoeditor.utils.AppUtils;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.LayoutDirectionUtil;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.utils.SoftKeyBoardListener;
import com.prisario.photoeditor.myview.ColorPickerView;
import com.prisario.photoeditor.myview.EditFrameLayout;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.draw.DrawHistory;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleCallback;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
import com.prisario.photoeditor.view.collage.CollageSpaceView;
import com.prisario.photoeditor.view.sticker.OnStickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerHistory;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import app.filter.catalog.FilterCatalog;
import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import org.greenrobot.eventbus.EventBus;
import gallery.DataChangeListener;
import gallery.GalleryPhotoFinder;
import cache.ImageCache;
import font.FontManager;
import event.ResourceChangedEvent;
import event.ResourceUpdateEvent;
import event.StickerAddedEvent;
import event.StickerSelectedEvent;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import item.TransformItem;
import com.prisario.photoeditor.myview.sticker.Sticker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own click, touch, color-picker and animator listener, and that animator
 * callback drives the action bar's top margin.
 */
public class FreestyleActivity extends BaseEditorActivity implements DataChangeListener, View.OnClickListener,
        View.OnTouchListener, ColorPickerView.OnColorPickerChangeListener, ValueAnimator.AnimatorUpdateListener {
  private FrameLayout mActionBar;
  private FrameLayout mBottomBar;
  private StickerView mStickerView;
  public FreeStyleView mFreeStyleView;
  private HorizontalScrollView navigationBar;
  private CollageSpaceView freestyleSpaceView;
  private BannerAdsContainer adBannerView;
  private View rootView;
  /**
   * This is the action bar's own params object, so onAnimationUpdate can change its top margin and
   * reapply it on every frame.
   */
  private LinearLayout.LayoutParams mActionBarLayoutParams;
  /**
   * Both animators start with a placeholder 0 to 0 range; showActionBar and hideActionBar set the
   * real range from the bar's current height before each start.
   */
  private ValueAnimator showAnimator;
  private ValueAnimator hideAnimator;
  private View mEditTextLayout;
  private AppCompatEditText mEditText;
  private ImageView mEditOkBtn;
  private MenuContainer menuContainer;
  private FreestyleLayoutMenu freestyleLayoutMenu;
  private FreestyleBgMenu freestyleBgMenu;
  private FrameLayout freestyleParentView;
  /**
   * Holds whichever sticker panel was shown last, either the sticker menu or the text menu; back,
   * touch and save handling all ask it first.
   */
  private BaseStickerMenuView stickerFunctionView;
  private StickerTextMenuView stickerTextMenuView;
  private StickerMenuView stickerMenuView;
  /**
   * Blur backgrounds the user picked, newest at the front, with each path stored once.
   */
  private ArrayList<String> mBackgroundBlurPictures;
  private BlurUtils mRsBlur;
  private FilterCatalog gpuFilterFactory;
  /**
   * The ratio applied last by setRatio; setting it to null makes the next setRatio call recompute
   * the size even for the same ratio.
   */
  private RatioEntity currentRatio;
  private DrawBlankView drawView;
  private FreestyleDrawMenu freestyleDrawMenu;
  private FreestyleFrameMenu freestyleFrameMenu;
  private FreestyleFilterMenu freestyleFilterMenu;
  private ColorPickerView colorPickerView;
  private FreestyleAddMenu freestyleAddMenu;
  private FreestyleGlitchMenu freestyleGlitchMenu;
  private FreestyleParams freestyleParams;
  private FreestyleSingleEditMenu freestyleSingleEditMenu;
  /**
   * Taken from the params in bindView before loadBitmap runs, because the background task reads it
   * directly.
   */
  List<Photo> photos;

  /**
   * The list is shared with the task, which fills it and later hands it to the view; processing
   * stays on until ApplyLoadedPhotosRunnable clears it on the UI thread.
   */
  private void loadBitmap() {
        ArrayList loadedItems = new ArrayList();
        this.processing(true);
        BackgroundExecutor.getExecutor().execute(new LoadBitmapsTask(this, loadedItems));
    }

    /**
     * Starts the editor for a result, with the params parceled under their extra key and no
     * transition animation.
     */
    public static void openActivity(Activity activity, int requestCode, FreestyleParams params) {
        Intent intent = new Intent(activity, FreestyleActivity.class);
        intent.putExtra(FreestyleParams.EXTRA_KEY, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Renders the whole canvas parent, including the sticker and draw layers it contains, into one
     * bitmap and saves it. The save listener is called with the single saved path and the share
     * screen then opens; a failure shows a toast instead.
     */
    private void savePic() {
        // More than 50,000,000 bytes of free storage is required; otherwise the method only shows
        // a toast and draws nothing.
        if (AppUtils.getAvailableStorageSize() <= 50000000L) {
            ToastUtils.show(this, StringRes.insufficient_storage);
        } else {
            this.processing(true);
            // The current photo and the handling sticker are cleared before drawing, so the render
            // is made with nothing selected.
            this.mFreeStyleView.setCurrentPhoto(null);
            this.mStickerView.setHandlingSticker(null);
            // The output format is chosen from the photos currently on the canvas, not from the
            // photos that were passed in.
            final String format = GalleryPhotoFinder.getSaveFormat(this.getSelectPhotos());
            final int saveWidth = DisplayUtils.getInstance().getSaveWidth();
            // The scale maps the parent's on-screen width to the save width. For example, a 1080
            // px wide, 1500 px tall parent saved at 2160 gives a scale of 2 and a 2160 x 3000
            // bitmap.
            float scale = (float) saveWidth / (float)this.freestyleParentView.getWidth();
            final Bitmap bitmap = Bitmap.createBitmap(saveWidth, (int) ((float)this.freestyleParentView.getHeight() * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Every format except the third entry of SAVE_FORMATS gets an opaque white base (-1 as
            // an ARGB int); the third keeps transparent pixels.
            if(!format.equals(GalleryPhotoFinder.SAVE_FORMATS[2])) {
                canvas.drawColor(-1);
            }

            // The canvas is scaled so the view can draw at its own layout size while filling the
            // larger bitmap.
            canvas.scale(scale, scale);
            // Drawing has to happen here on the UI thread; only the file write is moved to the
            // worker below.
            this.freestyleParentView.draw(canvas);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The save callback can come back on a worker thread, so all of its UI work is
                    // wrapped in runOnUiThread.
                    ImageSaver.saveBitmap(FreestyleActivity.this, bitmap, freestyleParams.getSavePath(), format, new SaveCallback() {
                        @Override
                        public void onSaveResult(final boolean success, final String path) {
                            FreestyleActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FreestyleActivity.this.processing(false);
                                    // Success needs both the flag and a non-null path; the single
                                    // path is wrapped in a list for the save listener and the
                                    // share params.
                                    if(success && path != null) {
                                        final ArrayList paths = new ArrayList();
                                        paths.add(path);
                                        if(freestyleParams.getSaveListener() != null) {
                                            freestyleParams.getSaveListener().onPhotoSaved(paths);
                                        }

                                        IGoShareDelegate delegate = freestyleParams.getGoShareDelegate();
                                        Runnable openShare = new Runnable() {
                                            @Override
                                            public void run() {
                                                ShareActivity.openActivity(FreestyleActivity.this, (new ShareParams()).setPhotoPaths(paths).setShareExtra(freestyleParams.getShareExtra()));
                                            }
                                        };
                                        // A delegate receives the openShare runnable and decides
                                        // when to run it; with no delegate the share screen opens
                                        // right away.
                                        if(delegate != null) {
                                            delegate.goShare(FreestyleActivity.this, openShare);
                                        } else {
                                            openShare.run();
                                        }
                                    } else {
                                        ToastUtils.show(FreestyleActivity.this, StringRes.save_failed);
                                    }

                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the result to RESULT_OK (-1) and puts the photos now on the canvas under two keys, so a
     * caller reading either key gets the same list.
     */
    private void setBackData() {
        ArrayList<Photo> selectPhotos = this.getSelectPhotos();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key_selected_photo", selectPhotos);
        intent.putParcelableArrayListExtra(PictureSelectActivity.PHOTO_DATUM, selectPhotos);
        this.setResult(-1, intent);
    }

    /**
     * Runs once the layout is inflated. If the intent holds no params the screen finishes, and no
     * views, listeners, load or event-bus registration are set up.
     */
    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        this.freestyleParams = (FreestyleParams)this.getIntent().getParcelableExtra(FreestyleParams.EXTRA_KEY);
        if(this.freestyleParams == null) {
            this.finish();
        } else {
            // Touches that reach the root view go to onTouch, which on touch down closes the color
            // picker and any open menu or panel.
            view.setOnTouchListener(this);
            this.rootView = this.findViewById(ResourceIds2.root_view);
            this.mActionBar = (FrameLayout)this.findViewById(ResourceIds2.action_bar);
            this.findViewById(ResourceIds2.action_back).setOnClickListener(this);
            this.findViewById(ResourceIds2.action_save).setOnClickListener(this);
            this.mActionBarLayoutParams = (LinearLayout.LayoutParams)this.mActionBar.getLayoutParams();
            this.showAnimator = ObjectAnimator.ofInt(new int[]{0, 0});
            this.hideAnimator = ObjectAnimator.ofInt(new int[]{0, 0});
            this.showAnimator.addUpdateListener(this);
            this.hideAnimator.addUpdateListener(this);
            this.adBannerView = (BannerAdsContainer)this.findViewById(ResourceIds2.banner_layout);
            // A banner size change alters the space left for the canvas, so the ratio is reapplied
            // after the next layout pass by posting to the space view.
            this.adBannerView.setOnViewSizeChangeListener(new EditFrameLayout.OnViewSizeChangeListener() {
                @Override
                public void onViewSizeChanged(int width, int height) {
                    freestyleSpaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(currentRatio != null) {
                                RatioEntity ratio = currentRatio;
                                // setRatio skips an unchanged ratio, so clear it to recompute the size
                                currentRatio = null;
                                setRatio(ratio);
                            }
                        }
                    });
                }
            });
            this.mBottomBar = (FrameLayout)this.findViewById(ResourceIds2.bottom_bar);
            this.navigationBar = (HorizontalScrollView)this.findViewById(ResourceIds2.navigation_bar);
            this.freestyleSpaceView = (CollageSpaceView)this.findViewById(ResourceIds2.freestyle_space_view);
            this.freestyleParentView = (FrameLayout)this.findViewById(ResourceIds2.freestyle_parent_view);
            this.freestyleSpaceView.bindView(this.freestyleParentView);
            this.drawView = (DrawBlankView)this.findViewById(ResourceIds2.draw_view);
            this.mFreeStyleView = (FreeStyleView)this.findViewById(ResourceIds2.freestyle_view);
            // Canvas events keep the menus consistent with the selected item: adding or deleting
            // refreshes the layout menu's pager when that menu exists.
            this.mFreeStyleView.setOnFreestyleOperationListener(new FreestyleCallback() {
                @Override
                public void onItemAdd(TransformItem item) {
                    if(freestyleLayoutMenu != null) {
                        freestyleLayoutMenu.refreshPager();
                    }

                }

                // Deleting an item closes the single-photo edit menu if it is open; if the add
                // menu is showing, it is switched to again.
                @Override
                public void onItemDelete(TransformItem item) {
                    if(menuContainer.isMenuShowing(freestyleSingleEditMenu)) {
                        hideMenu();
                    }

                    if(menuContainer.isMenuShowing(freestyleAddMenu)) {
                        menuContainer.switchMenu(freestyleAddMenu);
                    }

                    if(freestyleLayoutMenu != null) {
                        freestyleLayoutMenu.refreshPager();
                    }

                }

                @Override
                public void onItemUp(TransformItem item) {
                    if(menuContainer.isMenuShowing(freestyleFilterMenu)) {
                        menuContainer.switchMenu(freestyleFilterMenu);
                    } else if(menuContainer.isMenuShowing(freestyleGlitchMenu)) {
                        menuContainer.switchMenu(freestyleGlitchMenu);
                    }

                }

                // With no current photo any menu is closed. Otherwise an open single-edit, filter
                // or glitch menu is switched to again for the new photo, and in every other case
                // the single-edit menu is shown, created on first use.
                @Override
                public void onItemUpdate(TransformItem item, boolean changed) {
                    if(mFreeStyleView.getCurrentPhoto() == null) {
                        hideMenu();
                    } else {
                        if(freestyleSingleEditMenu == null) {
                            freestyleSingleEditMenu = new FreestyleSingleEditMenu(FreestyleActivity.this, mFreeStyleView);
                        }

                        if(menuContainer.isMenuShowing(freestyleSingleEditMenu)) {
                            menuContainer.switchMenu(freestyleSingleEditMenu);
                        } else if(menuContainer.isMenuShowing(freestyleFilterMenu)) {
                            menuContainer.switchMenu(freestyleFilterMenu);
                        } else if(menuContainer.isMenuShowing(freestyleGlitchMenu)) {
                            menuContainer.switchMenu(freestyleGlitchMenu);
                        } else {
                            menuContainer.switchMenu(freestyleSingleEditMenu);
                        }
                    }

                }

                // Any touch the canvas dispatches closes the single-photo edit menu when it is the
                // one showing.
                @Override
                public void dispatchTouch(MotionEvent event) {
                    if(menuContainer.isMenuShowing(freestyleSingleEditMenu)) {
                        hideMenu();
                    }

                }
            });
            this.colorPickerView = (ColorPickerView)this.findViewById(ResourceIds2.color_picker_view);
            this.colorPickerView.setOnColorPickerChangeListener(this);
            this.mStickerView = (StickerView)this.findViewById(ResourceIds2.sticker_view);
            // Adding, selecting or double-tapping a text sticker opens the text panel; deleting
            // any sticker closes it, and so does selecting a sticker that is not text.
            this.mStickerView.setOnStickerOperationListener(new OnStickerOperationListener() {
                @Override
                public void onStickerAdded(Sticker sticker) {
                    if (sticker instanceof TextSticker) {
                        showTextStickerFunctionView(true);
                    }
                }

                @Override
                public void onStickerDeleted(Sticker sticker) {
                    showTextStickerFunctionView(false);
                }

                // A double tap on a text sticker also opens the edit field with the keyboard,
                // prefilled with that sticker's text.
                @Override
                public void onStickerDoubleTapped(Sticker sticker) {
                    if (sticker instanceof TextSticker) {
                        showTextStickerFunctionView(true);
                        showEditLayout();
                    }

                }

                @Override
                public void onStickerSelected(Sticker sticker) {
                    FreestyleActivity.this.showTextStickerFunctionView(sticker instanceof TextSticker);
                }

                // A touch outside every sticker closes both the sticker panel and the text panel,
                // each only if it is the current one.
                @Override
                public void onTouchOutside(MotionEvent event) {
                    FreestyleActivity.this.showStickerFunctionView(false);
                    FreestyleActivity.this.showTextStickerFunctionView(false);
                }
            });
            this.mEditTextLayout = this.findViewById(ResourceIds2.edit_text_layout);
            // consume touches so they do not reach the views below the edit layout
            this.mEditTextLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            this.mEditOkBtn = (ImageView)this.findViewById(ResourceIds2.edit_text_ok);
            this.findViewById(ResourceIds2.edit_text_cancel).setOnClickListener(this);
            this.findViewById(ResourceIds2.edit_text_ok).setOnClickListener(this);
            this.mEditText = (AppCompatEditText)this.findViewById(ResourceIds2.edit_text);
            this.mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    // The OK button is shown only while the field holds at least one character.
                    mEditOkBtn.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
                }
            });
            SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                // Closing the keyboard commits the edit. Empty text is dropped; a current text
                // sticker is updated and redrawn only when its text actually changed.
                @Override
                public void keyBoardHide(int height) {
                    mStickerView.setHideCurrentTextSticker(false);
                    mEditTextLayout.setVisibility(View.GONE);
                    mActionBar.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(mEditText.getText())) {
                        Sticker currentSticker = mStickerView.getCurrentSticker();
                        if(currentSticker instanceof TextSticker) {
                            if(!mEditText.getText().toString().equals(((TextSticker)currentSticker).getText())) {
                                ((TextSticker)currentSticker).setText(mEditText.getText().toString()).layoutText();
                                mStickerView.invalidate();
                            }
                        } else {
                            // When no text sticker is current, the typed text becomes a new text
                            // sticker.
                            mStickerView.addSticker(createTextStickerWithColor(mEditText.getText().toString()));
                        }
                    }

                }

                @Override
                public void keyBoardShow(int height) {
                    // While the user types, the current text sticker is hidden and the edit layout
                    // is padded up by the keyboard height so it sits just above the keyboard.
                    mStickerView.setHideCurrentTextSticker(true);
                    mEditTextLayout.setPadding(0, 0, 0, height);
                    mEditTextLayout.setVisibility(View.VISIBLE);
                    mActionBar.setVisibility(View.INVISIBLE);
                }
            });
            this.menuContainer = new MenuContainer(this);
            // The photos must be assigned before loadBitmap, because the worker task reads this
            // field.
            this.photos = this.freestyleParams.getPhotos();
            this.loadBitmap();
            // scroll the navigation bar across its items once as an intro animation
            this.navigationBar.post(new Runnable() {
                @Override
                public void run() {
                    boolean leftToRight = LayoutDirectionUtil.isLeftToRight();
                    navigationBar.scrollTo(leftToRight ? 0:navigationBar.getWidth(), 0);
                    // Left-to-right layouts scroll from 0 to the view width plus the screen width;
                    // right-to-left layouts scroll from the view width back to 0. Both take one
                    // second and decelerate.
                    ValueAnimator animator = ValueAnimator.ofInt(new int[]{leftToRight ? 0:navigationBar.getWidth(), leftToRight ? navigationBar.getWidth() + ScreenUtil.getScreenWidth(FreestyleActivity.this):0});
                    animator.setDuration(1000L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            navigationBar.scrollTo(((Integer)valueAnimator.getAnimatedValue()).intValue(), 0);
                        }
                    });
                    animator.start();
                }
            });
            this.mBackgroundBlurPictures = new ArrayList();
            // Registration lets the @Subscribe methods receive resource and sticker events;
            // onDestroy unregisters.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Builds a centered text sticker of size 24 in the first font from FontManager; layoutText
     * runs last so the sticker is measured with its final text and font.
     */
    public TextSticker createTextStickerWithColor(String text) {
        TextSticker sticker = new TextSticker(this, 0);
        sticker.setText(text).setTextSize(24.0F).setAlignment(Layout.Alignment.ALIGN_CENTER);
        sticker.setFontEntity((FontEntity)FontManager.getInstance().getFontEntities().get(0));
        sticker.layoutText();
        return sticker;
    }

    /**
     * The filter catalog of the main editor's panels, created on first use.
     */
    public FilterCatalog getGpuFilterFactory() {
        if (gpuFilterFactory == null) {
            gpuFilterFactory = new FilterCatalog(this);
        }
        return gpuFilterFactory;
    }

    /**
     * The background blur helper, created on first use and released in onDestroy.
     */
    public BlurUtils getRsBlur() {
        if (mRsBlur == null) {
            mRsBlur = new BlurUtils(this);
        }
        return mRsBlur;
    }

    /**
     * Merges the user-picked blur pictures (first) with the paths of the canvas photos, keeping
     * only the first occurrence of each path. For example, picked [b, a] and canvas [a, c] give
     * [b, a, c].
     */
    public ArrayList<String> getBackgroundBlurPictures() {
        ArrayList<String> pictures = new ArrayList<>();
        Iterator iterator = this.mBackgroundBlurPictures.iterator();

        String path;
        while(iterator.hasNext()) {
            path = (String)iterator.next();
            if(!pictures.contains(path)) {
                pictures.add(path);
            }
        }

        iterator = this.mFreeStyleView.getFreestylePhotos().iterator();

        while(iterator.hasNext()) {
            path = ((FreestyleItem)iterator.next()).getPath();
            if(!pictures.contains(path)) {
                pictures.add(path);
            }
        }

        return pictures;
    }

    /**
     * Height left for the canvas: the root minus the action bar, banner and navigation bar. For
     * example, 2000 - 150 - 150 - 200 = 1500.
     */
    public int getCollageSpaceHeight() {
        return this.rootView.getHeight() - this.mActionBar.getHeight() - this.adBannerView.getHeight() - this.navigationBar.getHeight();
    }

    public RatioEntity getCurrentRatio() {
        return this.currentRatio;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_freestyle;
    }

    /**
     * Returns the photos in canvas item order, so adds and deletes made during editing are
     * included.
     */
    public ArrayList<Photo> getSelectPhotos() {
        ArrayList<Photo> selectPhotos = new ArrayList<>();
        Iterator iterator = this.mFreeStyleView.getFreestylePhotos().iterator();

        while(iterator.hasNext()) {
            FreestyleItem item = (FreestyleItem)iterator.next();
            selectPhotos.add(item.getPhoto());
        }

        return selectPhotos;
    }

    /**
     * Immediate mode resets the margin to 0 and only makes the bar invisible. Animated mode slides
     * the bar up by animating the top margin from 0 to minus its height, and skips the animation
     * when the bar is already fully up.
     */
    public void hideActionBar(boolean immediately) {
        if(immediately) {
            if(this.mActionBarLayoutParams.topMargin != 0) {
                this.mActionBarLayoutParams.topMargin = 0;
                this.mActionBar.setLayoutParams(this.mActionBarLayoutParams);
            }

            this.mActionBar.setVisibility(View.INVISIBLE);
            this.setBannerViewVisible();
        } else {
            // The banner follows the bottom bar, not the action bar, so this call does not depend
            // on the action bar's state.
            this.setBannerViewVisible();
            if(this.mActionBarLayoutParams.topMargin != -this.mActionBar.getHeight()) {
                this.hideAnimator.setIntValues(new int[]{0, -this.mActionBar.getHeight()});
                this.hideAnimator.start();
            }
        }

    }

    public void hideMenu() {
        this.menuContainer.hideMenu();
    }

    /**
     * The banner is hidden along with the bottom bar, because setBannerViewVisible copies the
     * bottom bar's visibility.
     */
    public void hideOperationBar() {
        this.mBottomBar.setVisibility(View.INVISIBLE);
        this.setBannerViewVisible();
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    /**
     * Dispatches on the request code; -1 is RESULT_OK. Crop (65) and mosaic (66) share the tail of
     * the method, which reads the returned path under a different extra key for each.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String pathKey;
        // A crop result is ignored when no photo is selected, because there would be nothing to
        // replace.
        if(requestCode == 65 && -1 == resultCode) {
            if(this.mFreeStyleView.getCurrentPhoto() == null) {
                return;
            }

            pathKey = "CROP_PATH";
        } else {
            if(requestCode != 66 || -1 != resultCode) {
                // Codes 34 and 39 reset the image background whatever the result code, then select
                // the returned group if one came back.
                if(requestCode != 34 && requestCode != 39) {
                    // Code 33 refreshes the sticker menu and opens the returned group's page when
                    // a group name is present.
                    if(requestCode == 33 && -1 == resultCode) {
                        if(this.stickerMenuView != null) {
                            this.stickerMenuView.refreshData();
                            String group = data.getStringExtra(MoreActivity.USE_GROUP);
                            if(group != null) {
                                this.stickerMenuView.setSelectPager(group);
                            }
                        }

                        return;
                    }

                    // Code 35 applies the returned font for any result code, passing null when no
                    // data came back.
                    if(requestCode == 35) {
                        if(this.stickerTextMenuView != null) {
                            FontEntity font = data != null ? (FontEntity)data.getParcelableExtra("key_use_font"): null;
                            this.stickerTextMenuView.useFontEntity(font);
                        }

                        return;
                    }

                    // Code 36 applies the returned frame only when the frame menu exists and data
                    // came back.
                    if(requestCode == 36 && -1 == resultCode) {
                        if(this.freestyleFrameMenu != null && data != null) {
                            FrameBean.Frame frame = (FrameBean.Frame)data.getParcelableExtra("key_use_frame");
                            this.freestyleFrameMenu.useFrame(frame);
                        }

                        return;
                    }

                    // Code 81 chains straight into cutout with the picked photo; that result comes
                    // back as code 82.
                    if(requestCode == 81 && -1 == resultCode) {
                        if(data != null) {
                            Photo photo = (Photo)data.getParcelableExtra("key_selected_photo");
                            if(photo != null) {
                                PhotoIntentLauncher.startCutout(this, photo.getPath(), 1, 82);
                            }
                        }

                        return;
                    }

                    // Code 82 posts a resource update in every case, but adds the cutout as a
                    // sticker only while fewer than 25 stickers are on the view.
                    if(requestCode == 82 && -1 == resultCode) {
                        EventBus.getDefault().post(ResourceUpdateEvent.create());
                        if(this.mStickerView.getStickerCount() < 25) {
                            GlideImageLoader.addStickerFromUrl(this, data.getStringExtra("CUTOUT_PATH"), this.mStickerView);
                        }

                        return;
                    }

                    // Code 51 records the picked blur background at the front of the list, once
                    // per path, and applies it in the background menu.
                    if(requestCode == 51 && -1 == resultCode) {
                        if(data != null) {
                            Photo photo = (Photo)data.getParcelableExtra("key_selected_photo");
                            if(photo != null) {
                                if(!this.mBackgroundBlurPictures.contains(photo.getPath())) {
                                    this.mBackgroundBlurPictures.add(0, photo.getPath());
                                }

                                this.freestyleBgMenu.setBlurImage(photo.getPath());
                            }
                        }

                        return;
                    }

                    if(requestCode == 52 && resultCode == -1 && data != null) {
                        if(this.freestyleAddMenu != null) {
                            // When several items were returned only the first clip item is used;
                            // otherwise the single data URI is used.
                            String galleryPath = GalleryPhotoFinder.getPathFromUri(this, data.getClipData() != null
                                    ? data.getClipData().getItemAt(0).getUri() : data.getData());
                            this.freestyleAddMenu.onGoogleGalleryResult(galleryPath);
                        }
                    }

                    return;
                }

                if(this.freestyleBgMenu != null) {
                    this.freestyleBgMenu.resetImageBg();
                    if(data != null) {
                        String group = data.getStringExtra(MoreActivity.USE_GROUP);
                        if(group != null) {
                            this.freestyleBgMenu.selectImageBg(group);
                        }
                    }
                }

                return;
            }

            // A mosaic result also needs a current photo to replace.
            if(this.mFreeStyleView.getCurrentPhoto() == null) {
                return;
            }

            pathKey = "MOSAIC_PATH";
        }

        // The image at the returned crop or mosaic path replaces the current photo's image on the
        // canvas.
        String path = data.getStringExtra(pathKey);
        GlideImageLoader.replaceFreestylePhoto(this, this.mFreeStyleView.getCurrentPhoto().getPhoto(), path, this.mFreeStyleView, true);
    }

    /**
     * Shared by the show and hide animators: each frame writes the animated top margin, and a
     * negative value pushes the bar above the top edge.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        this.mActionBarLayoutParams.topMargin = ((Integer)animator.getAnimatedValue()).intValue();
        this.mActionBar.setLayoutParams(this.mActionBarLayoutParams);
    }

    /**
     * Back unwinds one layer per press: an open sticker panel first, then the menu container; the
     * exit dialog appears only when neither handled it. Confirming the dialog sets the result
     * before finishing.
     */
    @Override
    public void onBackPressed() {
        // Closing the color picker does not use up the press; the same press still goes on to the
        // panels and menus.
        if(this.colorPickerView.isShown()) {
            this.onColorPickerEnd();
        }

        if(this.stickerFunctionView == null || !this.stickerFunctionView.onBackPressed()) {
            if(!this.menuContainer.handleBackPressed()) {
                this.showExitDialog(true, new ExitCallback() {
                    @Override
                    public void onExit() {
                        FreestyleActivity.this.setBackData();
                        FreestyleActivity.super.onBackPressed();
                    }
                });
            }

        }
    }

    /**
     * A camera photo is passed on only when the add menu has been created.
     */
    @Override
    public void onCameraResult(Photo photo) {
        if(this.freestyleAddMenu != null) {
            this.freestyleAddMenu.onCameraResult(photo);
        }

    }

    /**
     * Routes the bar, edit-field and menu buttons. Menu buttons return early; cancel and OK both
     * fall through to hiding the keyboard.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == ResourceIds2.action_back) {
            this.onBackPressed();
        } else if(id == ResourceIds2.action_save) {
            // An open sticker panel is hidden before the canvas is rendered.
            if(this.stickerFunctionView != null && this.stickerFunctionView.isShow()) {
                this.stickerFunctionView.hide(false);
            }

            this.savePic();
        } else {
            // Cancel puts the current text sticker's text back into the field (or clears it when
            // no text sticker is current). The keyboard-hide commit then changes nothing for an
            // existing sticker and adds nothing for a new one, whereas OK commits what was typed.
            if(id == ResourceIds2.edit_text_cancel) {
                Sticker currentSticker = this.mStickerView.getCurrentSticker();
                if(currentSticker instanceof TextSticker) {
                    String text = ((TextSticker)currentSticker).getText();
                    if(!TextUtils.isEmpty(text)) {
                        this.mEditText.setText(text);
                        this.mEditText.setSelection(text.length());
                    }
                } else {
                    this.mEditText.setText("");
                }
            } else if(id != ResourceIds2.edit_text_ok) {
                if(id == ResourceIds2.menu_add) {
                    this.showAddMenu(0);
                } else if(id == ResourceIds2.menu_layout) {
                    this.showLayoutMenu(0);
                } else if(id == ResourceIds2.menu_layout_page_1) {
                    this.showLayoutMenu(1);
                } else if(id == ResourceIds2.menu_layout_page_2) {
                    this.showLayoutMenu(2);
                } else if(id == ResourceIds2.menu_background) {
                    if(this.freestyleBgMenu == null) {
                        this.freestyleBgMenu = new FreestyleBgMenu(this, this.mFreeStyleView);
                    }

                    this.menuContainer.switchMenu(this.freestyleBgMenu);
                } else if(id == ResourceIds2.menu_filter) {
                    this.showFilterMenu(0);
                } else if(id == ResourceIds2.menu_filter_page_1) {
                    this.showFilterMenu(1);
                } else if(id == ResourceIds2.menu_glitch) {
                    this.showGlitchMenu();
                } else if(id == ResourceIds2.menu_sticker) {
                    this.showStickerFunctionView(true);
                } else if(id == ResourceIds2.menu_draw) {
                    if(this.freestyleDrawMenu == null) {
                        this.freestyleDrawMenu = new FreestyleDrawMenu(this, this.drawView);
                    }

                    this.menuContainer.switchMenu(this.freestyleDrawMenu);
                } else if(id == ResourceIds2.menu_text) {
                    // New text is refused once the sticker view holds 25 stickers, the same cap
                    // used for image stickers.
                    if(this.mStickerView.getStickerCount() >= 25) {
                        AppUtils.showLimitDialog(this);
                    } else {
                        this.showEditLayout();
                    }
                } else if(id == ResourceIds2.menu_frame) {
                    if(this.freestyleFrameMenu == null) {
                        this.freestyleFrameMenu = new FreestyleFrameMenu(this);
                    }

                    this.menuContainer.switchMenu(this.freestyleFrameMenu);
                }
                return;
            }

            // both the cancel and the ok button close the keyboard
            KeyboardUtils.hideSoftInput(this.mEditText, this);
        }

    }

    /**
     * Color 0 (fully transparent) is ignored; any other color goes to the layout menu or the
     * background menu, whichever is showing.
     */
    @Override
    public void onColorPicker(int color) {
        if(color != 0) {
            if(this.menuContainer.isMenuShowing(this.freestyleLayoutMenu)) {
                this.freestyleLayoutMenu.applyPickerColor(color);
            } else if(this.menuContainer.isMenuShowing(this.freestyleBgMenu)) {
                this.freestyleBgMenu.selectPickerColor(color);
            }
        }

    }

    @Override
    public void onColorPickerEnd() {
        this.findViewById(ResourceIds2.sticker_view).setVisibility(View.VISIBLE);
        this.findViewById(ResourceIds2.draw_view).setVisibility(View.VISIBLE);
        this.colorPickerView.setVisibility(View.GONE);
    }

    /**
     * The sticker and draw layers are hidden while picking, and the picker samples a fresh bitmap
     * made by the freestyle view; onColorPickerEnd shows the layers again.
     */
    public void onColorPickerStart() {
        this.findViewById(ResourceIds2.sticker_view).setVisibility(View.GONE);
        this.findViewById(ResourceIds2.draw_view).setVisibility(View.GONE);
        this.colorPickerView.setVisibility(View.VISIBLE);
        this.colorPickerView.setCurrentBitmap(this.mFreeStyleView.createColorPickerBitmap());
        this.colorPickerView.reset();
    }

    /**
     * On a gallery data change the canvas refreshes its photos, and the add menu reloads if it
     * exists.
     */
    @Override
    public void onDataChange() {
        this.mFreeStyleView.updatePhotos();
        if(this.freestyleAddMenu != null) {
            this.freestyleAddMenu.onDataChange();
        }

    }

    /**
     * Unregisters the event bus and keyboard listener and resets the shared draw history and image
     * cache. Cache directories are cleared on a worker, and the blur helper is released only if
     * getRsBlur ever created it.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ImageCache.clear();
        SoftKeyBoardListener.removeListener(this);
        DrawHistory.getInstance().reset();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppUtils.clearCacheDirs();
            }
        });
        super.onDestroy();
        if (mRsBlur != null) {
            mRsBlur.release();
        }
    }

    @Subscribe
    public void onResourceUpdate(ResourceChangedEvent event) {
        if(this.stickerMenuView != null) {
            this.stickerMenuView.refreshData();
        }

    }

    /**
     * Refused at 25 stickers. The last argument is true only for type 0, and only type 1 is
     * recorded in sticker history and announced with StickerAddedEvent.
     */
    @Subscribe
    public void onSelectedSticker(StickerSelectedEvent event) {
        if(this.mStickerView.getStickerCount() >= 25) {
            AppUtils.showLimitDialog(this);
        } else {
            GlideImageLoader.addStickerResized(this, this.mStickerView, event.getPath(), event.getType() == 0);
            if(event.getType() == 1) {
                StickerHistory.add(event.getPath());
                EventBus.getDefault().post(new StickerAddedEvent());
            }
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On touch down (action 0) the picker is closed, then the menu container and the sticker
        // panel are asked in turn; the touch is consumed only when one of them reports it handled
        // the event.
        if(event.getAction() == 0) {
            if(this.colorPickerView.isShown()) {
                this.onColorPickerEnd();
            }

            if(this.menuContainer.handleBackPressed()) {
                return true;
            }

            if(this.stickerFunctionView != null && this.stickerFunctionView.onBackPressed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the bottom bar: the banner is visible only when the bar is VISIBLE, and INVISIBLE
     * (still taking space) otherwise.
     */
    public void setBannerViewVisible() {
        this.adBannerView.setVisibility(this.mBottomBar.getVisibility() == View.VISIBLE?View.VISIBLE: View.INVISIBLE);
    }

    /**
     * Sets the parent's layout size and lays the photos out again for it. Unless keepScale is set,
     * the parent is shrunk by a view scale when it is taller than the space view; for example,
     * height 2000 in a 1500 px space gives 0.75, and any height that is not taller gives 1.
     */
    public void setCollageViewSize(int width, int height, boolean keepScale) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.freestyleParentView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.freestyleParentView.setLayoutParams(layoutParams);
        this.mFreeStyleView.reLayoutPhoto(width, height);
        if(!keepScale) {
            float scale = 1.0F;
            if(height > this.freestyleSpaceView.getHeight()) {
                scale = (float) this.freestyleSpaceView.getHeight() / (float)height;
            }

            this.freestyleParentView.setScaleX(scale);
            this.freestyleParentView.setScaleY(scale);
        }

    }

    /**
     * Fits the ratio into the screen width by the collage space height. With screen 1080 and space
     * 1500 (limit 0.72), 1:1 gives 1 > 0.72, so 1080 x 1080; 9:16 gives 0.5625, so height 1500 and
     * width (int)(843.75 + 0.5) = 844.
     */
    public void setRatio(RatioEntity ratioEntity) {
        // An equal ratio does nothing, so the size is not recomputed.
        if(this.currentRatio == null || !this.currentRatio.equals(ratioEntity)) {
            this.currentRatio = ratioEntity;
            int width;
            int height;
            // a non-positive ratio width fills the whole collage space
            if(ratioEntity.getWidth() <= 0) {
                width = ScreenUtil.getScreenWidth(this);
                height = this.getCollageSpaceHeight();
            } else {
                float ratio = (float) ratioEntity.getWidth() / (float) ratioEntity.getHeight();
                if(ratio > (float) ScreenUtil.getScreenWidth(this) / (float) this.getCollageSpaceHeight()) {
                    width = ScreenUtil.getScreenWidth(this);
                    height = (int) ((float) ScreenUtil.getScreenWidth(this) / ratio + 0.5F);
                } else {
                    width = (int) ((float) this.getCollageSpaceHeight() * ratio + 0.5F);
                    height = this.getCollageSpaceHeight();
                }
            }

            // keepScale is false here, so the scale is checked against the space view's height
            // after each new size.
            this.setCollageViewSize(width, height, false);
        }

    }

    /**
     * Makes the bar visible and, only if it had been slid up, animates the margin from minus its
     * height back to 0.
     */
    public void showActionBar() {
        this.mActionBar.setVisibility(View.VISIBLE);
        this.setBannerViewVisible();
        if(this.mActionBarLayoutParams.topMargin != 0) {
            this.showAnimator.setIntValues(new int[]{-this.mActionBar.getHeight(), 0});
            this.showAnimator.start();
        }

    }

    /**
     * Each menu is created on first use and then reused; the open type, page or item is set before
     * switching, so the menu opens on it.
     */
    public void showAddMenu(int openType) {
        if(this.freestyleAddMenu == null) {
            this.freestyleAddMenu = new FreestyleAddMenu(this, this.mFreeStyleView);
        }

        this.freestyleAddMenu.setOpenType(openType);
        this.menuContainer.switchMenu(this.freestyleAddMenu);
    }

    /**
     * Prefills the field with the current text sticker's text and puts the cursor at the end; a
     * text sticker with empty text leaves the field unchanged. With no text sticker the field is
     * cleared. The keyboard listener handles the rest.
     */
    public void showEditLayout() {
        Sticker currentSticker = this.mStickerView.getCurrentSticker();
        if(currentSticker instanceof TextSticker) {
            String text = ((TextSticker)currentSticker).getText();
            if(!TextUtils.isEmpty(text)) {
                this.mEditText.setText(text);
                this.mEditText.setSelection(text.length());
            }
        } else {
            this.mEditText.setText("");
        }

        this.mEditText.requestFocus();
        KeyboardUtils.showSoftInput(this.mEditText, this);
    }

    public void showFilterMenu(int currentItem) {
        if(this.freestyleFilterMenu == null) {
            this.freestyleFilterMenu = new FreestyleFilterMenu(this, this.mFreeStyleView);
        }

        this.freestyleFilterMenu.setCurrentItem(currentItem);
        this.menuContainer.switchMenu(this.freestyleFilterMenu);
    }

    public void showGlitchMenu() {
        if(this.freestyleGlitchMenu == null) {
            this.freestyleGlitchMenu = new FreestyleGlitchMenu(this, this.mFreeStyleView);
        }

        this.menuContainer.switchMenu(this.freestyleGlitchMenu);
    }

    public void showLayoutMenu(int page) {
        if(this.freestyleLayoutMenu == null) {
            this.freestyleLayoutMenu = new FreestyleLayoutMenu(this, this.mFreeStyleView);
        }

        this.freestyleLayoutMenu.setCurrentPage(page);
        this.menuContainer.switchMenu(this.freestyleLayoutMenu);
    }

    /**
     * Showing the bottom bar also shows the banner and drops the sticker selection, then redraws
     * the sticker layer.
     */
    public void showOperationBar() {
        this.mBottomBar.setVisibility(View.VISIBLE);
        this.setBannerViewVisible();
        this.mStickerView.setHandlingSticker(null);
        this.mStickerView.invalidate();
    }

    /**
     * Only the first show passes true as the second flag. Hiding acts only when the sticker menu
     * is the current panel, so it never hides the text panel.
     */
    public void showStickerFunctionView(boolean show) {
        if(show) {
            if(this.stickerMenuView == null) {
                this.stickerMenuView = new StickerMenuView(this);
                this.stickerMenuView.show(false, true);
            } else {
                this.stickerMenuView.show(false, false);
            }

            this.stickerFunctionView = this.stickerMenuView;
        } else if(this.stickerMenuView != null && this.stickerFunctionView instanceof StickerMenuView) {
            this.stickerMenuView.hide(true);
        }

    }

    /**
     * Showing closes the menu container first, and a reused text panel refreshes its data. Hiding
     * acts only when the text panel is the current panel.
     */
    public void showTextStickerFunctionView(boolean show) {
        if(show) {
            this.hideMenu();
            if(this.stickerTextMenuView == null) {
                this.stickerTextMenuView = new StickerTextMenuView(this, this.mStickerView);
                this.stickerTextMenuView.show(true, true);
            } else {
                this.stickerTextMenuView.show(true, false);
                this.stickerTextMenuView.refreshData();
            }

            this.stickerFunctionView = this.stickerTextMenuView;
        } else if(this.stickerTextMenuView != null && this.stickerFunctionView instanceof StickerTextMenuView) {
            this.stickerTextMenuView.hide(true);
        }

    }
}
