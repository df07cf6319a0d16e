/*
 * Runs a photo crop screen: it decodes the image whose path arrives in the intent, shows it in a
 * CropImageView, and returns the cropped file's path and bitmap size as the activity result. A row
 * of preset buttons switches between a free crop window and fixed aspect ratios, and separate
 * buttons rotate or flip the image. Width and height can also be typed through an input bar shown
 * over the soft keyboard. The two size labels act as the edit buffer: onTextChanged writes the
 * typed value into them, input OK reads them back, and hiding the keyboard resets them to
 * oldSetWidth and oldSetHeight, the last committed size. imageWidth and imageHeight are set only
 * once the decode finishes, and they cap any typed size.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.myview.crop.CropImageView;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.SoftKeyBoardListener;
import com.prisario.photoeditor.utils.StoragePaths;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

/**
 * Registers itself as click handler, crop window size listener, text watcher for the size field
 * and crop completion listener, so every user action and every crop view callback arrives through
 * the methods below.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener, CropImageView.OnCropWindowSizeChangeListener, TextWatcher, CropImageView.OnCropImageCompleteListener {

    /**
     * Holds the crop window, the image transforms and the asynchronous save; every preset, typed
     * size and switch change is pushed into it.
     */
    private CropImageView mCropImageView;
    private ImageView mIvCancel, mIvOk;
    /**
     * mCurrentSelectedView is the single highlighted preset button; onCropViewClick clears its
     * highlight before it moves to the newly tapped one.
     */
    private LinearLayout mLayoutWidth, mLayoutHeight, mLayoutRatioSwitch, mCurrentSelectedView;
    private TextView mTvCropWidth, mTvCropHeight;
    private ImageView mIvRatioSwitch;
    /**
     * Holds the text field and its OK and cancel buttons; the keyboard listener shows it and pads
     * it up by the keyboard height.
     */
    private FrameLayout mLayoutInput;//input layout
    private EditText mEtInput;
    /**
     * Pixel size of the decoded bitmap, set in onResourceReady; typed widths and heights above
     * these are rejected.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Last committed crop size, from the crop view callback or a confirmed entry; the labels fall
     * back to it whenever the keyboard closes.
     */
    private int oldSetWidth;
    private int oldSetHeight;
    /**
     * Highlight colour for the selected preset, read from resources in bindView before any call to
     * setSelectedView.
     */
    private int themeColor;

    /**
     * Used as the extra key both for the input image path and for the cropped file path put into
     * the result intent.
     */
    public static final String CROP_PATH = "CROP_PATH";
    public static final String CROP_BITMAP_SIZE = "CROP_BITMAP_SIZE";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    /**
     * Creates the output uri for the cropped bitmap, using a new
     * temporary file name each time.
     */
    protected Uri getOutputUri() {
        // The millisecond timestamp gives each save its own name, so a new crop never overwrites
        // an earlier temp file.
        String imageName = "Crop" + System.currentTimeMillis() + ".tmp";
        File outFile = new File(StoragePaths.getAppStoragePath("Crop"), imageName);
        File parentFile = outFile.getParentFile();
        // Creates the storage folder on first use, so the crop view has a directory to write the
        // file into.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return Uri.fromFile(outFile);
    }


    @Override
    protected void bindView(View parent, Bundle params) {
        // Adds top padding to the toolbar through the screen helper before the views are looked
        // up.
        ScreenUtils.applyTopPadding(this, findViewById(R.id.layout_top));
        mIvCancel = (ImageView) findViewById(R.id.cancel_btn);
        mIvOk = (ImageView) findViewById(R.id.ok_btn);
        mLayoutWidth = (LinearLayout) findViewById(R.id.layout_width);
        mLayoutHeight = (LinearLayout) findViewById(R.id.layout_height);
        mLayoutRatioSwitch = (LinearLayout) findViewById(R.id.layout_ratio_switch);
        mLayoutWidth.setOnClickListener(this);
        mLayoutHeight.setOnClickListener(this);
        mLayoutRatioSwitch.setOnClickListener(this);
        mTvCropWidth = (TextView) findViewById(R.id.tv_crop_width);
        mTvCropHeight = (TextView) findViewById(R.id.tv_crop_height);
        mIvRatioSwitch = (ImageView) findViewById(R.id.iv_ratio_switch);
        mLayoutInput = (FrameLayout) findViewById(R.id.layout_input);
        mEtInput = (EditText) findViewById(R.id.input_et);
        mEtInput.addTextChangedListener(this);
        findViewById(R.id.input_cancel_btn).setOnClickListener(this);
        findViewById(R.id.input_ok_btn).setOnClickListener(this);
        // The keyboard's state drives the input bar. Opening it shows the bar and hides cancel and
        // OK; closing it, by the user or through hideInput, removes the bar, clears the width or
        // height highlight and restores the committed size in both labels.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override//hide keyboard
            public void keyBoardHide(int height) {
                mLayoutInput.setVisibility(View.GONE);
                changeBtnSelectState(false, false);
                // Discards any typed but unconfirmed value. A confirmed entry has already gone
                // through setCropFreeSize, so these fields hold the new size by this point.
                mTvCropWidth.setText(String.valueOf(oldSetWidth));
                mTvCropHeight.setText(String.valueOf(oldSetHeight));
                mIvCancel.setVisibility(View.VISIBLE);
                mIvOk.setVisibility(View.VISIBLE);
            }

            @Override//show keyboard
            public void keyBoardShow(int height) {
                // Bottom padding equal to the keyboard height keeps the input bar visible just
                // above the keyboard.
                mLayoutInput.setPadding(0, 0, 0, height);
                mLayoutInput.setVisibility(View.VISIBLE);
                mIvCancel.setVisibility(View.GONE);
                mIvOk.setVisibility(View.GONE);
            }
        });
        mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        mCropImageView.setOnCropImageCompleteListener(this);
        mCropImageView.setOnCropWindowSizeChangeListener(this);

        // The source path comes from the same CROP_PATH key that is later used for the result, and
        // maxSize is the export resolution set in CameraPrefs.
        final String imagePath = getIntent().getStringExtra(CROP_PATH);
        final int maxSize = CameraPrefs.getInstance().getExportResolution();
        // The Glide request is started from a background task. Both sides of the target are
        // maxSize, which Glide uses when sizing the decoded bitmap, and skipMemoryCache with
        // ARGB_8888 asks for a freshly decoded full-colour bitmap.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Glide.with(CropActivity.this)
                        .asBitmap()
                        .load(imagePath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .into(new SimpleTarget<Bitmap>(maxSize, maxSize) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                mCropImageView.setImageBitmap(bitmap);
                                // Width and height are stored only after the bitmap arrives, so
                                // the typed-size bounds check reads zero for both until then.
                                imageWidth = bitmap.getWidth();
                                imageHeight = bitmap.getHeight();
                            }

                            @Override
                            public void onLoadFailed(Drawable drawable) {
                                super.onLoadFailed(drawable);
                                // If the image cannot be loaded the screen closes instead of
                                // showing an empty crop view.
                                finish();
                            }
                        });
            }
        });

        themeColor = getResources().getColor(R.color.this_blue);
        // The free crop button starts out selected, matching a crop window with no fixed ratio.
        mCurrentSelectedView = (LinearLayout) findViewById(R.id.btn_crop_free);
        mCurrentSelectedView.setOnClickListener(this);
        setupImageBtn(mCurrentSelectedView, R.drawable.vector_crop_free, R.string.photoeditor_crop_free);
        setSelectedView(mCurrentSelectedView, true);

        // Every preset is set up the same way: this activity handles its click, and setupImageBtn
        // sets its icon and label. The ratio each button applies is chosen by view id in onClick.
        LinearLayout direction2_1 = (LinearLayout) findViewById(R.id.btn_crop_1);
        direction2_1.setOnClickListener(this);
        setupImageBtn(direction2_1, R.drawable.vector_crop_ig_1_1, "IG 1:1");

        LinearLayout direction4_5 = (LinearLayout) findViewById(R.id.btn_crop_2);
        direction4_5.setOnClickListener(this);
        setupImageBtn(direction4_5, R.drawable.vector_crop_ig_4_5, "IG 4:5");

        LinearLayout insta_story = (LinearLayout) findViewById(R.id.btn_crop_3);
        insta_story.setOnClickListener(this);
        setupImageBtn(insta_story, R.drawable.vector_crop_igs_story, "Ins Story");

        LinearLayout movie = (LinearLayout) findViewById(R.id.btn_crop_4);
        movie.setOnClickListener(this);
        setupImageBtn(movie, R.drawable.vector_crop_movie, "Movie");

        LinearLayout direction5_4 = (LinearLayout) findViewById(R.id.btn_crop_5);
        direction5_4.setOnClickListener(this);
        setupImageBtn(direction5_4, R.drawable.vector_crop_5_4, "5:4");

        LinearLayout direction3_4 = (LinearLayout) findViewById(R.id.btn_crop_6);
        direction3_4.setOnClickListener(this);
        setupImageBtn(direction3_4, R.drawable.vector_crop_3_4, "3:4");

        LinearLayout direction4_3 = (LinearLayout) findViewById(R.id.btn_crop_7);
        direction4_3.setOnClickListener(this);
        setupImageBtn(direction4_3, R.drawable.vector_crop_4_3, "4:3");

        LinearLayout direction_post_f = (LinearLayout) findViewById(R.id.btn_crop_8);
        direction_post_f.setOnClickListener(this);
        setupImageBtn(direction_post_f, R.drawable.vector_crop_post_f, "Post");

        LinearLayout direction_cover_f = (LinearLayout) findViewById(R.id.btn_crop_9);
        direction_cover_f.setOnClickListener(this);
        setupImageBtn(direction_cover_f, R.drawable.vector_crop_cover_f, "Cover");


        LinearLayout direction2_3 = (LinearLayout) findViewById(R.id.btn_crop_10);
        direction2_3.setOnClickListener(this);
        setupImageBtn(direction2_3, R.drawable.vector_crop_post_p, "Post");

        LinearLayout direction3_2 = (LinearLayout) findViewById(R.id.btn_crop_11);
        direction3_2.setOnClickListener(this);
        setupImageBtn(direction3_2, R.drawable.vector_crop_3_2, "3:2");

        LinearLayout direction2_3_1 = (LinearLayout) findViewById(R.id.btn_crop_12);
        direction2_3_1.setOnClickListener(this);
        setupImageBtn(direction2_3_1, R.drawable.vector_crop_2_3, "2:3");

        LinearLayout direction9_16 = (LinearLayout) findViewById(R.id.btn_crop_13);
        direction9_16.setOnClickListener(this);
        setupImageBtn(direction9_16, R.drawable.vector_crop_9_16, "9:16");

        LinearLayout direction16_9 = (LinearLayout) findViewById(R.id.btn_crop_14);
        direction16_9.setOnClickListener(this);
        setupImageBtn(direction16_9, R.drawable.vector_crop_16_9, "16:9");

        LinearLayout direction1_2 = (LinearLayout) findViewById(R.id.btn_crop_15);
        direction1_2.setOnClickListener(this);
        setupImageBtn(direction1_2, R.drawable.vector_crop_1_2, "1:2");

        LinearLayout direction_cover_v = (LinearLayout) findViewById(R.id.btn_crop_16);
        direction_cover_v.setOnClickListener(this);
        setupImageBtn(direction_cover_v, R.drawable.vector_crop_cover_v, "Cover");

        LinearLayout direction2_1_1 = (LinearLayout) findViewById(R.id.btn_crop_17);
        direction2_1_1.setOnClickListener(this);
        setupImageBtn(direction2_1_1, R.drawable.vector_crop_post_r, "Post");

        LinearLayout layout18 = (LinearLayout) findViewById(R.id.btn_crop_18);
        layout18.setOnClickListener(this);
        setupImageBtn(layout18, R.drawable.vector_crop_header_r, "Header");

        LinearLayout direction210_297 = (LinearLayout) findViewById(R.id.btn_crop_19);
        direction210_297.setOnClickListener(this);
        setupImageBtn(direction210_297, R.drawable.vector_crop_a_4, "A4");

        LinearLayout direction148_210 = (LinearLayout) findViewById(R.id.btn_crop_20);
        direction148_210.setOnClickListener(this);
        setupImageBtn(direction148_210, R.drawable.vector_crop_a_5, "A5");

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.r_rotate_btn).setOnClickListener(this);
        findViewById(R.id.v_flip_btn).setOnClickListener(this);
        findViewById(R.id.h_flip_btn).setOnClickListener(this);
    }

    /**
     * Fills a preset button from a literal label; the button must contain children with ids
     * btn_icon and btn_name. The overload below takes a string resource id instead.
     */
    private void setupImageBtn(LinearLayout parent, int imageResource, String text) {
        AppCompatImageView imageView = (AppCompatImageView) parent.findViewById(R.id.btn_icon);
        imageView.setImageResource(imageResource);
        TextView textView = (TextView) parent.findViewById(R.id.btn_name);
        textView.setText(text);
    }

    private void setupImageBtn(LinearLayout parent, int imageResource, int textResource) {
        AppCompatImageView imageView = (AppCompatImageView) parent.findViewById(R.id.btn_icon);
        imageView.setImageResource(imageResource);
        TextView textView = (TextView) parent.findViewById(R.id.btn_name);
        textView.setText(textResource);
    }

    /**
     * Records the size as committed, so a later keyboard close keeps it in the labels, and then
     * applies it to the crop window.
     */
    public void setCropFreeSize(int oldSetWidth, int oldSetHeight) {
        this.oldSetWidth = oldSetWidth;
        this.oldSetHeight = oldSetHeight;
        mCropImageView.setCropFreeSize(oldSetWidth, oldSetHeight);
    }

    /**
     * Tapping the preset that is already selected does nothing. rate is read only when isLock is
     * true, so free crop passes 0, 0 as placeholders. A locked preset hides the ratio switch, a
     * free one shows it, and both reset the switch to off.
     */
    public void onCropViewClick(View view, boolean isLock, int... rate) {
        if (!view.isSelected()) {
            mLayoutRatioSwitch.setVisibility(isLock ? View.GONE : View.VISIBLE);
            mLayoutRatioSwitch.setSelected(false);
            mIvRatioSwitch.setSelected(false);
            // The old highlight is cleared before mCurrentSelectedView is replaced, otherwise two
            // buttons would stay coloured.
            setSelectedView(mCurrentSelectedView, false);
            mCurrentSelectedView = (LinearLayout) view;
            mCropImageView.setFixedAspectRatio(isLock);
            if (isLock) {//fixed ratio
                mCropImageView.setAspectRatio(rate[0], rate[1]);
            }
            setSelectedView(mCurrentSelectedView, true);
        }
    }

    /**
     * Assumes child 0 of the button is the AppCompatImageView icon and child 1 is the label, which
     * is the layout that setupImageBtn fills. The selected flag it sets is what onCropViewClick
     * checks to skip repeat taps.
     */
    private void setSelectedView(LinearLayout parent, boolean isSelect) {
        ImageView imageView = (AppCompatImageView) parent.getChildAt(0);
        TextView textView = (TextView) parent.getChildAt(1);
        int color = isSelect ? themeColor : 0xFF646464;
        imageView.setColorFilter(color);
        textView.setTextColor(color);
        parent.setSelected(isSelect);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            onBackPressed();
        } else if (id == R.id.ok_btn) {

            // Saves only when height/width lies strictly between 0.25 and 4. A 1000x200 crop gives
            // 0.2 and shows the tip; a 900x1600 crop gives about 1.78 and is saved. An exact 4:1
            // or 1:4 crop is rejected because the bounds are exclusive.
            Rect rect = mCropImageView.getCropRect();
            float cropRatio = (float) rect.height() / (float) rect.width();
            if (cropRatio > 0.25f && cropRatio < 4f) {
                // The save runs asynchronously, and its result comes back through
                // onCropImageComplete.
                mCropImageView.saveCroppedImageAsync(getOutputUri());
            } else {
                ToastUtils.show(this, R.string.proportion_is_not_supported_tip);
            }

        } else if (id == R.id.layout_width) {
            // Marks width as the field being edited before the text is set, so onTextChanged,
            // which fires on setText, already knows which label to write into.
            changeBtnSelectState(true, false);
            mEtInput.setText(mTvCropWidth.getText());
            // Puts the cursor after the copied digits, so the user can keep typing or delete from
            // the end.
            mEtInput.setSelection(mEtInput.getText().length());
            showInput();
        } else if (id == R.id.layout_height) {
            changeBtnSelectState(false, true);
            mEtInput.setText(mTvCropHeight.getText());
            mEtInput.setSelection(mEtInput.getText().length());
            showInput();
        } else if (id == R.id.layout_ratio_switch) {
            onRatioSwitchChange(!mLayoutRatioSwitch.isSelected());
        } else if (id == R.id.input_cancel_btn) {
            changeBtnSelectState(false, false);
            hideInput();
        } else if (id == R.id.input_ok_btn) {
            // Reads the labels rather than the text field; onTextChanged has already written the
            // typed value there, and in fixed-ratio mode the matching other side as well.
            final int newWidth = Integer.parseInt(mTvCropWidth.getText().toString());
            final int newHeight = Integer.parseInt(mTvCropHeight.getText().toString());
            String errorStr;
            // Accepts widths from the crop view's minimum result width up to the decoded image
            // width, inclusive. The error text passes both bounds in the form min*max.
            if (newWidth > imageWidth || newWidth < mCropImageView.getMinCropResultWidth()) {
                errorStr = getString(R.string.photoeditor_crop_set_width_failed, mCropImageView.getMinCropResultWidth() + "*" + imageWidth);
                ToastUtils.show(this, errorStr);
                return;
            }
            if (newHeight > imageHeight || newHeight < mCropImageView.getMinCropResultHeight()) {
                errorStr = getString(R.string.photoeditor_crop_set_height_failed, mCropImageView.getMinCropResultHeight() + "*" + imageHeight);
                ToastUtils.show(this, errorStr);
                return;
            }
            // The size is committed before hideInput, so the keyboard-close callback restores the
            // new values, not the old ones.
            changeBtnSelectState(false, false);
            setCropFreeSize(newWidth, newHeight);
            hideInput();
        } else if (id == R.id.btn_crop_free) {
            onCropViewClick(v, false, 0, 0);
        } else if (id == R.id.btn_crop_1) {
            onCropViewClick(v, true, 1, 1);
        } else if (id == R.id.btn_crop_2) {
            onCropViewClick(v, true, 4, 5);
        } else if (id == R.id.btn_crop_3) {
            // Each preset passes width then height to setAspectRatio, and onTextChanged later
            // reads them back in the same order as pair.first and pair.second.
            onCropViewClick(v, true, 76, 135);
        } else if (id == R.id.btn_crop_4) {
            onCropViewClick(v, true, 40, 17);
        } else if (id == R.id.btn_crop_5) {
            onCropViewClick(v, true, 5, 4);
        } else if (id == R.id.btn_crop_6) {
            onCropViewClick(v, true, 3, 4);
        } else if (id == R.id.btn_crop_7) {
            onCropViewClick(v, true, 4, 3);
        } else if (id == R.id.btn_crop_8) {
            onCropViewClick(v, true, 4, 3);
        } else if (id == R.id.btn_crop_9) {
            onCropViewClick(v, true, 45, 17);
        } else if (id == R.id.btn_crop_10) {
            onCropViewClick(v, true, 2, 3);
        } else if (id == R.id.btn_crop_11) {
            onCropViewClick(v, true, 3, 2);
        } else if (id == R.id.btn_crop_12) {
            onCropViewClick(v, true, 2, 3);
        } else if (id == R.id.btn_crop_13) {
            onCropViewClick(v, true, 9, 16);
        } else if (id == R.id.btn_crop_14) {
            onCropViewClick(v, true, 16, 9);
        } else if (id == R.id.btn_crop_15) {
            onCropViewClick(v, true, 1, 2);
        } else if (id == R.id.btn_crop_16) {
            onCropViewClick(v, true, 135, 76);
        } else if (id == R.id.btn_crop_17) {
            onCropViewClick(v, true, 2, 1);
        } else if (id == R.id.btn_crop_18) {
            onCropViewClick(v, true, 3, 1);
        } else if (id == R.id.btn_crop_19) {
            onCropViewClick(v, true, 210, 297);
        } else if (id == R.id.btn_crop_20) {
            onCropViewClick(v, true, 148, 210);
        } else if (id == R.id.r_rotate_btn) {
            // Turns the image 90 degrees per tap through the crop view; the flips below are also
            // handled entirely by the crop view.
            mCropImageView.rotateImage(90);
        } else if (id == R.id.v_flip_btn) {
            mCropImageView.flipImageVertically();
        } else if (id == R.id.h_flip_btn) {
            mCropImageView.flipImageHorizontally();
        }
    }

    @Override
    public void onCropWindowSizeChanged(int width, int height) {
        oldSetWidth = width;
        oldSetHeight = height;
        mTvCropWidth.setText(String.valueOf(width));
        mTvCropHeight.setText(String.valueOf(height));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A cleared field is treated as 0, so the labels show 0 instead of becoming empty.
        String currentNum = s.toString().trim();
        if (currentNum.length() == 0) {
            currentNum = "0";
        }
        TextView tv = null;
        // With a locked ratio, the other side is derived from width/height and rounded by adding
        // 0.5 and truncating. At 4:5 the ratio is 0.8, and typing width 400 sets height to
        // (int)(400/0.8+0.5)=500. At 4:3, typing height 300 sets width to
        // (int)(300*1.3333334+0.5)=400.
        if (mCropImageView.isFixAspectRatio()) {
            Pair<Integer, Integer> pair = mCropImageView.getAspectRatio();
            float ratio = pair.first * 1f / pair.second;
            if (mLayoutWidth.isSelected()) {
                mTvCropWidth.setText(currentNum);
                mTvCropHeight.setText(String.valueOf((int) (Integer.parseInt(currentNum) / ratio + 0.5f)));
            } else {
                mTvCropWidth.setText(String.valueOf((int) (Integer.parseInt(currentNum) * ratio + 0.5f)));
                mTvCropHeight.setText(currentNum);
            }
        } else {
            // In free mode only the label being edited changes; the other side keeps its current
            // value.
            tv = mLayoutWidth.isSelected() ? mTvCropWidth : mTvCropHeight;
            tv.setText(currentNum);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // RESULT_OK is returned only when the crop view reports no error. The path and bitmap size
        // are put into the intent in either case.
        int res = result.getError() == null ? RESULT_OK : RESULT_CANCELED;
        Intent intent = new Intent();
        intent.putExtra(CROP_PATH, result.getUri().getPath());
        intent.putExtra(CROP_BITMAP_SIZE, result.getBitmapSize());
        setResult(res, intent);
        AndroidUtil.end(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the completion listener, so a save that finishes after the screen is destroyed
        // is not delivered to this activity.
        mCropImageView.setOnCropImageCompleteListener(null);
    }

    /********
     * inner method
     ***************************************************/
    private void changeBtnSelectState(boolean isWidth, boolean isHeight) {
        mLayoutWidth.setSelected(isWidth);
        mLayoutHeight.setSelected(isHeight);
        mTvCropWidth.setSelected(isWidth);
        mTvCropHeight.setSelected(isHeight);
    }

    private void showInput() {
        // The field takes focus before showSoftInput, since the input method shows the keyboard
        // for the focused view. The keyboard listener then shows the input bar.
        mEtInput.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) mEtInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(mEtInput, 0);
    }

    /**
     * The bar is hidden right away rather than waiting for the keyboard-close callback. That
     * callback still runs afterwards and restores the labels from the committed size.
     */
    private void hideInput() {
        mLayoutInput.setVisibility(View.GONE);
        InputMethodManager inputManager = (InputMethodManager) mEtInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Turning the switch on locks the crop window to the width and height currently shown in the
     * labels, for example 600 and 400 give 3:2. Turning it off frees the window without changing
     * its size.
     */
    public void onRatioSwitchChange(boolean selected) {
        mLayoutRatioSwitch.setSelected(selected);
        mIvRatioSwitch.setSelected(selected);
        int cropWidth = Integer.parseInt(mTvCropWidth.getText().toString());
        int cropHeight = Integer.parseInt(mTvCropHeight.getText().toString());
        mCropImageView.setFixedAspectRatio(selected);
        if (selected) {//offer fixed ratio
            mCropImageView.setAspectRatio(cropWidth, cropHeight);
        }
    }

}
