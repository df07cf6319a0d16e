/*
 * Shows a saved image and a horizontal row of share targets for it. The path comes in as an intent
 * extra, and three arrays filled in bindView hold, index for index, each target's icon, label and
 * package name. A tap is routed by package name: the first entry opens the system chooser, the
 * second only repeats the saved-path toast, and the rest send to that app's matching share
 * activity. Both share paths build the stream URI with getShareUri, which prefers a media store
 * content URI and falls back to a FileProvider or file URI.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.myview.TouchImageView;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import app.camera.ScreenUtils;
import com.lb.library.StreamUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_PATH = "path";

    /** Opens the share screen on the first saved path of an editor of the library. */
    public static void openActivity(Activity activity, ShareParams params) {
        Intent intent = new Intent(activity, ShareActivity.class);
        // Only the first path is sent, so the list must hold at least one entry.
        intent.putExtra(KEY_PATH, params.getPhotoPaths().get(0));
        activity.startActivity(intent);
    }

    /**
     * Aligned by index with packageNames and appNames; ShareAdapter reads all three at the same
     * position, so the arrays must keep the same order and length.
     */
    private int[] appIcons = new int[]{R.drawable.share, R.drawable.save_icon, R.drawable.instagram_icon, R.drawable.whatsapp_icon, R.drawable.fackbook_icon, R.drawable.messenger_icon, R.drawable.twitter_icon, R.drawable.gmail_icon};
    private String[] appNames;
    private String mImagePath;
    private String[] packageNames;

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String mPackageName;
        private ImageView mImageView;
        private TextView mTextView;

        public FilterHolder(View itemView) {
            super(itemView);
            this.mImageView = (ImageView) itemView.findViewById(R.id.item_puzzle_popup_image);
            this.mTextView = (TextView) itemView.findViewById(R.id.item_puzzle_popup_name);
            itemView.setOnClickListener(this);
        }

        public void bind(int imageResource, String name, String packageName) {
            this.mImageView.setImageResource(imageResource);
            this.mTextView.setText(name);
            this.mPackageName = packageName;
        }

        @Override
        public void onClick(View view) {
            // Entries 0 and 1 hold localized labels, not real packages; matching them first keeps
            // them from being looked up as installed apps.
            if (this.mPackageName.equals(ShareActivity.this.packageNames[0])) {
                ShareActivity.this.normalShare();
            } else if (this.mPackageName.equals(ShareActivity.this.packageNames[1])) {
                ShareActivity.this.showCustomToast(0, String.format(ShareActivity.this.getString(R.string.photoeditor_saved), new Object[]{ShareActivity.this.mImagePath}));
            } else {
                ShareActivity.this.shareByApp(this.mPackageName);
            }
        }
    }

    private class ShareAdapter extends RecyclerView.Adapter<FilterHolder> {
        private LayoutInflater inflater;

        public ShareAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // The row count comes from packageNames, so appIcons and appNames need at least as
            // many entries.
            return ShareActivity.this.packageNames.length;
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(ShareActivity.this.appIcons[position], ShareActivity.this.appNames[position], ShareActivity.this.packageNames[position]);
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(this.inflater.inflate(R.layout.item_share, parent, false));
        }
    }

    /**
     * Looks through every activity that accepts an image SEND and returns the class name of the
     * first one whose package matches, or null if that app is not installed.
     */
    private String getShareActivity(String packageName) {
        Iterator<ResolveInfo> iterator = getShareApps().iterator();
        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            if (!resolveInfo.activityInfo.packageName.equals(packageName)) continue;
            return resolveInfo.activityInfo.name;
        }
        return null;
    }

    /**
     * Looks up the media store row whose _data column equals the path and builds a content URI
     * from its _id, for example "…/external/file/42" for id 42.
     */
    private Uri getShareUri(String path) {
        Uri uri = null;
        String[] selectionArgs = new String[]{path};
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"}, "[_data]=?",
                    selectionArgs, null);
            // If more than one row matches, the last one read decides the URI.
            while (cursor != null && cursor.moveToNext()) {
                uri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(String.valueOf(cursor.getInt(0))).build();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The cursor is closed whether the query succeeds, fails or returns null.
            StreamUtil.closeQuietly(cursor);
        }
        // Fall back to a file based uri when the media store has no entry
        if (uri == null) {
            uri = pathToUri(path);
        }
        return uri;
    }

    private void normalShare() {
        // Hands the image to the system chooser, so the user can pick any app that accepts an
        // image.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", getShareUri(this.mImagePath));
        intent.setFlags(268435456);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(1);
            intent.addFlags(2);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
    }

    private Uri pathToUri(String path) {
        Uri uri = null;
        File target = new File(path);
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority is the app's package name plus ".authorities.fileprovider"; for
            // package "a.b" it is "a.b.authorities.fileprovider".
            uri = FileProvider.getUriForFile(this, getPackageName() + ".authorities.fileprovider", target);
        }
        return uri == null ? Uri.fromFile(target) : uri;
    }

    /**
     * Sends straight to the named app's share activity; when none is found, a no_app toast is
     * shown and nothing is started.
     */
    private void shareByApp(String packageName) {
        String shareActivity = getShareActivity(packageName);
        if (TextUtils.isEmpty(shareActivity)) {
            showCustomToast(0, getString(R.string.no_app));
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            // Setting an explicit component skips the chooser and opens the activity found by
            // getShareActivity.
            intent.setComponent(new ComponentName(packageName, shareActivity));
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(1);
                intent.addFlags(2);
            }
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", getShareUri(this.mImagePath));
            intent.setFlags(268435456);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        ScreenUtils.applyTopPadding(this, findViewById(R.id.toolbar));
        this.mImagePath = getIntent().getStringExtra(KEY_PATH);
        // The saved-path toast appears as soon as the screen opens; the Save entry shows the same
        // text again.
        showCustomToast(1, String.format(getString(R.string.photoeditor_saved), new Object[]{this.mImagePath}));
        TouchImageView shareImage = (TouchImageView) findViewById(R.id.share_image);
        ImageLoadUtils.loadImage(this, this.mImagePath, shareImage);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(com.google.android.material.R.id.home).setOnClickListener(this);
        // The arrays are filled before the adapter is attached, because the adapter reads them as
        // soon as the list asks for its size.
        this.packageNames = new String[8];
        this.packageNames[0] = getString(R.string.other_app);
        this.packageNames[1] = getString(R.string.save);
        this.packageNames[2] = "com.instagram.android";
        this.packageNames[3] = "com.whatsapp";
        this.packageNames[4] = "com.facebook.katana";
        this.packageNames[5] = "com.facebook.orca";
        this.packageNames[6] = "com.twitter.android";
        this.packageNames[7] = "com.google.android.gm";
        this.appNames = new String[8];
        this.appNames[0] = getString(R.string.other_app);
        this.appNames[1] = getString(R.string.save);
        this.appNames[2] = getString(R.string.instagram);
        this.appNames[3] = getString(R.string.whatsapp);
        this.appNames[4] = getString(R.string.fackbook);
        this.appNames[5] = getString(R.string.messenger);
        this.appNames[6] = getString(R.string.twitter);
        this.appNames[7] = getString(R.string.gmail);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.puzzle_popup_share_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        recyclerView.setAdapter(new ShareAdapter(getLayoutInflater()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_share;
    }

    /**
     * Asks the package manager for every activity that handles an image SEND in the default
     * category; getShareActivity searches this list on each tap.
     */
    public List<ResolveInfo> getShareApps() {
        Intent intent = new Intent("android.intent.action.SEND", null);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType("image/*");
        return getPackageManager().queryIntentActivities(intent, 0);
    }

    @Override
    public void onClick(View v) {
        // Home opens MainActivity with an extra flag; the back view acts like the system back key.
        if (v.getId() == com.google.android.material.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(67108864);
            startActivity(intent);
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    public void showCustomToast(int duration, String text) {
        Toast toast = Toast.makeText(this, text, duration);
        // Keeps the toast's gravity and horizontal offset but scales the vertical offset by 2.8;
        // an offset of 100 becomes 280, with the fraction cut off by the int cast.
        toast.setGravity(toast.getGravity(), toast.getXOffset(), (int) (((float) toast.getYOffset()) * 2.8f));
        toast.show();
    }
}
