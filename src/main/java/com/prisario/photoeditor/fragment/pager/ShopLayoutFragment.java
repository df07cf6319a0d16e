/*
 * Shows layouts in a four-column grid split into groups, with a horizontal strip of 18 numbered
 * index entries kept in step with it. Scrolling the grid maps its first visible item to a group,
 * then selects and centres the matching entry. Tapping an entry scrolls the grid so that group's
 * start is at the top. currentIndex is the single shared selection, and the strip refreshes only
 * selection state through a "check" payload.
 */
package com.prisario.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.adapter.ShopLayoutAdapter;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.myview.CenterLinearLayoutManager;
import com.lb.library.DensityUtils;

import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;

import java.util.List;

import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import decoration.SpacingItemDecoration;

public class ShopLayoutFragment extends BaseFragment {
    /**
     * 0-based strip position of the selected entry; entry i stands for group i + 1. Starts at 0,
     * so the first entry is selected before any scroll.
     */
    private int currentIndex;
    private GridLayoutManager layoutManager;
    private CenterLinearLayoutManager centerLayoutManager;
    private RecyclerView rvLayout, rvIndex;
    private TypeAdapter typeAdapter;
    private ShopLayoutAdapter shopLayoutAdapter;

    @Override
    protected int getViewLayoutId() {
        return Layouts.fragmentShopLayout;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        rvLayout = view.findViewById(ViewIds.layoutList);
        int padding = DensityUtils.dp2px(mActivity, 8.0F);
        rvLayout.addItemDecoration(new SpaceItemDecoration(padding));
        layoutManager = new GridLayoutManager(mActivity, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group titles take all 4 columns so each group starts on its own row; layout
                // items take one.
                return shopLayoutAdapter.isGroupTitle(position) ? 4 : 1;
            }
        });
        rvLayout.setLayoutManager(layoutManager);
        shopLayoutAdapter = new ShopLayoutAdapter(mActivity);
        rvLayout.setAdapter(shopLayoutAdapter);
        rvIndex = view.findViewById(ViewIds.indexList);
        rvIndex.addItemDecoration(new SpacingItemDecoration(padding, true, false, padding, padding));
        centerLayoutManager = new CenterLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rvIndex.setLayoutManager(centerLayoutManager);
        typeAdapter = new TypeAdapter();
        rvIndex.setAdapter(typeAdapter);
        rvLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Group numbers are 1-based and strip positions 0-based: if the first visible item
                // lies in group 3, index becomes 2.
                int index = shopLayoutAdapter.getGroupIndex(firstVisiblePosition) - 1;
                // Acting only on a change keeps scrolling within one group from re-notifying and
                // re-centring the strip on every scroll callback.
                if (currentIndex != index) {
                    currentIndex = index;
                    typeAdapter.notifyCheckChanged();
                    centerLayoutManager.smoothScrollToPosition(rvIndex, new RecyclerView.State(), currentIndex);
                }
            }
        });

    }

    public void scrollItemToTopByGroup(int group) {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int scrollPosition = shopLayoutAdapter.getGroupStartPosition(group);
        // No scroll when the group start is already the first visible item; otherwise it is placed
        // at the top with zero offset.
        if (firstVisiblePosition == scrollPosition) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
    }

    public class TypeAdapter extends RecyclerView.Adapter<TypeHolder> {

        @NonNull
        @Override
        public TypeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new TypeHolder(LayoutInflater.from(mActivity).inflate(Layouts.itemShopLayoutType, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull TypeHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            return 18;
        }

        private void notifyCheckChanged() {
            // The payload makes onBindViewHolder take the refreshCheckState path instead of
            // rebinding the titles.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvType;

        public TypeHolder(@NonNull View itemView) {
            super(itemView);
            tvType = itemView.findViewById(ViewIds.title);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Labels are 1-based: position 0 shows 1, matching the group a tap scrolls to.
            tvType.setText(mActivity.getString(StringRes.layoutIndex, String.valueOf(position + 1)));
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // Setting currentIndex before scrolling means the scroll listener sees no change once
            // this group's start reaches the top, so the strip is not re-centred a second time.
            currentIndex = getAdapterPosition();
            typeAdapter.notifyCheckChanged();
            scrollItemToTopByGroup(currentIndex + 1);
            centerLayoutManager.smoothScrollToPosition(rvIndex, new RecyclerView.State(), currentIndex);
        }

        public void refreshCheckState(int adapterPosition) {
            // Only the entry whose position equals currentIndex is selected, so at most one shows
            // as selected.
            boolean isCheck = currentIndex == adapterPosition;
            tvType.setSelected(isCheck);
        }
    }
}
