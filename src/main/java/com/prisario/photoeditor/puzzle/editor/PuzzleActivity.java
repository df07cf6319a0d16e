/*
 * Hosts the puzzle editor screen by turning the images passed in the intent into PhotoHolder
 * objects and handing them to one of two controllers (template layout or free layout), chosen by a
 * stored preference. Controller state is kept in PuzzleStateManager under the controller's simple
 * class name. It is saved before a switch and on destroy, and restored after a new controller is
 * attached. Image pickers launched for a replacement or a background image return through
 * onActivityResult to the current controller. Saving asks the controller for a bitmap and writes
 * it on a background thread through SaveBitmapTask.
 */
package com.prisario.photoeditor.puzzle.editor;

import com.prisario.photoeditor.utils.AppUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;

import photo.selfie.beauty.candy.camera.R;

import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.puzzle.editor.free.FreeStickerLoader;
import com.prisario.photoeditor.puzzle.editor.free.PuzzleFreeController;
import com.prisario.photoeditor.puzzle.editor.template.PuzzleTemplateController;
import com.prisario.photoeditor.puzzle.select.PuzzleProgressController;
import com.prisario.photoeditor.puzzle.select.PuzzleSelectActivity;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.lb.library.ToastUtils;

import lib.puzzle.core.util.PuzzleStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 编辑图片的页面
 */
public class PuzzleActivity extends AppCompatActivity implements View.OnClickListener {
	public static final String KEY_IMGAGES = "images";
	public static final String KEY_SAVE_IMAGE_SCALE = "save_image_scale";
	public static final String KEY_SAVE_DIR = "save_dir";
	public static final int REQUEST_PICK_IMAGE = 0x01;
	public static final int REQUEST_PICK_SKIN = 0x02;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	private ViewGroup mContainer;
	/**
	 * The image whose replacement is being picked; set by queryReplaceImage and cleared when that
	 * result arrives.
	 */
	private SelectImage mQuerySelectImage;
	private final ArrayList<PhotoHolder> mHoldList = new ArrayList<>();
	// 控制器
	private PuzzleController mController;
	private PuzzleSharedPreference mPuzzleSharedPreference;
	private PuzzleProgressController mPuzzleProgressController;
	// 保存按钮
	private View mSaveView;
	// 保存是图片的缩放
	private float mSaveImageScale;

	/**
	 * Returns only the holders that come before the first mirror holder, not every non-mirror one:
	 * for [A, B, mirror, C] it returns [A, B]. The result is a new list, so the free controller
	 * does not share mHoldList.
	 */
	private List<PhotoHolder> getNoMirrorHolders() {
		List<PhotoHolder> holders = new ArrayList<>();
		for (PhotoHolder holder : mHoldList) {
			if (holder.isMirror()) {
				break;
			}
			holders.add(holder);
		}
		return holders;
	}

	/**
	 * 恢复控制器状态
	 */
	private void resumeControllerState() {
		if (mController != null) {
			// The key is the controller's class name, so the template and free controllers each
			// keep their own saved state.
			Object object = PuzzleStateManager.getState(mController.getClass().getSimpleName());
			if (object != null) {
				mController.resumeEditorState(object);
			}
		}
	}

	/**
	 * 保存控制器的状态
	 */
	private void saveControllerState() {
		if (mController != null) {
			PuzzleStateManager.saveState(mController.getClass().getSimpleName(), mController.saveEditorState());
		}
	}

	final void setSaveBtnEnabled(boolean enabled) {
		mSaveView.setEnabled(enabled);
		mSaveView.setAlpha(enabled ? 1.0f : 0.6F);
	}

	public void clearSelectView() {
		// Only the template layout has a table selection to clear; in free mode this does nothing.
		if (!(mController instanceof PuzzleTemplateController)) {
			return;
		}
		((PuzzleTemplateController) mController).getTableLayout().clearSelect();
	}

	public void doSaveOperation() {
		if (mHoldList.isEmpty()) {
			return;
		}
		// Saving is refused when AppUtils reports 50,000,000 or less of free storage.
		if (AppUtils.getAvailableStorageSize() <= 50 * 1000 * 1000) {
			ToastUtils.show(this, R.string.space_is_running_out_of);
			return;
		}
		Bitmap bitmap = null;
		// Out-of-memory and null-pointer failures while rendering are caught and reported the same
		// way as a null bitmap.
		try {
			bitmap = mController.getSaveBitmap();
		} catch (OutOfMemoryError | NullPointerException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			ToastUtils.show(this, R.string.photoeditor_saving_failure);
		} else {
			// The directory extra may be absent, in which case null is passed to SaveBitmapTask.
			String saveDir = getIntent() != null ? getIntent().getStringExtra(KEY_SAVE_DIR) : null;
			SaveBitmapTask task = new SaveBitmapTask(getApplicationContext(), bitmap, saveDir);
			task.setListener(new SaveListener(this));
			// Each save creates a new cached thread pool to run its task.
			task.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	public PuzzleProgressController getPuzzleProgressController() {
		if (mPuzzleProgressController == null) {
			mPuzzleProgressController = new PuzzleProgressController(this);
		}
		return mPuzzleProgressController;
	}

	public PuzzleSharedPreference getPuzzleSharedPreference() {
		return mPuzzleSharedPreference;
	}

	public float getSaveImageScale() {
		return mSaveImageScale;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_PICK_IMAGE == requestCode) {
			if (resultCode == RESULT_OK && data != null) {
				// Only the path part of the returned URI is used.
				String path = data.getData().getPath();
				if (path != null) {
					// The state manager records the new path before the controller reacts to it.
					PuzzleStateManager.setImagePath(mQuerySelectImage, path);
					mController.handleImageResult(requestCode, mQuerySelectImage, path);
				}
			}
			// Cleared whether the pick succeeded, was cancelled or returned no data.
			mQuerySelectImage = null;
			return;
		}
		if (REQUEST_PICK_SKIN == requestCode) {
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getData().getPath();
				// A background pick has no target image, so null is passed in its place.
				mController.handleImageResult(requestCode, null, path);
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.puzzle_back) {
			onBackPressed();
		} else if (v.getId() == R.id.puzzle_save) {
			doSaveOperation();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		List<SelectImage> selectImages = intent.getParcelableArrayListExtra(KEY_IMGAGES);
		// Without images the activity returns before inflating its layout or creating a
		// controller.
		if (selectImages == null || selectImages.isEmpty()) {
			return;
		}
		mSaveImageScale = intent.getFloatExtra(KEY_SAVE_IMAGE_SCALE, 1f);
		mPuzzleSharedPreference = new PuzzleSharedPreference(this);
		getPuzzleSharedPreference().saveStickers(FreeStickerLoader.getStickers(0));
		mHoldList.clear();
		// The holders must exist before switchController runs, because the controller is built
		// from mHoldList.
		for (int i = 0; i < selectImages.size(); i++) {
			PhotoHolder holder = new PhotoHolder(this, selectImages.get(i));
			mHoldList.add(holder);
		}
		setContentView(R.layout.activity_puzzle_editor);
		mContainer = findViewById(R.id.puzzle_editor_container);
		mSaveView = findViewById(R.id.puzzle_save);
		mSaveView.setOnClickListener(this);
		findViewById(R.id.puzzle_back).setOnClickListener(this);
		switchController(mPuzzleSharedPreference.getControllerType());
		PuzzleStateManager.register(this);
	}

	@Override
	protected void onDestroy() {
		// State is stored before the list is cleared and the activity is torn down.
		saveControllerState();
		PuzzleStateManager.unregister(this);
		mHoldList.clear();
		if (mPuzzleProgressController != null) {
			mPuzzleProgressController.release();
		}
		DownloadManager.release();
		super.onDestroy();
	}

	/**
	 * 查询替换图片
	 */
	public void queryReplaceImage(SelectImage tableItemHolder) {
		mQuerySelectImage = tableItemHolder;
		Intent intent = new Intent(this, PuzzleSelectActivity.class);
		intent.setAction("action_pick_image");
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	public void querySkinImage() {
		Intent intent = new Intent(this, PuzzleSelectActivity.class);
		intent.setAction("action_pick_image");
		startActivityForResult(intent, REQUEST_PICK_SKIN);
	}

	/**
	 * 移除合拼
	 */
	public void removeHolder(PhotoHolder holder) {
		// After the holder is removed, every other holder showing the same path is removed too.
		// Example: with [A:p1, B:p1, C:p2], removing A also drops B and leaves [C], and save stays
		// enabled. Save is disabled only when the list ends up empty.
		mHoldList.remove(holder);
		PuzzleStateManager.removeImage(holder.getSelectImage());
		if (!mHoldList.isEmpty()) {
			List<PhotoHolder> tempList = new ArrayList<>();
			for (PhotoHolder h : mHoldList) {
				if (holder.getImagePath().equals(h.getImagePath())) {
					tempList.add(h);
				}
			}
			if (tempList.isEmpty()) {
				return;
			}
			mHoldList.removeAll(tempList);
			if (!mHoldList.isEmpty()) {
				return;
			}
		}
		setSaveBtnEnabled(false);
	}

	/**
	 * 切换控制器
	 */
	public void switchController(int type) {
		// Type 0 selects the template controller; any other value selects the free layout.
		boolean isTemple = type == 0;
		mPuzzleSharedPreference.setControllerType(type);
		// Saves the outgoing controller's state; on the first call mController is null and nothing
		// is saved.
		saveControllerState();
		// The template controller gets mHoldList itself, while the free controller gets a copied
		// list without mirrors.
		this.mController = isTemple ? new PuzzleTemplateController(this, mHoldList) : new PuzzleFreeController(this, getNoMirrorHolders());
		mController.attachToParent(mContainer);
		// Restores the incoming controller's last saved state, if there is one.
		resumeControllerState();
	}
}
