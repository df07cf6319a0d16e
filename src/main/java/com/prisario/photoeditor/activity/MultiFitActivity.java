/*
 * Loads the photos handed in through MultiFitParams, filters them off the UI thread and shows each
 * one on its own square canvas in a horizontal paging list. Two background passes always run in
 * this order: loadBitmaps decodes every photo into bitmaps, and its UI-thread step then calls
 * refreshBitmap. refreshBitmap runs the three GPU filters from MultiFitConfigure and fills
 * filteredBitmaps, which is the list the adapter and the save step read. The loading flag is
 * raised when either pass starts and is lowered only when the filtered list is published, so
 * saving waits for both passes. The menus change the shared MultiFitConfigure and then call
 * refreshBitmap or refreshBackground; render reads that configure each time it draws, both for the
 * screen and for output.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ToastUtils;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.dialog.ExitCallback;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.ui.multifit.MenuContainer;
import com.prisario.photoeditor.ui.multifit.MultiFitAddMenu;
import com.prisario.photoeditor.ui.multifit.MultiFitFilterMenu;
import com.prisario.photoeditor.ui.multifit.MultiFitFitMenu;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.BlurUtils;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.utils.ImageSaver;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import filter.GpuFilter;
import gallery.GalleryPhotoFinder;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import photo.selfie.beauty.candy.camera.R;

/**
 * Editor screen for several photos, each fitted on its own square background. Background, filters,
 * border, shadow and size are shared by all photos (MultiFitConfigure); the photos are shown side
 * by side and saved as one picture each.
 */
public class MultiFitActivity extends BaseEditorActivity implements View.OnClickListener {

    /** Long side of the photos as loaded for editing and saving. */
    private static final int LOAD_SIZE = 1280;

    /**
     * Read from the launch intent. It also supplies the save path, the save listener, the share
     * extra and the share delegate that are used after saving.
     */
    private MultiFitParams params;
    /**
     * The photos being edited, in display order. The add menu grows and shrinks this list, and it
     * is returned as the result on exit; bitmaps and filteredBitmaps follow this order after each
     * load.
     */
    private final ArrayList<Photo> photos = new ArrayList<>();
    /** The loaded photos and the same with the filters applied, by photo. */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * What the adapter shows and savePhotos renders. It is replaced as a whole on the UI thread
     * and can hold null where a photo failed to decode.
     */
    private final List<Bitmap> filteredBitmaps = new ArrayList<>();
    /**
     * Paths picked as blur backgrounds, most recent first and with no repeats; onActivityResult
     * keeps this order.
     */
    private final ArrayList<String> backgroundBlurPictures = new ArrayList<>();
    private MultiFitConfigure configure;
    private MenuContainer menuContainer;
    private MultiFitAddMenu addMenu;
    private MultiFitFilterMenu filterMenu;
    private MultiFitFitMenu fitMenu;
    private View actionBar;
    private RecyclerView recyclerView;
    private FitAdapter adapter;
    /**
     * Set to true by both background passes and set back to false only when refreshBitmap
     * publishes its result.
     */
    private boolean loading;

    /**
     * Starts the editor for a result with no transition animation. On exit, the caller reads the
     * photo list back from the result.
     */
    public static void openActivity(Activity activity, int requestCode, MultiFitParams params) {
        Intent intent = new Intent(activity, MultiFitActivity.class);
        intent.putExtra(MultiFitParams.KEY, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_fit;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Without params or photos there is nothing to edit, so the activity closes before any
        // view is wired.
        params = getIntent().getParcelableExtra(MultiFitParams.KEY);
        if (params == null || params.getPhotos().isEmpty()) {
            finish();
            return;
        }
        photos.addAll(params.getPhotos());
        // The configure is sized to the screen width. It is shared with the filter and fit menus,
        // which onClick builds on first use.
        configure = new MultiFitConfigure(this, DisplayUtils.getInstance().getScreenWidth());
        actionBar = findViewById(R.id.action_bar);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_filter).setOnClickListener(this);
        findViewById(R.id.btn_fit).setOnClickListener(this);
        recyclerView = findViewById(R.id.multi_fit_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The snap helper makes the horizontal list move one photo at a time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new FitAdapter();
        recyclerView.setAdapter(adapter);
        menuContainer = new MenuContainer(this);
        // Starts the decode pass; the list stays empty until the filtered bitmaps arrive.
        loadBitmaps();
    }

    /** Loads every photo again, then applies the filters. */
    private void loadBitmaps() {
        loading = true;
        // The worker gets a copy, so later add or delete calls on photos don't change the list it
        // walks.
        final List<Photo> list = new ArrayList<>(photos);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> loaded = new ArrayList<>();
                for (Photo photo : list) {
                    loaded.add(decode(photo.getPath()));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmaps are swapped on the UI thread, and then the filter pass
                        // starts on the new set.
                        bitmaps.clear();
                        bitmaps.addAll(loaded);
                        refreshBitmap();
                    }
                });
            }
        });
    }

    /**
     * Decodes a file at the largest power-of-two reduction whose long side stays at least
     * LOAD_SIZE. Example: for a 4000x3000 file, 4000/2 = 2000 ≥ 1280, so sample becomes 2; then
     * 4000/4 = 1000 < 1280 ends the loop, and the photo loads as 2000x1500. A file up to 2559 px
     * on its long side loads at full size, and an unreadable file yields whatever decodeFile
     * returns for it.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= LOAD_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns the live list, not a copy. Changes made through it are not redrawn until loadBitmaps
     * runs.
     */
    public ArrayList<Photo> getSelectPhotos() {
        return photos;
    }

    /** True while photos load or filters are applied; the add menu waits. */
    public boolean isLoading() {
        return loading;
    }

    public void addPhoto(Photo photo) {
        photos.add(photo);
        loadBitmaps();
    }

    /**
     * remove drops the first equal entry. The whole list is then decoded again, whether or not
     * anything was removed.
     */
    public void deletePhoto(Photo photo) {
        photos.remove(photo);
        loadBitmaps();
    }

    /**
     * The capture comes back through onActivityResult, which passes it to the add menu.
     */
    public void openCamera() {
        PhotoIntentLauncher.startCameraCapture(this);
    }

    /**
     * Blur pictures picked in this session first, newest first, then the edited photos; each path
     * once.
     */
    public ArrayList<String> getBackgroundBlurPictures() {
        // Starts from a copy of the picked list, so those paths come first in newest-first order.
        // Edited photos whose path is already in the list are not added a second time.
        ArrayList<String> list = new ArrayList<>(backgroundBlurPictures);
        for (Photo photo : photos) {
            if (!list.contains(photo.getPath())) {
                list.add(photo.getPath());
            }
        }
        return list;
    }

    /** Applies the filter, adjust and glitch filters to every photo again, then redraws. */
    public void refreshBitmap() {
        loading = true;
        final List<Bitmap> sources = new ArrayList<>(bitmaps);
        // The three filters are read now, on the UI thread. A menu change made while this pass
        // runs therefore takes effect only on the next call.
        final GpuFilter[] filters = {configure.getFilter(), configure.getAdjustFilter(), configure.getGlitchFilter()};
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> result = new ArrayList<>();
                for (Bitmap bitmap : sources) {
                    Bitmap out = bitmap;
                    for (GpuFilter filter : filters) {
                        // A null bitmap from a failed decode passes through as null, and a missing
                        // filter is skipped. Each filter that is present works on the output of
                        // the previous one, in the order filter, adjust, glitch.
                        if (out != null && filter != null) {
                            // A new GPUImage is made for every step, so only the filter set on it
                            // is applied.
                            GPUImage gpuImage = new GPUImage(MultiFitActivity.this);
                            gpuImage.setFilter(filter);
                            out = gpuImage.getBitmapWithFilterApplied(out);
                        }
                    }
                    result.add(out);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filteredBitmaps.clear();
                        filteredBitmaps.addAll(result);
                        // This is the only place where loading is cleared, which lets savePhotos
                        // and the add menu go ahead.
                        loading = false;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** Redraws the photos after a background, border, shadow or size change. */
    public void refreshBackground() {
        // No filtering is redone here; onBindViewHolder calls render again, and render reads the
        // current configure.
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws one photo as configured: background, shadow, border and the photo fitted and scaled in
     * a square of the given size.
     */
    private Bitmap render(Bitmap photo, int size) {
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Object bg = configure.getBgObject();
        // If each photo has its own background, it is drawn over a blurred copy of itself.
        // Otherwise the shared background object is drawn according to its type, and a type not
        // listed leaves the canvas transparent.
        if (!configure.isSameBg()) {
            // Each photo lies on a blurred copy of itself.
            Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, photo.getWidth() / 4), Math.max(1, photo.getHeight() / 4), true);
            Bitmap blurred = BlurUtils.blur(small, configure.getImageBlurProgress() / 10);
            canvas.drawBitmap(blurred, configure.getOutBgMatrix(blurred, size, size), paint);
        } else if (bg instanceof Integer) {
            canvas.drawColor((Integer) bg);
        } else if (bg instanceof Drawable) {
            ((Drawable) bg).setBounds(0, 0, size, size);
            ((Drawable) bg).draw(canvas);
        } else if (bg instanceof BitmapShader) {
            Paint shaderPaint = new Paint();
            shaderPaint.setShader((Shader) bg);
            canvas.drawRect(0, 0, size, size, shaderPaint);
        } else if (bg instanceof Bitmap) {
            canvas.drawBitmap((Bitmap) bg, configure.getOutBgMatrix((Bitmap) bg, size, size), paint);
        }
        // The photo's bounds are mapped through the same matrix that draws it, so rect is where
        // the photo lands on the canvas. Shadow and border are drawn around that rect before the
        // photo covers its middle.
        Matrix matrix = configure.getOutBitmapMatrix(photo, size, size);
        RectF rect = new RectF(0, 0, photo.getWidth(), photo.getHeight());
        matrix.mapRect(rect);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (configure.getShadowSize() > 0 && configure.getShadowOpacity() > 0) {
            int color = configure.getShadowColor();
            // Opacity is a percentage mapped to 0–255, so 50 gives 50*255/100 = 127. The shadow
            // radius grows with the canvas: a size of 1000 and a shadow size of 50 give
            // 1000*50/2000 + 1 = 26 px.
            int alpha = configure.getShadowOpacity() * 255 / 100;
            shadowPaint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            shadowPaint.setShadowLayer(size * configure.getShadowSize() / 2000f + 1, 0, 0, shadowPaint.getColor());
            canvas.drawRect(rect, shadowPaint);
        }
        if (configure.getBorderWidthRatio() > 0) {
            // The border width is a share of the photo's shorter drawn side: 800 px with ratio 20
            // gives 800*20/400 = 40 px on each side. It is drawn as a filled rectangle, and the
            // photo then covers it, so only the margin shows.
            float border = Math.min(rect.width(), rect.height()) * configure.getBorderWidthRatio() / 400f;
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(configure.getBorderColor());
            canvas.drawRect(rect.left - border, rect.top - border, rect.right + border, rect.bottom + border, borderPaint);
        }
        // Drawn last so the photo sits on top of the background, shadow and border.
        canvas.drawBitmap(photo, matrix, paint);
        return out;
    }

    public void showActionBar() {
        actionBar.setVisibility(View.VISIBLE);
    }

    /** With gone the bar leaves no space; otherwise it keeps its place hidden. */
    public void hideActionBar(boolean gone) {
        actionBar.setVisibility(gone ? View.GONE : View.INVISIBLE);
    }

    public void hideMenu() {
        menuContainer.hideMenu();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_save) {
            savePhotos();
        } else if (id == R.id.btn_add) {
            // Each menu is made on first use and then reused, so its state stays between openings.
            if (addMenu == null) {
                addMenu = new MultiFitAddMenu(this);
            }
            menuContainer.setMenu(addMenu);
        } else if (id == R.id.btn_filter) {
            if (filterMenu == null) {
                filterMenu = new MultiFitFilterMenu(this, configure);
            }
            menuContainer.setMenu(filterMenu);
        } else if (id == R.id.btn_fit) {
            if (fitMenu == null) {
                fitMenu = new MultiFitFitMenu(this, configure);
            }
            menuContainer.setMenu(fitMenu);
        }
    }

    /** Renders every photo at the output width and saves them one after another. */
    private void savePhotos() {
        // Nothing is saved while photos load or filters run, so the output never mixes old and new
        // bitmaps.
        if (loading) {
            return;
        }
        processing(true);
        // The output square uses the configured output width, not the size on screen, and goes
        // through the same render as the list.
        final int size = DisplayUtils.getInstance().getOutputWidth();
        final List<Bitmap> sources = new ArrayList<>(filteredBitmaps);
        final String type = GalleryPhotoFinder.getSaveFormat(photos);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<>();
                for (Bitmap bitmap : sources) {
                    // Photos that failed to decode are skipped rather than saved as an empty
                    // canvas.
                    if (bitmap == null) {
                        continue;
                    }
                    ImageSaver.saveBitmap(MultiFitActivity.this, render(bitmap, size), params.getSavePath(), type, new SaveCallback() {
                        @Override
                        public void onSaveResult(boolean success, String path) {
                            // Only successful saves are collected; onSaved treats an empty list as
                            // a failure.
                            if (success) {
                                paths.add(path);
                            }
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processing(false);
                        onSaved(paths);
                    }
                });
            }
        });
    }

    private void onSaved(final List<String> paths) {
        // If nothing was saved, a toast reports it, and neither the listener nor the share screen
        // is reached.
        if (paths.isEmpty()) {
            ToastUtils.show(this, R.string.save_failed);
            return;
        }
        if (params.getSaveListener() != null) {
            params.getSaveListener().onPhotoSaved(paths);
        }
        // The share screen opens either at once or when the delegate runs the task. This lets a
        // delegate put its own step before sharing.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ShareActivity.openActivity(MultiFitActivity.this,
                        new ShareParams().setPhotoPaths(paths).setShareExtra(params.getShareExtra()));
            }
        };
        IGoShareDelegate delegate = params.getGoShareDelegate();
        if (delegate != null) {
            delegate.goShare(this, task);
        } else {
            task.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera capture is passed to the add menu only if the copied photo's file exists and
        // the add menu has been opened.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            Photo photo = PhotoIntentLauncher.copyCameraPhoto();
            if (photo != null && addMenu != null && new File(photo.getPath()).exists()) {
                addMenu.onCameraResult(photo);
            }
        } else if (requestCode == 51 && resultCode == RESULT_OK && data != null) {
            Photo photo = data.getParcelableExtra("key_selected_photo");
            if (photo != null && fitMenu != null) {
                // Removing the path before inserting it at index 0 moves a re-picked path to the
                // front instead of listing it twice.
                backgroundBlurPictures.remove(photo.getPath());
                backgroundBlurPictures.add(0, photo.getPath());
                fitMenu.onImageBlurPickBack(photo.getPath());
            }
        } else if (requestCode == 52 && resultCode == RESULT_OK && data != null && addMenu != null) {
            // For a multi-select result only the first item is used; otherwise the single data URI
            // is used.
            String path = GalleryPhotoFinder.getPathFromUri(this, data.getClipData() != null
                    ? data.getClipData().getItemAt(0).getUri() : data.getData());
            addMenu.onGoogleGalleryResult(path);
        } else if ((requestCode == 34 || requestCode == 39) && fitMenu != null) {
            fitMenu.refreshImageData();
            String group = data == null ? null : data.getStringExtra(MoreActivity.USE_GROUP);
            if (group != null) {
                fitMenu.openGroup(group);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu handles Back first; only after that is the exit dialog shown.
        if (menuContainer != null && menuContainer.handleBackPressed()) {
            return;
        }
        showExitDialog(false, new ExitCallback() {
            @Override
            public void onExit() {
                Intent intent = new Intent();
                // On exit, the current photo list is returned, including any photos added or
                // deleted here.
                intent.putParcelableArrayListExtra("key_selected_photo", photos);
                setResult(RESULT_OK, intent);
                MultiFitActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Shows one page per filtered bitmap. Every bind renders the photo afresh at the square size
     * stored in the view's tag.
     */
    private class FitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return filteredBitmaps.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(MultiFitActivity.this);
            // The square side is the smaller of the list's width and height, read when the holder
            // is made and kept as the tag. If the list has not been laid out yet, the side is 0
            // and onBindViewHolder shows nothing.
            int size = Math.min(parent.getWidth(), parent.getHeight());
            // Each page is as wide as the list, so the snap helper shows exactly one photo at a
            // time.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setTag(size);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Bitmap bitmap = filteredBitmaps.get(position);
            int size = (Integer) holder.itemView.getTag();
            ((ImageView) holder.itemView).setImageBitmap(bitmap == null || size <= 0 ? null : render(bitmap, size));
        }
    }
}
