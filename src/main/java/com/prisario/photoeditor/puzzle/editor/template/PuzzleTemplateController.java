/*
 * Builds the grid collage screen: photos fill the cells of a TableLayout chosen from the templates
 * available for the number of original photos, with a strip of template previews and a stroke
 * button that cycles the cell spacing. Choosing a template rebuilds the table from
 * TemplateLayoutHelper, fills any extra cells with mirrors of the first photo appended to the
 * shared holder list, and stores the choice per photo count. The stroke index and template index
 * are read from and written to the activity's puzzle preferences. Saved state maps each photo
 * view's matrix by image, or by holder for mirrors, and a restore applies it only when the counts
 * still match.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import photo.edit.lib.DimenRes;
import app.res.ViewIds;
import res.Layouts;
import lib.editor.core.util.decoration.SpaceItemDecoration;
import lib.editor.core.util.image.ImageDisplayHelper;

import com.prisario.photoeditor.puzzle.editor.PhotoHolder;
import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;
import com.prisario.photoeditor.puzzle.editor.PuzzleController;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.prisario.photoeditor.view.photoview.PhotoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PuzzleTemplateController implements PuzzleController, View.OnClickListener {
    /**
     * Shared with the activity, and it grows: setupTableLayout appends mirrors whenever a template
     * has more cells than this list.
     */
    final List<PhotoHolder> mTableItems;
    private PuzzleActivity mActivity;
    private ImageView mStrokeView;
    private TemplateFilterAdapter mTemplateAdapter;
    private ViewGroup mTableContainer;
    private View mTemplateView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Fixed before any mirrors are added, so it always counts the original photos. It keys
     * template lookup and the stored template index.
     */
    private final int mPhotoCount;
    /**
     * Null until the first template is built; getSaveBitmap and setStrokeIconAndText check for
     * this.
     */
    private TableLayout mTableLayout;
    private TableStroke mTableStroke;

    public PuzzleTemplateController(PuzzleActivity activity, List<PhotoHolder> mTableItems) {
        this.mActivity = activity;
        this.mTableItems = mTableItems;
        mTableStroke = new TableStroke();
        // The stroke is restored before setStrokeIconAndText draws its icon.
        mTableStroke.setIndex(activity.getPuzzleSharedPreference().getTableStroke());

        mTemplateView = activity.getLayoutInflater().inflate(Layouts.layout_puzzle_editor_template, null);
        mTemplateView.findViewById(ViewIds.puzzle_editor_free).setOnClickListener(this);
        mTableContainer = (ViewGroup) mTemplateView.findViewById(ViewIds.puzzle_table_container);
        mStrokeView = (ImageView) mTemplateView.findViewById(ViewIds.puzzle_template_stroke);
        mTemplateView.findViewById(ViewIds.puzzle_template_stroke_view).setOnClickListener(this);
        // At this point there is no table yet, so only the icon is set.
        setStrokeIconAndText();

        // Mirrors repeat an existing photo, so only the originals are counted
        int photoCount = 0;
        for (PhotoHolder item : mTableItems) {
            if (!(item.isMirror())) {
                photoCount++;
            }
        }
        mPhotoCount = photoCount;

        RecyclerView mRecyclerView = (RecyclerView) mTemplateView.findViewById(ViewIds.puzzle_template_recycler);
        mRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(activity);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        int spacing = activity.getResources().getDimensionPixelOffset(DimenRes.puzzle_spacing);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, spacing, 0));
        int spacing2 = spacing / 2;
        mRecyclerView.setPadding(spacing, spacing2, spacing, spacing2);
        mTemplateAdapter = new TemplateFilterAdapter(activity.getLayoutInflater(), photoCount);
        mRecyclerView.setAdapter(mTemplateAdapter);
    }

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the table fills the width, takes the height it
     * needs and is centered vertically.
     */
    private void addTableView(View tableView) {
        tableView.setBackgroundColor(Color.WHITE);
        mTableContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mTableContainer.addView(tableView, layoutParams);
    }

    @Override
    public void attachToParent(ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        viewGroup.addView(mTemplateView);
        // An empty container marks the first attach. The stored index for this photo count picks
        // the template, and the strip scrolls to it.
        if (mTableContainer.getChildCount() == 0) {
            mTemplateAdapter.selectedPosition = mActivity.getPuzzleSharedPreference().getTemplateIndex(mPhotoCount);
            mLinearLayoutManager.scrollToPosition(mTemplateAdapter.selectedPosition);
            setupTableLayout(mTemplateAdapter.selectedPosition);
        }
    }

    @Override
    public void resumeEditorState(Object object) {
        if (object != null) {
            // Expects the map produced by saveEditorState.
            Map<Object, Matrix> map = (Map<Object, Matrix>) object;
            // A size mismatch skips the whole restore. This happens when mirrors were added since
            // the save, or when a photo was replaced or removed.
            if (mTableItems.size() != map.size()) {
                return;
            }
            for (PhotoHolder photoHolder : mTableItems) {
                PhotoView photoView = (PhotoView) photoHolder.getPhotoView();
                if (photoView != null) {
                    // Looked up by the same key rule used when saving, so each mirror gets back
                    // its own matrix.
                    photoView.getAttacher().setSuppMatrix(map.get(photoHolder.isMirror() ? photoHolder : photoHolder.getSelectImage()));
                }
            }
        }
    }

    @Override
    public Object saveEditorState() {
        // Keyed by SelectImage, and a mirror by its holder, so mirrors sharing a photo keep their
        // own matrix.
        Map<Object, Matrix> map = new HashMap<>();
        for (PhotoHolder photoHolder : mTableItems) {
            PhotoView photoView = (PhotoView) photoHolder.getPhotoView();
            if (photoView != null) {
                map.put(photoHolder.isMirror() ? photoHolder : photoHolder.getSelectImage(), photoView.getAttacher().getSuppMatrix());
            }
        }
        return map;
    }

    @Override
    public Bitmap getSaveBitmap() {
        return mTableLayout == null ? null : mTableLayout.getTableBitmap();
    }

    @Override
    public void handleImageResult(int mode, SelectImage selectImage, String path) {
        // Only mode 1, a photo replacement, is handled; other modes are ignored here.
        if (mode == 1) {
            for (PhotoHolder photoHolder : mTableItems) {
                if (photoHolder.getSelectImage().equals(selectImage)) {
                    photoHolder.replaceImageAndReset(path);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is treated as the stroke button.
        if (v.getId() == ViewIds.puzzle_editor_free) {
            mActivity.switchController(1);
        } else {
            // Advances the stroke, stores its index and applies the new spacing to the current
            // table.
            mTableStroke.next();
            mActivity.getPuzzleSharedPreference().setTableStroke(mTableStroke.getIndex());
            setStrokeIconAndText();
        }
    }

    private void setStrokeIconAndText() {
        mStrokeView.setImageDrawable(VectorDrawableCompat.create(mActivity.getResources(), mTableStroke.getIconRes(), mActivity.getTheme()));
        if (mTableLayout != null) {
            mTableLayout.setSpacing(mTableStroke.getSpacing(mActivity));
        }
    }

    /**
     * Builds a new table each time it is called and replaces the old one in the container. It does
     * nothing when there are no photos or no template loads.
     */
    private void setupTableLayout(int position) {
        if (mTableItems.isEmpty())
            return;

        String policy = TemplateLayoutHelper.getTemplateName(mPhotoCount, position);
        TemplateLayout layout = TemplateLayoutHelper.loadTemplate(mActivity.getApplicationContext(), policy);
        if (layout == null) {
            return;
        }

        mTableLayout = new TableLayout(mActivity);
        mTableLayout.setRowColumnCount(layout.getRowCount(), layout.getColumnCount());
        // 3 columns over 2 rows gives an item ratio of 1.5.
        float itemRatio = (float) layout.getColumnCount() / layout.getRowCount();
        mTableLayout.setItemRatio(itemRatio);
        mTableLayout.setSpacing(mTableStroke.getSpacing(mActivity));
        mTableLayout.setSpacingColor(Color.WHITE);
        List<TableLayout.LayoutParams> params = layout.getLayoutParams();
        int layoutCount = params.size();
        int itemCount = mTableItems.size();
        PhotoHolder photoHolder;
        // Cells beyond the selected photos are filled with mirrors of the first photo
        for (int index = 0; index < layoutCount; index++) {
            if (index < itemCount) {
                photoHolder = mTableItems.get(index);
            } else {
                // With 2 photos and a 4-cell template, cells 2 and 3 get new mirrors and the list
                // grows to 4. A later 3-cell template reuses the first three entries and leaves
                // the fourth in the list.
                photoHolder = mTableItems.get(0).createMirror();
                mTableItems.add(photoHolder);
            }
            PhotoView photoView = new PhotoView(mActivity);
            photoView.setOnClickListener(photoHolder);
            photoHolder.setPhotoView(photoView);
            // Each holder gets a new PhotoView per build, and loadImage runs after setPhotoView so
            // the image goes into that view.
            photoHolder.loadImage();
            mTableLayout.addView(photoView, params.get(index));
        }

        mTableLayout.setOnTableSwapListener(new TableSwapListener(this));
        // The dragging container is what goes into the screen, not the table itself.
        addTableView(mTableLayout.getDraggingContainer());
    }

    public TableLayout getTableLayout() {
        return mTableLayout;
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;
        private View mSelectView;

        FilterHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(ViewIds.item_puzzle_editor_template_image);
            mSelectView = itemView.findViewById(ViewIds.item_puzzle_editor_template_select);
            itemView.setOnClickListener(this);
        }

        void bind(String url, boolean selected) {
            mSelectView.setVisibility(selected ? View.VISIBLE : View.GONE);
            ImageDisplayHelper.loadTemplateThumb(mImageView, url);
        }

        @Override
        public void onClick(View v) {
            mTemplateAdapter.selectTemplate(getAdapterPosition());
        }
    }

    private class TemplateFilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        private LayoutInflater inflater;
        private final int itemCount;
        /**
         * Replaced on the first attach by the stored index for this photo count.
         */
        private int selectedPosition = 0;
        private int photoCount;

        TemplateFilterAdapter(LayoutInflater inflater, int count) {
            this.inflater = inflater;
            this.photoCount = count;
            // The number of previews depends only on the photo count given to the constructor.
            this.itemCount = TemplateLayoutHelper.getTemplateCount(count);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(TemplateLayoutHelper.getPreviewPath(photoCount, position), selectedPosition == position);
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(this.inflater.inflate(Layouts.item_puzzle_editor_template, parent, false));
        }

        void selectTemplate(int position) {
            // Tapping the preview that is already selected does not rebuild the table.
            if (selectedPosition == position) return;
            int last = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(last);
            notifyItemChanged(selectedPosition);
            // Rebuilds the table first, then stores the index under this photo count.
            setupTableLayout(position);
            mActivity.getPuzzleSharedPreference().setTemplateIndex(mPhotoCount, position);
        }
    }

}
