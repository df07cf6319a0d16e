/*
 * Holds one picked image for the puzzle editor, together with its edit state (filter type,
 * rotation, flips) and the single display target it renders into, which is either an ImageView
 * tile or a photo sticker. Each edit method updates its own field and the ImageTransformation,
 * then calls loadImage, which hands the path, target and transformation to ImageDisplayHelper. A
 * target is attached through setPhotoView or setSticker, and attaching one first detaches the
 * listener from the previous one. Clicking the tile or sticker opens a PuzzleFilterDialog bound to
 * this holder, and deleting a sticker asks the activity to drop the holder.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lib.editor.core.util.image.ImageDisplayHelper;
import lib.puzzle.core.util.image.ImageTransformation;
import lib.puzzle.core.util.image.PhotoStickerTarget;
import filter.GpuFilter;
import lib.puzzle.core.gpu.factory.FilterFactory;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.prisario.photoeditor.view.sticker.PhotoSticker;
import com.prisario.photoeditor.view.sticker.listener.StickerListener;

/**
 * 图片持有者
 */
public class PhotoHolder implements View.OnClickListener, StickerListener {
	/**
	 * Index into the filter list, passed to FilterFactory.createFilter; it is 0 after
	 * replaceImageAndReset.
	 */
	private int mFilterType;
	private PuzzleActivity mActivity;
	private ImageTransformation mTransformation;
	/**
	 * This holds either an ImageViewTarget wrapping an ImageView or a PhotoStickerTarget. It stays null until
	 * setPhotoView or setSticker attaches one.
	 */
	private Target<Bitmap> mTarget;
	private boolean mMirror;
	private SelectImage mSelectImage;
	/**
	 * Tile rotation in degrees, always one of 0, 90, 180 or 270; rotating a sticker does not
	 * change it.
	 */
	private int mRotation;
	private boolean mFlipHorizontal;
	private boolean mFlipVertical;

	public PhotoHolder(PuzzleActivity act, SelectImage selectImage) {
		mActivity = act;
		mSelectImage = selectImage;
		mTransformation = new ImageTransformation(mActivity, null);
	}

	/**
	 * Unhooks this holder from the current target (click listener or sticker listener) and forgets
	 * the target, so a replaced view no longer forwards events here.
	 */
	private void clearListener() {
		if (mTarget != null) {
			if (mTarget instanceof ImageViewTarget) {
				((ImageViewTarget) mTarget).getView().setOnClickListener(null);
			} else if (mTarget instanceof PhotoStickerTarget) {
				((PhotoStickerTarget) mTarget).getSticker().setStickerListener(null);
			}
			mTarget = null;
		}
	}

	public void clearSelectView() {
		mActivity.clearSelectView();
	}

	public PhotoHolder createMirror() {
		// The mirror shares the same SelectImage object, so a path set through either holder is
		// seen by both, but it starts with its own default edit state and no target.
		PhotoHolder holder = new PhotoHolder(mActivity, mSelectImage);
		holder.mMirror = true;
		return holder;
	}

	public void flipHorizontal() {
		mFlipHorizontal = !mFlipHorizontal;
		mTransformation.setFlipHorizontal(mFlipHorizontal);
		loadImage();
	}

	public Context getContext() {
		return mActivity;
	}

	public int getFilterType() {
		return mFilterType;
	}

	public String getImagePath() {
		return mSelectImage.path;
	}

	public PhotoSticker getPhotoSticker() {
		if (mTarget != null && mTarget instanceof PhotoStickerTarget) {
			return ((PhotoStickerTarget) mTarget).getSticker();
		}
		return null;
	}

	public ImageView getPhotoView() {
		if (mTarget != null && mTarget instanceof ImageViewTarget) {
			return ((BitmapImageViewTarget) mTarget).getView();
		}
		return null;
	}

	public SelectImage getSelectImage() {
		return mSelectImage;
	}

	public boolean isMirror() {
		return mMirror;
	}

	public void loadImage() {
		ImageDisplayHelper.load(mActivity, mTarget, mSelectImage.path, mTransformation);
	}

	@Override
	public void onClick(View v) {
		ViewGroup viewGroup = (ViewGroup) v.getParent();
		// Marks only the clicked tile as selected among its siblings before opening the menu; v
		// must have a ViewGroup parent.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			child.setSelected(child == v);
		}
		new PuzzleFilterDialog(this).show(v);
	}

	@Override
	public void onStickerClicked() {
		// A sticker has no tile view to anchor to, so the menu is shown against the activity's
		// content root.
		new PuzzleFilterDialog(this).show(mActivity.findViewById(android.R.id.content));
	}

	@Override
	public void onStickerDeleted() {
		mActivity.removeHolder(this);
	}

	/**
	 * Unlike setImagePath, this also returns the filter, rotation and both flips to their defaults
	 * before reloading; the mirror flag is left as it is.
	 */
	public void replaceImageAndReset(String path) {
		mSelectImage.path = path;
		mFilterType = 0;
		mTransformation.setFilter((GpuFilter) null);
		mRotation = 0;
		mTransformation.setRotation(0);
		mFlipHorizontal = false;
		mFlipVertical = false;
		mTransformation.setFlipVertical(false);
		mTransformation.setFlipHorizontal(false);
		loadImage();
	}

	public void resetListener() {
		if (mTarget != null) {
			if (mTarget instanceof ImageViewTarget) {
				((ImageViewTarget) mTarget).getView().setOnClickListener(this);
			} else if (mTarget instanceof PhotoStickerTarget) {
				((PhotoStickerTarget) mTarget).getSticker().setStickerListener(this);
			}
		}
	}

	public void rotateDegrees() {
		// Stickers turn their own matrix 90 degrees about their center and redraw without
		// reloading the bitmap, while tiles bake the rotation into the transformation. Example:
		// 270 + 90 = 360, and 360 % 360 brings mRotation back to 0.
		if (mTarget instanceof PhotoStickerTarget) {
			PhotoSticker sticker = ((PhotoStickerTarget) mTarget).getSticker();
			PointF p = sticker.getCenterPoint();
			sticker.getMatrix().postRotate(90, p.x, p.y);
			sticker.refresh();
			return;
		}
		mRotation = (mRotation + 90) % 360;
		mTransformation.setRotation(mRotation);
		loadImage();
	}

	public void setFilterType(int type) {
		mFilterType = type;
		// A new filter object is built on every call, and the image is then reloaded with it.
		mTransformation.setFilter(FilterFactory.createFilter(type, getContext()));
		loadImage();
	}

	public void setFlipVertical() {
		mFlipVertical = !mFlipVertical;
		mTransformation.setFlipVertical(mFlipVertical);
		loadImage();
	}

	public void setImagePath(String path) {
		// Keeps the current filter, rotation and flips and reloads the new path with them.
		mSelectImage.path = path;
		loadImage();
	}

	public void setMirror(boolean mirror) {
		this.mMirror = mirror;
	}

	public void setPhotoView(ImageView imageView) {
		clearListener();
		// Passing null only detaches the old target, leaving mTarget null.
		if (imageView != null) {
			imageView.setBackgroundColor(0xffdedede);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mTarget = new BitmapImageViewTarget(imageView);
		}
	}

	public void setSticker(Context context, PhotoSticker sticker) {
		clearListener();
		sticker.setStickerListener(this);
		// The target keeps the application context rather than the caller's context.
		mTarget = new PhotoStickerTarget(context.getApplicationContext(), sticker);
	}

}
