/*
 * Presents a photo picker for a template: a grid of photos under a slide-down album list, whose
 * bottom margin is animated from the grid's height to zero. onDataChange loads all photos and
 * albums on a background executor, then posts the adapter updates to the UI thread. Because of
 * this, currentAlbum, allPhotos, allAlbums and albumPhotos are written off the UI thread and read
 * on it. Tapping a photo, a camera result or a gallery result either adds a new photo to the
 * TemplateViewGroup or replaces the current one, depending on the adapter's open type.
 */
package com.prisario.photoeditor.ui.template;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.adapter.AlbumAdapter;
import com.prisario.photoeditor.adapter.PhotoAddAdapter;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.utils.ImageUtils;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import gallery.DataChangeListener;
import gallery.GalleryPhotoFinder;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.List;

import decoration.DividerDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;

import menu.MenuView;

public class TemplateAddMenu
		implements MenuView, DataChangeListener, View.OnClickListener {
	/**
	 * Album whose photos fill the grid; a bucket id of -100 means the grid shows allPhotos instead
	 * of albumPhotos.
	 */
	private Album currentAlbum;
	private TemplateActivity mActivity;
	private View view;

	private RecyclerView rvAlbum;
	private AppCompatTextView tvAlbumName;
	private RecyclerView rvPhoto;

	private AlbumAdapter albumAdapter;
	private PhotoAddAdapter photoAdapter;

	private TemplateViewGroup mTemplateViewGroup;

	private FrameLayout.LayoutParams layoutParams;
	private ValueAnimator showAlbumAnimator;
	private ValueAnimator hideAlbumAnimator;

	private List<Photo> allPhotos;
	private List<Album> allAlbums;
	private List<Photo> albumPhotos;

	public TemplateAddMenu(TemplateActivity activity, TemplateViewGroup group) {
		this.mActivity = activity;
		this.mTemplateViewGroup = group;
		view = mActivity.getLayoutInflater().inflate(LayoutIds.templateAddMenu, null);
		view.findViewById(ResourceIds2.albumSelector).setOnClickListener(this);
		view.findViewById(ResourceIds2.btnBack).setOnClickListener(this);
		tvAlbumName = (AppCompatTextView) view.findViewById(ResourceIds2.tvAlbumName);

		// The grid uses 6 columns on tablets and 4 otherwise, with 1 dp of spacing between cells.
		int spanCount = ScreenUtil.isTablet(mActivity) ? 6 : 4;
		int spaceSize = DensityUtils.dp2px(mActivity, 1.0f);

		rvAlbum = (RecyclerView) view.findViewById(ResourceIds2.rvAlbum);
		rvAlbum.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
		rvAlbum.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(mActivity, 1.0f), 0x33CCCCCC, false));
		albumAdapter = new AlbumAdapter(mActivity, new AlbumAdapter.AlbumCallback() {
			@Override
			public int getAllPhotoCount() {
				// Both callbacks read allPhotos, which onDataChange fills in the background;
				// getFirstPhoto needs at least one photo in that list.
				return allPhotos.size();
			}

			@Override
			public Photo getFirstPhoto() {
				return allPhotos.get(0);
			}

			@Override
			public void onAlbumClick(int position, Album album) {
				// bucket -101 is the entry that opens an external picker
				if (album.getBucketId() == -101L) {
					PhotoIntentLauncher.pickFromExternalPhotos(mActivity);
					hideAlbum();
				} else {
					showAlbum(album);
				}
			}
		});
		rvAlbum.setAdapter(albumAdapter);

		rvPhoto = (RecyclerView) view.findViewById(ResourceIds2.rvPhoto);
		rvPhoto.setLayoutManager(new GridLayoutManager(mActivity, spanCount, RecyclerView.VERTICAL, false));
		rvPhoto.addItemDecoration(new SpaceItemDecoration(spaceSize));
		photoAdapter = new PhotoAddAdapter(mActivity, new PhotoAddAdapter.PhotoAddCallback() {
			@Override
			public int getSelectCount(Photo photo) {
				return getPhotoSize(photo);
			}

			@Override
			public void onPhotoClick(int position, Photo photo) {
				// Grid position 0 is the camera entry, so real photos start at position 1.
				if (position == 0) {
					mActivity.openCamera();
				} else {
					// open type 2 adds a new photo, any other type replaces the current one
					if (photoAdapter.getOpenType() == 2) {
						add(photo);
					} else {
						replace(photo);
					}
				}
			}

			@Override
			public void onPhotoDelete(int position, Photo photo) {

			}
		});
		rvPhoto.setAdapter(photoAdapter);

		// rvAlbum's params are shared by both album animators through one MarginUpdater, so each
		// frame writes the same object.
		layoutParams = (FrameLayout.LayoutParams) rvAlbum.getLayoutParams();
		MarginUpdater updater = new MarginUpdater();
		// Showing and hiding the album list each take 100 ms.
		showAlbumAnimator = ObjectAnimator.ofInt().setDuration(100);
		showAlbumAnimator.addUpdateListener(updater);
		showAlbumAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				rvAlbum.setVisibility(View.VISIBLE);
			}
		});

		hideAlbumAnimator = ObjectAnimator.ofInt().setDuration(100);
		hideAlbumAnimator.addUpdateListener(updater);
		hideAlbumAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				rvAlbum.setVisibility(View.GONE);
			}
		});

		onDataChange();
	}

	/**
	 * Counts how many times the photo appears in the activity's selection, using equals. A photo
	 * placed in two template cells yields 2, and an unused one yields 0.
	 */
	private int getPhotoSize(Photo photo) {
		int index = 0;
		for (Photo item : mActivity.getSelectPhotos()) {
			if (item.equals(photo)) {
				index++;
			}
		}
		return index;
	}

	private void hideAlbum() {
		// With a grid height of 800, the album list's bottom margin goes from 0 to 800 and it
		// becomes gone at the end. The text's selected state records whether the list is open, and
		// onClick uses it as a toggle.
		hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
		hideAlbumAnimator.start();
		tvAlbumName.setSelected(false);
	}

	private void loadAlbumPhoto() {
		// For the all-photos bucket nothing is fetched, because allPhotos is already loaded; the
		// UI update then reads it directly.
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// bucket -100 shows all photos
				if (currentAlbum != null && currentAlbum.getBucketId() != -100L) {
					albumPhotos = PhotoEditor.getInstance().getAlbumPhotos(currentAlbum);
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvAlbumName.setText(currentAlbum.getName());
						photoAdapter.setPhotos(currentAlbum.getBucketId() == -100L ? allPhotos : albumPhotos);
					}
				});
			}
		});
	}

	private void showAlbum() {
		// Reverse of hideAlbum: the margin goes from the grid height back to 0, and the list is
		// made visible when the animation starts.
		showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
		showAlbumAnimator.start();
		tvAlbumName.setSelected(true);
	}

	public void add(Photo photo) {
		// Invalid images are skipped silently; after a change, notifySelectChanged refreshes the
		// per-photo selection counts.
		if (ImageUtils.isValidImage(mActivity, photo.getPath())) {
			mTemplateViewGroup.addPhoto(new TemplatePhoto(mActivity, photo));
			photoAdapter.notifySelectChanged();
		}
	}

	@Override
	public int getMenuHeight() {
		// The menu takes 40% of the screen height, so a 2000 px screen gives 800.
		return (int) (ScreenUtil.getScreenHeight(mActivity) * 0.4f);
	}

	@Override
	public View getMenuView() {
		return view;
	}

	@Override
	public void hide() {
		mActivity.showActionBar();
		// Restores the action bar and clears the group's current template view when the menu is
		// hidden.
		mTemplateViewGroup.setCurrentTemplateViewNull();
	}

	@Override
	public boolean isHideActionBar() {
		// MenuContainer hides the action bar when it shows this menu and shows it again when it
		// hides the menu.
		return true;
	}

	@Override
	public boolean isOverlay() {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Back presses are not consumed here, so MenuContainer goes on to hide the menu.
		return false;
	}

	/**
	 * A camera photo goes through the same add-or-replace choice as a grid tap.
	 */
	public void onCameraResult(Photo photo) {
		if (photoAdapter.getOpenType() == 2) {
			add(photo);
		} else {
			replace(photo);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds2.albumSelector) {
			if (tvAlbumName.isSelected()) {
				hideAlbum();
			} else {
				showAlbum();
			}
		} else if (id == ResourceIds2.btnBack) {
			mActivity.onBackPressed();
		}
	}

	@Override
	public void onDataChange() {
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				allPhotos = PhotoEditor.getInstance().getAllPhotos();
				allAlbums = PhotoEditor.getInstance().getAlbums();
				// The previous album is kept only if the reloaded list still contains it (by
				// equals); otherwise the first album is chosen.
				if (currentAlbum != null && !allAlbums.contains(currentAlbum)) {
					currentAlbum = null;
				}
				// With no albums, currentAlbum stays null, so the UI shows an empty name and
				// passes null photos to the adapter.
				if (currentAlbum == null && allAlbums.size() > 0) {
					currentAlbum = allAlbums.get(0);
				}
				if (currentAlbum != null && currentAlbum.getBucketId() != -100L) {
					albumPhotos = PhotoEditor.getInstance().getAlbumPhotos(currentAlbum);
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvAlbumName
								.setText(currentAlbum == null ? "" : currentAlbum.getName());
						albumAdapter.setAlbums(allAlbums);
						photoAdapter.setPhotos(currentAlbum == null ? null
								: currentAlbum.getBucketId() == -100L ? allPhotos : albumPhotos);
					}
				});
			}
		});
	}

	public void onGoogleGalleryResult(String imagePath) {
		// The picked path is matched against the loaded photos; a path that is not among them only
		// shows a toast.
		Photo photo = GalleryPhotoFinder.findPhoto(allPhotos, imagePath);
		if (photo != null) {
			if (photoAdapter.getOpenType() == 2) {
				add(photo);
			} else {
				replace(photo);
			}
		} else {
			ToastUtils.show(mActivity, StringRes.photoNotFound);
		}
	}

	public void replace(Photo photo) {
		if (ImageUtils.isValidImage(mActivity, photo.getPath())) {
			mTemplateViewGroup.replacePhoto(new TemplatePhoto(mActivity, photo));
			photoAdapter.notifySelectChanged();
		}
	}

	public void setOpenType(int type) {
		photoAdapter.setOpenType(type);
	}

	@Override
	public void show() {
		photoAdapter.notifySelectChanged();
		// In add mode (type 2), the group is told to set its add target before the user picks.
		if (photoAdapter.getOpenType() == 2) {
			mTemplateViewGroup.setAddCurrentTemplateView();
		}
	}

	public void showAlbum(Album album) {
		// The list is closed first, so picking the already current album only closes it.
		hideAlbum();
		if (currentAlbum == album) {
			return;
		}
		currentAlbum = album;
		loadAlbumPhoto();
		// After switching albums, the grid returns to the top.
		rvPhoto.scrollToPosition(0);
	}

	/**
	 * Applies each animated value to rvAlbum's bottom margin through the shared params.
	 */
	private class MarginUpdater implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			layoutParams.bottomMargin = (int) animation.getAnimatedValue();
			rvAlbum.setLayoutParams(layoutParams);
		}
	}
}
