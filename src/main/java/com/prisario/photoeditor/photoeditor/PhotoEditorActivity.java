/*
 * Runs the main photo editing screen. It loads one source image, either from the launching Uri
 * through Glide or from a bitmap left in DataHolder, and records each edited bitmap in the shared
 * EditorBitmapHolder singleton, whose history drives undo, redo and the save prompt. Tool buttons
 * open fragments stacked over the main view, while auto-fix edits the current bitmap in place.
 * Saving runs BitmapSaveTask on its executor while processing() blocks touches. initView must
 * follow setContentView, because it looks up every view and binds mImage before loadBitmap writes
 * to it.
 */
package com.prisario.photoeditor.photoeditor;

import com.prisario.photoeditor.utils.AppUtils;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import photo.edit.lib.DimenRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;
import photo.edit.lib.filter.AutoFixParams;
import photo.edit.lib.filter.AutoFixProcessor;
import photo.edit.lib.save.BitmapSaveTask;
import photo.edit.lib.display.image.ImageDisplayHelper;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.photoeditor.fragment.AdjustFragment;
import com.prisario.photoeditor.photoeditor.fragment.BlurFragment;
import com.prisario.photoeditor.photoeditor.fragment.CropFragment;
import com.prisario.photoeditor.photoeditor.fragment.DoodleFragment;
import com.prisario.photoeditor.photoeditor.fragment.EffectFragment;
import com.prisario.photoeditor.photoeditor.fragment.FilterFragment;
import com.prisario.photoeditor.photoeditor.fragment.FrameFragment;
import com.prisario.photoeditor.photoeditor.fragment.HDRFragment;
import com.prisario.photoeditor.photoeditor.fragment.MosaicFragment;
import com.prisario.photoeditor.photoeditor.fragment.StickerFragment;
import com.prisario.photoeditor.photoeditor.fragment.StickerTextFragment;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.lb.library.DataHolder;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

public class PhotoEditorActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, EditorBitmapHolder.HistoryListener {

    /**
     * Intent extra holding the folder for saved output; onCreate copies it into mOutputDir, which
     * is handed to BitmapSaveTask.
     */
    public static final String OUTPUT_DIR_KEY = "OUTPUT_DIR_KEY";
    /**
     * Bundle key for the preview height in pixels that the blur, adjust and effect fragments
     * receive.
     */
    public static final String GPU_IMAGE_HEIGHT = "GPU_IMAGE_HEIGHT";
    private androidx.swiperefreshlayout.widget.CircularProgressDrawable mProgressDrawable;
    /**
     * Image to edit; when null, loadBitmap takes the bitmap from DataHolder instead.
     */
    private Uri mSourceUri;
    private String mOutputDir;
    /**
     * Created once per loaded image, so repeated saves of the same image reuse this name.
     */
    private String mSaveFileName;
    ImageView mImage;
    ImageView mImageSource;
    private View mAutoFixBtn;
    View mToolbarBtns;
    View mUndoBtn;
    View mRedoBtn;
    private View mRootView;
    /**
     * Written to the saved state under IS_SAVED; when restored as true, onCreate skips reloading
     * the bitmap.
     */
    boolean isSaved;
    /**
     * Request code that onActivityResult matches before it reads the returned Uri.
     */
    private final int REQUEST_DETAIL = 1;

    /**
     * Yes and No each get a listener holding this activity; the dialog opens only from
     * onBackPressed.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringRes.photoeditor_save);
        builder.setMessage(StringRes.photoeditor_save_photo);
        builder.setPositiveButton(StringRes.photoeditor_yes, new SaveConfirmListener(this));
        builder.setNegativeButton(StringRes.photoeditor_no, new SaveCancelListener(this));
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent is ignored. Any result code other than RESULT_OK finishes this
        // screen, passing the returned Uri back as a success. RESULT_OK instead reopens the editor
        // on that Uri.
        if (requestCode == REQUEST_DETAIL && data != null) {
            Uri uri = data.getData();
            if (resultCode != Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.setData(uri);
                // The bucket id is the String hashCode of the lowercased bucket name, so the
                // receiver can match it against the same computation.
                intent.putExtra("bucket_id", BitmapSaveTask.BUCKET_NAME.toLowerCase().hashCode());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
            mSourceUri = uri;
            mSaveFileName = BitmapSaveTask.generateFileName();
            // Inflating the layout again replaces every view, so initView(false) must rebind all
            // fields and load the new Uri.
            setContentView(Layouts.photoeditor_main);
            this.initView(false);
            isSaved = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only when no tool fragment is on the back stack and history holds
        // more than the single entry pushed on load. Otherwise the default back either pops the
        // open tool or finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && EditorBitmapHolder.getInstance().getHistorySize() > 1) {
            showSaveDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The result enters history before it is shown, so undo can step back from it.
     */
    public void onBitmapChanged(Bitmap result) {
        EditorBitmapHolder.getInstance().push(result, false);
        mImage.setImageBitmap(result);
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        int id = view.getId();
        // Auto-fix runs synchronously with default params on the current bitmap. Its result is
        // pushed with true, unlike every other push in this class. The button is then disabled and
        // dimmed to the same 0.4 alpha used for disabled undo and redo.
        if (id == ViewIds.auto_fix_btn) {
            AutoFixParams params = new AutoFixParams();
            AutoFixProcessor processor = new AutoFixProcessor(this);
            processor.setSource(EditorBitmapHolder.getInstance().getCurrentBitmap());
            processor.setParams(params);
            Bitmap result = processor.process();
            mImage.setImageBitmap(result);
            EditorBitmapHolder.getInstance().push(result, true);
            view.setEnabled(false);
            view.setAlpha(0.4f);
            return;
        } else if (id == -1) {
            onBackPressed();
            return;
        } else if (id == ViewIds.sticker_btn) {
            fragment = new StickerFragment();
        } else if (id == ViewIds.sticker_text_btn) {
            fragment = new StickerTextFragment();
        } else if (id == ViewIds.filter_btn) {
            fragment = new FilterFragment();
        } else if (id == ViewIds.blur_btn) {
            // Preview height is the root height minus bar, icon and cancel-bar heights. For
            // example, 1920 − 144 − 96 − 120 = 1560 px.
            int height = mRootView.getHeight() - getResources().getDimensionPixelSize(DimenRes.bar_height) - getResources().getDimensionPixelSize(DimenRes.icon_size) - getResources().getDimensionPixelSize(DimenRes.cancel_bar_height);
            fragment = new BlurFragment();
            Bundle args = new Bundle();
            args.putInt(GPU_IMAGE_HEIGHT, height);
            fragment.setArguments(args);
        } else if (id == ViewIds.crop_btn) {
            fragment = new CropFragment();
        } else if (id == ViewIds.hdr_btn) {
            fragment = new HDRFragment();
        } else if (id == ViewIds.adjust_btn) {
            // Adjust and effect subtract a fixed 72 dp instead of bar_height. At density 3 that is
            // 216 px, so 1920 − 216 − 96 − 120 = 1488 px.
            int height2 = this.mRootView.getHeight() - DensityUtils.dp2px(this, 72.0f) - getResources().getDimensionPixelSize(DimenRes.icon_size) - getResources().getDimensionPixelSize(DimenRes.cancel_bar_height);
            Bundle args2 = new Bundle();
            args2.putInt(GPU_IMAGE_HEIGHT, height2);
            fragment = new AdjustFragment();
            fragment.setArguments(args2);
        } else if (id == ViewIds.effect_btn) {
            int height = this.mRootView.getHeight() - DensityUtils.dp2px(this, 72.0f) - getResources().getDimensionPixelSize(DimenRes.icon_size) - getResources().getDimensionPixelSize(DimenRes.cancel_bar_height);
            fragment = new EffectFragment();
            Bundle args = new Bundle();
            args.putInt(GPU_IMAGE_HEIGHT, height);
            fragment.setArguments(args);
        } else if (id == ViewIds.mosaic_btn) {
            fragment = new MosaicFragment();
        } else if (id == ViewIds.doodle_btn) {
            fragment = new DoodleFragment();
        } else if (id == ViewIds.frame_btn) {
            fragment = new FrameFragment();
        } else if (id == ViewIds.main_undo_btn) {
            // peekUndo reports the entry undo is about to show. When its hash equals the saved
            // hash, auto-fix is enabled again before the image changes.
            if (EditorBitmapHolder.getInstance().peekUndo().hashCode() == EditorBitmapHolder.getInstance().getSavedHash()) {
                mAutoFixBtn.setAlpha(1.0f);
                mAutoFixBtn.setEnabled(true);
            }
            ImageDisplayHelper.display(mImage, EditorBitmapHolder.getInstance().undo());
            return;
        } else if (id == ViewIds.main_redo_btn) {
            byte[] redoBitmap = EditorBitmapHolder.getInstance().redo();
            // A byte array's hashCode is its identity hash, so this matches only when redo returns
            // the very array whose hash was saved. In that case auto-fix is disabled.
            if (redoBitmap.hashCode() == EditorBitmapHolder.getInstance().getSavedHash()) {
                mAutoFixBtn.setAlpha(0.4f);
                mAutoFixBtn.setEnabled(false);
            }
            ImageDisplayHelper.display(mImage, redoBitmap);
            return;
        } else if (id == ViewIds.main_save) {
            saveCurrentBitmap();
            return;
        } else {
            // Ids without a branch are ignored; only the tool branches fall through to
            // startFragment.
            return;
        }
        // Reached only by tool branches, each of which has set a fragment.
        startFragment(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping the support library's fragment state means a recreated activity opens with no
        // tool fragment restored.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // -1 is PERMISSION_DENIED. On API 23 and above without read-storage permission, the
        // activity closes before any layout is set.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == -1) {
            finish();
            return;
        }
        setContentView(Layouts.photoeditor_main);
        // Reads the source Uri and output folder from the launching Intent.
        if (mSourceUri == null) {
            Intent intent = getIntent();
            mSourceUri = intent.getData();
            mOutputDir = intent.getStringExtra(OUTPUT_DIR_KEY);
        }
        if (mSaveFileName == null) {
            mSaveFileName = BitmapSaveTask.generateFileName();
        }
        // Only a saved state whose IS_SAVED flag is true skips loadBitmap; a first launch always
        // loads the image.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("IS_SAVED", false)) {
            initView(false);
        } else {
            initView(true);
        }
    }

    static {
        // Runs once per class load, before any instance exists, so AppCompat can inflate vector
        // drawable resources such as the button icons.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // The history lives in a process-wide singleton, so it is released here rather than left
        // for the next editor instance.
        EditorBitmapHolder.getInstance().release();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_SAVED", this.isSaved);
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        // Views may be touched only on the UI thread. runOnUiThread runs the update at once when
        // already there and posts it otherwise.
        runOnUiThread(new StackChangedRunnable(this, undoCount, redoCount));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int id = v.getId();
        if (id == ViewIds.main_compare_btn) {
            // Action 0 is DOWN; 1, 3 and 4 are UP, CANCEL and OUTSIDE. Holding the button swaps in
            // the untouched source image, and any end of the gesture restores the edited one.
            switch (action) {
                case 0:
                    this.mImage.setVisibility(View.INVISIBLE);
                    this.mImageSource.setVisibility(View.VISIBLE);
                    v.setPressed(true);
                    break;
                case 1:
                case 3:
                case 4:
                    this.mImage.setVisibility(View.VISIBLE);
                    this.mImageSource.setVisibility(View.INVISIBLE);
                    v.setPressed(false);
                    break;
            }
            // Returning true consumes DOWN, so the matching UP or CANCEL is still delivered to
            // this listener.
            return true;
        }
        return false;
    }

    /**
     * Each call with true needs a later call with false; until then the window ignores every
     * touch.
     */
    public void processing(boolean process) {
        // Touch input is blocked while the progress indicator runs
        if (process) {
            mProgressDrawable.start();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            mProgressDrawable.stop();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void saveCurrentBitmap() {
        // Saving needs more than 50000000 of available storage as reported by AppUtils; otherwise
        // only a toast is shown.
        if (AppUtils.getAvailableStorageSize() <= 50000000L) {
            ToastUtils.show(this, StringRes.space_is_running_out_of);
            return;
        }
        processing(true);
        // The task gets the application context rather than the activity, and reports back through
        // SaveCallback.
        new BitmapSaveTask((Application) getApplicationContext(), mSaveFileName, mOutputDir, new SaveCallback(this)).executeOnExecutor(BitmapSaveTask.EXECUTOR, new Void[0]);
    }

    private void initView(boolean isSaved) {
        // Recreated on every call because a new layout inflation discards the previous progress
        // view.
        mProgressDrawable = PhotoUtils.createProgressDrawable(this);
        findViewById(ViewIds.process_progress).setBackground(mProgressDrawable);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(this);
        findViewById(ViewIds.main_save).setOnClickListener(this);
        mToolbarBtns = findViewById(ViewIds.toolbar_btns);
        mUndoBtn = findViewById(ViewIds.main_undo_btn);
        mUndoBtn.setOnClickListener(this);
        // Undo and redo start disabled and dimmed until the history listener reports entries.
        mUndoBtn.setEnabled(false);
        mUndoBtn.setAlpha(0.4f);
        mRedoBtn = findViewById(ViewIds.main_redo_btn);
        mRedoBtn.setOnClickListener(this);
        mRedoBtn.setEnabled(false);
        mRedoBtn.setAlpha(0.4f);
        // Registering here means history changes reach onStackChanged while this activity is open.
        EditorBitmapHolder.getInstance().addHistoryListener(this);
        mImage = (ImageView) findViewById(ViewIds.photoeditor_main_image);
        mImageSource = (ImageView) findViewById(ViewIds.photoeditor_main_image_source);
        // The two image views are bound above, before loadBitmap writes to them; a restored saved
        // state skips the reload.
        if (!isSaved) {
            loadBitmap();
        }

        mAutoFixBtn = findViewById(ViewIds.auto_fix_btn);
        mAutoFixBtn.setOnClickListener(this);
        findViewById(ViewIds.main_compare_btn).setOnTouchListener(this);

        LinearLayout btn = (LinearLayout) findViewById(ViewIds.sticker_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_sticker, StringRes.photoeditor_main_stickers);
        btn = (LinearLayout) findViewById(ViewIds.sticker_text_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_sticker_text, StringRes.photoeditor_main_text);
        btn = (LinearLayout) findViewById(ViewIds.filter_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_filter, StringRes.photoeditor_main_filters);
        btn = (LinearLayout) findViewById(ViewIds.blur_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_blur, StringRes.photoeditor_main_blur);
        btn = (LinearLayout) findViewById(ViewIds.crop_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_crop, StringRes.photoeditor_main_crop);
        btn = (LinearLayout) findViewById(ViewIds.effect_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_effect, StringRes.photoeditor_main_effect);
        btn = (LinearLayout) findViewById(ViewIds.hdr_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_hdr, StringRes.photoeditor_main_hdr);
        btn = (LinearLayout) findViewById(ViewIds.adjust_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_adjust, StringRes.photoeditor_main_adjust);
        btn = (LinearLayout) findViewById(ViewIds.mosaic_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_mosaic, StringRes.photoeditor_main_mosaic);
        btn = (LinearLayout) findViewById(ViewIds.doodle_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_doodle, StringRes.photoeditor_main_doodle);
        btn = (LinearLayout) findViewById(ViewIds.frame_btn);
        btn.setOnClickListener(this);
        PhotoUtils.setButtonContent(btn, DrawableRes.vector_main_frame, StringRes.photoeditor_frame);
        // Its height is read by onClick to size the GPU previews, so it must be laid out before
        // those buttons are tapped.
        mRootView = findViewById(ViewIds.root_view);
    }

    /**
     * The fragment is added, not swapped in, so the main view stays underneath. Its back stack
     * entry lets back close it and stops onBackPressed from prompting while it is open.
     */
    private void startFragment(Fragment fragment) {
        FragmentTransaction transactionManager = getSupportFragmentManager().beginTransaction();
        // Every tool is stacked under the same empty back stack name.
        transactionManager.addToBackStack("");
        transactionManager.add(ViewIds.fragment_view, fragment);
        transactionManager.commit();

    }

    /**
     * Shows the progress indicator first, then takes one of two paths to the first history entry.
     */
    public void loadBitmap() {
        processing(true);
        if (this.mSourceUri != null) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
            requestBuilder.load(this.mSourceUri);
            // Both caches are skipped so the Uri is decoded afresh, and ARGB_8888 keeps full color
            // depth for editing.
            requestBuilder = (RequestBuilder<Bitmap>) requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder = (RequestBuilder<Bitmap>) requestBuilder.skipMemoryCache(true);
            requestBuilder = (RequestBuilder<Bitmap>) requestBuilder.format(DecodeFormat.PREFER_ARGB_8888);
            // ImageLoadCallback receives the decoded bitmap, with 720 by 720 as the requested
            // target size.
            requestBuilder.into(new ImageLoadCallback(this, 720, 720));
        } else {
            // The true argument is passed to DataHolder.get for the PHOTO_EDIT_BITMAP key.
            final Bitmap bitmap = (Bitmap) DataHolder.get("PHOTO_EDIT_BITMAP", true);
            if (bitmap != null) {
                mImage.setImageBitmap(bitmap);
                mImageSource.setImageBitmap(bitmap);
                // Both views show the same bitmap, and it becomes the first history entry before
                // the progress indicator stops.
                EditorBitmapHolder.getInstance().push(bitmap, false);
                processing(false);
            }
        }
    }
}
