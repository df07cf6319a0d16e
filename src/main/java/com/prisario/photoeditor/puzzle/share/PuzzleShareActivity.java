/*
 * Shows a saved collage image, given as a file path in the launching intent, in a zoomable view
 * above a horizontal row of share targets. Three parallel arrays hold an icon, a label and a
 * package-name entry, and the adapter binds all three by row position. Tapping a row dispatches on
 * that entry: the first opens the system chooser, the second only confirms the save path, and any
 * other sends the image straight to the matching installed activity. Both share routes turn the
 * path into a content or file URI through pathToUri, and callers start the screen through open.
 */
package com.prisario.photoeditor.puzzle.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.utils.AdManager;
import photo.edit.lib.DimenRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;
import lib.editor.app.banner.BannerAdHelper;
import lib.editor.core.util.decoration.SpaceItemDecoration;
import lib.editor.core.util.image.ImageDisplayHelper;

import com.prisario.photoeditor.view.photoview.PhotoView;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.List;

public class PuzzleShareActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener
{
	/**
	 * Runs once at class load, before any instance inflates views, so AppCompat can load vector
	 * drawables referenced from resources on older platform versions.
	 */
	static
	{
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Index-aligned with packageNames and appNames; the adapter reads all three at the same
	 * position, so reordering one array means reordering all three.
	 */
	private int[] appIcons = {DrawableRes.puzzle_share, DrawableRes.puzzle_save_icon, DrawableRes.puzzle_instagram_icon,
			DrawableRes.puzzle_whatsapp_icon, DrawableRes.puzzle_fackbook_icon, DrawableRes.puzzle_messenger_icon,
			DrawableRes.puzzle_twitter_icon, DrawableRes.puzzle_gmail_icon};
	private String[] packageNames;
	private String[] appNames;
	private String mImagePath;
	/**
	 * Extra key shared by open, which writes the path, and onCreate, which reads it back.
	 */
	private static final String KEY_PATH = "path";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Layouts.activity_puzzle_share);
		mImagePath = getIntent().getStringExtra(KEY_PATH);
		PhotoView photoView = (PhotoView) findViewById(ViewIds.puzzle_share_image);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photoView.setCheckBounds(true);
		ImageDisplayHelper.display((ImageView) photoView, (Object) mImagePath);
		findViewById(ViewIds.puzzle_back).setOnClickListener(this);
		findViewById(ViewIds.puzzle_home).setOnClickListener(this);
		// Positions 0 and 1 hold localized strings rather than package names; FilterHolder.onClick
		// compares against them as markers for the chooser and save entries, and getItemCount uses
		// this array's length, so the other two arrays must be at least this long.
		packageNames = new String[]{getString(StringRes.puzzle_other_app), getString(StringRes.puzzle_save),"com.instagram.android", "com.whatsapp"
				, "com.facebook.katana", "com.facebook.orca", "com.twitter.android", "com.google.android.gm"};
		appNames = new String[]{getString(StringRes.puzzle_other_app), getString(StringRes.puzzle_save), getString(StringRes.puzzle_instagram),
				getString(StringRes.puzzle_whatsapp), getString(StringRes.puzzle_fackbook), getString(StringRes.puzzle_messenger),
				getString(StringRes.puzzle_twitter), getString(StringRes.puzzle_gmail)};
		RecyclerView mRecyclerView = (RecyclerView) findViewById(ViewIds.puzzle_popup_share_recycler);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		int spacing = getResources().getDimensionPixelOffset(DimenRes.puzzle_spacing);
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(LinearLayoutManager.HORIZONTAL, spacing, 0));
		// Full spacing on the left and right, half spacing on the top and bottom.
		mRecyclerView.setPadding(spacing, spacing / 2, spacing, spacing /2);
		mRecyclerView.setAdapter(new ShareAdapter(getLayoutInflater()));
		AdManager.init(this);
		// The banner is attached only when a helper instance already exists; otherwise the screen
		// shows no banner.
		if (BannerAdHelper.getInstance() != null)
			BannerAdHelper.getInstance().attach((ViewGroup) findViewById(ViewIds.puzzle_share_banner_parent));
	}

	@Override
	protected void onDestroy()
	{
		AdManager.release(this);
		AdManager.get(this).release();
		super.onDestroy();
	}

	private void normalShare()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, pathToUri(mImagePath));
		// setFlags replaces every flag, so the URI grants have to be added after it, as the next
		// line does.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, getString(StringRes.puzzle_share_to)));
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == ViewIds.puzzle_home)
		{
			AdManager.show(mImagePath);
		} else if (v.getId() == ViewIds.puzzle_back)
		{
			onBackPressed();
		}
	}

	private void shareByApp(String packageName)
	{
		// A null or empty name means no installed activity from that package accepts an image
		// share, so the user gets a toast instead of a failed launch.
		String activityName = getShareActivity(packageName);
		if (TextUtils.isEmpty(activityName))
		{
			ToastUtils.show(PuzzleShareActivity.this, StringRes.puzzle_no_app);
			return;
		}
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setComponent(new ComponentName(packageName, activityName));
			Uri uri = pathToUri(mImagePath);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private String getShareActivity(String packageName)
	{
		List<ResolveInfo> mApps = getShareApps();
		for (ResolveInfo mInfo : mApps)
		{
			if (mInfo.activityInfo.packageName.equals(packageName))
			{
				return mInfo.activityInfo.name;
			}
		}
		return null;
	}

	public List<ResolveInfo> getShareApps()
	{
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		PackageManager packageManager = getPackageManager();
		return packageManager.queryIntentActivities(intent, 0);
	}

	/**
	 * From Android N on, the URI comes from FileProvider with the authority set to the app package
	 * plus ".fileprovider". On older versions, or if that call yields null, it falls back to a
	 * plain file URI.
	 */
	private Uri pathToUri(String path)
	{
		File file = new File(path);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			uri = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", file);
		if (uri == null)
			uri = Uri.fromFile(file);
		return uri;
	}

	private class ShareAdapter extends RecyclerView.Adapter<FilterHolder>
	{

		private LayoutInflater inflater;

		public ShareAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
		}

		@Override
		public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new FilterHolder(inflater.inflate(Layouts.item_puzzle_popup_share, parent, false));
		}

		@Override
		public void onBindViewHolder(FilterHolder holder, int position)
		{
			holder.bind(appIcons[position], appNames[position], packageNames[position]);
		}

		@Override
		public int getItemCount()
		{
			return packageNames.length;
		}
	}

	private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private ImageView mImageView;
		private TextView mTextView;
		private String mPackageName;

		public FilterHolder(View itemView)
		{
			super(itemView);
			mImageView = (ImageView) itemView.findViewById(ViewIds.item_puzzle_popup_image);
			mTextView = (TextView) itemView.findViewById(ViewIds.item_puzzle_popup_name);
			itemView.setOnClickListener(this);
		}


		public void bind(int rid, String name, String packageName)
		{
			mImageView.setImageResource(rid);
			mTextView.setText(name);
			mPackageName = packageName;
		}

		/**
		 * Unlike the other overload, this binds a ready drawable and label; the last argument is
		 * not used.
		 */
		public void bind(Drawable drawable, String label, String packageName, String string)
		{
			mImageView.setImageDrawable(drawable);
			mTextView.setText(label);
			mPackageName = packageName;
		}

		@Override
		public void onClick(View v)
		{
			// Matching is by string equality, so the chooser and save markers must stay at indexes
			// 0 and 1 of packageNames.
			if (mPackageName.equals(packageNames[0]))
			{
				normalShare();
				return;
			} else if (mPackageName.equals(packageNames[1]))
			{
				// Writes nothing; it formats the existing image path into the saved message.
				ToastUtils.show(PuzzleShareActivity.this, String.format(getString(StringRes.puzzle_save_succeed)
						, mImagePath) + "");
				return;
			}
			shareByApp(mPackageName);
		}
	}

	public static void open(Context context, String path)
	{
		Intent intent = new Intent(context, PuzzleShareActivity.class);
		intent.putExtra(KEY_PATH, path);
		context.startActivity(intent);
	}
}
