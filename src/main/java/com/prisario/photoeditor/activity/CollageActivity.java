/*
 * Hosts the collage editor. It reads CollageParams from the launching intent, wraps each photo in
 * a CollagePhoto for the CollageView, applies a layout template, and after a short delay opens a
 * starting menu chosen from the params. Toolbar buttons go through onClick into menus that are
 * created on first use and shown one at a time by MenuContainer. StickerView callbacks and the
 * soft-keyboard listener switch the sticker, overlay and text panels, while results from other
 * screens arrive in onActivityResult by request code and EventBus events add stickers. savePhoto
 * renders the collage parent view into a scaled bitmap, writes it on a background executor, then
 * reports the path and opens sharing back on the UI thread.
 */
package com.prisario.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import org.greenrobot.eventbus.EventBus;

import cache.ImageCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.dialog.ExitCallback;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.utils.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.ui.collage.CollageAddMenu;
import com.prisario.photoeditor.ui.collage.CollageBgMenu;
import com.prisario.photoeditor.ui.collage.CollageDrawMenu;
import com.prisario.photoeditor.ui.collage.CollageFilterMenu;
import com.prisario.photoeditor.ui.collage.CollageFrameMenu;
import com.prisario.photoeditor.ui.collage.CollageGlitchMenu;
import com.prisario.photoeditor.ui.collage.CollageGuideView;
import com.prisario.photoeditor.ui.collage.CollageLayoutMenu;
import com.prisario.photoeditor.ui.collage.CollageOverlayMenu;
import com.prisario.photoeditor.ui.collage.CollageSingleEditMenu;
import com.prisario.photoeditor.ui.collage.CollageSingleRotateMenu;
import com.prisario.photoeditor.ui.collage.MenuContainer;
import com.prisario.photoeditor.ui.sticker.BaseStickerMenuView;
import com.prisario.photoeditor.ui.sticker.StickerMenuView;
import com.prisario.photoeditor.ui.sticker.StickerTextMenuView;
import com.prisario.photoeditor.utils.AppUtils;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.utils.SoftKeyBoardListener;
import com.prisario.photoeditor.myview.ColorPickerView;
import com.prisario.photoeditor.view.collage.CollageFrameView;
import com.prisario.photoeditor.view.collage.CollageGuideLineView;
import com.prisario.photoeditor.view.collage.CollageItem;
import com.prisario.photoeditor.view.collage.CollageOperateListener;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageSpaceView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.myview.layout.util.LayoutUtils;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.draw.DrawHistory;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.OnStickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerHistory;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtils;

import gallery.DataChangeListener;
import gallery.GalleryPhotoFinder;

import event.ResourceChangedEvent;
import event.ResourceUpdateEvent;
import event.StickerAddedEvent;
import event.StickerSelectedEvent;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import font.FontManager;

import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import com.prisario.photoeditor.myview.sticker.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the root touch listener, the click handler for every toolbar and text-entry button, the
 * colour-picker callback and the update listener of both action-bar slide animators.
 */
public class CollageActivity extends BaseEditorActivity implements DataChangeListener, View.OnTouchListener,
        View.OnClickListener, ColorPickerView.OnColorPickerChangeListener, ValueAnimator.AnimatorUpdateListener {
    private View bottomBar;
    private CollageFilterMenu collageFilterMenu;
    private CollageParentView collageParentView;
    private View adBannerView;
    /**
     * Both animators drive the action bar's top margin through onAnimationUpdate; showActionBar
     * and hideActionBar set their start and end values before each run.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private HorizontalScrollView navigationBar;
    private LinearLayout mActionBar;
    /**
     * Mutated in place by the animators and by hideActionBar, so topMargin holds the last offset
     * applied to the action bar and is compared against 0 or minus the bar height to decide
     * whether to animate.
     */
    private LinearLayout.LayoutParams mActionBarLayoutParams;
    public CollageFrameView collageFrameView;
    private StickerMenuView stickerMenuView;
    /**
     * Whichever sticker panel, StickerMenuView or StickerTextMenuView, was shown last; back
     * presses and root touches ask it to close, and each hide path checks its type so hiding one
     * panel does not close the other.
     */
    private BaseStickerMenuView stickerFunctionView;
    private AppCompatEditText mEditText;
    /**
     * Paths chosen for blurred backgrounds, newest at index 0 and without duplicates;
     * getBackgroundBlurPictures merges them with the collage photos' paths.
     */
    private ArrayList<String> mBackgroundBlurPictures;
    private CollageSpaceView collageSpace;
    /**
     * Shows one menu at a time; this class drives it only through setMenu, isMenuShowing, hideMenu
     * and handleBackPress.
     */
    private MenuContainer menuContainer;
    private CollageView collageView;
    private DrawBlankView drawView;
    private ColorPickerView colorPickerView;
    private CollageParams collageParams;
    private CollageBgMenu collageBgMenu;
    private CollageLayoutMenu collageLayoutMenu;
    private CollageAddMenu collageAddMenu;
    private StickerView mStickerView;
    private StickerTextMenuView stickerTextMenuView;
    private ImageView mEditOkBtn;
    private View mEditTextLayout;
    private CollageSingleEditMenu collageSingleEditMenu;
    private CollageGlitchMenu collageGlitchMenu;
    private CollageSingleRotateMenu collageSingleRotateMenu;
    private CollageDrawMenu collageDrawMenu;
    private CollageFrameMenu collageFrameMenu;
    private CollageOverlayMenu overlayMenu;
    /**
     * Last ratio applied by setRatio, compared there so choosing the same ratio again does not
     * resize the collage.
     */
    private RatioEntity currentRatio;
    private FontEntity fontEntity;
    private FrameBean.Frame frame;
    private View rootView;
    /**
     * Together with mUseGroupName, picks the first menu in bindView: type 0 opens the background
     * menu and type 1 the sticker menu, each on the named group.
     */
    private int mResourceType;
    private String mUseGroupName;
    /**
     * Created on the first help tap; while it is shown, back closes it before anything else.
     */
    private CollageGuideView collageGuideView;
    private CollageGuideLineView collageGuideLineView;

    /**
     * Starts the editor for a result with the params parcelled under CollageParams.KEY; passing 0
     * and 0 to overridePendingTransition turns off the window transition.
     */
    public static void openActivity(Activity activity, int requestCode, CollageParams params) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putExtra(CollageParams.KEY, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityCollage;
    }

    /**
     * Returns the current collage photos, after any additions or removals, under
     * key_selected_photo with RESULT_OK; in this class it is called only from the exit-dialog
     * callback, right before the activity finishes.
     */
    private void setBackData() {
        ArrayList<Photo> photos = getSelectPhotos();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key_selected_photo", photos);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        collageParams = getIntent().getParcelableExtra(CollageParams.KEY);
        // Without params there is nothing to edit, so the activity finishes before any view is
        // bound; the rest of the class relies on collageParams being non-null.
        if (collageParams == null) {
            finish();
            return;
        }
        fontEntity = collageParams.getFontEntity();
        mResourceType = collageParams.getResourceType();
        mUseGroupName = collageParams.getUseGroupName();
        frame = collageParams.getFrame();
        // The passed root gets this activity as touch listener, so a tap on empty space closes
        // pickers and menus through onTouch.
        rootView.setOnTouchListener(this);
        // This root is what getCollageSpaceHeight measures against.
        this.rootView = findViewById(ResourceIds2.rootLayout);
        mActionBar = (LinearLayout) findViewById(ResourceIds2.actionBar);
        findViewById(ResourceIds2.backButton).setOnClickListener(this);
        findViewById(ResourceIds2.helpButton).setOnClickListener(this);
        findViewById(ResourceIds2.saveButton).setOnClickListener(this);
        mActionBarLayoutParams = (LinearLayout.LayoutParams) mActionBar.getLayoutParams();
        // Both animators start with a zero range; real margins are set just before each start.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);

        adBannerView = findViewById(ResourceIds2.bannerLayout);
        bottomBar = findViewById(ResourceIds2.bottomBar);
        navigationBar = findViewById(ResourceIds2.navigationBar);
        collageSpace = findViewById(ResourceIds2.collageSpace);
        collageParentView = findViewById(ResourceIds2.collageParentView);
        collageFrameView = findViewById(ResourceIds2.collageFrameView);
        drawView = findViewById(ResourceIds2.drawView);
        collageSpace.bindView(collageParentView);
        collageView = findViewById(ResourceIds2.collageView);
        // Keeps the menus in step with the collage: selecting or clearing a cell swaps menus, and
        // adding or removing a photo picks a new template.
        collageView.setOperateListener(new CollageOperateListener() {

            @Override
            public void onLayoutChanged() {
                if (collageLayoutMenu != null) {
                    collageLayoutMenu.refresh();
                }
            }

            @Override
            public void onLayoutUnselected() {
                // When the cell selection is cleared, a showing filter or glitch menu is set again
                // so it stays up; the single-photo edit menu is hidden instead, since it is only
                // opened for a selected cell holding a photo.
                if (menuContainer.isMenuShowing(collageFilterMenu)) {
                    menuContainer.setMenu(collageFilterMenu);
                } else if (menuContainer.isMenuShowing(collageGlitchMenu)) {
                    menuContainer.setMenu(collageGlitchMenu);
                } else if (menuContainer.isMenuShowing(collageSingleEditMenu)) {
                    hideMenu();
                }
            }

            @Override
            public void onPhotoAdded() {
                // Takes template index 0 of the layout group for the new photo count, so the grid
                // grows along with the photo list.
                LayoutItem template = LayoutUtils.getLayoutItem(CollageActivity.this, LayoutUtils.getLayoutCount(collageView.getCollagePhotos().size()), 0);
                collageView.setTemplate(template);
            }

            @Override
            public void onLayoutSelected(CollageItem item) {
                // A negative index marks an empty slot
                if (item.getPhotoIndex() >= 0) {
                    if (collageSingleEditMenu == null) {
                        collageSingleEditMenu = new CollageSingleEditMenu(CollageActivity.this, collageView);
                    }
                    // A cell with a photo keeps the rotate, filter or glitch menu if one is open,
                    // so moving between cells keeps the tool in use; otherwise the edit menu
                    // opens, created once and reused.
                    if (menuContainer.isMenuShowing(collageSingleRotateMenu)) {
                        menuContainer.setMenu(collageSingleRotateMenu);
                    } else if (menuContainer.isMenuShowing(collageFilterMenu)) {
                        menuContainer.setMenu(collageFilterMenu);
                    } else if (menuContainer.isMenuShowing(collageGlitchMenu)) {
                        menuContainer.setMenu(collageGlitchMenu);
                    } else {
                        menuContainer.setMenu(collageSingleEditMenu);
                    }
                } else {
                    // Selecting an empty slot opens the add menu with open type 0 so the slot can
                    // be filled.
                    showAddMenu(0);
                }
            }

            @Override
            public void onPhotoRemoved() {
                // Same template choice as onPhotoAdded, now with the reduced photo count.
                LayoutItem template = LayoutUtils.getLayoutItem(CollageActivity.this, LayoutUtils.getLayoutCount(collageView.getCollagePhotos().size()), 0);
                collageView.setTemplate(template);
            }
        });
        collageGuideLineView = (CollageGuideLineView) findViewById(ResourceIds2.guideLineView);
        collageGuideLineView.bindCollageView(collageView);
        colorPickerView = findViewById(ResourceIds2.colorPickerView);
        colorPickerView.setOnColorPickerChangeListener(this);
        mStickerView = findViewById(ResourceIds2.stickerView);
        // Maps sticker events onto panels: text stickers drive the text panel and bitmap stickers
        // drive the overlay menu.
        mStickerView.setOnStickerOperationListener(new OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                }
                if (sticker instanceof BitmapSticker) {
                    showOverlayMenu(true);
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Any deletion closes the text panel, while the overlay menu closes only when the
                // deleted sticker was a bitmap.
                showTextStickerFunctionView(false);
                if (sticker instanceof BitmapSticker) {
                    showOverlayMenu(false);
                }
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                // A double tap on a text sticker opens its panel and the text entry pre-filled
                // with that sticker's text.
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                    showEditLayout();
                }
            }

            @Override
            public void onStickerSelected(Sticker sticker) {
                // Selection toggles both panels by type; a sticker that is neither text nor bitmap
                // closes both.
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                } else {
                    showTextStickerFunctionView(false);
                }

                if (sticker instanceof BitmapSticker) {
                    showOverlayMenu(true);
                } else {
                    showOverlayMenu(false);
                }
            }

            @Override
            public void onTouchOutside(MotionEvent event) {
                // A touch outside every sticker closes all three sticker-related panels at once.
                showStickerFunctionView(false);
                showTextStickerFunctionView(false);
                showOverlayMenu(false);
            }
        });
        mEditTextLayout = findViewById(ResourceIds2.editTextLayout);
        // Consumes every touch on the text-entry overlay so taps there do nothing further.
        mEditTextLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mEditOkBtn = findViewById(ResourceIds2.editOkButton);
        findViewById(ResourceIds2.editResetButton).setOnClickListener(this);
        findViewById(ResourceIds2.editOkButton).setOnClickListener(this);
        mEditText = findViewById(ResourceIds2.editText);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The OK button appears only while the field holds text.
                if (s.length() == 0) {
                    mEditOkBtn.setVisibility(View.GONE);
                } else {
                    mEditOkBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keyboard visibility drives text entry: showing the keyboard opens the entry bar above
        // it, and hiding it commits the typed text.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardHide(int height) {
                // The current text sticker was hidden while typing and is drawn again here.
                mStickerView.setHideCurrentTextSticker(false);
                mEditTextLayout.setVisibility(View.GONE);
                mActionBar.setVisibility(View.VISIBLE);
                // Non-empty text either replaces the current text sticker's text, only when it
                // differs and followed by layoutText and a redraw, or becomes a new text sticker
                // when the current sticker is not text; empty text changes nothing.
                if (!TextUtils.isEmpty(mEditText.getText())) {
                    Sticker sticker = mStickerView.getCurrentSticker();
                    if (sticker instanceof TextSticker) {
                        if (!mEditText.getText().toString().equals(((TextSticker) sticker).getText())) {
                            ((TextSticker) sticker).setText(mEditText.getText().toString()).layoutText();
                            mStickerView.invalidate();
                        }
                    } else {
                        mStickerView.addSticker(createTextStickerWithColor(mEditText.getText().toString()));
                    }
                }
            }

            @Override
            public void keyBoardShow(int height) {
                // Bottom padding equal to the keyboard height places the entry bar just above the
                // keyboard; the action bar turns INVISIBLE rather than GONE, so it keeps its space
                // in the layout.
                mStickerView.setHideCurrentTextSticker(true);
                mEditTextLayout.setPadding(0, 0, 0, height);
                mEditTextLayout.setVisibility(View.VISIBLE);
                mActionBar.setVisibility(View.INVISIBLE);
            }
        });
        menuContainer = new MenuContainer(this);
        int collageWidth = ScreenUtil.getScreenWidth(this);
        // The collage starts as a square of screen width; ignoreScale true skips the fit-to-space
        // scaling that setRatio applies later.
        setCollageViewSize(collageWidth, collageWidth, true);
        currentRatio = RatioEntity.getRatioEntity(this, 5);
        List<Photo> photos = collageParams.getPhotos();
        List<CollagePhoto> collagePhotos = new ArrayList<>();
        // Each incoming Photo is wrapped in a CollagePhoto, keeping its order.
        for (Photo photo : photos) {
            collagePhotos.add(new CollagePhoto(this, photo));
        }
        collageView.setCollagePhotos(collagePhotos);
        LayoutItem template = collageParams.getTemplate();
        // Without a template in the params, the first template for the photo count is used, the
        // same choice made after photos are added or removed.
        if (template == null) {
            template = LayoutUtils.getLayoutItem(this, LayoutUtils.getLayoutCount(photos.size()), 0);
        }
        // finalTemplate exists because the anonymous Runnable can only capture an effectively
        // final local, and template is reassigned above.
        LayoutItem finalTemplate = template;
        // Posting runs the template change later on the UI thread, after bindView has returned.
        collageView.post(new Runnable() {
            @Override
            public void run() {
                collageView.setTemplate(finalTemplate);
            }
        });
        // The first menu is chosen in this order: background group for type 0, sticker group for
        // type 1, text entry when a font was passed, frame when one was passed, and otherwise the
        // layout menu on tab 1; each opens 500 ms later, after the template runnable.
        if (mResourceType == 0 && !TextUtils.isEmpty(mUseGroupName)) {
            collageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collageBgMenu = new CollageBgMenu(CollageActivity.this, collageParentView);
                    // selectGroup runs before setMenu so the menu opens on the requested group.
                    collageBgMenu.selectGroup(mUseGroupName);
                    menuContainer.setMenu(collageBgMenu);
                }
            }, 500);
        } else if (mResourceType == 1 && !TextUtils.isEmpty(mUseGroupName)) {
            collageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // showStickerFunctionView creates stickerMenuView on its first call, so
                    // setSelectPager has a view to act on.
                    showStickerFunctionView(true);
                    stickerMenuView.setSelectPager(mUseGroupName);
                }
            }, 500);
        } else if (fontEntity != null) {
            collageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEditLayout();
                }
            }, 500);
        } else if (frame != null) {
            collageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The passed frame is applied to the frame view before its menu opens.
                    collageFrameView.setFrame(frame);
                    showFrameMenu();
                }
            }, 500);
        } else {
            collageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLayoutMenu(1);
                }
            }, 500);
        }
        mBackgroundBlurPictures = new ArrayList<>();
        // Registration enables the @Subscribe handlers below and is undone in onDestroy.
        EventBus.getDefault().register(this);
    }


    /**
     * Height left for the collage once the action bar, banner and navigation bar are taken out;
     * before layout these views report 0. Example: root 2000, action bar 150, banner 150 and
     * navigation bar 200 leave 1500.
     */
    public int getCollageSpaceHeight() {
        return rootView.getHeight() - mActionBar.getHeight() - adBannerView.getHeight() - navigationBar.getHeight();
    }

    public RatioEntity getCurrentRatio() {
        return currentRatio;
    }

    /**
     * Dispatches results by request code. Only the two edited-file branches set
     * updateCurrentPhoto, which makes the shared tail reload the selected photo; every other
     * branch does its own work and then leaves at the early return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String realPath = null;
        boolean updateCurrentPhoto = false;
        // Codes 65 and 66 return a new file for the currently selected photo, under CROP_PATH and
        // MOSAIC_PATH.
        if (requestCode == 65 && RESULT_OK == resultCode) {
            realPath = data.getStringExtra("CROP_PATH");
            updateCurrentPhoto = true;
        } else if (requestCode == 66 && RESULT_OK == resultCode) {
            realPath = data.getStringExtra("MOSAIC_PATH");
            updateCurrentPhoto = true;
        } else if (requestCode == 34 || requestCode == 39) {
            if (collageBgMenu != null) {
                collageBgMenu.refreshData();
                if (data != null) {
                    String useGroup = data.getStringExtra(MoreActivity.USE_GROUP);
                    if (useGroup != null) {
                        collageBgMenu.selectGroup(useGroup);
                    }
                }
            }
        } else if (requestCode == 33 && RESULT_OK == resultCode) {
            if (stickerMenuView != null) {
                stickerMenuView.refreshData();
                String useGroup = data.getStringExtra(MoreActivity.USE_GROUP);
                if (useGroup != null) {
                    stickerMenuView.setSelectPager(useGroup);
                }
            }
        } else if (requestCode == 35) {
            if (stickerTextMenuView != null) {
                FontEntity fontEntity = null;
                if (data != null) {
                    fontEntity = data.getParcelableExtra("key_use_font");
                }
                stickerTextMenuView.useFontEntity(fontEntity);
            }
        } else if (requestCode == 36 && RESULT_OK == resultCode) {
            if (collageFrameMenu != null && data != null) {
                FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
                collageFrameMenu.useFrame(frame);
            }
        } else if (requestCode == 81 && RESULT_OK == resultCode) {
            if (data != null) {
                Photo localPhoto = data.getParcelableExtra("key_selected_photo");
                if (localPhoto != null) {
                    PhotoIntentLauncher.startCutout(this, localPhoto.getPath(), 1, 82);
                }
            }
        } else if (requestCode == 82 && RESULT_OK == resultCode) {
            EventBus.getDefault().post(ResourceUpdateEvent.create());
            if (mStickerView.getStickerCount() < 25) {
                String path = data.getStringExtra("CUTOUT_PATH");
                GlideImageLoader.addStickerFromUrl(this, path, mStickerView);
            }
        } else if (requestCode == 51 && RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    if (!mBackgroundBlurPictures.contains(photo.getPath())) {
                        mBackgroundBlurPictures.add(0, photo.getPath());
                    }
                    collageBgMenu.useBlurPicture(photo.getPath());
                }
            }
        } else if (requestCode == 49 && RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = (Photo) data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    Glide.with(this)
                            .asBitmap().load(photo.getPath())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(640, 640)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource,
                                                            Transition<? super Bitmap> transition) {
                                    BitmapSticker sticker = new BitmapSticker(CollageActivity.this, resource,
                                            photo.getPath(), 0);
                                    mStickerView.addSticker(sticker);
                                }

                                @Override
                                public void onLoadCleared(Drawable drawable) {
                                }
                            });
                }
            }
        } else if (requestCode == 97 && RESULT_OK == resultCode) {
            if (data != null && mStickerView.getCurrentBitmapSticker() != null) {
                String cropPath = data.getStringExtra("CROP_PATH");
                BitmapSticker bitmapSticker = mStickerView.getCurrentBitmapSticker();
                bitmapSticker.setPath(cropPath);
                mStickerView.refreshSticker(this, bitmapSticker);
            }
        } else if (requestCode == 52
                && resultCode == RESULT_OK && data != null && collageAddMenu != null) {
            String path = GalleryPhotoFinder.getPathFromUri(this, data.getClipData() != null
                    ? data.getClipData().getItemAt(0).getUri() : data.getData());
            collageAddMenu.onGoogleGalleryResult(path);
        }

        if (!updateCurrentPhoto) {
            return;
        }
        // The selected photo's file is replaced and its bitmaps are reloaded from the new path.
        collageView.getCurrentPhoto().setRealPath(realPath);
        collageView.loadBitmaps();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each animated value becomes the action bar's top margin; a negative value moves the bar
        // up by that many pixels.
        mActionBarLayoutParams.topMargin = (int) animation.getAnimatedValue();
        mActionBar.setLayoutParams(mActionBarLayoutParams);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost UI first: the guide, then the sticker panel, the overlay menu
        // and the menu container, each stopping here when it handled the press; the exit dialog
        // appears only when none did.
        if (collageGuideView != null && collageGuideView.isShow()) {
            collageGuideView.hide();
            return;
        }
        // An open colour picker is closed without consuming the press, so the same press can also
        // close a panel or reach the exit dialog.
        if (colorPickerView.isShown()) {
            onColorPickerEnd();
        }
        if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
            return;
        }
        if (overlayMenu != null && overlayMenu.onBackPressed()) {
            return;
        }
        if (menuContainer.handleBackPress()) {
            return;
        }
        showExitDialog(true, new ExitCallback() {
            @Override
            public void onExit() {
                // The edited photo list is set as the result before the base back handling
                // finishes the activity.
                setBackData();
                CollageActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onCameraResult(Photo photo) {
        // Camera results go to the add menu; with no add menu yet, the photo is dropped.
        if (collageAddMenu != null) {
            collageAddMenu.onCameraResult(photo);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler for the action bar, bottom bar and text-entry buttons, matched by view id.
        if (v.getId() == ResourceIds2.backButton) {
            onBackPressed();
        } else if (v.getId() == ResourceIds2.helpButton) {
            if (collageGuideView == null) {
                collageGuideView = new CollageGuideView(this);
            }
            collageGuideView.show();
        } else if (v.getId() == ResourceIds2.saveButton) {
            // The overlay menu is closed before rendering starts.
            showOverlayMenu(false);
            savePhoto();
        } else if (v.getId() == ResourceIds2.editResetButton) {
            // Reset restores the field to the selected text sticker's text with the cursor at the
            // end, or clears it when no text sticker is selected; an empty sticker text leaves the
            // field unchanged.
            Sticker sticker = mStickerView.getCurrentSticker();
            if (sticker instanceof TextSticker) {
                String text = ((TextSticker) sticker).getText();
                if (!TextUtils.isEmpty(text)) {
                    mEditText.setText(text);
                    mEditText.setSelection(text.length());
                }
            } else {
                mEditText.setText("");
            }
        } else if (v.getId() == ResourceIds2.editOkButton) {
            // OK only hides the keyboard; the text itself is committed in keyBoardHide.
            KeyboardUtils.hideSoftInput(mEditText, this);
        } else if (v.getId() == ResourceIds2.ratioButton) {
            // Ratio, layout, border and margin open the same layout menu on tabs 0 to 3.
            showLayoutMenu(0);
        } else if (v.getId() == ResourceIds2.layoutButton) {
            showLayoutMenu(1);
        } else if (v.getId() == ResourceIds2.borderButton) {
            showLayoutMenu(2);
        } else if (v.getId() == ResourceIds2.marginButton) {
            showLayoutMenu(3);
        } else if (v.getId() == ResourceIds2.backgroundButton) {
            // Created on first use, or earlier by the background-group start-up path, and reused
            // afterwards.
            if (collageBgMenu == null) {
                collageBgMenu = new CollageBgMenu(this, collageParentView);
            }
            menuContainer.setMenu(collageBgMenu);
        } else if (v.getId() == ResourceIds2.filterButton) {
            // Filter and adjust share one menu, on tabs 0 and 1.
            showFilterMenu(0);
        } else if (v.getId() == ResourceIds2.adjustButton) {
            showFilterMenu(1);
        } else if (v.getId() == ResourceIds2.glitchButton) {
            showGlitchMenu();
        } else if (v.getId() == ResourceIds2.stickerButton) {
            showStickerFunctionView(true);
        } else if (v.getId() == ResourceIds2.drawButton) {
            if (collageDrawMenu == null) {
                collageDrawMenu = new CollageDrawMenu(this, drawView);
            }
            menuContainer.setMenu(collageDrawMenu);
        } else if (v.getId() == ResourceIds2.textButton) {
            // Text is refused once 25 stickers exist, the same cap checked before adding image
            // stickers.
            if (mStickerView.getStickerCount() >= 25) {
                AppUtils.showLimitDialog(this);
            } else {
                showEditLayout();
            }
        } else if (v.getId() == ResourceIds2.frameButton) {
            showFrameMenu();
        } else if (v.getId() == ResourceIds2.addButton) {
            showAddMenu(0);
        } else if (v.getId() == ResourceIds2.photoStickerButton) {
            // Up to 4 bitmap stickers are allowed, and the cap is formatted into the toast;
            // otherwise the picker opens for a single photo with request code 49, handled in
            // onActivityResult.
            if (mStickerView.getBitmapStickerCount() >= 4) {
                ToastUtils.show(this, String.format(getString(StringRes.bitmapStickerLimit), 4));
            } else {
                PictureSelectActivity.openActivity(this, 49,
                        new PhotoSelectParams().setMaxCount(1).setType(6).setPhotoSelectListener(new PhotoSelectListener()));
            }
        }
    }

    @Override
    public void onColorPicker(int color) {
        // Transparent picks are ignored; any other colour goes to the layout or background menu,
        // whichever is showing.
        if (color != Color.TRANSPARENT) {
            if (menuContainer.isMenuShowing(collageLayoutMenu)) {
                collageLayoutMenu.setPickerColor(color);
            }
            if (menuContainer.isMenuShowing(collageBgMenu)) {
                collageBgMenu.setPickerColor(color);
            }
        }
    }

    @Override
    public void onColorPickerEnd() {
        // Shows the sticker and draw layers again and hides the picker; called from back, root
        // touch and the picker itself.
        findViewById(ResourceIds2.stickerView).setVisibility(View.VISIBLE);
        findViewById(ResourceIds2.drawView).setVisibility(View.VISIBLE);
        colorPickerView.setVisibility(View.GONE);
    }

    /**
     * Hides the sticker and draw layers while picking and gives the picker a fresh bitmap from the
     * collage view; reset runs after the new bitmap is set.
     */
    public void onColorPickerStart() {
        findViewById(ResourceIds2.stickerView).setVisibility(View.GONE);
        findViewById(ResourceIds2.drawView).setVisibility(View.GONE);
        colorPickerView.setVisibility(View.VISIBLE);
        colorPickerView.setCurrentBitmap(collageView.createColorPickerBitmap());
        colorPickerView.reset();
    }

    @Override
    public void onDataChange() {
        // Gallery contents changed: the collage checks that its photos still exist, and the add
        // menu, if created, refreshes.
        collageView.checkPhotoExists();
        if (collageAddMenu != null) {
            collageAddMenu.onDataChange();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases shared state, namely the EventBus registration, image cache, keyboard listener
        // and draw history, and clears the cache directories on the background executor so the
        // file work stays off the UI thread.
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
    }

    @Subscribe
    public void onResourceUpdate(ResourceChangedEvent event) {
        // A resource change refreshes the sticker pages only if that panel was ever created.
        if (stickerMenuView != null) {
            stickerMenuView.refreshData();
        }
    }

    @Subscribe
    public void onSelectedSticker(StickerSelectedEvent event) {
        // Adds the chosen sticker unless 25 already exist; whether the type equals 0 is passed as
        // a flag to addStickerResized, and type 1 stickers are also recorded in history and
        // announced with a StickerAddedEvent.
        if (mStickerView.getStickerCount() >= 25) {
            AppUtils.showLimitDialog(this);
        } else {
            GlideImageLoader.addStickerResized(this, mStickerView, event.getPath(),
                    event.getType() == 0);
            if (event.getType() == 1) {
                StickerHistory.add(event.getPath());
                EventBus.getDefault().post(new StickerAddedEvent());
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN on the root is handled: the picker closes and the selected cell is
        // cleared, then at most one of the menu container, sticker panel or overlay menu closes,
        // in that order, consuming the event; otherwise false lets the touch pass on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (colorPickerView.isShown()) {
                onColorPickerEnd();
            }
            if (collageView.getCurrentLayout() != null) {
                collageView.setCurrentLayoutNull();
            }
            if (menuContainer.handleBackPress()) {
                return true;
            }
            if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
                return true;
            }
            if (overlayMenu != null && overlayMenu.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void savePhoto() {
        long size = AppUtils.getAvailableStorageSize();
        // Saving stops with a toast when AppUtils reports 50000000 or less available.
        if (size <= 50000000L) {
            ToastUtils.show(this, StringRes.storageNotEnough);
            return;
        }
        processing(true);
        // Sticker and cell selection are cleared and the collage enters output mode before
        // drawing; output mode is switched off again once the save result arrives.
        mStickerView.setHandlingSticker(null);
        mStickerView.invalidate();
        collageView.setCurrentLayoutNull();
        collageView.setOutput(true);
        // The file format is chosen from the selected photos and also decides the background fill
        // below.
        String type = GalleryPhotoFinder.getSaveFormat(getSelectPhotos());
        // Render the collage scaled up to the output width
        int width = DisplayUtils.getInstance().getOutputWidth();
        // Example: output width 1080 and a parent 720 wide give scale 1.5, so a parent 960 high
        // renders 1440 high.
        float scale = width / (float) collageParentView.getWidth();
        int height = (int) (collageParentView.getHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Every format except SAVE_FORMATS[2] gets a white base so transparent areas come out
        // white; that one format keeps the bitmap's transparency.
        if (!type.equals(GalleryPhotoFinder.SAVE_FORMATS[2])) {
            canvas.drawColor(Color.WHITE);
        }
        // Scaling the canvas makes the parent view draw at output size without laying it out
        // again.
        canvas.scale(scale, scale);
        collageParentView.draw(canvas);

        // Drawing happens on the UI thread; only the file write runs on the executor, and the
        // callback returns to the UI thread with runOnUiThread before touching views.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.saveBitmap(CollageActivity.this, bitmap, collageParams.getSavePath(), type, new SaveCallback() {
                    @Override
                    public void onSaveResult(final boolean success, final String path) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processing(false);
                                // On success the single path goes to the optional save listener,
                                // then the share screen opens directly or through the go-share
                                // delegate, which receives the launch as a task to run.
                                if (success && path != null) {
                                    List<String> paths = new ArrayList<>();
                                    paths.add(path);
                                    if (collageParams.getSaveListener() != null) {
                                        collageParams.getSaveListener().onPhotoSaved(paths);
                                    }
                                    IGoShareDelegate delegate = collageParams.getGoShareDelegate();
                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareActivity.openActivity(CollageActivity.this,
                                                    new ShareParams().setPhotoPaths(paths)
                                                            .setShareExtra(collageParams.getShareExtra()));
                                        }
                                    };
                                    if (delegate != null) {
                                        delegate.goShare(CollageActivity.this, task);
                                    } else {
                                        task.run();
                                    }
                                } else {
                                    ToastUtils.show(CollageActivity.this, StringRes.saveFailed);
                                }
                                // Output mode ends on both success and failure.
                                collageView.setOutput(false);
                            }
                        });
                    }
                });
            }
        });
    }

    public void setBannerViewVisible() {
        // The banner is visible only while the bottom bar is; INVISIBLE keeps its space, so its
        // height still counts in getCollageSpaceHeight.
        boolean dealWithBottomBar = bottomBar.getVisibility() == View.VISIBLE;
        adBannerView.setVisibility(dealWithBottomBar ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the parent's exact size; unless ignoreScale is set, scales it to fit collageSpace,
     * never above 1. Example: height 1600 in a 1200 space gives scale 0.75, while height 1000
     * keeps 1.
     */
    public void setCollageViewSize(int width, int height, boolean ignoreScale) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) collageParentView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        collageParentView.setLayoutParams(layoutParams);
        if (!ignoreScale) {
            // Shrink the collage when it is taller than the available space
            float scale = height > collageSpace.getHeight() ? collageSpace.getHeight() / (float) height : 1f;
            collageParentView.setScaleX(scale);
            collageParentView.setScaleY(scale);
        }
    }

    /**
     * Fits the ratio into the free area: if it is wider than screen width over space height, width
     * is the screen width; otherwise height fills the space, and +0.5f rounds to nearest. Example:
     * screen 1080 and space 1500 (0.72): 1:1 gives 1080 by 1080, and 9:16 gives height 1500, width
     * 844. A repeat of the current ratio does nothing.
     */
    public void setRatio(RatioEntity ratioEntity) {
        if (currentRatio == null || !currentRatio.equals(ratioEntity)) {
            currentRatio = ratioEntity;
            float tr = ratioEntity.getWidth() / (float) ratioEntity.getHeight();
            int width = 0;
            int height = 0;
            if (tr > (ScreenUtil.getScreenWidth(this)) / (float) getCollageSpaceHeight()) {
                width = ScreenUtil.getScreenWidth(this);
                height = (int) ((ScreenUtil.getScreenWidth(this) / tr) + 0.5f);
            } else {
                height = getCollageSpaceHeight();
                width = (int) ((getCollageSpaceHeight() * tr) + 0.5f);
            }
            setCollageViewSize(width, height, false);
        }
    }

    public void showActionBar() {
        mActionBar.setVisibility(View.VISIBLE);
        setBannerViewVisible();
        // If the bar was slid away, its top margin animates from minus its height back to 0.
        if (mActionBarLayoutParams.topMargin != 0) {
            showAnimator.setIntValues(-mActionBar.getHeight(), 0);
            showAnimator.start();
        }
    }

    public void showAddMenu(int openType) {
        // Created once and reused; the open type is set on every call before the menu is shown.
        if (collageAddMenu == null) {
            collageAddMenu = new CollageAddMenu(this, collageView);
        }
        collageAddMenu.setOpenType(openType);
        menuContainer.setMenu(collageAddMenu);
    }

    public void showEditLayout() {
        // Pre-fills the field with the selected text sticker's text, cursor at the end, or clears
        // it for a new sticker; focus is requested before the keyboard is shown so typing goes to
        // this field.
        Sticker sticker = mStickerView.getCurrentSticker();
        if (sticker instanceof TextSticker) {
            String text = ((TextSticker) sticker).getText();
            if (!TextUtils.isEmpty(text)) {
                mEditText.setText(text);
                mEditText.setSelection(text.length());
            }
        } else {
            mEditText.setText("");
        }
        mEditText.requestFocus();
        KeyboardUtils.showSoftInput(mEditText, this);
    }

    /**
     * Like the other show methods for menus, creates the menu on first use and reuses it; the
     * index selects its tab before display.
     */
    public void showFilterMenu(int index) {
        if (collageFilterMenu == null) {
            collageFilterMenu = new CollageFilterMenu(this, collageView);
        }
        collageFilterMenu.setCurrentItem(index);
        menuContainer.setMenu(collageFilterMenu);
    }

    public void showFrameMenu() {
        if (collageFrameMenu == null) {
            collageFrameMenu = new CollageFrameMenu(this);
        }
        menuContainer.setMenu(collageFrameMenu);
    }

    public void showGlitchMenu() {
        if (collageGlitchMenu == null) {
            collageGlitchMenu = new CollageGlitchMenu(this, collageView);
        }
        menuContainer.setMenu(collageGlitchMenu);
    }

    public void showLayoutMenu(int type) {
        if (collageLayoutMenu == null) {
            collageLayoutMenu = new CollageLayoutMenu(this, collageView, collageParentView);
        }
        collageLayoutMenu.selectTab(type);
        menuContainer.setMenu(collageLayoutMenu);
    }

    public void showOperationBar() {
        bottomBar.setVisibility(View.VISIBLE);
        setBannerViewVisible();
        // Restoring the bottom bar also clears the sticker selection and redraws.
        mStickerView.setHandlingSticker(null);
        mStickerView.invalidate();
    }

    public void showOverlayMenu(boolean show) {
        // Created even for a hide request, so overlayMenu is non-null after any call.
        if (overlayMenu == null) {
            overlayMenu = new CollageOverlayMenu(this, mStickerView);
        }
        overlayMenu.show(show);
    }

    public void showSingleRotateMenu() {
        if (collageSingleRotateMenu == null) {
            collageSingleRotateMenu = new CollageSingleRotateMenu(this, collageView);
        }
        menuContainer.setMenu(collageSingleRotateMenu);
    }

    public void showTextStickerFunctionView(boolean show) {
        // Showing first hides the menu container; the first show passes true as its second
        // argument, while later shows pass false and refresh the data. Hiding applies only when
        // the text panel is the current one.
        if (show) {
            hideMenu();
            if (stickerTextMenuView == null) {
                stickerTextMenuView = new StickerTextMenuView(this, mStickerView);
                stickerTextMenuView.show(true, true);
            } else {
                stickerTextMenuView.show(true, false);
                stickerTextMenuView.refreshData();
            }
            stickerFunctionView = stickerTextMenuView;
        } else {
            if (stickerTextMenuView != null && stickerFunctionView instanceof StickerTextMenuView) {
                stickerTextMenuView.hide(true);
            }
        }
    }

    public void hideMenu() {
        menuContainer.hideMenu();
    }

    public void hideOperationBar() {
        bottomBar.setVisibility(View.INVISIBLE);
        setBannerViewVisible();
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    public void showStickerFunctionView(boolean show) {
        // Same create-once pattern as the text panel, but it leaves the menu container open;
        // hiding applies only when the sticker library panel is the current one.
        if (show) {
            if (stickerMenuView == null) {
                stickerMenuView = new StickerMenuView(this);
                stickerMenuView.show(false, true);
            } else {
                stickerMenuView.show(false, false);
            }
            stickerFunctionView = stickerMenuView;
        } else {
            if (stickerMenuView != null && stickerFunctionView instanceof StickerMenuView) {
                stickerMenuView.hide(true);
            }
        }
    }

    /**
     * Builds a centred text sticker of size 24 with the font from the params or, when none was
     * passed, the first FontManager font; layoutText runs last so it measures the final text, size
     * and font.
     */
    public TextSticker createTextStickerWithColor(String text) {
        TextSticker sticker = new TextSticker(this, 0);
        sticker.setText(text).setTextSize(24.0f).setAlignment(Layout.Alignment.ALIGN_CENTER);
        sticker.setFontEntity(fontEntity == null ? FontManager.getInstance().getFontEntities().get(0) : fontEntity);
        sticker.layoutText();
        return sticker;
    }

    /**
     * Unwraps each CollagePhoto's Photo in collage order into a new list on every call.
     */
    public ArrayList<Photo> getSelectPhotos() {
        List<CollagePhoto> photos = collageView.getCollagePhotos();
        ArrayList<Photo> photoArrayList = new ArrayList<>();
        for (CollagePhoto photo : photos) {
            photoArrayList.add(photo.getPhoto());
        }
        return photoArrayList;
    }

    public int getPhotoSize() {
        return collageView.getCollagePhotos().size();
    }

    /**
     * Blur picks come first, newest first, followed by each collage photo's real path, with
     * duplicates dropped. Example: picks [b, a] and photos a, c give [b, a, c].
     */
    public ArrayList<String> getBackgroundBlurPictures() {
        ArrayList<String> selectPictures = new ArrayList<>();
        for (String path : mBackgroundBlurPictures) {
            if (!selectPictures.contains(path)) {
                selectPictures.add(path);
            }
        }

        List<CollagePhoto> photos = collageView.getCollagePhotos();
        for (CollagePhoto collagePhoto : photos) {
            if (!selectPictures.contains(collagePhoto.getRealPath())) {
                selectPictures.add(collagePhoto.getRealPath());
            }
        }
        return selectPictures;
    }

    /**
     * With gone true the margin snaps back to 0 and the bar turns invisible; with false the bar
     * stays visible and its margin animates from 0 to minus its height, unless it is already
     * there.
     */
    public void hideActionBar(boolean gone) {
        if (gone) {
            if (mActionBarLayoutParams.topMargin != 0) {
                mActionBarLayoutParams.topMargin = 0;
                mActionBar.setLayoutParams(mActionBarLayoutParams);
            }
            mActionBar.setVisibility(View.INVISIBLE);
            setBannerViewVisible();
        } else {
            setBannerViewVisible();
            if (mActionBarLayoutParams.topMargin != -mActionBar.getHeight()) {
                hideAnimator.setIntValues(0, -mActionBar.getHeight());
                hideAnimator.start();
            }
        }
    }
}
