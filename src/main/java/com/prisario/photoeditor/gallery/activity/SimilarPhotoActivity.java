/*
 * Shows groups of similar photos that arrive through DataHolder under "group_entity" in a grid
 * with one full-width header per group, and keeps the screen in select mode while groups remain so
 * the user can delete, copy, move, favorite, collage, share or inspect picked images. bindView
 * copies the list, builds the views and calls initData, which sets up the grid and adapter and
 * then runs this activity as a Runnable on a background executor. run drops images whose file name
 * is empty or whose file is gone, drops emptied groups, numbers the groups, stores the list back
 * in DataHolder and posts onLoadEnded to the UI thread. Each ImageDataChangeEvent from the app bus
 * repeats that pass, and the adapter's selection reports back through the listener callbacks that
 * drive the title bar.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.group.GroupHelper;
import app.gallery.group.ImageSelection;
import common.app.gallery.base.popup.ItemPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupMenu;

import com.prisario.photoeditor.gallery.adapter.PictureSimilarPhotoAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.dialog.ConfirmDialog;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.DataHolder;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * As a Runnable, run is the pruning pass that is queued both at start and on every data change
 * event.
 */
public class SimilarPhotoActivity extends BaseGalleryActivity implements PopupMenu.MenuItemClickListener, View.OnClickListener, Runnable, ImageSelection.SelectListener
{
	private GalleryRecyclerView mRecyclerView; // RecyclerView
	private SlidingSelectLayout mSlidingSelectLayout; // 滑动选择区域
	private View mEmptyView; // 空视图
	private PictureSimilarPhotoAdapter mAdapter; // 适配器
	/**
	 * Holds the last result of allSelectedUnlocked on the selection, and it picks between the
	 * remove-collection and collection menu entries.
	 */
	private boolean isAllFavorite;

	private ViewFlipper mTitleViewFlipper; // Title动画区域
	private TextView mSelectCount; // 选中数量
	private ColorImageView mSelectAll; // 全选按钮

	/**
	 * A shallow copy of the passed list: the group entities and their image lists are the caller's
	 * objects, so pruning images in run also changes them.
	 */
	private List<ImageGroupEntity> mGroupEntityList;

	private GridLayoutManager mLayoutManager;
	/**
	 * Set to true only in initData, so only the first finished load scrolls and later reloads keep
	 * the position.
	 */
	private boolean needScrollToBottom;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_similarphoto;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindView(View contentView, Bundle savedInstanceState)
	{
		super.bindView(contentView, savedInstanceState);
		// A null result, as when the screen is opened without openSimilarPhoto storing a list,
		// closes it before any view is set up.
		List<ImageGroupEntity> list = (List<ImageGroupEntity>) DataHolder.get("group_entity", false);
		if (list == null)
		{
			finish();
			return;
		}
		mGroupEntityList = new ArrayList<>(list);
		mTitleViewFlipper = (ViewFlipper) findViewById(R.id.title_switcher);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_name)).setText(R.string.similar_photos);
		mSelectAll = (ColorImageView) findViewById(R.id.select_all);
		mSelectAll.setBackgroundView(findViewById(R.id.select_all_bg));
		mSelectAll.setOnClickListener(this);
		mSelectCount = (TextView) findViewById(R.id.select_count);
		findViewById(R.id.select_delete).setOnClickListener(this);
		findViewById(R.id.select_menu).setOnClickListener(this);

		mSlidingSelectLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
		mRecyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
		// Hidden at bind time; after that, visibility is left to the empty-view handling set in
		// onLoadEnded.
		mRecyclerView.setVisibility(View.GONE);
		mEmptyView = findViewById(R.id.empty_view);
		((TextView) mEmptyView.findViewById(R.id.empty_message)).setText(getString(R.string.similar_photo_no_items));
		mEmptyView.findViewById(R.id.empty_message_info).setVisibility(View.GONE);
		initData();
	}

	@Subscribe
	public void onDataChange(ImageDataChangeEvent event)
	{
		// The whole current list is pruned again off the UI thread, and the result replaces the
		// adapter data.
		BackgroundExecutor.getExecutor().execute(this);
	}

	@Override
	protected boolean needRegisterAppBus()
	{
		return true;
	}

	@Override
	public void onSelectItemChange()
	{
		mAdapter.notifySelectionChanged();
	}

	@Override
	public void onSelectSizeChanged(int selectSize)
	{
		mSelectCount.setText(getString(R.string.selected_count, selectSize));
		// The select-all button is lit only when every item is picked, e.g. 5 selected out of 5.
		refreshAllSelectState(selectSize == mAdapter.getTotalCount());
		isAllFavorite = mAdapter.getSelection().allSelectedUnlocked();
	}

	/**
	 * 选择模式改变操作
	 */
	@Override
	public void onSelectStateChanged(boolean isSelect)
	{
		if (isSelect)
		{
			// Entering and leaving select mode alternate, so the flipper moves forward and then
			// back to the same child.
			mTitleViewFlipper.showNext();
		} else
		{
			mTitleViewFlipper.showPrevious();
		}
		resetTitleState();
	}

	/**
	 * 设置全选按钮的状态
	 */
	private void refreshAllSelectState(boolean allSelect)
	{
		mSelectAll.setSelected(allSelect);
	}

	/**
	 * 重置标题状态
	 */
	private void resetTitleState()
	{
		mSelectCount.setText(getString(R.string.selected_count, 0));
		mSelectAll.setSelected(false);
	}

	private void initData()
	{
		// The column count comes from the gallery settings and is used as the span count.
		mLayoutManager = new GridLayoutManager(this, GallerySettings.getInstance().getColumnCount());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				// A header takes the full row, e.g. all 4 spans with 4 columns, while each photo
				// takes 1.
				return mAdapter.isHeaderPosition(position) ? mLayoutManager.getSpanCount() : 1;
			}
		});
		// 判断是否需要创建适配器
		if (mAdapter == null)
		{
			// 初始化适配器
			mAdapter = new PictureSimilarPhotoAdapter(this);
			mAdapter.setSlidingSelectLayout(mSlidingSelectLayout);
			mRecyclerView.setAdapter(mAdapter);
			// Registering here wires the selection callbacks above to this activity.
			mAdapter.getSelection().addListener(this);
		}
		// ItemDecoration
		mRecyclerView.addItemDecoration(new AlbumItemDecoration(this, mAdapter));
		needScrollToBottom = true;
		// The first pruning pass runs in the background, and onLoadEnded fills the adapter when it
		// is done.
		BackgroundExecutor.getExecutor().execute(this);
	}

	public static void openSimilarPhoto(Context context, List<ImageGroupEntity> list)
	{
		Intent intent = new Intent(context, SimilarPhotoActivity.class);
		// The list must be stored before startActivity, because bindView reads it from this key.
		DataHolder.put("group_entity", list);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.back)
		{
			AndroidUtil.end(this);
		} else if (id == R.id.select_all)
		{
			mAdapter.setAllSelected(v.isSelected());

		} else if (id == R.id.select_delete)
		{
			// The deletion works on a snapshot, so later selection changes don't alter the list
			// being deleted.
			List<ImageEntity> list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
			if (list.isEmpty())
			{
				ToastUtils.show(this, R.string.selected_picture);
				return;
			}
			OperationUtils.deleteImages(this, list, new OperationUtils.OnOperationCompleteListener()
			{

				@Override
				public void onComplete()
				{
					// The selection is cleared only once the delete operation reports completion.
					mAdapter.getSelection().clearSelection();
				}
			});

		} else if (id == R.id.select_menu)
		{
			if (mAdapter.getSelection().getSelectedList().isEmpty())
			{
				ToastUtils.show(this, R.string.selected_picture);
				return;
			}
			new ItemPopupMenu(this, this).show(v);
		}
	}

	@Override
	public List<PopupItem> getTopMorePopupItem()
	{
		List<ImageEntity> list = mAdapter.getSelection().getSelectedList();
		List<PopupItem> popupItems = new ArrayList<>();
		popupItems.add(PopupItem.create(R.string.copy_to));
		popupItems.add(PopupItem.create(R.string.move_to));
		popupItems.add(PopupItem.create(isAllFavorite ? R.string.remove_collection : R.string.collection));
		// Collage is offered only when the selection holds no video.
		if (!GroupHelper.hasVideo(list))
		{
			popupItems.add(PopupItem.create(R.string.collage));
		}
		popupItems.add(PopupItem.create(R.string.main_share));
		popupItems.add(PopupItem.create(R.string.main_exif));
		return popupItems;
	}

	@Override
	public void onMenuItemClick(PopupItem item, View anchor)
	{
		// Each action gets its own copy of the current selection.
		ArrayList<ImageEntity> list = new ArrayList<>(mAdapter.getSelection().getSelectedList());
		if (item.getId() == R.string.copy_to)
		{
			MoveToAlbumActivity.openMoveActivity(this, list, true);
		} else if (item.getId() == R.string.move_to)
		{
			MoveToAlbumActivity.openMoveActivity(this, list, false);
		} else if (item.getId() == R.string.remove_collection || item.getId() == R.string.collection)
		{
			// If all selected items are favorites they are removed, otherwise they are added; then
			// the flag is read again from the selection.
			OperationUtils.setFavorite(this, list, !isAllFavorite);
			isAllFavorite = mAdapter.getSelection().allSelectedUnlocked();
		} else if (item.getId() == R.string.collage)
		{
			OperationUtils.openCollage(this, list);
		} else if (item.getId() == R.string.main_share)
		{
			// Share gets the adapter's full image list together with the selection, not the
			// snapshot.
			ShareActivity.share(this, mAdapter.getImages(), mAdapter.getSelection());
		} else if (item.getId() == R.string.main_exif)
		{
			DetailActivity.openDetailActivity(this, list);
		}
	}

	private ConfirmDialog mExitDialog; // 退出Dialog

	@Override
	public void onBackPressed()
	{
		// The dialog is built once and reused; confirming it finishes the activity.
		if (mExitDialog == null)
		{
			mExitDialog = new ConfirmDialog(this, getString(R.string.exit), getString(R.string.exit_similar), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		mExitDialog.show();
	}

	@Override
	public void run()
	{
		// Any exception while pruning is swallowed, so the list is still published in whatever
		// state the loop had reached.
		try
		{
			for (int i = 0; i < mGroupEntityList.size(); i++)
			{
				for (int j = 0; j < mGroupEntityList.get(i).getImages().size(); j++)
				{
					String path = mGroupEntityList.get(i).getImages().get(j).getPath();
					String fileName = FileUtil.getFileName(path, true);

					// 保留名称不为空且文件存在的图片
					if (!TextUtils.isEmpty(fileName))
					{
						File file = new File(path);
						if (file.exists())
						{
							continue;
						}
					}
					// j-- makes the loop check the element that shifted into slot j, e.g. removing
					// index 2 of [a,b,c,d] moves d to index 2.
					mGroupEntityList.get(i).getImages().remove(j);
					j--;
					if (mGroupEntityList.get(i).getImages().size() <= 0)
					{
						// Removing an emptied group, stepping i back and breaking means the group
						// that slides into slot i is checked from its first image.
						mGroupEntityList.remove(i);
						i--;
						break;
					}
				}
			}
			for (int i = 0; i < mGroupEntityList.size(); i++)
			{
				// With reverse order the labels count down, e.g. 3 groups get size - i = 3, 2, 1;
				// otherwise they get 1, 2, 3.
				if (GalleryConfig.reverseOrder)
					mGroupEntityList.get(i).setIndexLabel(getString(R.string.set_index, mGroupEntityList.size() - i));
				else
					mGroupEntityList.get(i).setIndexLabel(getString(R.string.set_index, i + 1));
			}
		} catch (Exception e)
		{}
		// The pruned list is stored back under the key that bindView reads.
		DataHolder.put("group_entity", mGroupEntityList);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Adapter and view updates are posted to the UI thread.
				onLoadEnded(mGroupEntityList);
			}
		});
	}

	/**
	 * 加载结束
	 * 
	 * @param list
	 *            数据
	 */
	private void onLoadEnded(List<ImageGroupEntity> list)
	{
		// 设置数据
		mAdapter.setImages(list);
		// 判断是否需要滚动到底部
		if (needScrollToBottom)
		{
			// The flag is cleared before posting, so a later load can't scroll again.
			needScrollToBottom = false;
			mRecyclerView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Posted so it runs after the new data is laid out; reverse order goes to the
					// last item, otherwise to the top.
					mRecyclerView.scrollToPosition(GalleryConfig.reverseOrder ? mAdapter.getItemCount() - 1 : 0);
				}
			});
		}
		// 列表为空
		mSelectCount.setText(getString(R.string.selected_count, mAdapter.getSelection().getSelectedList().size()));
		mRecyclerView.setEmptyView(mEmptyView);
		// Select mode follows the data: an empty list leaves it and a non-empty list enters it, so
		// the screen stays selectable while groups remain.
		if (list.isEmpty() && mAdapter.getSelection().isSelectMode())
		{
			mAdapter.exitSelectMode();
		} else if (!list.isEmpty() && !mAdapter.getSelection().isSelectMode())
		{
			mAdapter.enterSelectMode();
		}
	}
}
