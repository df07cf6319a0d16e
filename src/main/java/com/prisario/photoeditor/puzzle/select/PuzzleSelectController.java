/*
 * Manages the horizontal strip of chosen images and the button that starts the puzzle editor.
 * Chosen paths live in a SelectImageHolder. The adapter keeps no list of its own and reads size
 * and paths straight from the holder. Every change therefore goes in a fixed order: holder first,
 * then an adapter notify, then setSelectCount to refresh the tip text and the start button's
 * enabled look. Tapping start puts the selection into PuzzleActivity's intent, numbering each
 * image by its order. It also forwards save settings from the picker's own intent.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import photo.selfie.beauty.candy.camera.R;
import lib.editor.core.util.decoration.SpaceItemDecoration;
import lib.editor.core.util.image.ImageDisplayHelper;
import lib.editor.app.util.ViewUtil;

import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;

import java.util.ArrayList;
import java.util.List;

public class PuzzleSelectController implements View.OnClickListener {

    private PuzzleSelectActivity mActivity;
    private SelectImageAdapter mAdapter;
    private SelectImageHolder mSelectImageHolder;
    private RecyclerView mRecyclerView;
    private View mSelectContainer;
    private TextView mSelectCount;
    private View mSelectStart;

    public PuzzleSelectController(PuzzleSelectActivity activity, View view) {
        this.mActivity = activity;
        // The same spacing serves as padding around the start button and as the gap between strip
        // items.
        int padding = this.mActivity.getResources().getDimensionPixelOffset(R.dimen.puzzle_spacing);
        this.mSelectImageHolder = new SelectImageHolder();
        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.puzzle_select_recycler);
        this.mSelectContainer = view.findViewById(R.id.puzzle_select_container);
        this.mSelectCount = (TextView) view.findViewById(R.id.puzzle_select_count);
        this.mSelectStart = view.findViewById(R.id.puzzle_select_view);
        this.mSelectStart.setOnClickListener(this);
        view.findViewById(R.id.puzzle_select_clear).setOnClickListener(this);
        ViewUtil.applySpacing(this.mSelectStart, padding, padding, padding, padding);
        this.mAdapter = new SelectImageAdapter(this.mActivity.getLayoutInflater());
        this.mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.mActivity);
        // 0 is LinearLayoutManager.HORIZONTAL, giving a sideways-scrolling strip.
        linearLayoutManager.setOrientation(0);
        this.mRecyclerView.setLayoutManager(linearLayoutManager);
        this.mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, padding, 0));
        this.mRecyclerView.setAdapter(this.mAdapter);
        // Run once so the tip and the start button match the holder's contents before any change.
        setSelectCount();
    }

    private void setSelectCount() {
        int adapterCount = this.mAdapter.getItemCount();
        this.mSelectCount.setText(this.mActivity.getString(R.string.puzzle_select_tip, new Object[]{Integer.valueOf(adapterCount)}));
        // With nothing selected, the start button stops taking clicks and is dimmed to 30%
        // opacity.
        this.mSelectStart.setClickable(adapterCount > 0);
        this.mSelectStart.setAlpha(adapterCount > 0 ? 1.0f : 0.3f);
    }

    public void addSelectImage(String path) {
        this.mSelectImageHolder.add(path);
        // The holder is updated first, so getItemCount() already includes the new path. For
        // example, with 3 images the insert is reported at index 3 and the strip scrolls there.
        // This relies on add placing the path at the end.
        this.mAdapter.notifyItemInserted(this.mAdapter.getItemCount() - 1);
        ((LinearLayoutManager) this.mRecyclerView.getLayoutManager()).scrollToPosition(this.mAdapter.getItemCount() - 1);
        setSelectCount();
    }

    public void addSelectImages(List<String> paths) {
        // The count is taken before addAll so the inserted range is known. For example, 2 existing
        // images plus 3 new paths report an insertion at 2 with count 3.
        int start = this.mAdapter.getItemCount();
        this.mSelectImageHolder.addAll(paths);
        this.mAdapter.notifyItemRangeInserted(start, this.mAdapter.getItemCount() - start);
        ((LinearLayoutManager) this.mRecyclerView.getLayoutManager()).scrollToPosition(this.mAdapter.getItemCount() - 1);
        setSelectCount();
    }

    public SelectImageHolder getSelectImageHolder() {
        return this.mSelectImageHolder;
    }

    public void hide() {
        this.mRecyclerView.setVisibility(View.GONE);
        this.mSelectContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the clear view and the start view are wired to this listener, so any other id here
        // is the start button.
        if (view.getId() == R.id.puzzle_select_clear) {
            this.mSelectImageHolder.clear();
            this.mAdapter.notifyDataSetChanged();
            setSelectCount();
        } else if (this.mSelectImageHolder.size() > 0) {
            Intent intent = new Intent(this.mActivity, PuzzleActivity.class);
            ArrayList<SelectImage> selectImages = this.mSelectImageHolder.getSelectImages();
            // Positions are rewritten as 0..n-1 just before sending, so the editor receives each
            // image's order in the strip. For example, three images get 0, 1 and 2 regardless of
            // earlier removals.
            for (int i = 0; i < selectImages.size(); i++) {
                ((SelectImage) selectImages.get(i)).position = i;
            }
            intent.putParcelableArrayListExtra("images", selectImages);
            // save_dir and save_image_scale pass through from whatever launched the picker; the
            // scale falls back to 1.0 when absent.
            if (this.mActivity.getIntent() != null) {
                intent.putExtra("save_dir", this.mActivity.getIntent().getStringExtra("save_dir"));
                intent.putExtra("save_image_scale", this.mActivity.getIntent().getFloatExtra("save_image_scale", 1.0f));
            }
            this.mRecyclerView.getContext().startActivity(intent);
        }
    }

    public void removeSelectImage(SelectImage image) {
        this.mSelectImageHolder.remove(image);
        // The index of the removed image isn't known here, so the whole list is rebound and the
        // count refreshed.
        this.mAdapter.notifyDataSetChanged();
        setSelectCount();
    }

    public void replaceSelectImage(SelectImage image, String path) {
        // Same full rebind as removal, since the replaced entry's index isn't looked up.
        this.mSelectImageHolder.replace(image, path);
        this.mAdapter.notifyDataSetChanged();
        setSelectCount();
    }

    private class PuzzleBodyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImage;
        private ImageView mRemove;

        PuzzleBodyHolder(View itemView) {
            super(itemView);
            this.mImage = (ImageView) itemView.findViewById(R.id.item_puzzle_bottom_image);
            this.mRemove = (ImageView) itemView.findViewById(R.id.item_puzzle_bottom_remove);
            this.mRemove.setOnClickListener(this);
        }

        void bindData(String path) {
            ImageDisplayHelper.display(this.mImage, path);
        }

        @Override
        public void onClick(View view) {
            // -1 is RecyclerView.NO_POSITION, returned when the holder no longer maps to an item,
            // such as during its own removal animation. Removing at that point would use an
            // invalid index.
            if (getAdapterPosition() != -1) {
                PuzzleSelectController.this.mAdapter.removeItem(getAdapterPosition());
                PuzzleSelectController.this.setSelectCount();
            }
        }
    }

    /**
     * Has no backing list; size and paths come from the controller's holder, which must be changed
     * before any notify call.
     */
    private class SelectImageAdapter extends RecyclerView.Adapter<PuzzleBodyHolder> {
        private LayoutInflater inflater;

        SelectImageAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return PuzzleSelectController.this.mSelectImageHolder.size();
        }

        @Override
        public PuzzleBodyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PuzzleBodyHolder(this.inflater.inflate(R.layout.item_puzzle_select_bottom, parent, false));
        }

        @Override
        public void onBindViewHolder(PuzzleBodyHolder holder, int position) {
            holder.bindData(PuzzleSelectController.this.mSelectImageHolder.getPath(position));
        }

        /**
         * Removes by index and reports a single-item removal so the strip animates; the caller
         * refreshes the count afterwards.
         */
        void removeItem(int position) {
            PuzzleSelectController.this.mSelectImageHolder.remove(position);
            notifyItemRemoved(position);
        }
    }
}
