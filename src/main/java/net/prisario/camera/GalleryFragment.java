/*
 * Shows the camera's saved photos as swipeable pages, with a toolbar menu, a bottom action bar and
 * a full-screen slideshow. onAttach stores the host activity. onCreateView inflates the layout,
 * wires the pager, toolbar and buttons through initView, and starts LoadImagesTask; update() later
 * hands the loaded list to the adapter. Every action reads currentItem, the shared index into the
 * adapter's list, to pick its target image. Edit, crop and puzzle go through
 * GalleryHelper.runAction; delete and rename use dialogs; rotate and flip run off the UI thread.
 * isSlide tells the toolbar's navigation button whether to end the slideshow or close the drawer.
 */
package net.prisario.camera;

import com.prisario.photoeditor.utils.AppUtils;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.AppWallManager;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.CommenMaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import com.prisario.photoeditor.utils.BackgroundExecutor;
import androidx.exifinterface.media.ExifInterface;
import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.adapter.GalleryAdapter;
import net.prisario.camera.common.utils.DialogHelper;
import net.prisario.camera.common.utils.GalleryHelper;
import net.prisario.camera.common.utils.LoadImagesTask;
import net.prisario.camera.common.utils.MediaUris;
import app.camera.ScreenUtils;
import app.camera.ScreenUtils;
import net.prisario.camera.common.utils.ShareUtils;
import net.prisario.camera.common.utils.ThumbLoader;
import net.prisario.camera.data.file.FileCopier;
import net.prisario.camera.data.model.ImageItem;
import net.prisario.camera.widget.GiftWallImageView;
import net.prisario.camera.widget.HackyViewPager;
import net.prisario.camera.widget.SlideView;

import photo.selfie.beauty.candy.camera.R;

public class GalleryFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the image list; insert and update change that list directly through getItems and
     * setItems.
     */
    GalleryAdapter adapter;
    /**
     * Index into adapter.getItems() of the page being shown; update copies it from the pager, and
     * every action reads it to choose its image.
     */
    int currentItem;
    /**
     * Host activity, set in onAttach or, if still null, from getContext in onCreateView.
     */
    CameraActivity mActivity;
    HackyViewPager hViewPager;
    private TextView llCrop;
    private TextView llEdit;
    private TextView llPuzzle;
    public View galleryBottomBar;
    /**
     * True from startSlide until stopSlide; the toolbar's navigation click checks it.
     */
    public boolean isSlide = false;
    private SlideView slideView;
    public Toolbar toolbar;
    private View view;

    /**
     * Returns silently on an empty list or a missing file; otherwise asks for confirmation. OK
     * hands this fragment and the item to DeleteConfirmListener, and Cancel only dismisses.
     */
    private void doDeleteOperation() {
        ArrayList<ImageItem> images = adapter.getItems();
        if (images.isEmpty()) {
            return;
        }
        ImageItem imageItem = images.get(currentItem);
        String imagePath = imageItem.getPath();
        if (!new File(imagePath).exists()) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setTitle(R.string.delete);
        alert.setMessage(R.string.do_you_want_to_delete);
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, imageItem));
        DialogHelper.showDialog(alert.create(), mActivity);
    }

    /**
     * Needs view inflated and mActivity set first. The toolbar becomes the support action bar
     * before setHasOptionsMenu, so the gallery menu is inflated into this toolbar.
     */
    private void initView() {
        hViewPager = (HackyViewPager) view.findViewById(R.id.pager);
        adapter = new GalleryAdapter(mActivity, this, hViewPager);
        // Puts a 10 dp gap between pages, converted to pixels for the current density.
        hViewPager.setPageMargin(DensityUtils.dp2px(mActivity, 10.0f));
        hViewPager.setAdapter(adapter);
        this.toolbar = (Toolbar) view.findViewById(R.id.gallery_toolbar);
        mActivity.setSupportActionBar(this.toolbar);
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        setHasOptionsMenu(true);
        // During a slideshow the navigation button ends it instead of closing the drawer.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSlide) {
                    stopSlide();
                } else {
                    mActivity.closeDrawer();
                }
            }
        });
        ScreenUtils.setupStatusBar(mActivity, this.toolbar, mActivity.findViewById(R.id.ll_topbar), mActivity.findViewById(R.id.toolbar));
        slideView = (SlideView) view.findViewById(R.id.imagePager_SlideView);
        slideView.setOnClickListener(this);
        llCrop = (TextView) view.findViewById(R.id.b_crop);
        // Each button gets its vector icon above the text and this fragment as its click listener;
        // share and delete stay locals because they are never hidden.
        setCompoundDrawableTop(llCrop, R.drawable.vector_crop);
        llPuzzle = (TextView) view.findViewById(R.id.b_puzzle);
        setCompoundDrawableTop(llPuzzle, R.drawable.vector_puzzle);
        llEdit = (TextView) view.findViewById(R.id.b_edit);
        setCompoundDrawableTop(llEdit, R.drawable.vector_edit);
        TextView llShare = (TextView) view.findViewById(R.id.b_share);
        setCompoundDrawableTop(llShare, R.drawable.vector_share);
        TextView llDelete = (TextView) view.findViewById(R.id.b_delete);
        setCompoundDrawableTop(llDelete, R.drawable.vector_delete);
        this.galleryBottomBar = view.findViewById(R.id.gallery_bottombar);
        // Keep the bottom bar clear of the navigation bar
        if(ScreenUtils.hasNavigationBar(mActivity)) {
            LinearLayout bottom_bar = (LinearLayout) view.findViewById(R.id.bottom_bar);
            bottom_bar.setPadding(0,0,0,ScreenUtils.getNavigationBarHeight(mActivity));
        }
    }

    /**
     * Pre-fills the field with the current title, selected in full, and shows the keyboard;
     * RenameListener gets the EditText to read the new name on OK.
     */
    private void renameDialog() {
        CommenMaterialDialog.Builder builder = DialogHelper.createDialogBuilder(mActivity);

        builder.contentView = View.inflate(mActivity, R.layout.dialog_rename_new, null);
        builder.title = mActivity.getString(R.string.main_rename);
        builder.negativeText = mActivity.getString(android.R.string.cancel);
        builder.positiveText = mActivity.getString(R.string.ok);
        EditText editText = (EditText) builder.contentView.findViewById(R.id.rename_dialog_edit);
        KeyboardUtils.showSoftInput(editText, mActivity);
        editText.setText(((ImageItem) adapter.getItems().get(currentItem)).getTitle());
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();
        builder.positiveListener = new RenameListener(this, editText);
        CommenMaterialDialog.showCommenDialog(mActivity, builder);
    }

    /**
     * Crop, puzzle and edit show only when the current item is an image; share and delete stay
     * visible for every item.
     */
    final void updateBottomBar() {
        ImageItem imageItem = (ImageItem) adapter.getItems().get(currentItem);
        if (imageItem.isImage()) {
            DialogHelper.setVisibility(View.VISIBLE, llCrop, llPuzzle, llEdit);
        } else {
            DialogHelper.setVisibility(View.GONE, llCrop, llPuzzle, llEdit);
        }
    }

    public int getCount() {
        return adapter.getCount();
    }

    /**
     * New items go to index 0, so the newest comes first; currentItem is left as is, and
     * setViewpagerItemTo0 moves the pager to that first page.
     */
    public void insert(ImageItem imageItem) {
        adapter.getItems().add(0, imageItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a CameraActivity, or this cast throws ClassCastException.
        this.mActivity = (CameraActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Reads the item before the switch, so every click, the slide view's included, needs a
        // valid currentItem.
        ImageItem imageItem = (ImageItem) adapter.getItems().get(currentItem);
        switch (v.getId()) {
            case R.id.imagePager_SlideView:
                stopSlide();
                return;
            case R.id.b_puzzle:
                // Edit, crop and puzzle each wrap the item in a runnable and let
                // GalleryHelper.runAction decide when to run it.
                GalleryHelper.runAction(mActivity, false, new PuzzleRunnable(this, imageItem));
                return;
            case R.id.b_edit:
                GalleryHelper.runAction(mActivity, false, new EditRunnable(this, imageItem));
                return;
            case R.id.b_delete:
                doDeleteOperation();
                return;
            case R.id.b_crop:
                GalleryHelper.runAction(mActivity, false, new CropRunnable(this, imageItem));
                return;
            case R.id.b_share:
                ShareUtils.share(imageItem, mActivity);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.gallery_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mActivity == null) {
            mActivity = (CameraActivity) getContext();
        }
        // Inflated without a parent, so the layout's root gets no layout params from container.
        view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_gallery, null);
        initView();
        hViewPager.addOnPageChangeListener(new PageChangeListener(this));
        // The loader runs on a newly created cached thread pool and gets only the activity.
        new LoadImagesTask(mActivity).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // With an empty list the item is null; only gift wall and film strip still work, and every
        // other item is consumed with no action.
        ImageItem imageItem = adapter.getItems().isEmpty() ? null : (ImageItem) adapter.getItems().get(currentItem);
        if (imageItem == null && itemId != R.id.gift_wall && itemId != R.id.film_strip) {
            return true;
        }
        // Film strip starts the slideshow; every other id goes through the switch.
        if (itemId != R.id.film_strip) {
            switch (itemId) {
                case R.id.gift_wall:
                    AppWallManager.getInstance().openAppWall(mActivity);
                    break;
                case R.id.horizontal_turnover:
                    turnOver(imageItem, true);
                    break;
                case R.id.photo_info:
                    DialogHelper.showPhotoInfo(imageItem, mActivity);
                    break;
                case R.id.rename:
                    renameDialog();
                    break;
                case R.id.rotate:
                    rotateImage(imageItem);
                    break;
                case R.id.set_as:
                    ShareUtils.setAs(imageItem, mActivity);
                    break;
                case R.id.show_on_map:
                    DialogHelper.showOnMap(imageItem, mActivity);
                    break;
                case R.id.vertical_turnover:
                    turnOver(imageItem, false);
                    break;
                default:
                    break;
            }
        } else {
            startSlide();
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem showOnMap = menu.findItem(R.id.show_on_map);
        // Only offer the map when the photo carries a GPS position
        try {
            ImageItem imageItem = (ImageItem) adapter.getItems().get(currentItem);
            // Shows the map entry only when the EXIF GPSLatitude tag is non-empty. Any exception,
            // such as a bad index on an empty list or a file ExifInterface cannot read, hides it.
            showOnMap.setVisible(!TextUtils.isEmpty(new ExifInterface(imageItem.getPath()).getAttribute("GPSLatitude")));
        } catch (Exception e) {
            showOnMap.setVisible(false);
        }
    }

    public void rotateImage(ImageItem imageItem) {
        // RotateTask runs on BackgroundExecutor, keeping file work off the UI thread.
        BackgroundExecutor.execute(new RotateTask(this, imageItem));
    }

    public void setCompoundDrawableTop(TextView textView, int idRes) {
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // intrinsic size.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), idRes, null);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setOnClickListener(this);
    }

    /**
     * Swaps only the file name and keeps the folder and extension. Example:
     * "/sdcard/DCIM/IMG_1.jpg" with name "trip" gives "/sdcard/DCIM/trip.jpg"; a path with no dot
     * has everything after the last '/' replaced.
     */
    public ImageItem setImageRename(String name) {
        ImageItem image = (ImageItem) adapter.getItems().get(currentItem);
        String sourcePath = image.getPath();
        File sourceFile = new File(sourcePath);
        if (sourceFile.exists()) {
            // Replace the file name between the last '/' and the extension
            StringBuilder builder = new StringBuilder(sourcePath);
            int lastSeg = sourcePath.lastIndexOf(".");
            if (lastSeg < 0) {
                lastSeg = builder.length();
            }
            String newPath = builder.replace(sourcePath.lastIndexOf("/") + 1, lastSeg, name).toString();
            try {
                File newFile = new File(newPath);
                // On a successful move the item's title and path change, and the MediaStore row
                // found by the old _data path gets the new title and path. In every case the same
                // item is returned, unchanged if the file was missing or the move failed.
                if (FileCopier.move(sourceFile, newFile)) {
                    ToastUtils.show(mActivity, R.string.rename_success);
                    image.setTitle(name);
                    image.setPath(newPath);
                    ContentValues values = new ContentValues();
                    values.put("title", name);
                    values.put("_data", newPath);
                    mActivity.getContentResolver().update(MediaUris.IMAGES_URI, values, "_data=?", new String[]{sourcePath});
                } else {
                    ToastUtils.show(mActivity, R.string.fail_to_rename);
                }
            } catch (Exception e) {
                ToastUtils.show(mActivity, R.string.fail_to_rename);
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * Jumps to the first page and makes the toolbar and bottom bar visible again.
     */
    public void setViewpagerItemTo0() {
        hViewPager.setCurrentItem(0);
        toolbar.setVisibility(View.VISIBLE);
        galleryBottomBar.setVisibility(View.VISIBLE);
    }

    public void startGiftAnimation() {
        GiftWallImageView imageView = (GiftWallImageView) this.toolbar.findViewById(R.id.gift_view);
        imageView.startAnimation();
    }

    /**
     * Only items whose files exist join the slideshow; if none do, nothing happens. The start
     * index is currentItem clamped to the filtered list: with 5 items, currentItem 4 and two files
     * missing, 3 remain and the index becomes 2.
     */
    public void startSlide() {
        ArrayList<ImageItem> images = new ArrayList<>();
        Iterator it = this.adapter.getItems().iterator();
        while (it.hasNext()) {
            ImageItem image = (ImageItem) it.next();
            if (new File(image.getPath()).exists()) {
                images.add(image);
            }
        }
        if (!images.isEmpty()) {
            int index = currentItem;
            if (index > images.size() - 1) {
                index = images.size() - 1;
            }
            this.isSlide = true;
            this.slideView.setData(images, index);
            this.slideView.setVisibility(View.VISIBLE);
            this.slideView.startSlide();
            // The drawer stays locked while the slideshow runs; stopSlide unlocks it.
            this.mActivity.lockDrawer(true);
        }
    }

    public void stopSlide() {
        this.isSlide = false;
        // The pager jumps, without animation, to the index the slide view last reached.
        int index = this.slideView.getIndex();
        this.hViewPager.setCurrentItem(index, false);
        this.slideView.stopAnim();
        this.mActivity.unlockDrawer();
    }

    public void turnOver(ImageItem imageItem, boolean horizontal) {
        // Refuse when less than about 50 MB of storage is free
        if (AppUtils.getAvailableStorageSize() < 50000000) {
            ToastUtils.show(mActivity, R.string.space_is_running_out_of);
            return;
        }
        // ThumbLoader flips the file along the chosen axis, and TurnOverCallback gets the result.
        ThumbLoader.flipImage(mActivity, imageItem.getPath(), horizontal, new TurnOverCallback(this));
    }

    /**
     * An empty list leaves currentItem and the bottom bar untouched; otherwise currentItem is
     * re-read from the pager before the bar is refreshed for that item.
     */
    public void update(ArrayList<ImageItem> images) {
        adapter.setItems(images);
        if (images.size() > 0) {
            currentItem = this.hViewPager.getCurrentItem();
            updateBottomBar();
        }
    }
}
