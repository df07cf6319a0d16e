/*
 * Drives an album page of the home screen. It builds a selection title bar and a content view
 * whose recycler list supports drag reordering. It loads the visible image count, all groups and
 * the trash size, and passes them to a subclass through refreshData. Selection lives in an
 * AlbumSelector that this class listens to, so each change of selection size or mode updates the
 * title bar's count, select-all and delete controls, and asks the subclass to redraw through
 * notifyCheckChanged. Menu choices either store a setting in GallerySettings and post an EventBus
 * event, or open an activity for the selected groups. The constructor must run initView before
 * initData, because initData decorates the recycler view that initView creates.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.app.Dialog;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.gallery.db.MediaDbManager;
import app.gallery.photo.core.data.event.AlbumColumnsChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.photo.core.data.event.SortTypeChangeEvent;
import app.lib.photo.gallery.data.event.ViewChangeEvent;
import app.gallery.db.MediaDbManager;
import app.gallery.group.AlbumSelector;
import app.gallery.group.GroupHelper;
import common.app.gallery.base.popup.DisplayColumnsMenu;
import common.app.gallery.base.popup.DisplayColumnsMenu;
import common.app.gallery.base.popup.ItemPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupItems;
import common.app.gallery.base.popup.PopupMenu;
import app.lib.photo.gallery.popup.SetCoverMenu;
import app.lib.photo.gallery.popup.SortPopupMenu;

import com.prisario.photoeditor.gallery.activity.AddSelectPictureActivity;
import com.prisario.photoeditor.gallery.activity.DetailAlbumActivity;
import com.prisario.photoeditor.gallery.activity.ExcludeAlbumActivity;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.activity.SetCoverActivity;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.dialog.NewAlbumDialog;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.FileUtils;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.recyclerview.DragCallback;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Subclasses supply the adapter and list behaviour through the abstract hooks. Some of these hooks
 * run during this constructor, before any subclass field initializers have run.
 */
public abstract class BaseAlbumPageItem extends BaseCustomPagerItem implements AlbumSelector.AlbumSelectorListener {
   /**
    * Holds select mode and the selected groups; each selection change reaches this page through
    * the listener methods onSelectSizeChanged and onSelectStateChanged.
    */
   protected AlbumSelector mAlbumSelector;
   protected GalleryRecyclerView mContentRecyclerView;
   protected DragCallback mDragCallback;
   /**
    * Album created from the new-album dialog that a completed load should scroll to; it stays set
    * until a load finds it at a position above zero.
    */
   private GroupEntity mScrollAlbum;
   protected TextView mSelectDelete;
   protected ImageView mSelectMenu;
   protected ColorImageView mSelectAll;
   protected TextView mSelectCount;
   protected ItemTouchHelper mItemTouchHelper;

   public BaseAlbumPageItem(BaseGalleryActivity baseGalleryActivity) {
      super(baseGalleryActivity);
      this.initView();
      this.initData();
   }

   /**
    * Select-all shows as checked only when something is selected and that count equals
    * getSelectCount. For example, 5 of 5 checks it and 4 of 5 does not, while 0 of 0 leaves it
    * unchecked.
    */
   @Override
   public void onSelectSizeChanged(int selectSize) {
      TextView textView = this.mSelectCount;
      textView.setText(this.mActivity.getString(R.string.selected_count, new Object[]{selectSize}));
      boolean isSelected;
      if (selectSize > 0 && selectSize == this.getSelectCount()) {
         isSelected = true;
      } else {
         isSelected = false;
      }

      this.mSelectAll.setSelected(isSelected);
      // With nothing selectable, select-all is disabled and dimmed to 40% alpha.
      if (this.getSelectCount() == 0) {
         this.mSelectAll.setEnabled(false);
         this.mSelectAll.setAlpha(0.4F);
      } else {
         this.mSelectAll.setEnabled(true);
         this.mSelectAll.setAlpha(1.0F);
      }

      // Delete is disabled and dimmed while any selected group has type 6.
      if (this.isContainInvaildGroup()) {
         this.mSelectDelete.setAlpha(0.4F);
         this.mSelectDelete.setEnabled(false);
      } else {
         this.mSelectDelete.setAlpha(1.0F);
         this.mSelectDelete.setEnabled(true);
      }

   }

   /**
    * Scans the selected groups and stops at the first one of type 6; an empty selection returns
    * false, which keeps delete enabled.
    */
   private boolean isContainInvaildGroup() {
      Iterator iterator = this.mAlbumSelector.getSelectedGroups().iterator();

      GroupEntity group;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         group = (GroupEntity)iterator.next();
      } while(group.getType() != 6);

      return true;
   }

   /**
    * After the selector leaves select mode, notifyCheckChanged lets the subclass redraw its items
    * for the new mode.
    */
   @Override
   public void stopSelectModel() {
      this.mAlbumSelector.setSelectMode(false);
      this.notifyCheckChanged();
   }

   /**
    * Returns false while the selector has not been created yet.
    */
   @Override
   public boolean isInEdit() {
      return this.mAlbumSelector != null && this.mAlbumSelector.isSelectMode();
   }

   /**
    * Both inflated views send their clicks to this class's onClick, which tells them apart by view
    * id.
    */
   private void initView() {
      this.mOperationTitleView = this.mActivity.getLayoutInflater().inflate(R.layout.layout_album_title_operation, null);
      this.mSelectAll = (ColorImageView)this.mOperationTitleView.findViewById(R.id.select_all);
      this.mSelectAll.setBackgroundView(this.mOperationTitleView.findViewById(R.id.select_all_bg));
      this.mSelectAll.setOnClickListener(this);
      this.mSelectCount = (TextView)this.mOperationTitleView.findViewById(R.id.select_count);
      this.mSelectDelete = (TextView)this.mOperationTitleView.findViewById(R.id.select_delete);
      this.mSelectDelete.setOnClickListener(this);
      this.mSelectMenu = (ImageView)this.mOperationTitleView.findViewById(R.id.select_menu);
      this.mSelectMenu.setOnClickListener(this);
      this.mContentView = this.mActivity.getLayoutInflater().inflate(R.layout.layout_album_page_item, null);
      this.mContentRecyclerView = (GalleryRecyclerView)this.mContentView.findViewById(R.id.recyclerview);
      // Kept invisible until onLoadEnded makes it visible after the first data arrives.
      this.mContentRecyclerView.setVisibility(View.INVISIBLE);
      this.mContentRecyclerView.setAlwaysScrollToTop(true);
      // Whether an item may be dragged is decided per position by the subclass's canPositionMove.
      this.mDragCallback = new DragCallback(new DragCallback.PositionCallback() {
         @Override
         public boolean canPositionMove(int position) {
            return BaseAlbumPageItem.this.canPositionMove(position);
         }
      });
      this.mItemTouchHelper = new ItemTouchHelper(this.mDragCallback);
      this.mItemTouchHelper.attachToRecyclerView(this.mContentRecyclerView);
      ImageView newAlbumView = (ImageView)this.mContentView.findViewById(R.id.new_album_button);
      // Tints the new-album icon by multiplying its colours with the theme colour.
      newAlbumView.setColorFilter(new LightingColorFilter(this.mActivity.getResources().getColor(R.color.activity_theme), 1));
      newAlbumView.setOnClickListener(this);
   }

   /**
    * The selector must exist before initAdapter runs. The listener is registered last, once the
    * adapter is in place.
    */
   private void initData() {
      this.mAlbumSelector = new AlbumSelector();
      // Gives 8 dp gaps between items, plus 2 dp padding on every side of the list.
      this.mContentRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this.mActivity, 8.0F)));
      int paddingSize = DensityUtils.dp2px(this.mActivity, 2.0F);
      this.mContentRecyclerView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
      this.initAdapter();
      this.mAlbumSelector.addListener(this);
   }

   /**
    * Whether the item at this adapter position may be dragged.
    */
   protected abstract boolean canPositionMove(int position);

   /**
    * Number of albums that can be selected; onSelectSizeChanged compares the selection size
    * against it.
    */
   protected abstract int getSelectCount();

   /**
    * Redraws the items so they reflect the current select mode and selection.
    */
   protected abstract void notifyCheckChanged();

   /**
    * Builds and sets the adapter. It is called from the constructor, before any subclass field
    * initializers run.
    */
   protected abstract void initAdapter();

   /**
    * Receives the data gathered by loadInBackground.
    */
   protected abstract void refreshData(BaseAlbumPageItem.LoadResult result);

   /**
    * Albums shown on the page. An empty list blocks new-album creation, and select-all works on a
    * copy of this list.
    */
   protected abstract List<GroupEntity> getAlbumList();

   /**
    * Collects the visible image count, all groups and the number of trash images into one
    * LoadResult. onLoadEnded casts its argument back to that type.
    */
   @Override
   protected Object loadInBackground() {
      BaseAlbumPageItem.LoadResult result = new BaseAlbumPageItem.LoadResult();
      result.imageCount = MediaDbManager.getInstance().countVisibleImages();
      result.groups = GroupHelper.getAllGroups(this.mActivity);
      // The whole trash list is fetched only to take its size.
      result.itemCount = MediaDbManager.getInstance().getTrashImages().size();
      return result;
   }

   /**
    * The cast requires the host activity to be a GalleryMainActivity; it gets the image count
    * before the subclass refreshes.
    */
   @Override
   protected void onLoadEnded(Object data) {
      BaseAlbumPageItem.LoadResult result = (BaseAlbumPageItem.LoadResult)data;
      ((GalleryMainActivity)this.mActivity).changeAllImageCount(result.imageCount);
      this.refreshData(result);

      // Scroll to the album created from the new-album dialog
      if(this.mScrollAlbum != null) {
         // indexOf relies on GroupEntity equality. Because the test is pos > 0, an album at index
         // 0 or not found (-1) is not scrolled to, and mScrollAlbum stays set for the next load.
         // The offset is a third of the shorter screen side, so 1080 by 1920 pixels gives 360.
         int pos = result.groups.indexOf(this.mScrollAlbum);
         if(pos > 0 && pos < result.groups.size()) {
            this.scrollToNewAlbum(pos, Math.min(ScreenUtil.getScreenWidth(this.mActivity), ScreenUtil.getScreenHeight(this.mActivity)) / 3);
            this.mScrollAlbum = null;
         }
      }

      // The empty view is attached and the list shown on every load, not only the first.
      this.mContentRecyclerView.setEmptyView(this.mContentView.findViewById(R.id.empty_view));
      this.mContentRecyclerView.setVisibility(View.VISIBLE);
   }

   /**
    * Swaps the main title for the operation bar, resets the counter to 0 and unchecks select-all.
    * It then hides the new-album button while selecting and shows it again afterwards.
    */
   @Override
   public void onSelectStateChanged(boolean selectMode) {
      ((GalleryMainActivity)this.mActivity).changeTitleView(selectMode);
      this.resetTitleState();
      this.notifyCheckChanged();
      if(selectMode) {
         this.mContentView.findViewById(R.id.new_album_view).setVisibility(View.GONE);
      } else {
         this.mContentView.findViewById(R.id.new_album_view).setVisibility(View.VISIBLE);
      }

   }

   private void resetTitleState() {
      this.mSelectCount.setText(this.mActivity.getString(R.string.selected_count, new Object[]{0}));
      this.mSelectAll.setSelected(false);
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.new_album_button) {
         // Creating an album is refused while the page has no albums.
         if (this.getAlbumList().isEmpty()) {
            ToastUtils.show(this.mActivity, R.string.not_play_slide);
         } else {
            this.showNewAlbumDialog();
         }
      } else if (id == R.id.select_all) {
         // Toggles from the button's current checked state, so pressing a checked select-all
         // clears the selection.
         this.changeAllSelected(!v.isSelected());
      } else if (id == R.id.select_delete) {
         List<GroupEntity> groups = this.mAlbumSelector.getSelectedGroups();
         if (groups.isEmpty()) {
            ToastUtils.show(this.mActivity, R.string.selected_bucket);
         } else {
            // All images of the selected groups are deleted in one operation. Select mode ends
            // only when that operation reports completion.
            List<ImageEntity> imageEntities = MediaDbManager.getInstance().getImagesInGroups(groups);
            OperationUtils.deleteImages(this.mActivity, imageEntities, new OperationUtils.OnOperationCompleteListener() {
               @Override
               public void onComplete() {
                  BaseAlbumPageItem.this.stopSelectModel();
               }
            });
         }
      } else if (id == R.id.select_menu) {
         // The per-item menu needs at least one selected group.
         if (this.mAlbumSelector.getSelectedGroups().isEmpty()) {
            ToastUtils.show(this.mActivity, R.string.selected_bucket);
         } else {
            new ItemPopupMenu(this.mActivity, this).show(v);
         }
      }
   }

   /**
    * Dispatches on the item id. Most ids are string resource ids, but submenu entries use small
    * raw ids: 2, 3 and 4 are column counts, and 0 and 1 come from the set-cover menu. Each setting
    * branch returns early when the value is already current, so no event is posted for a no-op;
    * sort_reverse always flips the order and posts.
    */
   @Override
   public void onMenuItemClick(PopupItem item, View view) {
      if (item.getId() == R.string.select) {
         this.startSelectModel();
      } else {
         PopupMenu subMenu;
         if (item.getId() == R.string.view_as) {
            subMenu = new DisplayColumnsMenu(this.mActivity, this);
            subMenu.show(view);
         } else if (item.getId() == R.string.view_as_list) {
            if (GallerySettings.getInstance().isListView()) {
               return;
            }

            GallerySettings.getInstance().setListView(true);
            EventBus.getDefault().post(ViewChangeEvent.of(true));
         } else if (item.getId() == R.string.view_as_grid) {
            if (!GallerySettings.getInstance().isListView()) {
               return;
            }

            GallerySettings.getInstance().setListView(false);
            EventBus.getDefault().post(ViewChangeEvent.of(false));
         } else if (item.getId() != R.string.sort_by) {
            if (item.getId() == R.string.sort_default) {
               if (GallerySettings.getInstance().getSortMode() == GalleryConfig.SORT_DEFAULT) {
                  return;
               }

               GallerySettings.getInstance().setSortMode(GalleryConfig.SORT_DEFAULT);
               // Only the default sort also resets the album sort in the database before
               // notifying.
               MediaDbManager.getInstance().resetAlbumSort();
               EventBus.getDefault().post(SortTypeChangeEvent.of());
            } else if (item.getId() == R.string.sort_by_name) {
               if (GallerySettings.getInstance().getSortMode() == GalleryConfig.SORT_BY_NAME) {
                  return;
               }

               GallerySettings.getInstance().setSortMode(GalleryConfig.SORT_BY_NAME);
               EventBus.getDefault().post(SortTypeChangeEvent.of());
            } else if (item.getId() == R.string.sort_by_count) {
               if (GallerySettings.getInstance().getSortMode() == GalleryConfig.SORT_BY_COUNT) {
                  return;
               }

               GallerySettings.getInstance().setSortMode(GalleryConfig.SORT_BY_COUNT);
               EventBus.getDefault().post(SortTypeChangeEvent.of());
            } else if (item.getId() == R.string.sort_by_date) {
               if (GallerySettings.getInstance().getSortMode() == GalleryConfig.SORT_BY_DATE) {
                  return;
               }

               GallerySettings.getInstance().setSortMode(GalleryConfig.SORT_BY_DATE);
               EventBus.getDefault().post(SortTypeChangeEvent.of());
            } else if (item.getId() == R.string.custom) {
               if (GallerySettings.getInstance().getSortMode() == GalleryConfig.SORT_CUSTOM) {
                  return;
               }

               GallerySettings.getInstance().setSortMode(GalleryConfig.SORT_CUSTOM);
               EventBus.getDefault().post(SortTypeChangeEvent.of());
            } else if (item.getId() == R.string.sort_reverse) {
               GallerySettings.getInstance().reverseSortOrder();
               EventBus.getDefault().post(SortTypeChangeEvent.of());
            } else if (item.getId() == R.string.display_columns) {
               subMenu = new DisplayColumnsMenu(this.mActivity, this);
               subMenu.show(view);
            } else if (item.getId() == 2) {
               if (GallerySettings.getInstance().getColumnCount() == 2) {
                  return;
               }

               GallerySettings.getInstance().setColumnCount(2);
               EventBus.getDefault().post(new AlbumColumnsChangeEvent());
            } else if (item.getId() == 3) {
               if (GallerySettings.getInstance().getColumnCount() == 3) {
                  return;
               }

               GallerySettings.getInstance().setColumnCount(3);
               EventBus.getDefault().post(new AlbumColumnsChangeEvent());
            } else if (item.getId() == 4) {
               if (GallerySettings.getInstance().getColumnCount() == 4) {
                  return;
               }

               GallerySettings.getInstance().setColumnCount(4);
               EventBus.getDefault().post(new AlbumColumnsChangeEvent());
            } else {
               List<ImageEntity> imageEntities;
               // With groups selected, the slide show plays their images. Otherwise it plays all
               // images by time, reversed when GalleryConfig.reverseOrder is set, or shows a toast
               // when there are none.
               if (item.getId() == R.string.play_slide_show) {
                  List<GroupEntity> groups = this.mAlbumSelector.getSelectedGroups();
                  if (!groups.isEmpty()) {
                     imageEntities = MediaDbManager.getInstance().getImagesInGroups(groups);
                     PhotoPreviewActivity.openSlideActivity(this.mActivity, imageEntities, null);
                  } else {
                     imageEntities = MediaDbManager.getInstance().getAllImagesByTime();
                     if (imageEntities.size() != 0) {
                        if (GalleryConfig.reverseOrder) {
                           Collections.reverse(imageEntities);
                        }

                        PhotoPreviewActivity.openSlideActivity(this.mActivity, imageEntities, null);
                     } else {
                        ToastUtils.show(this.mActivity, R.string.not_play_slide);
                     }
                  }
               } else if (item.getId() == R.string.exclude_album) {
                  ExcludeAlbumActivity.open(this.mActivity);
               } else if (item.getId() == R.string.new_album) {
                  if (!this.getAlbumList().isEmpty()) {
                     this.showNewAlbumDialog();
                  } else {
                     ToastUtils.show(this.mActivity, R.string.not_play_slide);
                  }
               } else if (item.getId() == R.string.main_rename) {
                  // Rename, cover and exif all read the first selected group; getTopMorePopupItem
                  // enables them only when exactly one group is selected.
                  this.showEditDialog((GroupEntity)this.mAlbumSelector.getSelectedGroups().get(0));
               } else if (item.getId() != R.string.set_cover) {
                  if (item.getId() == 0) {
                     // Raw id 0 opens SetCoverActivity for the group. Id 1 saves an empty cover
                     // path and posts an ImageDataChangeEvent. Both then leave select mode.
                     SetCoverActivity.open(this.mActivity, (GroupEntity)this.mAlbumSelector.getSelectedGroups().get(0));
                     this.stopSelectModel();
                  } else if (item.getId() == 1) {
                     MediaDbManager.getInstance().saveAlbumCover((GroupEntity)this.mAlbumSelector.getSelectedGroups().get(0), "");
                     EventBus.getDefault().post(ImageDataChangeEvent.create(0));
                     this.stopSelectModel();
                  } else if (item.getId() == R.string.main_exif) {
                     DetailAlbumActivity.openDetailAlbumActivity(this.mActivity, (GroupEntity)this.mAlbumSelector.getSelectedGroups().get(0), true);
                  }
               } else {
                  subMenu = new SetCoverMenu(this.mActivity, this);
                  subMenu.show(view);
               }
            }
         } else {
            // The sort submenu and the other submenus get this page as their callback.
            subMenu = new SortPopupMenu(this.mActivity, this);
            subMenu.show(view);
         }
      }
   }

   /**
    * Exactly one of list and grid is checked, chosen from the stored setting.
    */
   @Override
   public List<PopupItem> getFirstSubPopupItem() {
      List<PopupItem> popupItems = new ArrayList();
      boolean isListView = GallerySettings.getInstance().isListView();
      popupItems.add(isListView ? PopupItem.createChecked(R.string.view_as_list) : PopupItem.create(R.string.view_as_list));
      popupItems.add(!isListView ? PopupItem.createChecked(R.string.view_as_grid) : PopupItem.create(R.string.view_as_grid));
      return popupItems;
   }

   @Override
   public List<PopupItem> getSecondSubPopupItem() {
      return PopupItems.createSecondItems(true);
   }

   @Override
   public List<PopupItem> getTopSubPopupItem() {
      return PopupItems.createTopItems();
   }

   @Override
   public List<PopupItem> getMainPopupItem() {
      List<PopupItem> menuItems = new ArrayList();
      menuItems.add(PopupItem.create(R.string.search_photos));
      menuItems.add(PopupItem.create(R.string.select));
      menuItems.add(PopupItem.create(R.string.collage));
      menuItems.add(PopupItem.createSubMenu(R.string.view_as));
      menuItems.add(PopupItem.createSubMenu(R.string.sort_by));
      // The display-columns submenu is offered only on AlbumGridPageItem pages.
      if (this instanceof AlbumGridPageItem) {
         menuItems.add(PopupItem.createSubMenu(R.string.display_columns));
      }

      menuItems.add(PopupItem.create(R.string.create_video));
      menuItems.add(PopupItem.create(R.string.play_slide_show));
      menuItems.add(PopupItem.create(R.string.exclude_album));
      menuItems.add(PopupItem.create(R.string.new_album));
      menuItems.add(PopupItem.create(R.string.setting));
      return menuItems;
   }

   /**
    * The four items always appear in this order, and only their enabled state changes; play slide
    * show stays enabled.
    */
   @Override
   public List<PopupItem> getTopMorePopupItem() {
      List<GroupEntity> selectGroups = this.mAlbumSelector.getSelectedGroups();
      List<PopupItem> popupItems = new ArrayList();
      PopupItem renamePopu = PopupItem.create(R.string.main_rename);
      PopupItem setCoverPop = PopupItem.createSubMenu(R.string.set_cover);
      PopupItem exifPop = PopupItem.create(R.string.main_exif);
      // Rename is enabled only for exactly one selected group for which
      // GroupHelper.isVirtualGroup returns false. Cover and exif need exactly one group.
      if (selectGroups.size() != 1 || GroupHelper.isVirtualGroup((GroupEntity)selectGroups.get(0))) {
         renamePopu.setEnabled(false);
      }

      if (selectGroups.size() != 1) {
         setCoverPop.setEnabled(false);
         exifPop.setEnabled(false);
      }

      popupItems.add(renamePopu);
      popupItems.add(setCoverPop);
      popupItems.add(exifPop);
      popupItems.add(PopupItem.create(R.string.play_slide_show));
      return popupItems;
   }

   @Override
   public List<PopupItem> getThirdSubPopupItem() {
      return PopupItems.createThirdItems();
   }

   /**
    * Pressing select-all outside select mode enters it first. Selecting all works on a copy of
    * getAlbumList, so the removals leave the subclass's list untouched, and every group of type 10
    * is dropped. For example, 6 albums with one of type 10 select 5.
    */
   public void changeAllSelected(boolean isSelected) {
      if (!this.mAlbumSelector.isSelectMode()) {
         this.mAlbumSelector.setSelectMode(true);
      }

      if (!isSelected) {
         this.mAlbumSelector.clearSelection();
      } else {
         List<GroupEntity> groups = new ArrayList(this.getAlbumList());
         Iterator<GroupEntity> iterator = groups.iterator();
         while(iterator.hasNext()) {
            GroupEntity group = iterator.next();
            if (group.getType() == 10) {
               iterator.remove();
            }
         }

         this.mAlbumSelector.selectGroups(groups);
      }

      this.notifyCheckChanged();
   }

   private void startSelectModel() {
      this.mAlbumSelector.setSelectMode(true);
      this.notifyCheckChanged();
   }

   /**
    * Back leaves select mode and reports the press as handled; outside select mode it returns
    * false.
    */
   @Override
   public boolean onBackPressed() {
      if (this.mAlbumSelector.isSelectMode()) {
         this.stopSelectModel();
         return true;
      } else {
         return false;
      }
   }

   /**
    * The dialog prefills a generated album name, selected on focus. On confirm it builds a group
    * from the chosen path and remembers it in mScrollAlbum so a later load scrolls to it. It then
    * opens AddSelectPictureActivity for that group and closes the dialog.
    */
   public void showNewAlbumDialog() {
      Dialog dialog = new NewAlbumDialog(this.mActivity, new NewAlbumDialog.NewAlbumCompleteListener() {
         @Override
         public void onEditComplete(Dialog completeDialog, String albumPath) {
            GroupEntity group = new GroupEntity();
            group.setName(FileUtils.getFileName(albumPath));
            // The key comes from the lowercased path in the default locale, so paths that differ
            // only in case, such as "Trip" and "trip", get the same key.
            group.setKey(albumPath.toLowerCase().hashCode());
            group.setPath(albumPath);
            BaseAlbumPageItem.this.mScrollAlbum = group;
            AddSelectPictureActivity.open(BaseAlbumPageItem.this.mActivity, group);
            completeDialog.dismiss();
         }

         @Override
         public void onEditorReady(EditText editText) {
            editText.setText(FileUtils.newAlbumName(BaseAlbumPageItem.this.mActivity));
            editText.setSelectAllOnFocus(true);
            editText.setHighlightColor(BaseAlbumPageItem.this.mActivity.getResources().getColor(R.color.app_click_color));
            KeyboardUtils.showSoftInput(editText, BaseAlbumPageItem.this.mActivity);
         }
      });

      // If show throws, the exception is printed and the dialog does not appear.
      try {
         dialog.show();
      } catch (Exception e2) {
         e2.printStackTrace();
      }

   }

   /**
    * into is the album's index in the loaded groups; offset is the pixel offset computed in
    * onLoadEnded.
    */
   protected abstract void scrollToNewAlbum(int into, int offset);

   /**
    * Carries loadInBackground's results to onLoadEnded: imageCount counts visible images, groups
    * holds every group, and itemCount is the number of trash images.
    */
   static class LoadResult {
      int imageCount;
      List<GroupEntity> groups;
      int itemCount;
   }
}
