/*
 * Builds a multi-photo poster editor in stages. bindView either starts from the photos in the
 * PosterParams or first asks the picker for them. bindPoster wires the views and touch routing,
 * loadTemplate finds a matching template off the UI thread and downloads it if needed, and
 * applyTemplate sizes the poster and hands the photos to the TemplateViewGroup. Menus are made on
 * first use and swapped through one MenuContainer, with the sticker and text panels beside them.
 * Results of other screens come back through onActivityResult, and savePhoto draws the whole
 * poster layout into a bitmap and saves it on a background thread.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;

import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.dialog.ExitCallback;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.PosterParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.ui.sticker.BaseStickerMenuView;
import com.prisario.photoeditor.ui.sticker.StickerMenuView;
import com.prisario.photoeditor.ui.sticker.StickerTextMenuView;
import com.prisario.photoeditor.ui.template.MenuContainer;
import com.prisario.photoeditor.ui.template.TemplateAddMenu;
import com.prisario.photoeditor.ui.template.TemplateDrawMenu;
import com.prisario.photoeditor.ui.template.TemplateFilterMenu;
import com.prisario.photoeditor.ui.template.TemplateGlitchMenu;
import com.prisario.photoeditor.ui.template.TemplateSingleEditMenu;
import com.prisario.photoeditor.ui.template.TemplateSingleRotateMenu;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.BrushStore;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.ImageSaver;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.sticker.OnStickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.StickerSelectedEvent;
import font.FontManager;
import gallery.GalleryPhotoFinder;
import photo.selfie.beauty.candy.camera.R;

/**
 * Editor screen for a poster template filled with several photos. The template is the first one
 * of the resource list with a place for each photo (downloaded first if needed). Photos can be
 * replaced, turned, moved, filtered and glitched one by one or all together; stickers, text and
 * drawing go over the poster, and saving renders all of it into one picture.
 */
public class TemplateActivity extends BaseEditorActivity implements View.OnClickListener {

    /**
     * Set in bindView from the launching intent. Its photo list is replaced when the picker
     * returns.
     */
    private PosterParams params;
    /**
     * Wrappers made once per starting photo in bindPoster. Their count decides which template
     * fits.
     */
    private final List<TemplatePhoto> startPhotos = new ArrayList<>();
    private View actionBar;
    private View bottomBar;
    private FrameLayout contentLayout;
    private FrameLayout posterLayout;
    private TemplateViewGroup templateViewGroup;
    private StickerView stickerView;
    private View editTextLayout;
    private EditText editText;
    private MenuContainer menuContainer;
    private TemplateAddMenu addMenu;
    private TemplateFilterMenu filterMenu;
    private TemplateGlitchMenu glitchMenu;
    private TemplateSingleEditMenu singleEditMenu;
    private TemplateSingleRotateMenu singleRotateMenu;
    private TemplateDrawMenu drawMenu;
    private StickerMenuView stickerMenuView;
    private StickerTextMenuView stickerTextMenuView;
    /**
     * The sticker or text panel opened last. The hide branches and onBackPressed act only on the
     * panel this points to.
     */
    private BaseStickerMenuView stickerFunctionView;
    /**
     * Font returned by the font shop. Null means new text stickers take the first font of
     * FontManager.
     */
    private FontEntity fontEntity;

    public static void openActivity(Activity activity, int requestCode, PosterParams params) {
        Intent intent = new Intent(activity, TemplateActivity.class);
        intent.putExtra(PosterParams.KEY, params);
        activity.startActivityForResult(intent, requestCode);
        // overridePendingTransition(0, 0) makes the screen appear without an animation.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(PosterParams.KEY);
        // Without params there is nothing to edit, so the screen closes before any view is bound.
        if (params == null) {
            finish();
            return;
        }
        if (params.getPhotos().isEmpty()) {
            // Given no photos, the picker asks for them; its result goes on to bindPoster.
            PictureSelectActivity.openActivity(this, 49, new PhotoSelectParams().setType(6));
            return;
        }
        bindPoster();
    }

    private void bindPoster() {
        // Must run before loadTemplate, whose matching compares each template's places with this
        // list's size.
        for (Photo photo : params.getPhotos()) {
            startPhotos.add(new TemplatePhoto(this, photo));
        }
        actionBar = findViewById(R.id.action_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        contentLayout = findViewById(R.id.layout_content);
        posterLayout = findViewById(R.id.poster_layout);
        templateViewGroup = findViewById(R.id.template_view_group);
        // All these buttons go to onClick, which tells them apart by id.
        for (int id : new int[]{R.id.btn_back, R.id.btn_save, R.id.btn_add, R.id.btn_filter, R.id.btn_adjust,
                R.id.btn_glitch, R.id.btn_sticker, R.id.btn_text, R.id.btn_draw, R.id.edit_ok_button}) {
            findViewById(id).setOnClickListener(this);
        }
        stickerView = findViewById(R.id.sticker_view);
        stickerView.setOnStickerOperationListener(new OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                // A new text sticker opens the text panel, and any other sticker closes it.
                showTextStickerFunctionView(sticker instanceof TextSticker);
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                showTextStickerFunctionView(false);
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                    showEditLayout();
                }
            }

            @Override
            public void onStickerSelected(Sticker sticker) {
                showTextStickerFunctionView(sticker instanceof TextSticker);
            }

            @Override
            public void onTouchOutside(MotionEvent event) {
                // A touch away from every sticker closes both panels.
                showStickerFunctionView(false);
                showTextStickerFunctionView(false);
            }
        });
        // The sticker view lies over the poster and takes every touch: a touch that starts on no
        // sticker goes on to the poster instead.
        stickerView.setOnTouchListener(new View.OnTouchListener() {
            // Whether the gesture begun by the last ACTION_DOWN belongs to the poster. It is kept
            // across the MOVE and UP events of that gesture.
            private boolean toTemplate;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the draw menu is open the strokes go to the drawing under the stickers.
                if (drawMenu != null && menuContainer.isShowing(drawMenu)) {
                    // Returns the draw view's own answer, so the sticker view never sees these
                    // events.
                    return findViewById(R.id.draw_view).onTouchEvent(event);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The sticker view must see the DOWN first to pick the sticker under the
                    // finger. If none is picked, the whole gesture goes to the poster.
                    stickerView.onTouchEvent(event);
                    toTemplate = stickerView.getCurrentSticker() == null;
                } else if (!toTemplate) {
                    // Returning false lets the sticker view's own onTouchEvent handle the rest of
                    // a sticker gesture.
                    return false;
                }
                if (toTemplate) {
                    templateViewGroup.onTouchEvent(event);
                }
                // Poster gestures and every DOWN are consumed here, so the sticker view's own
                // handler does not see them twice.
                return true;
            }
        });
        editTextLayout = findViewById(R.id.edit_text_layout);
        // Consumes every touch while the text input is shown, so nothing beneath it reacts.
        editTextLayout.setOnTouchListener((v, event) -> true);
        editText = findViewById(R.id.edit_text);
        menuContainer = new MenuContainer(this);
        loadTemplate();
    }

    /**
     * Takes the first template of the resource list with one place per photo, downloading and
     * unpacking it first when it is not on the device yet.
     */
    private void loadTemplate() {
        processing(true);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread. A null list, or one with no template of the right
                // place count, ends in onTemplateFailed. For example, two photos take the first
                // template whose location list has two entries.
                TemplateBean bean = resource.ResourceCache.loadTemplates();
                TemplateBean.Template found = null;
                if (bean != null) {
                    for (TemplateBean.Template template : bean.getTemplates()) {
                        if (template.getLocation() != null && template.getLocation().size() == startPhotos.size()) {
                            found = template;
                            break;
                        }
                    }
                }
                // Copied to a final local so the UI runnable can use it.
                final TemplateBean.Template template = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (template == null) {
                            onTemplateFailed();
                            return;
                        }
                        // All three paths derive from the template's download path, so each
                        // template has its own archive and unpack location under downloadDir.
                        template.setDownloadPath(DownloadUrls.resourceBaseUrl + template.getTemplate());
                        template.setSavePath(DownloadUrls.downloadDir + FileUtils.getFileName(template.getDownloadPath(), true));
                        template.setUnzipPath(DownloadUrls.downloadDir + FileUtils.getFileName(template.getDownloadPath(), false));
                        // State 3 is the only one the code applies directly. Otherwise it
                        // downloads and checks the state again when the download ends.
                        if (DownloadManager.getState(template.getDownloadPath(), template.getSavePath()) == 3) {
                            applyTemplate(template);
                        } else {
                            DownloadManager.download(template.getDownloadPath(), template.getSavePath(), true, new DownloadListener() {
                                @Override
                                public void onDownloadStart(String url) {
                                }

                                @Override
                                public void onDownloadProgress(String url, long current, long total) {
                                }

                                @Override
                                public void onDownloadEnd(String url, int result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The result code of onDownloadEnd is not read. This
                                            // state check alone decides between applying and
                                            // failing.
                                            if (DownloadManager.getState(template.getDownloadPath(), template.getSavePath()) == 3) {
                                                applyTemplate(template);
                                            } else {
                                                onTemplateFailed();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void onTemplateFailed() {
        // Clears the progress shown since loadTemplate before the toast and finish.
        processing(false);
        ToastUtils.show(this, R.string.template_none);
        finish();
    }

    /** Sizes the poster to the frame's aspect inside the content area and lays the photos in. */
    private void applyTemplate(final TemplateBean.Template template) {
        // The screen may have been left during the download, and isFinishing stops the layout
        // then. A template that cannot be unpacked also fails.
        if (isFinishing() || !BrushStore.ensureUnzipped(template.getSavePath(), template.getUnzipPath())) {
            onTemplateFailed();
            return;
        }
        processing(false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the frame image's size without decoding its pixels. A
        // missing or unreadable file leaves outHeight at 0 and the ratio at 1, a square poster.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(template.getUnzipPath() + File.separator + "frame", options);
        final float ratio = options.outHeight > 0 ? (float) options.outWidth / options.outHeight : 1f;
        // Posted so the content area has been laid out and has a real width and height.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) posterLayout.getLayoutParams();
                // The poster fills whichever side binds first. For example, frame 600x900 gives
                // ratio 0.667, and content 1080x1600 has 0.675, which is wider, so the height is
                // 1600 and the width 1066.
                if ((float) contentLayout.getWidth() / contentLayout.getHeight() > ratio) {
                    lp.height = contentLayout.getHeight();
                    lp.width = (int) (lp.height * ratio);
                } else {
                    lp.width = contentLayout.getWidth();
                    lp.height = (int) (lp.width / ratio);
                }
                posterLayout.setLayoutParams(lp);
                // The photos go in only after the poster has its size.
                templateViewGroup.setTemplate(template, startPhotos);
            }
        });
    }

    public ArrayList<Photo> getSelectPhotos() {
        // Rebuilt on each call from the photos now in the poster, so replaced photos are included.
        ArrayList<Photo> photos = new ArrayList<>();
        for (TemplatePhoto photo : templateViewGroup.getPhotos()) {
            photos.add(photo.getPhoto());
        }
        return photos;
    }

    /** A place of the poster was tapped: an empty one takes a new photo, a full one is edited. */
    public void onTemplateViewClick(boolean empty) {
        if (empty) {
            showAddMenu(2);
        } else {
            // Every menu is created on first use and then reused, keeping its state between
            // openings.
            if (singleEditMenu == null) {
                singleEditMenu = new TemplateSingleEditMenu(this, templateViewGroup);
            }
            menuContainer.setMenu(singleEditMenu);
        }
    }

    public void openCamera() {
        PhotoIntentLauncher.startCameraCapture(this);
    }

    /** openType 2 adds photos to empty places; any other type replaces the selected photo. */
    public void showAddMenu(int openType) {
        if (addMenu == null) {
            addMenu = new TemplateAddMenu(this, templateViewGroup);
        }
        // The open type is set on each call because the same menu serves both adding and
        // replacing.
        addMenu.setOpenType(openType);
        menuContainer.setMenu(addMenu);
    }

    /** index 0 opens the filters, 1 the adjustments. */
    public void showFilterMenu(int index) {
        if (filterMenu == null) {
            filterMenu = new TemplateFilterMenu(this, templateViewGroup);
        }
        filterMenu.setCurrentItem(index);
        menuContainer.setMenu(filterMenu);
    }

    public void showGlitchMenu() {
        if (glitchMenu == null) {
            glitchMenu = new TemplateGlitchMenu(this, templateViewGroup);
        }
        menuContainer.setMenu(glitchMenu);
    }

    public void showSingleRotateMenu() {
        if (singleRotateMenu == null) {
            singleRotateMenu = new TemplateSingleRotateMenu(this, templateViewGroup);
        }
        menuContainer.setMenu(singleRotateMenu);
    }

    public void hideMenu() {
        menuContainer.hideMenu();
    }

    public void showActionBar() {
        actionBar.setVisibility(View.VISIBLE);
    }

    public void hideActionBar() {
        actionBar.setVisibility(View.INVISIBLE);
    }

    public void showOperationBar() {
        bottomBar.setVisibility(View.VISIBLE);
        // Clearing the handled sticker deselects it, and invalidate redraws the sticker view
        // without its selection.
        stickerView.setHandlingSticker(null);
        stickerView.invalidate();
    }

    public void hideOperationBar() {
        bottomBar.setVisibility(View.INVISIBLE);
    }

    /** Opens the text input with the selected text sticker's text, or empty for a new sticker. */
    public void showEditLayout() {
        Sticker sticker = stickerView.getCurrentSticker();
        // Text comes from the selected sticker only when it is a TextSticker. Otherwise the box
        // starts empty and commitEditText makes a new sticker.
        String text = sticker instanceof TextSticker ? ((TextSticker) sticker).getText() : "";
        editText.setText(text);
        // Puts the cursor at the end of the text.
        editText.setSelection(editText.length());
        editTextLayout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        KeyboardUtils.showSoftInput(editText, this);
    }

    /** Puts the typed text on the selected text sticker, or on a new one. */
    private void commitEditText() {
        KeyboardUtils.hideSoftInput(editText, this);
        editTextLayout.setVisibility(View.GONE);
        String text = editText.getText().toString();
        // Empty input changes nothing: an existing sticker keeps its old text and no new sticker
        // is added.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Sticker sticker = stickerView.getCurrentSticker();
        // An existing text sticker is laid out again with the new text and redrawn. Anything else,
        // including no selection, gets a new sticker.
        if (sticker instanceof TextSticker) {
            ((TextSticker) sticker).setText(text).layoutText();
            stickerView.invalidate();
        } else {
            TextSticker textSticker = new TextSticker(this, 0);
            // New text stickers start at size 24, centred, with the chosen font or the first one.
            textSticker.setText(text).setTextSize(24.0f).setAlignment(Layout.Alignment.ALIGN_CENTER);
            textSticker.setFontEntity(fontEntity == null ? FontManager.getInstance().getFontEntities().get(0) : fontEntity);
            textSticker.layoutText();
            stickerView.addSticker(textSticker);
        }
    }

    private void showStickerFunctionView(boolean show) {
        if (show) {
            // Opening a panel first hides the open menu, so this method never leaves a menu and a
            // panel shown together.
            hideMenu();
            if (stickerMenuView == null) {
                stickerMenuView = new StickerMenuView(this);
                stickerMenuView.show(false, true);
            } else {
                stickerMenuView.show(false, false);
            }
            stickerFunctionView = stickerMenuView;
        } else if (stickerMenuView != null && stickerFunctionView == stickerMenuView) {
            // Hides only when this panel is the current one, so closing the sticker panel leaves
            // the text panel alone.
            stickerMenuView.hide(true);
        }
    }

    private void showTextStickerFunctionView(boolean show) {
        if (show) {
            hideMenu();
            if (stickerTextMenuView == null) {
                stickerTextMenuView = new StickerTextMenuView(this, stickerView);
                stickerTextMenuView.show(true, true);
            } else {
                stickerTextMenuView.show(true, false);
                // A reused text panel refreshes its data each time it is shown again.
                stickerTextMenuView.refreshData();
            }
            stickerFunctionView = stickerTextMenuView;
        } else if (stickerTextMenuView != null && stickerFunctionView == stickerTextMenuView) {
            stickerTextMenuView.hide(true);
        }
    }

    /** A sticker picked in the sticker menu. */
    @Subscribe
    public void onSelectedSticker(StickerSelectedEvent event) {
        // The sticker is added from the event's path, and the flag passed to the loader is true
        // only for type 0.
        GlideImageLoader.addStickerResized(this, stickerView, event.getPath(), event.getType() == 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_save) {
            savePhoto();
        } else if (id == R.id.btn_add) {
            showAddMenu(2);
        } else if (id == R.id.btn_filter) {
            showFilterMenu(0);
        } else if (id == R.id.btn_adjust) {
            showFilterMenu(1);
        } else if (id == R.id.btn_glitch) {
            showGlitchMenu();
        } else if (id == R.id.btn_sticker) {
            showStickerFunctionView(true);
        } else if (id == R.id.btn_text) {
            showEditLayout();
        } else if (id == R.id.btn_draw) {
            if (drawMenu == null) {
                drawMenu = new TemplateDrawMenu(this);
            }
            menuContainer.setMenu(drawMenu);
        } else if (id == R.id.edit_ok_button) {
            commitEditText();
        }
    }

    /** Renders the poster with its stickers and drawing at the output width and saves it. */
    private void savePhoto() {
        // Nothing is saved before a template is applied.
        if (templateViewGroup.getTemplate() == null) {
            return;
        }
        processing(true);
        stickerView.setHandlingSticker(null);
        // Both selections are cleared before drawing, so no sticker or place is shown selected in
        // the picture.
        templateViewGroup.setCurrentTemplateViewNull();
        final int width = DisplayUtils.getInstance().getOutputWidth();
        // The poster is drawn scaled to the output width, keeping its aspect. For example, output
        // 1080 over a 720x960 poster gives scale 1.5 and a 1080x1440 bitmap.
        float scale = width / (float) posterLayout.getWidth();
        final Bitmap bitmap = Bitmap.createBitmap(width, (int) (posterLayout.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes under the layout, so transparent parts come out white.
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        posterLayout.draw(canvas);
        // The save format is taken from the photos in the poster, before the work moves off the UI
        // thread.
        final String type = GalleryPhotoFinder.getSaveFormat(getSelectPhotos());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Drawing happens on the UI thread and only the file write runs in the background.
                // The result returns to the UI thread to end the progress.
                ImageSaver.saveBitmap(TemplateActivity.this, bitmap, params.getSavePath(), type, new SaveCallback() {
                    @Override
                    public void onSaveResult(final boolean success, final String path) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processing(false);
                                if (success) {
                                    onSaved(path);
                                } else {
                                    ToastUtils.show(TemplateActivity.this, R.string.save_failed);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void onSaved(String path) {
        final List<String> paths = new ArrayList<>();
        paths.add(path);
        // The listener hears about the saved path before the share screen opens.
        if (params.getSaveListener() != null) {
            params.getSaveListener().onPhotoSaved(paths);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ShareActivity.openActivity(TemplateActivity.this,
                        new ShareParams().setPhotoPaths(paths).setShareExtra(params.getShareExtra()));
            }
        };
        IGoShareDelegate delegate = params.getGoShareDelegate();
        // A delegate is given the share task to run. Without one, the share screen opens at once.
        if (delegate != null) {
            delegate.goShare(this, task);
        } else {
            task.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 49 is the picker request from bindView. Cancelling or choosing nothing closes the
        // screen; otherwise the chosen photos become the params and the poster is built.
        if (requestCode == 49) {
            ArrayList<Photo> photos = data == null ? null : data.getParcelableArrayListExtra("key_selected_photo");
            if (resultCode != RESULT_OK || photos == null || photos.isEmpty()) {
                finish();
            } else {
                params.setPhotos(photos);
                bindPoster();
            }
        } else if (requestCode == 16 && resultCode == RESULT_OK) {
            // After code 16 the camera photo is copied, and it goes to the add menu only if the
            // file exists.
            Photo photo = PhotoIntentLauncher.copyCameraPhoto();
            if (photo != null && addMenu != null && new File(photo.getPath()).exists()) {
                addMenu.onCameraResult(photo);
            }
        } else if (requestCode == 52 && resultCode == RESULT_OK && data != null && addMenu != null) {
            // Only the first item of a multiple pick is used, and a single pick comes in getData.
            addMenu.onGoogleGalleryResult(GalleryPhotoFinder.getPathFromUri(this,
                    data.getClipData() != null ? data.getClipData().getItemAt(0).getUri() : data.getData()));
        } else if ((requestCode == 65 || requestCode == 66) && resultCode == RESULT_OK && data != null) {
            // Codes 65 and 66 read the crop and mosaic paths. The result replaces the current
            // photo's source and its view reloads.
            String path = data.getStringExtra(requestCode == 65 ? "CROP_PATH" : "MOSAIC_PATH");
            TemplatePhoto photo = templateViewGroup.getCurrentPhoto();
            if (path != null && photo != null) {
                photo.setRealPath(path);
                templateViewGroup.loadBitmap(templateViewGroup.getCurrentTemplateView());
            }
        } else if (requestCode == 33 && resultCode == RESULT_OK && stickerMenuView != null) {
            stickerMenuView.refreshData();
            // Reads the extra that ShopActivity.useResource puts, then turns the sticker panel to
            // that group.
            String group = data == null ? null : data.getStringExtra(MoreActivity.USE_GROUP);
            if (group != null) {
                stickerMenuView.setSelectPager(group);
            }
        } else if (requestCode == 35 && stickerTextMenuView != null) {
            // Reads the extra that ShopActivity.useFont puts. With no data the font becomes null,
            // so new text falls back to the first font.
            fontEntity = data == null ? null : data.getParcelableExtra("key_use_font");
            stickerTextMenuView.useFontEntity(fontEntity);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open text input, keeping its text. Then the sticker panel and then
        // the menu get a chance, and only after that does the exit dialog ask. The null checks
        // cover bindView returning early before any poster was built.
        if (editTextLayout != null && editTextLayout.getVisibility() == View.VISIBLE) {
            commitEditText();
            return;
        }
        if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
            return;
        }
        if (menuContainer != null && menuContainer.handleBackPress()) {
            return;
        }
        showExitDialog(false, new ExitCallback() {
            @Override
            public void onExit() {
                // Calls the base class's onBackPressed directly, skipping this override's checks.
                TemplateActivity.super.onBackPressed();
            }
        });
    }
}
