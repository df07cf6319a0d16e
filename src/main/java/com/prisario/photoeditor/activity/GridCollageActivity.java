/*
 * Runs the grid collage editor. It takes a list of photos from the launching intent, lays them
 * into a template on a JigsawModelLayout, stacks sticker, text and doodle layers over it, and can
 * export the whole composition as a PNG. The bottom buttons open panels that are created on first
 * use. The fields mFunctionView and stickerFunctionView remember the most recent panels, so the
 * back key and a press on the root view close the topmost open panel first. The action bar slides
 * by animating its top margin, and the soft keyboard drives the text sticker editor. Results from
 * the crop, mosaic, picker and cutout screens come back through onActivityResult, and
 * needPopSaveDialog decides whether leaving asks to discard changes.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.utils.AppUtils;
import com.prisario.photoeditor.utils.GlideImageLoader;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.photoeditor.model.download.DownloadManager;
import common.app.editor.resource.sticker.event.ConfigHolder;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.filter.catalog.FilterCatalog;
import common.app.editor.ui.base.CollageFunctionView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.ColorPickerView;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.prisario.photoeditor.myview.sticker.DefaultStickerListener;
import com.prisario.photoeditor.myview.sticker.DeleteStickerListener;
import com.prisario.photoeditor.myview.sticker.TouchableDrawableSticker;
import com.prisario.photoeditor.myview.sticker.EditLayoutStickerListener;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.StickerViewListenerAdapter;
import com.prisario.photoeditor.myview.layout.bean.LayoutCount;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.myview.layout.util.LayoutUtils;
import com.prisario.photoeditor.ui.collage.AdjustView;
import com.prisario.photoeditor.ui.collage.CollageAddPhotoView;
import com.prisario.photoeditor.ui.collage.CollageSinglePhotoView;
import com.prisario.photoeditor.ui.collage.FilterView;
import com.prisario.photoeditor.ui.collage.GridCollageDoodleView;
import com.prisario.photoeditor.ui.collage.GridCollageFrameView;
import com.prisario.photoeditor.ui.collage.GridCollagePropertyView;
import com.prisario.photoeditor.ui.collage.ThreeLevelCollageView;
import com.prisario.photoeditor.ui.sticker.CollageStickerView;
import com.prisario.photoeditor.ui.sticker.CollageTextStickerView;
import com.prisario.photoeditor.ui.sticker.GridCollageStickerView;
import com.prisario.photoeditor.utils.BitmapSaver;
import com.prisario.photoeditor.utils.BlurUtils;
import com.prisario.photoeditor.utils.FileUtils2;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.utils.MediaScanner;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.SoftKeyBoardListener;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import photo.selfie.beauty.candy.camera.R;

/**
 * Serves as its own click, touch, color picker and animator-update listener. The animator callback
 * is shared by showAnimator and hideAnimator, which both move the action bar.
 */
public class GridCollageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ColorPickerView.OnColorPickerChangeListener, ValueAnimator.AnimatorUpdateListener {
    public static final String OPEN_GROUP_NAME = "OPEN_GROUP_NAME";
    /**
     * Request codes handed to other screens. onActivityResult matches them and acts only when the
     * result is RESULT_OK.
     */
    public static final int REQUEST_CROP_PHOTO_CODE = 4;
    public static final int REQUEST_MOSAIC_PHOTO_CODE = 5;
    public static final int REQUEST_MORE_BACKGROUND_CODE = 6;
    public static final int REQUEST_MORE_STICKER_CODE = 7;
    public static final int REQUEST_CUSTOM_STICKER_CODE = 8;
    public static final int REQUEST_CUTOUT_STICKER_CODE = 9;
    public static final int REQUEST_BLUR_PICK_PICTURE_CODE = 16;
    public static final int REQUEST_CUSTOM_PICK_PICTURE_CODE = 17;
    /**
     * Intent extra read in bindView. The default of -1, used when the extra is absent, plays the
     * navigation bar scroll hint. OPEN_BACKGROUND and OPEN_STICKER open that panel at start
     * instead.
     */
    public static final String OPEN_KEY = "OPEN_KEY";
    public static final int OPEN_BACKGROUND = 0;
    public static final int OPEN_STICKER = 1;
    private int openKey = -1;
    /**
     * Group to select in the panel that openKey opens. It is passed on unchecked and may be null.
     */
    private String openGroupName;

    private JigsawModelLayout mCollageView;
    private StickerView mStickerView;
    private CollageStickerView collageStickerView;
    private CollageTextStickerView collageTextStickerView;
    private GridCollageStickerView stickerFunctionView;
    private ColorPickerView colorPickerView;

    private CircularProgressDrawable mProgressDrawable;

    private AdjustView mAdjustView;
    private GridCollageFrameView mFrameView;
    /**
     * Set to true at the end of bindView and again by most toolbar actions. It is cleared only
     * after a save finishes. While it is true, leaving through onBackPressed shows a discard
     * dialog first.
     */
    private boolean needPopSaveDialog;

    /**
     * Last opened of the filter, doodle, adjust and frame panels. The back and touch chains and
     * showActionBar consult it, so it must be reassigned each time one of those panels opens.
     */
    private CollageFunctionView mFunctionView;
    private GridCollageDoodleView mDoodleView;

    private View mAdBannerView;
    private FrameLayout mCollageParent;
    private FrameLayout mActionBar;
    private LinearLayout.LayoutParams mActionBarLayoutParams;
    /**
     * Both animators report to onAnimationUpdate. Their value ranges are set just before each
     * start, because the bar height is known only after layout.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private FrameLayout mBottomBar;

    private View mEditTextLayout;

    private AppCompatEditText mEditText;
    private ImageView mEditOkBtn;
    private GridCollagePropertyView mCollagePropertyView;
    private FilterView mFilterView;
    private BlurUtils mRsBlur;
    private FilterCatalog gpuFilterFactory;
    private CollageSinglePhotoView mSinglePhotoEditView;
    private CollageAddPhotoView collageAddPhotoView;
    private ThreeLevelCollageView mThreeLevelView;

    /**
     * Image paths picked for blur or custom backgrounds, kept newest first with no duplicates.
     * getBackgroundBlurPictures merges them with the collage photos.
     */
    private ArrayList<String> mBackgroundBlurPictures;

    @Override
    protected int getLayoutId() {
        // Builds the blur helper on a background thread while the layout id is returned at once.
        // mRsBlur therefore stays null until this task has run, and onDestroy releases it only if
        // it is set.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mRsBlur = new BlurUtils(GridCollageActivity.this);
            }
        });
        return R.layout.activity_grid_collage;
    }

    @Override
    public void onBackPressed() {
        // Closing the color picker does not end the press, so the same press can also close a
        // panel below it.
        if (colorPickerView.isShown()) {
            onColorPickerEnd();
        }
        // Each later check closes one layer, and a true return ends the press. The order sets
        // priority: add-photo panel, single-photo menu, three-level view, property view, function
        // panel, then sticker panel.
        if (collageAddPhotoView != null && collageAddPhotoView.onBackPressed()) {
            return;
        }
        if (mSinglePhotoEditView.hideMenu(true)) {
            return;
        }
        if (mThreeLevelView != null && mThreeLevelView.dismissTopView()) {
            return;
        }
        if (mCollagePropertyView.onBackPressed()) {
            return;
        }
        if (mFunctionView != null && mFunctionView.onBackPressed()) {
            return;
        }
        if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
            return;
        }
        // Reached only when no panel took the press. In both branches setBackData runs before
        // finishing, so the caller gets the current photo list. With the dialog, that happens only
        // after the user confirms.
        if (needPopSaveDialog) {
            PhotoUtils.showDiscardChangesDialog(this, null, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setBackData();
                    GridCollageActivity.super.onBackPressed();
                }
            });
        } else {
            setBackData();
            super.onBackPressed();
        }
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        ScreenUtils.applyTopPadding(this, findViewById(R.id.content_view));
        Intent intent = getIntent();

        // Input photos arrive under PHOTO_DATUM, the same key setBackData uses to hand the edited
        // list back.
        ArrayList<Photo> paths = intent.getParcelableArrayListExtra("PHOTO_DATUM");
        openKey = intent.getIntExtra(OPEN_KEY, -1);
        openGroupName = intent.getStringExtra(OPEN_GROUP_NAME);

        mProgressDrawable = PhotoUtils.createProgressDrawable(this);
        findViewById(R.id.process_progress).setBackground(mProgressDrawable);

        // Presses on the root view go to onTouch, which uses them to close open panels.
        view.setOnTouchListener(this);
        mActionBar = (FrameLayout) findViewById(R.id.action_bar);
        mActionBarLayoutParams = (LinearLayout.LayoutParams) mActionBar.getLayoutParams();
        // Placeholder ranges only. hideActionBar and showActionBar set the real margins from the
        // bar height before each start.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);

        mBottomBar = (FrameLayout) findViewById(R.id.bottom_bar);

        mEditTextLayout = findViewById(R.id.edit_text_layout);
        // Consumes every touch, so taps on the text editing overlay never reach the root handler
        // and close panels.
        mEditTextLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mEditOkBtn = (ImageView) findViewById(R.id.edit_ok_btn);
        findViewById(R.id.edit_cancel_btn).setOnClickListener(this);
        findViewById(R.id.edit_ok_btn).setOnClickListener(this);
        mEditText = (AppCompatEditText) findViewById(R.id.edit_text);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The OK button is hidden while the field is empty, so an empty text can't be
                // confirmed with it.
                mEditOkBtn.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int keyboardHeight) {
                // While the keyboard is up, the selected text sticker is hidden and the action bar
                // is made invisible. The editor is padded up by the keyboard height, and also down
                // by the status bar height on screens with a display cutout.
                mStickerView.setHideCurrentTextSticker(true);
                mEditTextLayout.setPadding(0, ScreenUtils.hasDisplayCutout ? ScreenUtil.getStatusBarHeight(GridCollageActivity.this) : 0, 0, keyboardHeight);
                mEditTextLayout.setVisibility(View.VISIBLE);
                mActionBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void keyBoardHide(int keyboardHeight) {
                mStickerView.setHideCurrentTextSticker(false);
                mEditTextLayout.setVisibility(View.GONE);
                mActionBar.setVisibility(View.VISIBLE);
                // Closing the keyboard commits the text. An empty field changes nothing. Text
                // equal to the selected text sticker's text returns early. Changed text, for
                // example "Hi" edited to "Hello", is set, laid out again and redrawn. If the
                // current sticker is not a text sticker, or there is none, a new text sticker is
                // added.
                if (!TextUtils.isEmpty(mEditText.getText())) {
                    Sticker sticker = mStickerView.getCurrentSticker();
                    if (sticker instanceof TextSticker) {
                        if (mEditText.getText().toString().equals(((TextSticker) sticker).getText())) {
                            return;
                        }
                        ((TextSticker) sticker).setText(mEditText.getText().toString());
                        ((TextSticker) sticker).layoutText();
                        mStickerView.invalidate();
                    } else {
                        mStickerView.addSticker(GridCollageActivity.this.createTextStickerWithColor(GridCollageActivity.this.mEditText.getText().toString()));
                    }
                }
            }
        });

        mCollageView = (JigsawModelLayout) findViewById(R.id.collage_view);
        mCollageParent = (FrameLayout) findViewById(R.id.collage_parent);
        // The photos and the template are set first. The collage area is then sized to a square of
        // the screen width, for example 1080 x 1080 on a 1080-pixel-wide screen, using the full
        // redraw path.
        setBitmap(paths);
        int displayWidth = ScreenUtil.getScreenWidth(this);
        reDrawModelArea(displayWidth, displayWidth, true);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);

        mStickerView = (StickerView) findViewById(R.id.sticker_view);
        // Ten dp of padding around each sticker control icon.
        final int padding = DensityUtils.dp2px(this, 10.0F);
        TouchableDrawableSticker drawableSticker = new TouchableDrawableSticker(VectorDrawableCompat.create(getResources(), R.drawable.vector_sticker_delete, null), 0);
        drawableSticker.setPadding(padding);
        drawableSticker.setOperationListener(new DeleteStickerListener());
        TouchableDrawableSticker editSticker = new TouchableDrawableSticker(VectorDrawableCompat.create(getResources(), R.drawable.vector_sticker_edit, null), 2);
        editSticker.setPadding(padding);
        editSticker.setOperationListener(new EditLayoutStickerListener(this));
        TouchableDrawableSticker rotateSticker = new TouchableDrawableSticker(VectorDrawableCompat.create(getResources(), R.drawable.vector_sticker_rotate, null), 3);
        rotateSticker.setPadding(padding);
        rotateSticker.setOperationListener(new DefaultStickerListener());
        // Installs the delete, edit and rotate icons, each with its own operation listener.
        mStickerView.setIcons(Arrays.asList(drawableSticker, editSticker, rotateSticker));
        mStickerView.setLocked(false);
        mStickerView.setConstrained(true);
        // Keeps the text sticker panel in step with the stickers. Flipping a text sticker opens
        // its panel and the editor, and any touch closes both sticker panels. Moving a sticker
        // shows the text panel only for text, and adding a text sticker opens it.
        mStickerView.setOnStickerOperationListener(new StickerViewListenerAdapter() {
            @Override
            public void onStickerFlipped(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                    showEditLayout();
                }
            }

            @Override
            public void onTouchEvent(MotionEvent e) {
                showStickerFunctionView(false);
                showTextStickerFunctionView(false);
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                showTextStickerFunctionView(false);
            }

            @Override
            public void onStickerMoved(Sticker sticker) {
                showTextStickerFunctionView(sticker instanceof TextSticker);
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                }
            }
        });

        colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
        colorPickerView.setOnColorPickerChangeListener(this);

        if (openKey == -1) {
            // Scroll the navigation bar from the end back to the start as a hint that it scrolls
            final HorizontalScrollView navigationBar = (HorizontalScrollView) findViewById(R.id.navigation_bar);
            // Posting defers the work until after layout, so getWidth returns the measured width.
            // The bar then scrolls from that width back to 0 over one second, slowing at the end.
            navigationBar.post(new Runnable() {
                @Override
                public void run() {
                    navigationBar.scrollTo(navigationBar.getWidth(), 0);
                    ValueAnimator animator = ValueAnimator.ofInt(navigationBar.getWidth(), 0);
                    animator.setDuration(1000);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            navigationBar.scrollTo((int) animation.getAnimatedValue(), 0);
                        }
                    });
                    animator.start();
                }
            });
        }

        // Each toolbar button gets an icon, a label and this activity as its click listener.
        // onClick dispatches on the view id.
        LinearLayout ratio = (LinearLayout) findViewById(R.id.ratio);
        ratio.setOnClickListener(this);
        PhotoUtils.setButtonContent(ratio, R.drawable.vector_ratio, R.string.ratio);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        layout.setOnClickListener(this);
        PhotoUtils.setButtonContent(layout, R.drawable.vector_layout, R.string.layout);
        LinearLayout border = (LinearLayout) findViewById(R.id.border);
        border.setOnClickListener(this);
        PhotoUtils.setButtonContent(border, R.drawable.vector_all_border, R.string.border);
        LinearLayout background = (LinearLayout) findViewById(R.id.background);
        background.setOnClickListener(this);
        PhotoUtils.setButtonContent(background, R.drawable.vector_background, R.string.background);
        LinearLayout filter = (LinearLayout) findViewById(R.id.filter);
        filter.setOnClickListener(this);
        PhotoUtils.setButtonContent(filter, R.drawable.vector_main_filter, R.string.photoeditor_main_filters);
        LinearLayout sticker = (LinearLayout) findViewById(R.id.sticker);
        sticker.setOnClickListener(this);
        PhotoUtils.setButtonContent(sticker, R.drawable.vector_main_sticker, R.string.photoeditor_main_stickers);
        LinearLayout doodle = (LinearLayout) findViewById(R.id.doodle);
        doodle.setOnClickListener(this);
        PhotoUtils.setButtonContent(doodle, R.drawable.vector_main_doodle, R.string.photoeditor_main_doodle);
        LinearLayout textSticker = (LinearLayout) findViewById(R.id.text_sticker);
        textSticker.setOnClickListener(this);
        PhotoUtils.setButtonContent(textSticker, R.drawable.vector_main_sticker_text, R.string.photoeditor_main_text);
        LinearLayout adjust = (LinearLayout) findViewById(R.id.adjust);
        adjust.setOnClickListener(this);
        PhotoUtils.setButtonContent(adjust, R.drawable.vector_main_adjust, R.string.photoeditor_main_adjust);
        LinearLayout frame = (LinearLayout) findViewById(R.id.frame);
        frame.setOnClickListener(this);
        PhotoUtils.setButtonContent(frame, R.drawable.vector_main_frame, R.string.photoeditor_frame);
        LinearLayout add = (LinearLayout) findViewById(R.id.add);
        add.setOnClickListener(this);
        PhotoUtils.setButtonContent(add, R.drawable.vector_add_picture, R.string.photoeditor_add);

        findViewById(R.id.shuffle_btn).setOnClickListener(this);

        mAdBannerView = findViewById(R.id.layout_ad_banner);

        // The property view shares mThreeLevelView and the collage view. The single-photo editor
        // hides the action bar when it shows. When it hides, it restores the bar and turns off the
        // boundary of the selected piece.
        mThreeLevelView = new ThreeLevelCollageView(this);
        mCollagePropertyView = new GridCollagePropertyView(this, mThreeLevelView, mCollageView);

        mSinglePhotoEditView = new CollageSinglePhotoView(this, mCollageView, new CollageSinglePhotoView.EditViewShowListener() {
            @Override
            public void onShow() {
                hideActionBar();
            }

            @Override
            public void onHide() {
                showActionBar();
                JigsawModelView jigsawModelView = mCollageView.getCurrentSelectedView();
                if (jigsawModelView != null) {
                    jigsawModelView.setNeedDrawBoundary(false);
                }
            }
        });
        // Launch targets are opened only after all panels exist. OPEN_BACKGROUND opens property
        // page 3, the same page as the Background button.
        if (openKey == OPEN_BACKGROUND) {
            mCollagePropertyView.show(3);
            mCollagePropertyView.openBackgroundFolder(openGroupName);
        }
        if (openKey == OPEN_STICKER) {
            showStickerFunctionView(true);
            collageStickerView.setSelectPager(openGroupName);
        }
        // Set here, so even an unedited collage asks before it is discarded.
        needPopSaveDialog = true;
        mBackgroundBlurPictures = new ArrayList<>();
    }

    /**
     * Builds a text sticker holding the given string at size 24, centered. It is laid out here so
     * it has its size before it is added to the sticker view.
     */
    public TextSticker createTextStickerWithColor(String id) {
        TextSticker textSticker = new TextSticker(GridCollageActivity.this, 0);
        textSticker.setText(id);
        textSticker.setTextSize(24);
        textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        textSticker.layoutText();
        return textSticker;
    }

    public ArrayList<String> getBackgroundBlurPictures() {
        // Merges the two lists in order, skipping repeats. For example, picked [a, b] and collage
        // photos [b, c] give [a, b, c].
        ArrayList<String> pictures = new ArrayList<>();
        for (String path : mBackgroundBlurPictures) {
            if (!pictures.contains(path)) {
                pictures.add(path);
            }
        }
        for (Photo photoPath : mCollageView.getImagePaths()) {
            if (!pictures.contains(photoPath.getPath())) {
                pictures.add(photoPath.getPath());
            }
        }
        return pictures;
    }

    public FilterCatalog getGpuFilterFactory() {
        // Created on the first call and reused after that.
        if (gpuFilterFactory == null) {
            gpuFilterFactory = new FilterCatalog(this);
        }
        return gpuFilterFactory;
    }

    public BlurUtils getRsBlur() {
        // Returns null until the background task started in getLayoutId has built the helper.
        return mRsBlur;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop and mosaic both return a file path, which replaces the bitmap of the selected
        // piece.
        if (requestCode == REQUEST_CROP_PHOTO_CODE && RESULT_OK == resultCode) {
            mCollageView.replaceSelectedBitmap(data.getStringExtra("CROP_PATH"));
            return;
        }
        if (requestCode == REQUEST_MOSAIC_PHOTO_CODE && RESULT_OK == resultCode) {
            mCollageView.replaceSelectedBitmap(data.getStringExtra("MOSAIC_PATH"));
            return;
        }
        // After the more-content screens, the list is reloaded. If USE_GROUP is present, the
        // matching background folder or sticker page is opened.
        if (requestCode == REQUEST_MORE_BACKGROUND_CODE && RESULT_OK == resultCode) {
            if (mCollagePropertyView != null) {
                mCollagePropertyView.setBackgroundData();
                String useGroupName = data.getStringExtra("USE_GROUP");
                if (useGroupName != null) {
                    mCollagePropertyView.openBackgroundFolder(useGroupName);
                }
            }
            return;
        }
        if (requestCode == REQUEST_MORE_STICKER_CODE && RESULT_OK == resultCode) {
            if (collageStickerView != null) {
                collageStickerView.setData();
                String useGroupName = data.getStringExtra("USE_GROUP");
                if (useGroupName != null) {
                    collageStickerView.setSelectPager(useGroupName);
                }
            }
            return;
        }
        if (requestCode == REQUEST_CUSTOM_STICKER_CODE && RESULT_OK == resultCode) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String path;
                // Resolves the picked URI to a file path through the DATA column. It falls back to
                // uri.getPath() when the query returns no cursor, no first row or no such column.
                // The path then goes to the cutout screen.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (null == cursor) {
                    path = uri.getPath();
                } else {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : uri.getPath();
                    cursor.close();
                }
                PhotoIntentLauncher.startCutout(this, path, 1, REQUEST_CUTOUT_STICKER_CODE);
            }
            return;
        }
        if (requestCode == REQUEST_CUTOUT_STICKER_CODE && RESULT_OK == resultCode) {
            // Posts a fresh ConfigHolder on the event bus, then adds the cutout image as a
            // sticker.
            EventBus.getDefault().post(ConfigHolder.create());
            GlideImageLoader.addStickerFromUrl(this, data.getStringExtra("CUTOUT_PATH"), mStickerView);
            return;
        }
        if ((requestCode == REQUEST_BLUR_PICK_PICTURE_CODE || requestCode == REQUEST_CUSTOM_PICK_PICTURE_CODE) && RESULT_OK == resultCode) {
            String path;
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (null == cursor) {
                    path = uri.getPath();
                } else {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : uri.getPath();
                    cursor.close();
                }
                // A new path is inserted at index 0, so the newest pick comes first. A path
                // already listed keeps its place. The request code then decides whether the blur
                // or the custom background handler receives it.
                if (!mBackgroundBlurPictures.contains(path)) {
                    mBackgroundBlurPictures.add(0, path);
                }
                if (requestCode == REQUEST_BLUR_PICK_PICTURE_CODE) {
                    mCollagePropertyView.onImageBlurPickBack(path);
                } else {
                    mCollagePropertyView.onImageCustomPickBack(path);
                }
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The top margin is the bar's position: 0 means fully shown and minus the bar height means
        // fully hidden.
        mActionBarLayoutParams.topMargin = (Integer) animation.getAnimatedValue();
        mActionBar.setLayoutParams(mActionBarLayoutParams);
    }

    public void hideActionBar() {
        // Acts only when the bar is fully shown, so repeated calls while it is hiding don't
        // restart the slide. The banner is hidden at once.
        if (mActionBarLayoutParams != null && mActionBarLayoutParams.topMargin == 0) {
            mAdBannerView.setVisibility(View.GONE);
            hideAnimator.setIntValues(0, -mActionBar.getHeight());
            hideAnimator.start();
        }
    }

    public void showActionBar() {
        // There are two ways to show the bar. If the single-photo editor is wholly hidden, the bar
        // slides back and the collage is refitted once the slide ends. Otherwise the bar shows
        // only when the property view and the function panel are both wholly hidden. In every case
        // the bar must currently be fully hidden.
        if (mSinglePhotoEditView.isWholeHide()) {
            if (mActionBarLayoutParams != null && mActionBarLayoutParams.topMargin == -mActionBar.getHeight()) {
                mAdBannerView.setVisibility(View.VISIBLE);
                showAnimator.setIntValues(-mActionBar.getHeight(), 0);
                showAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Fit the collage into the space left once the action bar is back
                        View collageSpace = findViewById(R.id.collage_space);
                        float collageSpaceRatio = ((float) collageSpace.getWidth()) / collageSpace.getHeight();
                        float collageRatio = ((float) mCollageView.getWidth()) / mCollageView.getHeight();
                        // If the space is relatively taller than the collage, the collage is
                        // refitted to the full space height. For example, a 1080 x 1200 space
                        // (0.9) and an 864 x 1080 collage (0.8) give height 1200 and width 1200 *
                        // 0.8 + 0.5 = 960. If the space ratio is not larger, nothing changes.
                        if (collageSpaceRatio <= collageRatio) {
                            return;
                        }
                        int height = collageSpace.getHeight();
                        int width = (int) (collageSpace.getHeight() * collageRatio + 0.5f);
                        reDrawModelArea(width, height, false);
                        // Removes this end listener, so later slides don't refit again through it.
                        showAnimator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                return;
            }
        } else if (mCollagePropertyView.isWholeHide() && (mFunctionView == null || mFunctionView.isWholeHide())) {
            // Starts only from the fully hidden position, like the first path.
            if (mActionBarLayoutParams == null || mActionBarLayoutParams.topMargin != -mActionBar.getHeight()) {
                return;
            }
            mAdBannerView.setVisibility(View.VISIBLE);
            showAnimator.setIntValues(-mActionBar.getHeight(), 0);
        } else {
            return;
        }
        showAnimator.start();
    }

    public void hideOperationBar() {
        mBottomBar.setVisibility(View.INVISIBLE);
    }

    public void showOperationBar() {
        // Also drops the handling sticker, so no sticker keeps its selection controls once the
        // bottom bar returns.
        mBottomBar.setVisibility(View.VISIBLE);
        mStickerView.setHandlingSticker(null);
        mStickerView.invalidate();
    }

    @Override
    public void onColorPicker(int color) {
        // A picked color of 0 is ignored and leaves the property view unchanged.
        if (color != 0) {
            mCollagePropertyView.setPickerColor(color);
        }
    }

    @Override
    public void onColorPickerEnd() {
        findViewById(R.id.sticker_view).setVisibility(View.VISIBLE);
        findViewById(R.id.draw_view).setVisibility(View.VISIBLE);
        colorPickerView.setVisibility(View.GONE);
    }

    public void onColorPickerStart() {
        // The sticker and doodle layers are hidden while picking, and the picker samples a bitmap
        // of the collage. onColorPickerEnd shows both layers again.
        findViewById(R.id.sticker_view).setVisibility(View.GONE);
        findViewById(R.id.draw_view).setVisibility(View.GONE);
        colorPickerView.setVisibility(View.VISIBLE);
        colorPickerView.setCurrentBitmap(mCollageView.createColorPickerBitmap());
        colorPickerView.reset();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a press closes panels, using the same order as onBackPressed. The three-level view
        // differs: while it is showing, it only consumes the press and does not dismiss. Returning
        // true eats the press, and false lets it through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (colorPickerView.isShown()) {
                onColorPickerEnd();
            }
            if (collageAddPhotoView != null && collageAddPhotoView.onBackPressed()) {
                return true;
            }
            if (mSinglePhotoEditView.hideMenu(true)) {
                return true;
            }
            if (mThreeLevelView != null && mThreeLevelView.isShowing()) {
                return true;
            }
            if (mCollagePropertyView.onBackPressed()) {
                return true;
            }
            if (mFunctionView != null && mFunctionView.onBackPressed()) {
                return true;
            }
            if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Property view pages are numbered by button: ratio 0, layout 1, border 2, background
            // 3.
            case R.id.ratio:
                mCollagePropertyView.show(0);
                break;
            case R.id.layout:
                mCollagePropertyView.show(1);
                break;
            case R.id.shuffle_btn:
                if (colorPickerView.isShown()) {
                    onColorPickerEnd();
                }
                // Pick a random layout for the current number of photos
                LayoutItem layoutItem = LayoutUtils.getLayoutItem(this, LayoutUtils.getLayoutCount(mCollageView.getItemCount()), -1);
                mCollageView.setTemplateEntity(layoutItem);
                mCollageView.reLayout(mCollageView.getWidth(), mCollageView.getHeight());
                needPopSaveDialog = true;
                mCollagePropertyView.update();
                return;
            case R.id.back_btn:
                onBackPressed();
                return;
            case R.id.save_btn:
                // The sticker panel is closed before the capture starts.
                if (null != stickerFunctionView && stickerFunctionView.isShow()) {
                    stickerFunctionView.hide(false);
                }
                savePic();
                break;
            case R.id.border:
                mCollagePropertyView.show(2);
                break;
            case R.id.background:
                mCollagePropertyView.show(3);
                break;
            case R.id.filter:
                // Filter, doodle, adjust and frame share one pattern. The panel is created and
                // shown with true the first time and with false afterwards. It then becomes
                // mFunctionView.
                if (mFilterView == null) {
                    mFilterView = new FilterView(this, mCollageView);
                    mFilterView.show(true);
                } else {
                    mFilterView.show(false);
                }
                mFunctionView = mFilterView;
                break;
            case R.id.sticker:
                showStickerFunctionView(true);
                break;
            case R.id.doodle:
                if (mDoodleView == null) {
                    mDoodleView = new GridCollageDoodleView(this);
                    mDoodleView.show(true);
                } else {
                    mDoodleView.show(false);
                }
                mFunctionView = mDoodleView;
                break;
            case R.id.text_sticker:
                // Seven or more stickers blocks new text and shows a tip instead.
                if (mStickerView.getStickerCount() >= 7) {
                    PhotoUtils.showStickerTips(this);
                    break;
                } else {
                    showEditLayout();
                    break;
                }
            case R.id.adjust:
                if (mAdjustView == null) {
                    mAdjustView = new AdjustView(this, mCollageView);
                    mAdjustView.show(true);
                } else {
                    mAdjustView.show(false);
                }
                mFunctionView = mAdjustView;
                break;
            case R.id.frame:
                if (mFrameView == null) {
                    mFrameView = new GridCollageFrameView(this, mCollageView);
                    mFrameView.show(true);
                } else {
                    mFrameView.show(false);
                }
                mFunctionView = mFrameView;
                break;
            case R.id.edit_cancel_btn:
                // Cancel restores the field to the selected text sticker's text, with the cursor
                // at the end, or clears it. Hiding the keyboard then goes through keyBoardHide,
                // which finds nothing new to commit.
                Sticker sticker = mStickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    String text = ((TextSticker) sticker).getText();
                    if (!TextUtils.isEmpty(text)) {
                        mEditText.setText(text);
                        mEditText.setSelection(text.length());
                    }
                    KeyboardUtils.hideSoftInput(mEditText, this);
                } else {
                    mEditText.setText("");
                    KeyboardUtils.hideSoftInput(mEditText, this);
                }
                return;
            case R.id.add:
                showAddPhotoView(0);
                break;
            case R.id.edit_ok_btn:
                // Confirming only hides the keyboard. keyBoardHide does the actual commit.
                KeyboardUtils.hideSoftInput(mEditText, this);
                return;
            default:
                return;
        }
        // Reached only through break. Cases that return leave needPopSaveDialog as it was.
        needPopSaveDialog = true;
    }

    private void savePic() {
        // Require more than about 50 MB of free space before saving
        if (AppUtils.getAvailableStorageSize() <= 50000000) {
            ToastUtils.show(this, R.string.space_is_running_out_of);
            return;
        }
        // Blocks touches and clears the selection display and the handling sticker, so neither is
        // drawn into the export.
        processing(true);
        mCollageView.setShowSelectedState(false);
        mStickerView.setHandlingSticker(null);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int width = CameraPrefs.getInstance().getExportResolutionLarge();
                // The parent is drawn at its layout size onto a canvas scaled to the export width.
                // For example, an export width of 2048 and a 1080 x 1350 parent give a scale of
                // about 1.896 and a height of 2560. The int cast truncates the height.
                float scale = ((float) width) / ((float) mCollageParent.getWidth());
                int height = (int) (((float) mCollageParent.getHeight()) * scale);
                final Bitmap collageToBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(collageToBitmap);
                canvas.scale(scale, scale);
                mCollageParent.draw(canvas);

                // The quoted IMG becomes a literal prefix, followed by the local date and time,
                // with .png appended.
                SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
                String fileName = format.format(System.currentTimeMillis()) + ".png";
                final File collagePath = new File(CameraPrefs.getInstance().getStoragePath(), fileName);
                BitmapSaver.saveBitmap(collageToBitmap, collagePath, Bitmap.CompressFormat.PNG, false);
                // A failure to register the file in MediaStore is only logged. The finally block
                // starts a media scan of the file either way.
                try {
                    ContentValues values = FileUtils2.buildMediaValues(collagePath.getAbsolutePath(), fileName, collagePath.length(), collageToBitmap.getWidth(), collageToBitmap.getHeight());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    new MediaScanner(getApplication(), collagePath, "image/png", null);
                }
                // UI work goes back to the main thread. The discard prompt is cleared, touches are
                // unblocked, and the saved file is shared.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        needPopSaveDialog = false;
                        processing(false);
                        IntentUtils.startShare(GridCollageActivity.this, collagePath.getAbsolutePath());
                    }
                });
            }
        });
    }

    private void setBackData() {
        ArrayList<Photo> selectPhotos = getSelectPhotos();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("PHOTO_DATUM", selectPhotos);
        // -1 is RESULT_OK. The current photo list is handed back under PHOTO_DATUM.
        setResult(-1, intent);
    }

    public void processing(boolean show) {
        if (show) {
            mProgressDrawable.start();
            // Flag 16 is FLAG_NOT_TOUCHABLE, so the window ignores touches while the spinner runs.
            // clearFlags lifts it again.
            getWindow().setFlags(16, 16);
            return;
        }
        mProgressDrawable.stop();
        getWindow().clearFlags(16);
    }

    public void setBitmap(ArrayList<Photo> paths) {
        int size = paths.size();
        // The photo count picks the template family, and index 0 picks the first template in it.
        // Each photo is wrapped in a CollagePhoto before the list and template are handed to the
        // collage view.
        LayoutCount type = LayoutUtils.getLayoutCount(size);
        LayoutItem entity = LayoutUtils.getLayoutItem(this, type, 0);
        ArrayList<CollagePhoto> cacheBitmaps = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            cacheBitmaps.add(new CollagePhoto(this, paths.get(i)));
        }
        this.mCollageView.setImagePathList(cacheBitmaps);
        this.mCollageView.setTemplateEntity(entity);
    }

    public void onStartDrag() {
        // When a drag begins, the single-photo menu is hidden and a tip about swapping photos is
        // shown.
        mSinglePhotoEditView.hideMenu(false);
        ToastUtils.show(this, getString(R.string.photoeditor_drag_swap_tips));
    }

    public void onPhotoTaped(JigsawModelView pieceView) {
        // Before the single-photo editor opens, an open add-photo panel is hidden, and an open
        // filter panel is told to close.
        if (null != collageAddPhotoView && collageAddPhotoView.isWholeShow()) {
            collageAddPhotoView.hide();
        }
        if (mFunctionView != null && mFunctionView instanceof FilterView) {
            ((FilterView) mFunctionView).onFilterClose();
        }
        mSinglePhotoEditView.showSinglePhotoEdit(pieceView);
    }

    public ArrayList<Photo> getSelectPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (CollagePhoto path : mCollageView.getImagePaths()) {
            // inJustDecodeBounds reads only the size, without decoding pixels. If the file can't
            // be decoded, BitmapFactory reports a width and height of -1.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path.getOriginalPath(), options);
            photos.add(new Photo(path.getOriginalPath(), options.outWidth, options.outHeight));
        }
        return photos;
    }

    /**
     * Handles DataChangeEvent2 from the event bus. Collage photos whose files no longer exist are
     * removed.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onDataChanged(DataChangeEvent2 event) {
        List<CollagePhoto> photos = mCollageView.getImagePaths();
        List<CollagePhoto> deletePaths = new ArrayList<>();
        for (CollagePhoto photo : photos) {
            if (!FileUtil.exists(photo.getPath())) {
                deletePaths.add(photo);
            }
        }
        if (deletePaths.size() > 0) {
            // When every photo is gone, the activity ends instead of showing an empty collage.
            // Otherwise only the missing ones are deleted.
            if (deletePaths.size() == photos.size()) {
                AndroidUtil.end(this);
            } else {
                mCollageView.deleteSomeBitmap(deletePaths);
            }
        }

        // The add-photo panel reloads its data and receives the current selection.
        if (null != collageAddPhotoView) {
            collageAddPhotoView.loadData();
            collageAddPhotoView.refresh(GridCollageActivity.this.getSelectPhotos());
        }
    }

    public void reDrawModelArea(int w, int h, boolean reDraw) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCollageParent.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        mCollageParent.setLayoutParams(layoutParams);
        // Resizes the parent to the given size. True takes the full redraw path, used at start.
        // False only relays out, used when refitting after the action bar returns.
        if (reDraw) {
            mCollageView.reDraw(w, h);
        } else {
            mCollageView.reLayout(w, h);
        }
    }

    public void showEditLayout() {
        // Fills the field with the selected text sticker's text, cursor at the end, or clears it
        // for a new sticker. Focus and the keyboard then trigger keyBoardShow, which shows the
        // editor.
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

    public void showTextStickerFunctionView(boolean enable) {
        // Enabling closes the single-photo menu, the three-level view, the property view and any
        // open function panel first. The panel is created and shown with true on first use, and
        // afterwards shown again with its data refreshed.
        if (enable) {
            if (mSinglePhotoEditView.isWholeShow()) {
                mSinglePhotoEditView.hideMenu(false);
            }
            if (mThreeLevelView != null) {
                mThreeLevelView.dismissTopView();
            }
            mCollagePropertyView.onBackPressed();
            if (mFunctionView != null && mFunctionView.isWholeShow()) {
                mFunctionView.hide();
            }
            if (collageTextStickerView == null) {
                collageTextStickerView = new CollageTextStickerView(this, mStickerView);
                collageTextStickerView.show(true, true);
            } else {
                collageTextStickerView.show(true, false);
                collageTextStickerView.refreshData();
            }
            stickerFunctionView = collageTextStickerView;
        } else if (collageTextStickerView != null && stickerFunctionView instanceof CollageTextStickerView) {
            collageTextStickerView.hide(true);
        }
    }

    public void showStickerFunctionView(boolean enable) {
        // Same pattern with a first argument of false. Disabling hides only when this panel is the
        // current sticker panel.
        if (enable) {
            if (collageStickerView == null) {
                collageStickerView = new CollageStickerView(this, mStickerView);
                collageStickerView.show(false, true);
            } else {
                collageStickerView.show(false, false);
            }
            stickerFunctionView = collageStickerView;
        } else if (collageStickerView != null && stickerFunctionView instanceof CollageStickerView) {
            collageStickerView.hide(true);
        }
    }

    public void showAddPhotoView(int currentPager) {
        // Each opening passes the current photo list read from disk, so the panel reflects
        // deletions and replacements.
        if (collageAddPhotoView == null) {
            collageAddPhotoView = new CollageAddPhotoView(this, mCollageView);
            collageAddPhotoView.show(currentPager, getSelectPhotos(), true);
        } else {
            collageAddPhotoView.show(currentPager, getSelectPhotos(), false);
        }
    }

    @Override
    protected void onDestroy() {
        // Downloads are released and caches cleared before super.onDestroy. Panel cleanup,
        // keyboard listener removal and blur release follow after it.
        DownloadManager.release();
        AppUtils.clearCacheDirs();
        super.onDestroy();
        if (mCollagePropertyView != null) {
            mCollagePropertyView.onDestroy();
        }

        SoftKeyBoardListener.removeListener(this);
        if (mRsBlur != null) {
            mRsBlur.release();
        }
    }
}
