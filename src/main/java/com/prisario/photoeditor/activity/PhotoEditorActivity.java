/*
 * Hosts a photo editor that loads one picture, shows it under a sticker layer, and sends each
 * toolbar button either to an inline action (auto fix, text, stickers, undo, redo, save) or to a
 * tool fragment swapped into one container. Each change to the picture is shown at once, then
 * written as a JPEG into the editor cache directory on a background thread, and the old and new
 * file URIs go to EditHistoryBus as one event. Sticker adds, removals, drags and text edits are
 * posted to the same bus. Undo and redo take events back from the bus and replay them onto the
 * sticker view, or reload a cached file. The bus calls onStackChanged, which sets the undo and
 * redo buttons and decides whether leaving needs a discard prompt.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.utils.AppUtils;
import com.prisario.photoeditor.utils.GlideImageLoader;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import core.lib.common.SharedResources;
import common.app.editor.resource.sticker.event.ConfigHolder;
import core.lib.editor.data.model.config.EditorConfigManager;
import core.lib.editor.edit.base.BackPressHandler;
import core.lib.editor.edit.filter.AutoFixParams;
import core.lib.editor.edit.filter.AutoFixProcessor;
import core.lib.editor.edit.history.BitmapChangeEvent;
import core.lib.editor.edit.history.EditHistoryBus;
import core.lib.editor.edit.history.HistoryEvent;
import core.lib.editor.edit.history.StickerAddedEvent;
import core.lib.editor.edit.history.StickerDragEvent;
import core.lib.editor.edit.history.StickerOperation;
import core.lib.editor.edit.history.StickerRemovedEvent;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.data.filter.GiftFilter;
import com.prisario.appwall.image.ImageLoader;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.fragment.AddFragment;
import com.prisario.photoeditor.fragment.AdjustFragment;
import com.prisario.photoeditor.photoeditor.fragment.BlurFragment;
import com.prisario.photoeditor.photoeditor.fragment.CropFragment;
import com.prisario.photoeditor.fragment.CutoutFragment;
import com.prisario.photoeditor.fragment.DoodleFragment;
import com.prisario.photoeditor.fragment.FilterFragment;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.fragment.FrameFragment;
import com.prisario.photoeditor.fragment.HDRFragment;
import com.prisario.photoeditor.fragment.MirrorFragment;
import com.prisario.photoeditor.photoeditor.fragment.MosaicFragment;
import com.prisario.photoeditor.myview.EditFrameLayout;
import com.prisario.photoeditor.myview.editor.GestureViewBinder;
import com.prisario.photoeditor.myview.sticker.DefaultStickerListener;
import com.prisario.photoeditor.myview.sticker.DeleteStickerListener;
import com.prisario.photoeditor.myview.sticker.EditLayoutStickerListener;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.StickerViewListenerAdapter;
import com.prisario.photoeditor.myview.sticker.TouchableDrawableSticker;
import com.prisario.photoeditor.ui.sticker.EditorStickerView;
import com.prisario.photoeditor.ui.sticker.EditorTextStickerView;
import com.prisario.photoeditor.ui.sticker.PhotoEditorStickerView;
import com.prisario.photoeditor.utils.BitmapSaver;
import com.prisario.photoeditor.utils.BlurUtils;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.SoftKeyBoardListener;
import com.prisario.photoeditor.utils.StoragePaths;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.tasks.SaveBitmapTask;
import com.prisario.photoeditor.view.editor.frame.FrameView;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.DataHolder;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import photo.selfie.beauty.candy.camera.R;

public class PhotoEditorActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, EditHistoryBus.EditHistoryListener {

	/**
	 * Request codes matched in onActivityResult: 17 refreshes the sticker panel, 18 sends a picked
	 * image to cutout, 19 adds the cutout result as a sticker, and 20 opens AddFragment with the
	 * picked image's path.
	 */
	public static final int REQUEST_MORE_STICKER_CODE = 17;
	public static final int REQUEST_CUSTOM_STICKER_CODE = 18;
	public static final int REQUEST_CUTOUT_STICKER_CODE = 19;
	public static final int REQUEST_ADD_IMAGE_CODE = 20;

	private StickerView mStickerView;
	private BlurUtils mRsBlur;
	private GestureViewBinder gestureViewBinder;
	private EditFrameLayout mEditFrameLayout;

	/**
	 * Returns the bitmap set last by loadBitmap or onBitmapChanged; it stays null until the first
	 * load succeeds.
	 */
	public Bitmap getCurrentBitmap() {
		return mCurrentBitmap;
	}

	/**
	 * The picture the tools work on; resetLayoutSize takes the sticker view's aspect ratio from
	 * it.
	 */
	private Bitmap mCurrentBitmap;
	/**
	 * URI of the latest saved form of the picture. After an edit it points at the new cache JPEG
	 * only once the background save is done, and it becomes the old URI of the next
	 * BitmapChangeEvent.
	 */
	private Uri mCurrentUri;
	private ImageView mImageCurrent;
	/**
	 * Holds the first loaded picture; it is shown only while the compare button is held.
	 */
	private ImageView mImageSource;
	private View mEditTextLayout;
	private ImageView mEditOkBtn;
	private AppCompatEditText mEditText;
	private Toolbar toolbar;
	private View mToolbarBtns;
	private HorizontalScrollView navigationBar;
	private ViewGroup mPhotoEditAd;
	private CircularProgressDrawable mProgressDrawable;
	private View mAutoFixBtn;
	private View mUndoBtn;
	private View mRedoBtn;

	private EditorTextStickerView editorTextStickerView;
	private EditorStickerView editorStickerView;

	/**
	 * The sticker panel shown last, either the sticker or the text one. The back key and the hide
	 * calls check its type, so hiding one panel does not close the other.
	 */
	private PhotoEditorStickerView stickerFunctionView;

	/**
	 * Started in onStickerMoved with the matrix before the drag; onStickerUp or onStickerClicked
	 * stores the matrix after it and posts it to history.
	 */
	private StickerDragEvent stickerDragOperation;

	/**
	 * True while history has undoable steps not yet saved; onBackPressed then asks before leaving.
	 */
	private boolean needPopSaveDialog;

	/**
	 * The frame last chosen in FrameFragment, kept after it is drawn into the picture so
	 * getCurrentFrame can report it.
	 */
	private FrameBean.Frame mCurrentFrame;

	/**
	 * Builds a new file in the editor cache directory, named from the current time in
	 * milliseconds, and creates the directory if it is missing; the caller writes the file.
	 */
	private File getOutputFile() {
		String fileName = "cache" + System.currentTimeMillis() + ".tmp";
		if (!StoragePaths.getEditorCacheDir(this).exists()) {
			StoragePaths.getEditorCacheDir(this).mkdirs();
		}

		return new File(StoragePaths.getEditorCacheDir(this), fileName);
	}

	/**
	 * Wires every view of the main screen. Registration with EditHistoryBus comes before any
	 * sticker or bitmap event can be posted, and loadBitmap is called only after the image views
	 * and the sticker view it uses have been found.
	 */
	private void initView() {
		mProgressDrawable = PhotoUtils.createProgressDrawable(this);
		findViewById(R.id.process_progress).setBackground(mProgressDrawable);

		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
		mToolbarBtns = findViewById(R.id.toolbar_btns);


		navigationBar = findViewById(R.id.navigation_bar);

		// Posted so it runs after layout, when getWidth is real: the bar jumps to its far right,
		// then scrolls back to 0 over 1000 ms.
		navigationBar.post(new Runnable() {
			@Override
			public void run() {
				navigationBar.scrollTo(navigationBar.getWidth(), 0);
				ValueAnimator va = ValueAnimator.ofInt(navigationBar.getWidth(), 0);
				va.setDuration(1000);
				va.setInterpolator(new DecelerateInterpolator());
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						navigationBar.scrollTo((int) animation.getAnimatedValue(), 0);
					}
				});
				va.start();
			}
		});

		// Undo and redo start disabled and dimmed to 0.4 alpha; onStackChanged updates them as
		// history changes.
		mUndoBtn = findViewById(R.id.main_undo_btn);
		mUndoBtn.setOnClickListener(this);
		mUndoBtn.setEnabled(false);
		mUndoBtn.setAlpha(0.4f);
		mRedoBtn = findViewById(R.id.main_redo_btn);
		mRedoBtn.setOnClickListener(this);
		mRedoBtn.setEnabled(false);
		mRedoBtn.setAlpha(0.4f);
		EditHistoryBus.getInstance().register(this);

		mPhotoEditAd = findViewById(R.id.photo_edit_ad);

		// The filter returns the first gift that is active, not installed and has placement
		// "photoeditor"; with none, no button is added.
		final GiftEntity giftEntity = AppWallManager.getInstance().getGiftManager().findGift(new GiftFilter<GiftEntity>() {
			@Override
			public GiftEntity filter(List<GiftEntity> list) {
				for (GiftEntity entity : list) {
					if (entity.isActive() && !entity.isInstalled() && "photoeditor".equals(entity.getPlacement())) {
						return entity;
					}
				}
				return null;
			}
		});
		if (giftEntity != null) {
			Context context = mPhotoEditAd.getContext();
			View view = LayoutInflater.from(context).inflate(R.layout.photo_editor_gift_layout, null, false);

			ImageView imageView = view.findViewById(R.id.btn_icon);
			TextView textView = view.findViewById(R.id.btn_name);
			textView.setText("Editor");
			ImageLoader.load(imageView, giftEntity.getIconUrl(), context.getResources().getDrawable(R.drawable.gift_default_icon));

			// Inserted at index 0 so it comes first in the row, with width image_button_w and full
			// height.
			mPhotoEditAd.addView(view, 0, new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.image_button_w), LinearLayout.LayoutParams.MATCH_PARENT));

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppWallManager.getInstance().openGift(giftEntity);
				}
			});
		}


		mEditFrameLayout = findViewById(R.id.edit_layout);
		// Each size change of the edit frame reruns resetLayoutSize, so the sticker view is fitted
		// to the new bounds.
		mEditFrameLayout.setOnViewSizeChangeListener(new EditFrameLayout.OnViewSizeChangeListener() {
			@Override
			public void onViewSizeChanged(int w, int h) {
				resetLayoutSize();
			}
		});

		// The assignment inside the call sets mStickerView before the icon and listener setup
		// below uses it.
		gestureViewBinder = GestureViewBinder.create((FrameLayout) findViewById(R.id.sticker_root_view), 
			mStickerView = findViewById(R.id.sticker_view), true, true, false);
		int padding = DensityUtils.dp2px(this, 10);
		// Each corner icon gets 10 dp padding and its own operation listener; the edit icon's
		// listener receives this activity.
		TouchableDrawableSticker deleteSticker = new TouchableDrawableSticker(VectorDrawableCompat.create(getResources(),
			R.drawable.vector_sticker_delete, null), 0);
		deleteSticker.setPadding(padding);
		deleteSticker.setOperationListener(new DeleteStickerListener());

		TouchableDrawableSticker editSticker = new TouchableDrawableSticker(VectorDrawableCompat.create(getResources(),
			R.drawable.vector_sticker_edit, null), 2);
		editSticker.setPadding(padding);
		editSticker.setOperationListener(new EditLayoutStickerListener(this));

		TouchableDrawableSticker rotateSticker = new TouchableDrawableSticker(VectorDrawableCompat.create(getResources(),
			R.drawable.vector_sticker_rotate, null), 3);
		rotateSticker.setPadding(padding);
		rotateSticker.setOperationListener(new DefaultStickerListener());

		mStickerView.setIcons(Arrays.asList(deleteSticker, editSticker, rotateSticker));
		mStickerView.setLocked(false);
		mStickerView.setConstrained(true);
		// Links sticker view events to history: adding and deleting post events; a move opens a
		// StickerDragEvent with the matrix before the drag, and release or click fills in the
		// matrix after it and posts it.
		mStickerView.setOnStickerOperationListener(new StickerViewListenerAdapter() {
			@Override
			public void onStickerAdded(Sticker sticker) {
				// A newly added text sticker opens the text panel at once.
				if (sticker instanceof TextSticker) {
					showTextStickerFunctionView(true);
				}
				EditHistoryBus.getInstance().post(new StickerAddedEvent(sticker));
			}

			@Override
			public void onStickerDeleted(Sticker sticker) {
				showTextStickerFunctionView(false);
				EditHistoryBus.getInstance().post(new StickerRemovedEvent(sticker));
			}

			@Override
			public void onStickerFlipped(Sticker sticker) {
				if (sticker instanceof TextSticker) {
					showTextStickerFunctionView(true);
					showEditLayout();
				}
			}

			@Override
			public void onStickerClicked(Sticker sticker) {
				// A click also posts the drag event that the preceding move started.
				stickerDragOperation.setAfterMatrix(sticker.getMatrix());
				EditHistoryBus.getInstance().post(stickerDragOperation);
			}

			@Override
			public void onStickerMoved(Sticker sticker) {
				showTextStickerFunctionView(sticker instanceof TextSticker);
				stickerDragOperation = new StickerDragEvent(sticker);
				stickerDragOperation.setBeforeMatrix(sticker.getMatrix());
			}

			@Override
			public void onStickerUp(Sticker sticker) {
				stickerDragOperation.setAfterMatrix(sticker.getMatrix());
				EditHistoryBus.getInstance().post(stickerDragOperation);
			}

			// Any touch on the sticker view closes both sticker panels.
			@Override
			public void onTouchEvent(MotionEvent event) {
				showStickerFunctionView(false);
				showTextStickerFunctionView(false);
			}
		});

		mImageCurrent = findViewById(R.id.image_current);
		mImageSource = findViewById(R.id.image_source);

		mEditTextLayout = findViewById(R.id.edit_text_layout);
		// Returning true takes every touch, so nothing under the text editing layer reacts while
		// it is open.
		mEditTextLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mEditOkBtn = findViewById(R.id.edit_ok_btn);
		findViewById(R.id.edit_cancel_btn).setOnClickListener(this);
		findViewById(R.id.edit_ok_btn).setOnClickListener(this);
		mEditText = findViewById(R.id.edit_text);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The OK button is hidden while the text is empty and shown once it has a
				// character.
				mEditOkBtn.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The soft keyboard drives text editing. Showing it opens the edit layer and hides the
		// current text sticker and the toolbar, and hiding it reverses this and applies the typed
		// text.
		SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardHide(int keyboardHeight) {
				mStickerView.setHideCurrentTextSticker(false);
				mEditTextLayout.setVisibility(View.GONE);
				toolbar.setVisibility(View.VISIBLE);
				// Empty text changes nothing. If a text sticker is current and the text is
				// unchanged, the method returns with no event. If the text differs, a
				// StickerOperation records the state before and after setText and layoutText. With
				// no text sticker current, a new sticker is added, and the sticker listener posts
				// its StickerAddedEvent.
				if (!TextUtils.isEmpty(mEditText.getText())) {
					if (mStickerView.getCurrentSticker() instanceof TextSticker) {
						String newText = mEditText.getText().toString();
						TextSticker oldText = (TextSticker) mStickerView.getCurrentSticker();
						if (newText.equals(oldText.getText())) {
							return;
						}
						StickerOperation operation = new StickerOperation(oldText);
						operation.saveOldState();
						oldText.setText(mEditText.getText().toString());
						oldText.layoutText();
						mStickerView.invalidate();
						operation.saveNewState();
						EditHistoryBus.getInstance().post(operation);
					} else {
						mStickerView.addSticker(createTextStickerWithColor(mEditText.getText().toString()));
					}
				}
			}

			@Override
			public void keyBoardShow(int keyboardHeight) {

				// The bottom padding equals the keyboard height, which keeps the input above the
				// keyboard; the top gets the status bar height only on screens with a display
				// cutout.
				mEditTextLayout.setPadding(0, ScreenUtils.hasDisplayCutout ? ScreenUtil.getStatusBarHeight(PhotoEditorActivity.this) : 0, 0, keyboardHeight);
				mEditTextLayout.setVisibility(View.VISIBLE);
				mStickerView.setHideCurrentTextSticker(true);

				toolbar.setVisibility(View.INVISIBLE);
			}
		});

		// Passing true also fills mImageSource, the picture shown while comparing.
		loadBitmap(mCurrentUri, true);
		mAutoFixBtn = findViewById(R.id.auto_fix_btn);
		mAutoFixBtn.setOnClickListener(this);
		findViewById(R.id.compare_btn).setOnTouchListener(this);
		// Each tool button gets this activity as its click listener and an icon and label through
		// setupImageBtn; onClick tells the buttons apart by view id.
		LinearLayout cropLayout = findViewById(R.id.crop_btn);
		cropLayout.setOnClickListener(this);
		setupImageBtn(cropLayout, R.drawable.vector_main_crop, R.string.photoeditor_main_crop);
		LinearLayout filterLayout = findViewById(R.id.filter_btn);
		filterLayout.setOnClickListener(this);
		setupImageBtn(filterLayout, R.drawable.vector_main_filter, R.string.photoeditor_main_filters);
		LinearLayout adjustLayout = findViewById(R.id.adjust_btn);
		adjustLayout.setOnClickListener(this);
		setupImageBtn(adjustLayout, R.drawable.vector_main_adjust, R.string.photoeditor_main_adjust);
		LinearLayout stickerTextLayout = findViewById(R.id.sticker_text_btn);
		stickerTextLayout.setOnClickListener(this);
		setupImageBtn(stickerTextLayout, R.drawable.vector_main_sticker_text, R.string.photoeditor_main_text);
		LinearLayout fitLayout = findViewById(R.id.fit_btn);
		fitLayout.setOnClickListener(this);
		setupImageBtn(fitLayout, R.drawable.vector_fit_border, R.string.photoeditor_main_fit);
		LinearLayout stickerLayout = findViewById(R.id.sticker_btn);
		stickerLayout.setOnClickListener(this);
		setupImageBtn(stickerLayout, R.drawable.vector_main_sticker, R.string.photoeditor_main_stickers);
		LinearLayout doodleLayout = findViewById(R.id.doodle_btn);
		doodleLayout.setOnClickListener(this);
		setupImageBtn(doodleLayout, R.drawable.vector_main_doodle, R.string.photoeditor_main_doodle);
		LinearLayout mosaicLayout = findViewById(R.id.mosaic_btn);
		mosaicLayout.setOnClickListener(this);
		setupImageBtn(mosaicLayout, R.drawable.vector_main_mosaic, R.string.photoeditor_main_mosaic);
		LinearLayout blurLayout = findViewById(R.id.blur_btn);
		blurLayout.setOnClickListener(this);
		setupImageBtn(blurLayout, R.drawable.vector_main_blur, R.string.photoeditor_main_blur);
		LinearLayout hdrLayout = findViewById(R.id.hdr_btn);
		hdrLayout.setOnClickListener(this);
		setupImageBtn(hdrLayout, R.drawable.vector_main_hdr, R.string.photoeditor_main_hdr);

		LinearLayout addLayout = findViewById(R.id.add_btn);
		addLayout.setOnClickListener(this);
		setupImageBtn(addLayout, R.drawable.vector_add_picture, R.string.photoeditor_add);

		LinearLayout cutoutLayout = findViewById(R.id.cutout_btn);
		cutoutLayout.setOnClickListener(this);
		setupImageBtn(cutoutLayout, R.drawable.vector_cutout, R.string.photoeditor_cutout);

		LinearLayout mirrorLayout = findViewById(R.id.mirror_btn);
		mirrorLayout.setOnClickListener(this);
		setupImageBtn(mirrorLayout, R.drawable.vector_main_mirror, R.string.photoeditor_mirror);

		LinearLayout frameLayout = findViewById(R.id.frame_btn);
		frameLayout.setOnClickListener(this);
		setupImageBtn(frameLayout, R.drawable.vector_main_frame, R.string.photoeditor_frame);

		// Nothing has been edited yet, so leaving needs no prompt.
		needPopSaveDialog = false;
	}

	/**
	 * Expects the layout to contain a btn_icon AppCompatImageView and a btn_name TextView.
	 */
	private void setupImageBtn(LinearLayout layout, int iconRes, int strId) {
		((AppCompatImageView) layout.findViewById(R.id.btn_icon)).setImageResource(iconRes);
		((TextView) layout.findViewById(R.id.btn_name)).setText(strId);
	}

	@Override
	public void beforeSuperOnCreate(Bundle savedInstanceState) {
		// Dropping the saved fragment state before super.onCreate stops tool fragments from being
		// rebuilt, so a recreated editor opens with no tool showing.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
	}

	@Override
	protected void bindView(View contentView, Bundle savedInstanceState) {
		// A URI already set is kept. A recreated editor (a rotation, say) reloads the edited image
		// saved in onSaveInstanceState, not the intent's. With no URI, loadBitmap falls back to the
		// MemoryStore bitmap and ends the activity if there is none.
		if (mCurrentUri == null) {
			mCurrentUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable("CURRENT_URI") : getIntent().getData();
		}
		ScreenUtils.applyTopPadding(this, findViewById(R.id.content_view));
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the key that bindView reads on recreation; the value is the latest history file,
		// not the intent's URI.
		outState.putParcelable("CURRENT_URI", mCurrentUri);
	}

	/**
	 * Makes a centred text sticker with size 24 and lays it out so its bounds are known before the
	 * caller adds it.
	 */
	public TextSticker createTextStickerWithColor(String text) {
		TextSticker stickerText = new TextSticker(this, 0);
		stickerText.setText(text);
		stickerText.setTextSize(24);
		stickerText.setAlignment(Layout.Alignment.ALIGN_CENTER);
		stickerText.layoutText();
		return stickerText;
	}

	public FrameBean.Frame getCurrentFrame() {
		return mCurrentFrame;
	}

	/**
	 * The frame chosen in FrameFragment is drawn into the picture as one history step.
	 */
	public void onFrameChanged(FrameBean.Frame frame) {
		// A null frame only clears the stored choice and leaves the picture as it is.
		mCurrentFrame = frame;
		if (frame != null) {
			onBitmapChanged(FrameView.compose(mCurrentBitmap, frame));
		}
	}

	public Uri getCurrentUri() {
		return mCurrentUri;
	}

	@Override
	protected int getLayoutId() {
		// The blur helper is built on a background thread during layout lookup, so getRsBlur can
		// return null until that work ends.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mRsBlur = new BlurUtils(PhotoEditorActivity.this);
			}
		});
		return R.layout.photoeditor_main;
	}

	public BlurUtils getRsBlur() {
		return mRsBlur;
	}

	public void hideOperationBar() {
		mToolbarBtns.setVisibility(View.INVISIBLE);
		navigationBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Blocks touch while loading. A URI is decoded by Glide at the export resolution, skipping the
	 * memory cache but keeping the disk cache, and a failed load finishes the activity. Undo and
	 * redo pass false, so the compare image keeps the first picture.
	 */
	public void loadBitmap(final Uri uri, final boolean setOriginalBitmap) {
		processing(true);
		if (uri != null) {
			int exportWidth = CameraPrefs.getInstance().getExportResolution();
			Glide.with(this).asBitmap().load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).format(DecodeFormat.PREFER_ARGB_8888)
				.into(new SimpleTarget<Bitmap>(exportWidth, exportWidth) {
				@Override
				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
					// mCurrentUri changes only on success, so a failed load cannot leave it
					// pointing at an unreadable file.
					mCurrentUri = uri;
					mCurrentBitmap = bitmap;
					mImageCurrent.setImageBitmap(mCurrentBitmap);
					if (setOriginalBitmap) {
						mImageSource.setImageBitmap(mCurrentBitmap);
					}
					resetLayoutSize();
					processing(false);
				}

				@Override
				public void onLoadFailed(Drawable drawable) {
					super.onLoadFailed(drawable);
					finish();
				}
			});
		} else {
			Bitmap bitmap = (Bitmap) DataHolder.get("PHOTO_EDIT_BITMAP", false);
			if (bitmap != null) {
				mCurrentBitmap = bitmap;
				mImageCurrent.setImageBitmap(mCurrentBitmap);
				if (setOriginalBitmap) {
					mImageSource.setImageBitmap(mCurrentBitmap);
				}
				resetLayoutSize();
				processing(false);
			} else {
				AndroidUtil.end(this);
			}


		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the sticker panel's data and, when the result names a group in USE_GROUP,
		// switches to that page; nothing happens if the panel was never built.
		if (requestCode == REQUEST_MORE_STICKER_CODE && RESULT_OK == resultCode) {
			if (editorStickerView != null) {
				editorStickerView.setData();
				String localPager = data.getStringExtra("USE_GROUP");
				if (localPager != null) {
					editorStickerView.setSelectPager(localPager);
				}
			}

		} else if (requestCode == REQUEST_CUSTOM_STICKER_CODE && RESULT_OK == resultCode) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// The DATA column gives a file path. When the query returns no cursor or no
					// usable row, the URI's own path is used instead.
					Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					if (cursor == null) {
						PhotoIntentLauncher.startCutout(this, uri.getPath(), 1, REQUEST_CUTOUT_STICKER_CODE);
					} else {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						String path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : uri.getPath();
						cursor.close();
						PhotoIntentLauncher.startCutout(this, path, 1, REQUEST_CUTOUT_STICKER_CODE);
					}
				}
			}
		} else if (requestCode == REQUEST_CUTOUT_STICKER_CODE && RESULT_OK == resultCode) {
			// Resets the editor config to its default before the cutout file is added as a
			// sticker.
			EditorConfigManager.getInstance().setConfig(ConfigHolder.getDefault());
			GlideImageLoader.addStickerFromUrl(this, data.getStringExtra("CUTOUT_PATH"), mStickerView);
        } else if (requestCode == REQUEST_ADD_IMAGE_CODE && RESULT_OK == resultCode) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Finds the path the same way as the custom sticker case, then opens
                    // AddFragment on it instead of cutout.
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    String path;
                    if (cursor == null) {
                        path = uri.getPath();
                    } else {
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : uri.getPath();
                        cursor.close();
                    }
                    startFragment(AddFragment.create(path));
                }
            }
        }
	}

	@Override
	public void onBackPressed() {
		if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
			return;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() == 0 && needPopSaveDialog) {
			PhotoUtils.showDiscardChangesDialog(this, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AndroidUtil.end(PhotoEditorActivity.this);
				}
			});
		} else {
			Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_view);
			if (fragment instanceof BackPressHandler) {
				if (((BackPressHandler) fragment).onBackPressed()) {
					return;
				}
			}
			super.onBackPressed();
		}
	}

	public void onBitmapChanged(final Bitmap bitmap) {
		// Same as the two-argument form with addToHistory false.
		onBitmapChanged(bitmap, false);
	}

	public void onBitmapChanged(final Bitmap bitmap, final boolean addToHistory) {
		// The new bitmap is shown and laid out at once, before it is saved.
		mCurrentBitmap = bitmap;
		mImageCurrent.setImageBitmap(bitmap);
		resetLayoutSize();
		// The JPEG is written on a background thread; back on the UI thread a BitmapChangeEvent
		// from the previous URI to the new file is pushed with the given flag, and only then does
		// mCurrentUri move to the new file.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final File tmpOutputFile = getOutputFile();
				BitmapSaver.saveBitmap(bitmap, tmpOutputFile, Bitmap.CompressFormat.JPEG, false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Uri uri = Uri.fromFile(tmpOutputFile);
						BitmapChangeEvent newEvent = new BitmapChangeEvent(mCurrentUri, uri);
						EditHistoryBus.getInstance().push(newEvent, addToHistory);
						mCurrentUri = uri;
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; inline actions come first, and the last branch
		// handles tool fragments plus undo and redo.
		int i = v.getId();
		if (i == R.id.save_btn) {
			// Hides any open sticker panel before the sticker view is rendered for saving.
			if (stickerFunctionView != null && stickerFunctionView.isShow()) {
				stickerFunctionView.hide(false);
			}
			saveCurrentBitmap();
        } else if (i == R.id.auto_fix_btn) {
			// Auto fix runs on the UI thread with default params and enters history with
			// addToHistory true. The button is then disabled so the fix applies once; undoing that
			// change enables it again.
			AutoFixParams params = new AutoFixParams();

			AutoFixProcessor processor = new AutoFixProcessor(this);
			processor.setSource(mCurrentBitmap);
			processor.setParams(params);
			Bitmap bitmap = processor.process();
			onBitmapChanged(bitmap, true);
			v.setEnabled(false);
			v.setAlpha(0.4f);

        } else if (i == Toolbar.NO_ID) {
            onBackPressed();
        } else if (i == R.id.edit_cancel_btn) {
			// Cancel puts back the sticker's current text, or empties the field, before hiding the
			// keyboard. keyBoardHide then sees unchanged or empty text and records no event: for a
			// sticker reading "Hi", the field is reset to "Hi" and the equal-text check returns.
			Sticker cur = mStickerView.getCurrentSticker();
			if (cur instanceof TextSticker) {
				String text = ((TextSticker) cur).getText();
				if (!TextUtils.isEmpty(text)) {
					mEditText.setText(text);
					mEditText.setSelection(text.length());
				}
			} else {
				mEditText.setText("");
			}
			KeyboardUtils.hideSoftInput(mEditText, this);
		} else if (i == R.id.edit_ok_btn) {
			// OK only hides the keyboard; keyBoardHide applies the text.
			KeyboardUtils.hideSoftInput(mEditText, this);
		} else if (i == R.id.sticker_btn) {
			showStickerFunctionView(true);
        } else if (i == R.id.sticker_text_btn) {
			// With 7 or more stickers already placed, a tip is shown instead of the text editor.
			if (mStickerView.getStickerCount() >= 7) {
				PhotoUtils.showStickerTips(this);
			} else {
				showEditLayout();
			}
		} else {
			Fragment fragment = null;
			if (i == R.id.filter_btn) {
				fragment = new FilterFragment();
			} else if (i == R.id.crop_btn) {
				fragment = new CropFragment();
			} else if (i == R.id.fit_btn) {
				fragment = new FitFragment();
			} else if (i == R.id.mosaic_btn) {
				fragment = new MosaicFragment();
			} else if (i == R.id.doodle_btn) {
				fragment = new DoodleFragment();
			} else if (i == R.id.adjust_btn) {
				fragment = new AdjustFragment();
			} else if (i == R.id.blur_btn) {
				fragment = new BlurFragment();
				// The blur screen sizes its preview from the height left for it: the edit frame's.
				Bundle args = new Bundle();
				args.putInt("GPU_IMAGE_HEIGHT", mEditFrameLayout.getHeight());
				fragment.setArguments(args);
			} else if (i == R.id.hdr_btn) {
				fragment = new HDRFragment();
            } else if (i == R.id.add_btn) {
                IntentUtils.pickImage(PhotoEditorActivity.this, REQUEST_ADD_IMAGE_CODE);
                return;
            } else if (i == R.id.cutout_btn) {
				fragment = new CutoutFragment();
            } else if (i == R.id.mirror_btn) {
                fragment = new MirrorFragment();
            } else if (i == R.id.frame_btn) {
                fragment = new FrameFragment();
            } else if (i == R.id.main_undo_btn) {
				// Each undone event is replayed in reverse: an added sticker is restored with code
				// 1, a removed one with 0, and a drag with code 2 and the matrix before it. Text
				// edits get their state before the edit, and bitmap changes reload the old file.
				// Redo below uses the same calls with add and remove swapped, the matrix after the
				// drag, and the new file.
				HistoryEvent event = EditHistoryBus.getInstance().undo();
				if (event instanceof StickerAddedEvent) {
					mStickerView.restore(((StickerAddedEvent) event).getSticker(), 1, null);
				} else if (event instanceof StickerRemovedEvent) {
					mStickerView.restore(((StickerRemovedEvent) event).getSticker(), 0, null);
				} else if (event instanceof StickerDragEvent) {
					mStickerView.restore(((StickerDragEvent) event).getSticker(), 2, ((StickerDragEvent) event).getBeforeMatrix());
				} else if (event instanceof StickerOperation) {
					StickerOperation operation = (StickerOperation) event;
					operation.getStickerText().applyState(operation.getBeforeState());
					mStickerView.invalidate();
				} else if (event instanceof BitmapChangeEvent) {
					BitmapChangeEvent bitmapChangeEvent = (BitmapChangeEvent) event;
					// false leaves the compare image on the first picture.
					loadBitmap(bitmapChangeEvent.getOldUri(), false);
					// Auto fix is enabled again only when the new URI of the undone change hashes
					// to the bus's current hash.
					if (bitmapChangeEvent.getNewUri().hashCode() == EditHistoryBus.getInstance().getCurrentHash()) {
						mAutoFixBtn.setAlpha(1f);
						mAutoFixBtn.setEnabled(true);
					}
				}
			} else if (i == R.id.main_redo_btn) {
				HistoryEvent event = EditHistoryBus.getInstance().redo();
				if (event instanceof StickerAddedEvent) {
					mStickerView.restore(((StickerAddedEvent) event).getSticker(), 0, null);
				} else if (event instanceof StickerRemovedEvent) {
					mStickerView.restore(((StickerRemovedEvent) event).getSticker(), 1, null);
				} else if (event instanceof StickerDragEvent) {
					mStickerView.restore(((StickerDragEvent) event).getSticker(), 2, ((StickerDragEvent) event).getAfterMatrix());
				} else if (event instanceof StickerOperation) {
					StickerOperation operation = (StickerOperation) event;
					operation.getStickerText().applyState(operation.getAfterState());
					mStickerView.invalidate();
				} else if (event instanceof BitmapChangeEvent) {
					BitmapChangeEvent bitmapChangeEvent = (BitmapChangeEvent) event;
					loadBitmap(bitmapChangeEvent.getNewUri(), false);
					if (bitmapChangeEvent.getNewUri().hashCode() == EditHistoryBus.getInstance().getCurrentHash()) {
						mAutoFixBtn.setAlpha(0.4f);
						mAutoFixBtn.setEnabled(false);
					}
				}
			}
			// Only the tool buttons set a fragment; undo, redo and any other id leave it null.
			if (fragment != null) {
				startFragment(fragment);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Cleanup runs on a background thread: history, the cache dir holding every history JPEG,
		// shared resources and MemoryStore. No URI from history can be reloaded after this. A
		// configuration change skips it, as the recreated editor goes on with them; the blur is
		// this instance's own and is always released.
		final boolean changingConfigurations = isChangingConfigurations();
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (!changingConfigurations) {
					EditHistoryBus.getInstance().clear();
					System.gc();
					AppUtils.clearCacheDirs();
					FileUtil.clearDir(StoragePaths.getEditorCacheDir(PhotoEditorActivity.this));
					SharedResources.release();
					DataHolder.clear();
				}
				if (mRsBlur != null) {
					mRsBlur.release();
				}
			}
		});
		// Removed on the main thread at once, unlike the cleanup above, so no keyboard callback
		// reaches views that are being destroyed.
		SoftKeyBoardListener.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onStackChanged(final int undoSize, final int redoSize) {
		// The button updates run on the UI thread; both buttons are hidden when both stacks are
		// empty and shown as soon as either has an entry.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUndoBtn.setEnabled(undoSize > 0);
				mUndoBtn.setAlpha(undoSize > 0 ? 1f : 0.4f);

				mRedoBtn.setEnabled(redoSize > 0);
				mRedoBtn.setAlpha(redoSize > 0 ? 1f : 0.4f);
				if (undoSize > 0 || redoSize > 0) {
					mUndoBtn.setVisibility(View.VISIBLE);
					mRedoBtn.setVisibility(View.VISIBLE);
				} else {
					mUndoBtn.setVisibility(View.INVISIBLE);
					mRedoBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Set on the calling thread: any undoable step means leaving asks first, and a successful
		// save clears it.
		needPopSaveDialog = undoSize > 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Holding compare hides the sticker layer and shows the first picture; release, cancel or
		// outside restores them. Returning true keeps the whole gesture coming to this listener.
		if (v.getId() == R.id.compare_btn) {
			switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStickerView.setVisibility(View.INVISIBLE);
                    mImageSource.setVisibility(View.VISIBLE);
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    mStickerView.setVisibility(View.VISIBLE);
                    mImageSource.setVisibility(View.GONE);
                    v.setPressed(false);
                    break;
                default:
                    break;
            }
			return true;
		}
		return false;
	}

	/**
	 * FLAG_NOT_TOUCHABLE makes the whole window ignore touch while work runs, so each true call
	 * needs a matching false; failure paths that finish the activity do not clear it.
	 */
	public void processing(boolean b) {
		if (b) {
			mProgressDrawable.start();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		} else {
			mProgressDrawable.stop();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Fits the sticker view inside the edit frame at the bitmap's aspect ratio, after the pending
	 * layout pass so the frame's size is measured. For a 1000x2000 bitmap (ratio 2.0) in a
	 * 1080x1600 frame (ratio about 1.48), 2.0 >= 1.48, so the view is 800 wide and 1600 high; a
	 * 2000x1000 bitmap (ratio 0.5) gets 1080x540.
	 */
	public void resetLayoutSize() {
		gestureViewBinder.refresh();
		mStickerView.post(new Runnable() {
			@Override
			public void run() {
				if (mCurrentBitmap == null) {
					return;
				}
				float bitmapRatio = (float) mCurrentBitmap.getHeight() / mCurrentBitmap.getWidth();

				int frameWidth = mEditFrameLayout.getWidth();
				int frameHeight = mEditFrameLayout.getHeight();

				float layoutRatio = frameHeight / (float) frameWidth;

				ViewGroup.LayoutParams params = mStickerView.getLayoutParams();
				if (bitmapRatio >= layoutRatio) {
					params.width = (int) (frameHeight / bitmapRatio);
					params.height = frameHeight;
				} else if (bitmapRatio < layoutRatio) {
					params.width = frameWidth;
					params.height = (int) (frameWidth * bitmapRatio);
				}
				mStickerView.setLayoutParams(params);
			}
		});
	}

	public void saveCurrentBitmap() {
		// Saving stops with a toast unless getAvailableStorageSize reports more than 50000000.
		long needSpace = 50000000;
		if (AppUtils.getAvailableStorageSize() <= needSpace) {
			ToastUtils.show(this, R.string.space_is_running_out_of);
			return;
		}
		processing(true);

		int resolution = CameraPrefs.getInstance().getExportResolution();
		// The scale maps the sticker view's shorter side to the export resolution: an 800x1600
		// view with resolution 2000 gives s = 2.5, and createBitmap receives 2.5 for both axes.
		float s = (float) resolution / (mStickerView.getWidth() >= mStickerView.getHeight() ? mStickerView.getHeight() : mStickerView.getWidth());

		Bitmap bitmap = mStickerView.createBitmap(s, s);
		if (bitmap == null) {
			processing(false);
			ToastUtils.showLong(this, R.string.save_error_message);
			return;
		}
		// On success the discard prompt is cleared and the share screen opens with the saved path;
		// a null path only stops the progress. A new cached thread pool is made for each save.
		new SaveBitmapTask((Application) getApplicationContext(), bitmap, new SaveBitmapTask.SaveCallback() {
			@Override
			public void onSaved(Uri path, String savePath) {
				processing(false);
				if (path != null) {
					needPopSaveDialog = false;
					IntentUtils.shareBitmap(PhotoEditorActivity.this, savePath);
				}
			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Fills the field with the current text sticker's text and puts the cursor at its end, or
	 * empties it; once the keyboard is up, keyBoardShow opens the edit layer.
	 */
	public void showEditLayout() {
		Sticker current = mStickerView.getCurrentSticker();
		if (current instanceof TextSticker) {
			String text = ((TextSticker) current).getText();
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
	 * Clearing the handling sticker removes the selection frame from the sticker being edited when
	 * the bars come back.
	 */
	public void showOperationBar() {
		mToolbarBtns.setVisibility(View.VISIBLE);
		navigationBar.setVisibility(View.VISIBLE);
		mStickerView.setHandlingSticker(null);
		mStickerView.invalidate();
	}

	/**
	 * The sticker panel is built on the first show and reused after that. Hiding acts only when
	 * this panel is the current one, so a hide request cannot close the text panel.
	 */
	public void showStickerFunctionView(boolean show) {
		if (show) {
			if (editorStickerView == null) {
				editorStickerView = new EditorStickerView(this, mStickerView);
				editorStickerView.show(false, true);
			} else {
				editorStickerView.show(false, false);
			}
			stickerFunctionView = editorStickerView;
		} else {
			if (editorStickerView != null && stickerFunctionView instanceof EditorStickerView) {
				editorStickerView.hide(true);
			}
		}
	}

	/**
	 * Same pattern as the sticker panel, except a reused text panel also refreshes its data for
	 * the current sticker.
	 */
	public void showTextStickerFunctionView(boolean show) {
		if (show) {
			if (editorTextStickerView == null) {
				editorTextStickerView = new EditorTextStickerView(this, mStickerView);
				editorTextStickerView.show(true, true);
			} else {
				editorTextStickerView.show(true, false);
				editorTextStickerView.refreshData();
			}
			stickerFunctionView = editorTextStickerView;
		} else {
			if (editorTextStickerView != null && stickerFunctionView instanceof EditorTextStickerView) {
				editorTextStickerView.hide(true);
			}
		}
	}

	/**
	 * Replaces whatever is in fragment_view, tagged with the fragment's class name, and adds it to
	 * the back stack, so the back key returns to the main tool bar.
	 */
	public void startFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack("");
		transaction.replace(R.id.fragment_view, fragment, fragment.getClass().getSimpleName());
		transaction.commit();
	}
}
