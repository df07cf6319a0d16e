/*
 * Builds the text-sticker page with two lists: a horizontal row of text style presets and a
 * three-column grid of fonts whose order can be changed by dragging. Both lists are filled by a
 * background load that hands the results to the UI thread, and the load runs again whenever a font
 * update event arrives while the page is attached. Tapping an item changes the sticker the
 * StickerView reports as current, going through setOperation so the change can be recorded for
 * undo. After each change, both adapters send a "check" payload so only the highlight of each item
 * is redrawn.
 */
package com.prisario.photoeditor.ui.sticker.pager;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.ui.sticker.StickerTextMenuView;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.StickerUtils;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.lb.library.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.FontUpdateEvent;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import font.FontManager;

import operation.OperationManager;
import core.lib.editor.edit.history.StickerOperation;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import java.util.Collections;
import java.util.List;

public class TextFontPagerItem extends BasePager implements View.OnClickListener {

    RecyclerView rvFont;
    FontAdapter fontAdapter;
    List<FontEntity> fontEntities;
    StickerView mStickerView;
    private StickerTextMenuView stickerTextMenuView;
    private RecyclerView rvTextConfig;
    private TextConfigAdapter textConfigAdapter;
    private List<TextConfig> textConfigs;
    /**
     * When true, setOperation records each sticker change for undo. When false, it applies the
     * change directly.
     */
    private boolean addOperationStack;

    public TextFontPagerItem(AppCompatActivity activity, StickerTextMenuView stickerTextMenuView, StickerView
            stickerView, boolean addOperationStack) {
        // initView must run before initData, because initData calls refreshAllChecks on the
        // adapters that initView creates. At that point the lists are usually still null, so both
        // refreshes cover zero items.
        super(activity);
        this.stickerTextMenuView = stickerTextMenuView;
        this.mStickerView = stickerView;
        this.addOperationStack = addOperationStack;
        initView();
        initData();
        resource.ResourceCache.preload();
    }

    private void initData() {
        // Only the selection highlights are refreshed here. The lists themselves are reloaded by
        // loadDataBg, not by this method.
        textConfigAdapter.refreshAllChecks();
        fontAdapter.refreshAllChecks();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.layout_text_font_pager, null);
        mContentView.findViewById(ResourceIds2.btn_shop).setOnClickListener(this);

        rvTextConfig = mContentView.findViewById(ResourceIds2.rv_text_config);
        rvFont = mContentView.findViewById(ResourceIds2.rv_font);

        // The preset row gets a 4 dp spacing, converted to pixels for this screen.
        rvTextConfig.addItemDecoration(new com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration(DensityUtils.dp2px(mActivity, 4f)));
        rvTextConfig.setHasFixedSize(true);
        rvTextConfig.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        textConfigAdapter = new TextConfigAdapter();
        rvTextConfig.setAdapter(textConfigAdapter);

        rvFont.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 3);
        rvFont.setLayoutManager(gridLayoutManager);
        fontAdapter = new FontAdapter();
        rvFont.setAdapter(fontAdapter);
        // Reorders the font list while an item is dragged
        ItemTouchHelper.Callback callback = new com.prisario.photoeditor.utils.ItemDragCallback(new drag.ItemMoveListener() {
            // Every font cell may be dragged.
            @Override
            public boolean canDrag(int position) {
                return true;
            }

            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // The item moves by adjacent swaps so the others shift by one. For example, moving
                // from 1 to 4 swaps (1,2), (2,3) and (3,4), so items 2 to 4 each move up one
                // place. Moving from 4 to 1 swaps (4,3), (3,2) and (2,1).
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(fontEntities, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(fontEntities, i, i - 1);
                    }
                }
                return true;
            }

        });
        new ItemTouchHelper(callback).attachToRecyclerView(rvFont);
        loadDataBg();
    }

    private void loadDataBg() {
        // The presets and fonts are read off the main thread. The fields are assigned and the
        // adapters notified only inside runOnUiThread, so the RecyclerViews never see a list
        // change off the UI thread. Until this finishes, both lists are null and the adapters
        // report zero items.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<TextConfig> configs = StickerUtils.getTextConfigs(mActivity);
                final List<FontEntity> fonts = FontManager.getInstance().getFontEntities();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textConfigs = configs;
                        fontEntities = fonts;
                        textConfigAdapter.notifyDataSetChanged();
                        fontAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no text sticker is current. layoutText runs after the font is set so the
     * sticker is measured with the new typeface before it is redrawn.
     */
    final void setFontEntity(FontEntity fontEntity) {
        TextSticker textSticker = mStickerView.getCurrentTextSticker();
        if (textSticker != null) {
            textSticker.setFontEntity(fontEntity).layoutText();
            mStickerView.invalidate();
            fontAdapter.refreshAllChecks();
        }
    }

    /** The page hears of downloaded fonts (FontUpdateEvent) while it is attached. */
    @Override
    public void attachToParent(ViewGroup parent) {
        // The check stops a second registration when the page is attached again, since EventBus
        // rejects a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Override
    public void onClick(View v) {
        // Each host activity type passes a different first argument to the shop. Any other host
        // does nothing on click.
        if (mActivity instanceof PhotoEditorActivity) {
            ShopActivity.openActivity(mActivity, 0, 3, false, 35);
        } else if (mActivity instanceof CollageActivity) {
            ShopActivity.openActivity(mActivity, 1, 3, false, 35);
        } else if (mActivity instanceof FreestyleActivity) {
            ShopActivity.openActivity(mActivity, 2, 3, false, 35);
        } else if (mActivity instanceof TemplateActivity) {
            ShopActivity.openActivity(mActivity, 5, 3, false, 35);
        }
    }

    @Subscribe
    public void onFontUpdate(FontUpdateEvent event) {
        // The whole preset and font load is repeated, so newly available fonts appear in the grid.
        loadDataBg();
    }

    @Override
    public void refreshData() {
        initData();
    }

    /**
     * With recording on, the old state is saved before the runnable runs and the new state after
     * it runs and redraws. This order makes the recorded operation cover exactly this one change.
     * Swapping the two saves would capture the same state twice.
     */
    public void setOperation(final TextSticker textSticker, final Runnable runnable) {
        if (!addOperationStack) {
            runnable.run();
            mStickerView.invalidate();
        } else {
            StickerOperation operation = new StickerOperation(textSticker);
            operation.saveOldState();
            runnable.run();
            mStickerView.invalidate();
            operation.saveNewState();
            OperationManager.getInstance().addOperation(operation);
        }
    }

    public void useFontEntity(FontEntity fontEntity) {
        // The work runs on the background executor through a UseFontEntityTask, which is given
        // this page.
        BackgroundExecutor.getExecutor().execute(new UseFontEntityTask(this, fontEntity));
    }

    private class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener, com.prisario.photoeditor.myview.recycler.reorder.DraggableItem {
        private ImageView imageIcon;
        private FrameLayout frame;
        private FontEntity fontEntity;

        public FontHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(ResourceIds2.font_frame);
            imageIcon = itemView.findViewById(ResourceIds2.font_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            fontEntity = fontEntities.get(position);
            // Fonts whose language is "Local" show their thumb path. Other fonts show the preview
            // file inside their unzip folder. getLanguage must not return null here.
            GlideImageLoader.loadUrl(mActivity,fontEntity.getLanguage().equals("Local")?fontEntity.getThumbPath():fontEntity.getUnzipPath().concat("/preview"), imageIcon);
            refreshCheckState(position);
        }

        public void refreshCheckState(int position) {
            TextSticker textSticker = mStickerView.getCurrentTextSticker();
            // A cell is selected only when a text sticker is current and its font equals this
            // cell's font.
            boolean selected = textSticker == null ? false : fontEntity.equals(textSticker.getFontEntity());
            frame.setForeground(selected ? fontAdapter.selectedDrawable : null);
            // The value -1 is the color int for opaque white. With SRC_IN, the selected icon is
            // drawn white and the others take the font icon tint.
            imageIcon.setColorFilter(selected ? -1 : ContextCompat.getColor(mActivity, ColorRes.font_icon_tint), PorterDuff.Mode
                    .SRC_IN);
        }

        @Override
        public void onClick(View v) {
            TextSticker textSticker = mStickerView.getCurrentTextSticker();
            if (textSticker == null) return;
            // Tapping the font that is already applied returns here, so no undo step is recorded
            // for it.
            if (fontEntity.equals(textSticker.getFontEntity())) return;
            setOperation(textSticker, new Runnable() {
                @Override
                public void run() {
                    setFontEntity(fontEntity);
                }
            });
        }

        @Override
        public void onItemDragStart() {
            // The cell grows to 110% around its centre and fades to 80% over 200 ms. setFillAfter
            // keeps this raised look until onItemDragEnd clears it.
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                    .RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200);
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);
        }

        @Override
        public void onItemDragEnd() {
            itemView.clearAnimation();
            // Store the new order of the fonts
            for (int i = 0; i < fontEntities.size(); i++) {
                fontEntities.get(i).setSort(i);
            }
            FontManager.getInstance().saveFontEntities(fontEntities);
        }
    }

    class FontAdapter extends RecyclerView.Adapter<FontHolder> {
        /**
         * The drawable is loaded once and shared by every FontHolder as its selected foreground.
         */
        private Drawable selectedDrawable;

        public FontAdapter() {
            selectedDrawable = ContextCompat.getDrawable(mActivity, ResourceIds.font_selected_foreground);
        }

        @Override
        public int getItemCount() {
            return fontEntities == null ? 0 : fontEntities.size();
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position, List<Object> payloads) {
            // A bind with no payload does a full bind, reloading the thumbnail. A "check" payload
            // only updates the highlight, which avoids loading images again.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.item_font, parent, false));
        }

        private void refreshAllChecks() {
            // Covers every current item. With no fonts loaded, the range is empty.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class TextConfigHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextConfig textConfig;
        private ImageView icon;

        public TextConfigHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds2.text_config_thumb);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            textConfig = textConfigs.get(position);
            GlideImageLoader.loadResource(mActivity,textConfig.getPreviewIcon(),icon);
            refreshCheckState(position);
        }

        public void refreshCheckState(int position) {
            TextSticker textSticker = mStickerView.getCurrentTextSticker();
            // A sticker with no text config matches no preset, so nothing is highlighted.
            boolean selected = (textSticker == null || textSticker.getTextConfig() == null) ? false : textConfig.equals(textSticker
                    .getTextConfig());
            ((FrameLayout) itemView).setForeground(selected ? ContextCompat.getDrawable(mActivity, ResourceIds.text_config_selected_foreground) : null);
        }

        @Override
        public void onClick(View v) {
            final TextSticker textSticker = mStickerView.getCurrentTextSticker();
            if (textSticker == null) return;
            // There is no check for the preset already applied, so tapping it again still goes
            // through setOperation.
            setOperation(textSticker, new Runnable() {
                @Override
                public void run() {
                    textSticker.setTextConfig(textConfig);
                    mStickerView.invalidate();
                }
            });
            // Both lists are re-checked after applying a preset. The font grid is then scrolled to
            // the sticker's font, which keeps it in step if the preset changed that font. The text
            // menu is refreshed last.
            textConfigAdapter.refreshAllChecks();
            fontAdapter.refreshAllChecks();
            rvFont.scrollToPosition(fontEntities.indexOf(textSticker.getFontEntity()));
            stickerTextMenuView.refreshData();
        }
    }

    private class TextConfigAdapter extends RecyclerView.Adapter<TextConfigHolder> {

        public TextConfigAdapter() {

        }

        @Override
        public int getItemCount() {
            return textConfigs == null ? 0 : textConfigs.size();
        }

        @Override
        public void onBindViewHolder(TextConfigHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(TextConfigHolder holder, int position, List<Object> payloads) {
            // This works like the font adapter: a "check" payload only redraws the highlight, and
            // an empty payload list does a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public TextConfigHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextConfigHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.item_text_config, parent, false));
        }

        private void refreshAllChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
