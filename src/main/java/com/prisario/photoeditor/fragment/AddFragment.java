/*
 * Lets the user place a second picture over the editor's current bitmap, change its opacity, crop
 * it or cut it out, and then merge the result back. onAttach binds the host PhotoEditorActivity.
 * onCreateView sizes the AddView to the current bitmap's aspect ratio and starts loading the added
 * picture with Glide. Crop or cutout results come back through onActivityResult and reload the
 * picture. The OK button renders the combined image on a background thread, then on the UI thread
 * hands it to the activity and closes the fragment. Each load and the final render switch the
 * activity's processing state on and then off.
 */
package com.prisario.photoeditor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.editor.add.AddView;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.CameraPrefs;

import photo.selfie.beauty.candy.camera.R;

public class AddFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Request codes matched in onActivityResult to tell a crop result from a cutout result.
     */
    public static final int REQUEST_ADD_IMAGE_CROP_CODE = 32;
    public static final int REQUEST_ADD_IMAGE_CUTOUT_CODE = 33;
    private PhotoEditorActivity mActivity;
    private AddView addView;
    private Bitmap mAddBitmap;
    private String mAddBitmapPath;
    private Bitmap mCurrentBitmap;
    private TextView tvOpacity;
    private FrameLayout contentView;
    private AppCompatSeekBar seekbarOpacity;

    /**
     * Stores the path under the "bitmap" key that onCreateView reads back, so the fragment can be
     * recreated from its arguments.
     */
    public static AddFragment create(String bitmapPath) {
        AddFragment fragment = new AddFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bitmap", bitmapPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returning true consumes every touch on the root view, so the event is not handed on to
     * anything below it.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private void setupImageBtn(LinearLayout btn, int iconRes, int textRes) {
        ((AppCompatImageView) btn.findViewById(R.id.btn_icon)).setImageResource(iconRes);
        ((TextView) btn.findViewById(R.id.btn_name)).setText(textRes);
    }

    /**
     * Decodes the picture through Glide at the export resolution with the memory cache skipped,
     * hands it to AddView and clears the processing state. init is true only for the first load
     * from onCreateView and false for reloads after a crop or cutout.
     */
    public void loadBitmap(String bitmapPath, final boolean init) {
        mActivity.processing(true);
        int size = CameraPrefs.getInstance().getExportResolution();
        com.bumptech.glide.Glide.with(AddFragment.this)
                .asBitmap()
                .load(bitmapPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                .into(new SimpleTarget<Bitmap>(size, size) {

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Here the processing state is cleared and the fragment is closed through
                        // onBackPressed.
                        super.onLoadFailed(errorDrawable);
                        AddFragment.this.mActivity.processing(false);
                        AddFragment.this.mActivity.onBackPressed();
                    }

                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        AddFragment.this.mAddBitmap = resource;
                        AddFragment.this.addView.setAddBitmap(AddFragment.this.mAddBitmap, init);
                        AddFragment.this.mActivity.processing(false);
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled crop or cutout leaves the current picture
        // untouched. The returned path replaces mAddBitmapPath, so a later crop or cutout starts
        // from the edited file.
        if (REQUEST_ADD_IMAGE_CROP_CODE == requestCode && -1 == resultCode) {
            mAddBitmapPath = data.getStringExtra("CROP_PATH");
            loadBitmap(mAddBitmapPath, false);
        }
        if (REQUEST_ADD_IMAGE_CUTOUT_CODE == requestCode && -1 == resultCode) {
            mAddBitmapPath = data.getStringExtra("CUTOUT_PATH");
            loadBitmap(mAddBitmapPath, false);
        }
    }

    /**
     * Any host that is not a PhotoEditorActivity makes this cast throw a ClassCastException.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (PhotoEditorActivity) context;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                mActivity.onBackPressed();
                return;
            case R.id.crop_btn:
                // Started from this fragment, so the cropped path comes back to onActivityResult here.
                startActivityForResult(new Intent(mActivity, CropActivity.class).putExtra(CropActivity.CROP_PATH, mAddBitmapPath), REQUEST_ADD_IMAGE_CROP_CODE);
                return;
            case R.id.cutout_btn:
                IntentUtils.startCutoutFromFragment(this, mAddBitmapPath, 0, REQUEST_ADD_IMAGE_CUTOUT_CODE);
                return;
            case R.id.ok_btn:
                mActivity.processing(true);
                // Rendering runs off the UI thread. The processing flag set just before is cleared
                // only in the runnable posted back to the UI thread.
                BackgroundExecutor.execute(new Runnable() {
                    public void run() {
                        int size = CameraPrefs.getInstance().getExportResolution();
                        // The scale maps the on-screen view to the export width. With size 1080
                        // and a 540 by 800 view, scale is 2 and the output is 1080 by 1600, which
                        // keeps the view's aspect ratio.
                        float scale = ((float) size) / ((float) AddFragment.this.addView.getWidth());
                        final Bitmap bitmap = AddFragment.this.addView.createBitmap(scale, size, (int) (((float) AddFragment.this.addView.getHeight()) * scale));
                        // The activity callbacks touch views, so they are posted back to the UI
                        // thread in this order: clear processing, pass on the bitmap, close the
                        // fragment.
                        AddFragment.this.mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                AddFragment.this.mActivity.processing(false);
                                AddFragment.this.mActivity.onBitmapChanged(bitmap);
                                AddFragment.this.mActivity.onBackPressed();
                            }
                        });
                    }
                });
                return;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add, null);
        view.setOnTouchListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);
        this.mCurrentBitmap = this.mActivity.getCurrentBitmap();
        this.mAddBitmapPath = getArguments().getString("bitmap");
        this.contentView = view.findViewById(R.id.contentView);
        this.addView = view.findViewById(R.id.addView);
        this.addView.setOnOperationListener(new AddView.OperationListener() {
            public void onDelete() {
                AddFragment.this.mActivity.onBackPressed();
            }
        });
        // Posted so it runs after layout, when contentView has its real width and height; if they
        // were read directly here they could still be 0.
        this.addView.post(new Runnable() {

            public void run() {
                float cWhRatio = ((float) AddFragment.this.contentView.getWidth()) / ((float) AddFragment.this
                        .contentView.
                        getHeight());
                float bWhRatio = ((float) AddFragment.this.mCurrentBitmap.getWidth()) / ((float) AddFragment.this
                        .mCurrentBitmap.
                        getHeight());
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AddFragment.this.addView.getLayoutParams();
                // Fits the bitmap's aspect ratio inside contentView: if contentView is relatively
                // wider, the height fills it; otherwise the width fills it. For example, a 1080 by
                // 1920 area and a 4000 by 3000 bitmap give ratios 0.5625 and 1.333, so the width
                // is 1080 and the height is 1080 / 1.333 = 810.
                if (cWhRatio > bWhRatio) {
                    params.height = AddFragment.this.contentView.getHeight();
                    params.width = (int) (((float) AddFragment.this.contentView.getHeight()) * bWhRatio);
                } else {
                    params.width = AddFragment.this.contentView.getWidth();
                    params.height = (int) (((float) AddFragment.this.contentView.getWidth()) / bWhRatio);
                }
                AddFragment.this.addView.setLayoutParams(params);
                AddFragment.this.addView.setOriginalBitmap(AddFragment.this.mCurrentBitmap);
            }
        });
        // Starts the first load with init true; the result reaches AddView asynchronously through
        // the Glide target.
        loadBitmap(this.mAddBitmapPath, true);
        this.seekbarOpacity = view.findViewById(R.id.seekbar_opacity);
        this.seekbarOpacity.setOnSeekBarChangeListener(this);
        this.tvOpacity = view.findViewById(R.id.tv_opacity);
        LinearLayout btn = view.findViewById(R.id.crop_btn);
        btn.setOnClickListener(this);
        setupImageBtn(btn, R.drawable.vector_main_crop, R.string.photoeditor_main_crop);
        btn = view.findViewById(R.id.cutout_btn);
        btn.setOnClickListener(this);
        setupImageBtn(btn, R.drawable.vector_cutout, R.string.photoeditor_cutout);
        return view;
    }

    /**
     * Progress drives both the label and the overlay opacity. fromUser is ignored, so user drags
     * and programmatic changes have the same effect.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.tvOpacity.setText(String.valueOf(progress));
        this.addView.setAddBitmapOpacity(progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
