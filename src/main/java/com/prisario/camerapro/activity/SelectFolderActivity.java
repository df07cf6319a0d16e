/*
 * Lets the user browse readable, non-hidden folders starting at external storage and pick one as
 * the camera's storage path. onDirChanged fills mList for FileAdapter, and setDirLayoutText
 * rebuilds a clickable breadcrumb row and the toolbar title. Each move, by row tap or breadcrumb
 * tap, pushes the shown path onto oldPaths and records the list's scroll position in mListStates.
 * onBackPressed pops that stack before letting the activity close. Confirming a row's checkbox
 * saves the path, unhides the folder in the media database in the background, sets result 1 and
 * finishes.
 */
package com.prisario.camerapro.activity;

import app.camera.CameraPreferences;
import app.camera.ScreenUtils;
import theme.ThemeStyle;
import skin.ThemeManager;
import folder.FolderIdResolver;
import app.gallery.db.MediaDbManager;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.gallery.module.theme.view.ColorTextView;
import com.lb.library.DensityUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import photo.selfie.beauty.candy.camera.R;

public class SelectFolderActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Directories currently shown. FileAdapter reads this list directly, so every change must be
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<File> mList = new ArrayList<>();
    private LinearLayout mDirLayout;
    private FileAdapter adapter;
    private ListView mListView;
    private String mDefaultText;
    private Toolbar toolbar;
    /**
     * Snapshot of the storage root's subfolders, taken once by initData and reused by setFirstDir.
     */
    private ArrayList<File> defaultList = new ArrayList<>();
    private ThemeStyle galleryTheme;
    /**
     * Saved scroll positions, keyed by the size of oldPaths at the moment each was recorded.
     */
    private SparseArray<ScrollState> mListStates = new SparseArray<>();
    /**
     * Stack of paths to return to. Whether it is empty decides whether back closes the activity.
     */
    private ArrayList<String> oldPaths = new ArrayList<>();
    /**
     * Set false when a row tap starts a descent, and true again once onDirChanged lists a readable
     * folder. Further row taps are ignored in between.
     */
    private boolean isDirLoaded = true;

    private Comparator<File> comparator = new Comparator<File>() {
        @Override
        public int compare(File arg0, File arg1) {
            // Plain String.compareTo, so ordering is case-sensitive: "Zoo" sorts before "apps"
            // because uppercase letters have lower character codes.
            return arg0.getName().compareTo(arg1.getName());
        }
    };

    private FileFilter filter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Keeps only existing, readable, visible directories, so plain files never appear in
            // the list.
            return file.exists() && file.canRead() && !file.isHidden() && file.isDirectory();
        }
    };

    /**
     * Lists the external storage root once. If the root is unreadable, defaultList stays empty and
     * the first screen shows no rows.
     */
    private void initData() {
        oldPaths.clear();
        defaultList.clear();
        File dirRoot = new File(getPath());
        if (dirRoot.exists() && dirRoot.canRead() && dirRoot.isDirectory()) {
            File[] files = dirRoot.listFiles(filter);
            if (files != null) {
                Collections.addAll(defaultList, files);
            }
            Collections.sort(defaultList, comparator);
        }
    }

    /**
     * Updates the breadcrumb and title first. The list and isDirLoaded change only when path is an
     * existing, readable directory.
     */
    private void onDirChanged(String path) {
        setDirLayoutText(path);
        File dir = new File(path);
        if (dir.exists() && dir.canRead() && dir.isDirectory()) {
            File[] files = dir.listFiles(filter);
            // listFiles can return null on an I/O error. The list is then left empty rather than
            // keeping the old entries.
            mList.clear();
            if (files != null) {
                mList.addAll(Arrays.asList(files));
            }
            Collections.sort(mList, comparator);
            isDirLoaded = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the view to the cached root listing and drops all saved scroll positions.
     */
    private void setFirstDir() {
        mDefaultText = getPath();
        mList.clear();
        mList.addAll(defaultList);
        adapter.notifyDataSetChanged();
        setDirLayoutText(mDefaultText);
        mListStates.clear();
    }

    /**
     * Colors follow the theme's night flag. FileAdapter separately picks a night or day row layout
     * when it inflates rows.
     */
    private void updateTheme() {
        toolbar.setNavigationIcon(galleryTheme.isNightTheme() ? R.drawable.vector_back_white : R.drawable.vector_back_black);
        toolbar.setTitleTextColor(getResources().getColor(galleryTheme.isNightTheme() ? R.color.white_primary : R.color.black_primary));
        toolbar.setBackgroundColor(galleryTheme.getMode());
        mListView.setDivider(new ColorDrawable(galleryTheme.isNightTheme() ? 0x33e0e0e0 : 0xffe0e0e0));
        mListView.setDividerHeight(1);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_folder_select;
    }

    @Override protected void bindView(View rootView, Bundle savedInstanceState) {
        toolbar = findViewById(R.id.folder_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        ScreenUtils.setupStatusBar(this, null, toolbar);

        galleryTheme = (ThemeStyle) ThemeManager.getInstance().getTheme();
        changeNavigationBarColor(galleryTheme.getBackgroundColor(), !galleryTheme.isNightTheme());

        mDirLayout = findViewById(R.id.folder_select_dir_layout);
        mListView = findViewById(R.id.folder_select_list);
        mListView.setAdapter(adapter = new FileAdapter());
        mListView.setOnItemClickListener(this);

        // initData must run before setFirstDir, which copies defaultList. Both need the adapter,
        // toolbar and mDirLayout assigned above.
        initData();
        setFirstDir();
        updateTheme();
    }

    public String getPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Pops one level of navigation history. The activity closes only when oldPaths is empty.
     */
    @Override public void onBackPressed() {
        if (oldPaths.isEmpty()) {
            super.onBackPressed();
        } else {
            // Key read before the pop, so it equals the stack size while the popped entry was
            // still present.
            int oldKey = oldPaths.size();
            String oldPath = oldPaths.remove(oldPaths.size() - 1);
            // The "/storage" entry is not listed from disk. It is shown as a single row holding
            // the external storage root.
            if ("/storage".equals(oldPath)) {
                mList.clear();
                mList.add(new File(getPath()));
                setDirLayoutText(oldPath);
                adapter.notifyDataSetChanged();
            } else {
                onDirChanged(oldPath);
            }
            // SparseArray.get with a null default, so a missing entry just skips restoring the
            // scroll position.
            ScrollState scrollState = mListStates.get(oldKey, null);
            mListStates.delete(oldKey);
            if (scrollState != null) {
                mListView.setSelectionFromTop(scrollState.firstVisiblePosition, scrollState.topOffset);
            }
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File item = adapter.getItem(position);
        // The tap is ignored unless the previous descent has finished loading.
        if (item.isDirectory() && isDirLoaded) {
            isDirLoaded = false;
            ScrollState scrollState = new ScrollState();
            scrollState.firstVisiblePosition = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            // Stores the first visible child's top offset, so setSelectionFromTop can restore the
            // list to the exact pixel. The offset is 0 when the list has no children.
            scrollState.topOffset = v == null ? 0 : v.getTop();
            mListStates.put(oldPaths.size(), scrollState);
            // Pushes the tapped folder's parent, which is the folder currently shown. Falls back
            // to "/storage" when getPath returns an empty string.
            oldPaths.add(!TextUtils.isEmpty(getPath()) ? item.getParentFile().getAbsolutePath() : "/storage");
            onDirChanged(item.getAbsolutePath());
        }
    }

    /**
     * 设置目录顶部布局内容
     */
    public void setDirLayoutText(final String path) {
        mDirLayout.removeAllViews();
        toolbar.setTitle(path);
        // Builds the breadcrumb. For "/storage/emulated/0", temp is [storage, emulated, 0] and
        // paths becomes [/storage, /storage/emulated, /storage/emulated/0]. Three buttons then
        // read "/storage ", "/emulated ", "/0 ", each tagged with its full path. The path must
        // start with a separator, since its first character is dropped before splitting.
        String[] temp = path.substring(1).split("/");
        final String[] paths = new String[temp.length];
        paths[paths.length - 1] = path;
        // Fills paths from the last slot toward the first, each slot being the parent of the one
        // after it.
        for (int i = 0; i < temp.length - 1; i++) {
            File parentFile = new File(paths[temp.length - 1 - i]);
            paths[paths.length - 2 - i] = parentFile.getParentFile().getAbsolutePath();
        }
        // Each breadcrumb is capped at 120dp wide with 8dp vertical padding, converted to pixels
        // for this display.
        int w = DensityUtils.dp2px(this, 120.0F);
        int p = DensityUtils.dp2px(this, 8.0F);
        for (int i = 0; i < temp.length; i++) {
            ColorTextView button = new ColorTextView(this);
            button.setText(File.separator + temp[i] + " ");
            button.setTag(paths[i]);
            button.setMaxWidth(w);
            button.setSingleLine();
            button.setPadding(0, p, 0, p);
            button.setBackgroundResource(R.drawable.btn_selector1);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View p1) {
                    String tag = (String) p1.getTag();

                    ScrollState scrollState = new ScrollState();
                    scrollState.firstVisiblePosition = mListView.getFirstVisiblePosition();
                    View v = mListView.getChildAt(0);
                    scrollState.topOffset = v == null ? 0 : v.getTop();
                    // Records the scroll position and pushes the currently shown path, so back
                    // returns here from a breadcrumb jump just as from a row tap.
                    mListStates.put(oldPaths.size(), scrollState);
                    oldPaths.add(path);

                    // Same special case as onBackPressed: "/storage" shows only the external
                    // storage root instead of a directory listing.
                    if ("/storage".equals(tag)) {
                        mList.clear();
                        mList.add(new File(getPath()));
                        setDirLayoutText(tag);
                        adapter.notifyDataSetChanged();
                    } else {
                        onDirChanged(tag);
                    }
                }
            });
            mDirLayout.addView(button);
        }
    }

    /**
     * Scroll position saved per navigation step: the first visible row's index and that row's top
     * pixel offset.
     */
    private static final class ScrollState {
        int firstVisiblePosition;
        int topOffset;
    }

    class FileAdapter extends BaseAdapter {

        @Override public int getCount() {
            return mList.size();
        }

        @Override public File getItem(int position) {
            return mList.get(position);
        }

        @Override public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever the listing changes.
            return position;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The night or day row layout is fixed at inflation. Recycled views keep the
                // layout they were created with.
                convertView = getLayoutInflater().inflate(galleryTheme.isNightTheme() ? R.layout.folder_select_list_item_night : R.layout.folder_select_list_item, parent, false);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.folder_select_item_title);
                holder.checkBox = convertView.findViewById(R.id.folder_select_item_box);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            File file = getItem(position);
            holder.title.setText(file.getName());
            // The listener is rebound on every getView call, so it captures this row's position
            // rather than the one the recycled view last showed.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFolderActivity.this, galleryTheme.isNightTheme() ? R.style.SettingDialogThemeNight : R.style.SettingDialogTheme);
                    final String path = getItem(position).getAbsolutePath();
                    builder.setMessage(path);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // Marks the chosen folder as not hidden in the media database, keyed by
                        // the id FolderIdResolver gives for the path.
                        private static void saveFolder(String path) {
                            MediaDbManager.getInstance().setFolderHidden(FolderIdResolver.getFolderId(path), false);
                        }

                        @Override public void onClick(DialogInterface dialog, int which) {
                            // The database write goes to the background executor. The preference
                            // save, result 1 and finish happen at once on the UI thread.
                            BackgroundExecutor.getExecutor().execute(() -> saveFolder(path));
                            CameraPreferences.getInstance().setStoragePath(path);
                            setResult(1);
                            finish();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override public void onClick(DialogInterface dialog, int which) {
                            ((AppCompatCheckBox) v).setChecked(false);
                        }
                    });

                    // The dialog cannot be cancelled, so it ends only through OK, which finishes
                    // the activity, or Cancel, which unchecks the box again.
                    builder.setCancelable(false);
                    builder.show();
                }
            });

            return convertView;
        }


        class ViewHolder {
            TextView title;
            AppCompatCheckBox checkBox;
        }

    }

}
