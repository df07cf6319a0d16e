/*
 * Runs the similar-photo scan, shows its progress, then passes the resulting groups to
 * SimilarPhotoActivity. bindView starts the radar animation and queues this activity as a
 * Runnable; run loads all images ordered by time from the media database and starts the scanner
 * with this activity as listener. Each scanner callback posts its view update through
 * runOnUiThread. Both finish() and onDestroy stop the scanner and the radar.
 */
package com.prisario.photoeditor.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.gallery.db.MediaDbManager;

import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.dialog.ConfirmDialog;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.util.SimilarPhotoScaner;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.prisario.photoeditor.gallery.view.RadarView;
import com.lb.library.AndroidUtil;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class SimilarPhotoScanActivity extends BaseActivity implements Runnable, SimilarPhotoScaner.ScanListener
{
	private SimilarPhotoScaner mSimilarPhotoScaner; // 扫描类
	private TextView mScanCount; // 计数器
	private RadarView mRadarView; // 动画
	private TextView mCaptionView;// 标题
	private TextView mInfoView;// 提示

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_scan_similar_photo;
	}

	@Override
	protected void bindView(View contentView, Bundle savedInstanceState)
	{
		super.bindView(contentView, savedInstanceState);
		mSimilarPhotoScaner = new SimilarPhotoScaner();

		CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
		customToolbarLayout.attachToActivity(this, R.string.setting_similar_pic);

		mCaptionView = (TextView) findViewById(R.id.scanning);
		mInfoView = (TextView) findViewById(R.id.scanning_info);
		mScanCount = (TextView) findViewById(R.id.similarphoto_message);
		// The counter shows "0" until the scanner reports.
		mScanCount.setText("0");
		mRadarView = (RadarView) findViewById(R.id.similarphoto_radarview);
		mRadarView.startScan();
		BackgroundExecutor.getExecutor().execute(this);
	}

	@Override
	public void compareSchedule(final int progress)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Progress is shown through the percent format string.
				mScanCount.setText(getString(R.string.fromat_precent, progress));
			}
		});
	}

	@Override
	public void completeNum(final int num, final int count)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// isDestory, from the base class, skips view work once the activity is destroyed,
				// since the callback may run late.
				if (!isDestory)
				{
					mScanCount.setText(String.valueOf(num));
					// When num equals count, e.g. 120 of 120, the scan step is done and the
					// caption switches to the processing text.
					if (count == num)
					{
						mCaptionView.setText(R.string.scanning_processing);
						mInfoView.setText(R.string.scanning_processing_info);
					}
				}
			}
		});
	}

	@Override
	public void run()
	{
		List<ImageEntity> list = MediaDbManager.getInstance().getAllImagesByTime();
		mSimilarPhotoScaner.start(SimilarPhotoScanActivity.this, list, SimilarPhotoScanActivity.this);
	}

	@Override
	public void finish(final List<ImageGroupEntity> groupBuckets)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isDestory)
				{
					// The groups go through openSimilarPhoto, which stores them in DataHolder
					// before the results screen starts.
					SimilarPhotoActivity.openSimilarPhoto(SimilarPhotoScanActivity.this, groupBuckets);
					AndroidUtil.end(SimilarPhotoScanActivity.this);
				}
			}
		});

	}

	@Override
	public void finish()
	{
		// Stopping here and again in onDestroy means the scanner and radar stop on either path out
		// of the screen.
		mSimilarPhotoScaner.stop();
		mRadarView.stopScan();
		super.finish();
	}

	private ConfirmDialog mExitDialog; // 退出Dialog

	@Override
	public void onBackPressed()
	{
		if (mExitDialog == null)
		{
			// Confirming calls the finish() override, so the scan stops before the activity
			// closes.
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
	protected void onDestroy()
	{
		mSimilarPhotoScaner.stop();
		mRadarView.stopScan();
		super.onDestroy();
	}
}
