/*
 * Lets the user browse readable, non-hidden folders on external storage and pick one as the
 * storage path. The list starts with the top-level folders gathered by initData. Tapping a row
 * goes down a level through onDirChanged, and a row of breadcrumb views built by setDirLayoutText
 * jumps to any ancestor. Each move pushes the path being left onto oldPaths and saves the list's
 * scroll position in mListStates, keyed by the stack size at that moment; onBackPressed pops the
 * stack and reloads that folder. Ticking a row's box opens a confirmation dialog that saves the
 * folder's absolute path through CameraPrefs and closes the screen.
 */
package com.prisario.photoeditor.activity;

import android.content.DialogInterface;
import android.os.Build;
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
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.StoragePaths;
import com.lb.library.DensityUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import photo.selfie.beauty.candy.camera.R;

public class SelectFolderActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private LinearLayout mDirLayout;
    /**
     * Rows shown by the adapter; every navigation step clears and refills this list in place, then
     * notifies the adapter.
     */
    private final ArrayList<File> mList = new ArrayList<>();
    /**
     * Top-level folders of external storage, filled once by initData and copied into mList by
     * setFirstDir.
     */
    private ArrayList<File> defaultList = new ArrayList<>();
    private FileAdapter adapter;
    private VectorDrawableCompat mFolderDrawable;
    private ListView mListView;
    /**
     * Saved scroll positions, keyed by the size of oldPaths just before the matching path was
     * pushed.
     */
    private SparseArray<ScrollState> mListStates = new SparseArray<>();
    /**
     * Navigation history used as a stack: the last entry is the folder onBackPressed returns to.
     */
    private ArrayList<String> oldPaths = new ArrayList<>();
    /**
     * Cleared on a row tap and set again only once onDirChanged has read a folder, so taps that
     * come before that are ignored.
     */
    private boolean isDirLoaded = true;
    /**
     * Sorts by plain String.compareTo on the name, which is case-sensitive: "Zed" sorts before
     * "apple" because upper-case letters have lower char values.
     */
    private Comparator<File> comparator = new Comparator<File>() {

        @Override
        public int compare(File lhs, File rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };
    /**
     * Keeps only entries that exist, can be read, are not hidden and are directories, so files
     * never show up in the list.
     */
    private FileFilter filter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            return pathname.exists() && pathname.canRead() && !pathname.isHidden() && pathname.isDirectory();
        }
    };

    /**
     * Adapter over mList; each row shows a folder name with the shared folder icon and a checkbox
     * that starts the selection dialog.
     */
    class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public File getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.folder_select_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.folder_select_item_title);
                viewHolder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.folder_select_item_box);
                // setCompoundDrawables draws the icon at its current bounds, which bindView sets
                // to 40 dp square before any row is built.
                viewHolder.title.setCompoundDrawables(mFolderDrawable, null, null, null);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            File file = getItem(position);
            viewHolder.title.setText(file.getName());
            // A new listener is set on every bind, so a recycled row's box acts on the folder now
            // at this position and not on the one it showed before.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View box) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFolderActivity.this);
                    final String path = getItem(position).getAbsolutePath();
                    builder.setMessage(path);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CameraPrefs.getInstance().setStoragePath(path);
                            // The result code 6 and the saved preference are the only output; the
                            // chosen path is not put in a result intent.
                            setResult(6);
                            finish();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AppCompatCheckBox) box).setChecked(false);
                        }
                    });
                    // The dialog can only close through OK or Cancel, so a ticked box is either
                    // confirmed or unticked again.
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

    private static final class ScrollState {
        int firstVisible;
        int topOffset;
    }

    /**
     * Lists the external storage root through the filter; if the root can't be read or listFiles
     * returns null, defaultList stays empty. The order is whatever listFiles returns, since it is
     * not sorted here.
     */
    private void initData() {
        this.oldPaths.clear();
        this.defaultList.clear();
        File file = Environment.getExternalStorageDirectory();
        if (file.exists() && file.canRead() && file.isDirectory()) {
            File[] files = file.listFiles(this.filter);
            if (files != null) {
                Collections.addAll(this.defaultList, files);
            }
        }
    }

    /**
     * Updates the breadcrumb first, then replaces mList with the sorted subfolders. If the folder
     * is missing or unreadable, the list and isDirLoaded are left as they were.
     */
    private void onDirChanged(String s) {
        this.setDirLayoutText(s);
        File file = new File(s);
        if (file.exists() && file.canRead() && file.isDirectory()) {
            File[] files = file.listFiles(this.filter);
            this.mList.clear();
            if (files != null) {
                this.mList.addAll(Arrays.asList(files));
            }
            Collections.sort(this.mList, this.comparator);
            this.isDirLoaded = true;
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets to the start view and drops every saved scroll state; oldPaths is not cleared here.
     */
    private void setFirstDir() {
        this.mList.clear();
        this.mList.addAll(this.defaultList);
        this.adapter.notifyDataSetChanged();
        this.setDirLayoutText(StoragePaths.externalStorageRoot);
        this.mListStates.clear();
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        this.setActionBarHeight();
        if (Build.VERSION.SDK_INT >= 23) {
            this.getWindow().getDecorView().setSystemUiVisibility(9216);
        }
        Toolbar t = (Toolbar) findViewById(R.id.folder_tb);
        t.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFolderActivity.this.onBackPressed();
            }
        });
        // Icon size in pixels for 40 dp, used as both the width and height of the folder drawable.
        int n = DensityUtils.dp2px(this, 40.0f);
        mFolderDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_folder, null);
        if (this.mFolderDrawable != null) {
            mFolderDrawable.setBounds(0, 0, n, n);
        }
        mDirLayout = (LinearLayout) findViewById(R.id.folder_select_dir_layout);
        mListView = (ListView) findViewById(R.id.folder_select_list);
        adapter = new FileAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // initData must run before setFirstDir, because setFirstDir copies defaultList; the
        // adapter is attached first so the notify call has a list to refresh.
        this.initData();
        this.setFirstDir();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_folder_select;
    }

    @Override
    public void onBackPressed() {
        // With no history left, back leaves the activity as usual.
        if (this.oldPaths.isEmpty()) {
            super.onBackPressed();
        } else {
            ScrollState scrollState;
            // Stack size before the pop, used below as the key into mListStates.
            int size = oldPaths.size();
            String oldPath = oldPaths.remove(oldPaths.size() - 1);
            // "/storage" is not listed from disk; the list shows only the external storage
            // directory as its single row.
            if ("/storage".equals(oldPath)) {
                this.mList.clear();
                this.mList.add(Environment.getExternalStorageDirectory());
                this.setDirLayoutText(oldPath);
                this.adapter.notifyDataSetChanged();
            } else {
                this.onDirChanged(oldPath);
            }
            // If a scroll state is stored under that key, the list jumps back to it; the entry is
            // removed either way.
            if ((scrollState = this.mListStates.get(size, null)) != null) {
                this.mListView.setSelectionFromTop(scrollState.firstVisible, scrollState.topOffset);
            }
            this.mListStates.delete(size);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = this.adapter.getItem(position);
        // Only directories are acted on, and only after the previous folder has finished loading.
        if (file.isDirectory() && this.isDirLoaded) {
            this.isDirLoaded = false;
            ScrollState scrollState = new ScrollState();
            // Records the first visible row and its pixel offset from the top, so the list can
            // return to the same spot and not just the same row.
            scrollState.firstVisible = this.mListView.getFirstVisiblePosition();
            View child = this.mListView.getChildAt(0);
            scrollState.topOffset = child != null ? child.getTop() : 0;
            this.mListStates.put(this.oldPaths.size(), scrollState);
            // Without a storage root the way back leads to the "/storage" overview
            this.oldPaths.add(TextUtils.isEmpty(StoragePaths.externalStorageRoot) ? "/storage" : file.getParentFile().getAbsolutePath());
            this.onDirChanged(file.getAbsolutePath());
        }
    }

    /**
     * Rebuilds the breadcrumb with one clickable view per path segment, each tagged with the full
     * path up to that segment.
     */
    public void setDirLayoutText(String path) {
        this.mDirLayout.removeAllViews();
        int n = 0;
        // For "/storage/emulated/0", dropping the leading slash and splitting gives ["storage",
        // "emulated", "0"].
        String[] segments = path.substring(1).split("/");
        String[] segmentPaths = new String[segments.length];
        segmentPaths[segmentPaths.length - 1] = path;
        // Fills the paths from the end backwards with parent folders: for the example, index 2 is
        // the full path, index 1 is "/storage/emulated" and index 0 is "/storage".
        while (n < segments.length - 1) {
            segmentPaths[segments.length - 2 - n] = new File(segmentPaths[segments.length - 1 - n]).getParentFile().getAbsolutePath();
            ++n;
        }
        for (n = 0; n < segments.length; ++n) {
            TextView textView = new TextView(this);
            // Shown as "/storage ", "/emulated ", "/0 " so that the views, laid side by side, read
            // as the path.
            textView.setText("/".concat(segments[n]).concat(" "));
            textView.setTag(segmentPaths[n]);
            textView.setMaxWidth(DensityUtils.dp2px(this, 120.0f));
            textView.setSingleLine();
            int dp01 = DensityUtils.dp2px(this, 8.0f);
            textView.setPadding(0, dp01, 0, dp01);
            textView.setBackgroundResource(R.drawable.btn_selector1);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String targetPath = (String) view.getTag();
                    ScrollState scrollState = new ScrollState();
                    scrollState.firstVisible = SelectFolderActivity.this.mListView.getFirstVisiblePosition();
                    View child = SelectFolderActivity.this.mListView.getChildAt(0);
                    scrollState.topOffset = child != null ? child.getTop() : 0;
                    SelectFolderActivity.this.mListStates.put(SelectFolderActivity.this.oldPaths.size(), scrollState);
                    // Pushes the folder being shown now (this call's path), not the target, so
                    // back returns here after a breadcrumb jump.
                    SelectFolderActivity.this.oldPaths.add(path);
                    // Jumping to the "/storage" crumb shows the same one-row overview that
                    // onBackPressed shows.
                    if ("/storage".equals(targetPath)) {
                        SelectFolderActivity.this.mList.clear();
                        SelectFolderActivity.this.mList.add(Environment.getExternalStorageDirectory());
                        SelectFolderActivity.this.setDirLayoutText(targetPath);
                        SelectFolderActivity.this.adapter.notifyDataSetChanged();
                    } else {
                        SelectFolderActivity.this.onDirChanged(targetPath);
                    }
                }
            });
            this.mDirLayout.addView(textView);
        }
    }

}
