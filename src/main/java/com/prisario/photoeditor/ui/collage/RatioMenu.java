/*
 * Builds the ratio page: a horizontal list of the free ratios from EditorConfigs. The adapter
 * marks the entry that equals the activity's current ratio and passes taps to activity.setRatio.
 */
package com.prisario.photoeditor.ui.collage;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.adapter.RatioAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.utils.EditorConfigs;

import app.res.LayoutIds;
import app.res.ViewIds;

public class RatioMenu extends BasePager {
    private CollageActivity activity;

    public RatioMenu(CollageActivity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    private void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.ratioLayout, null);
        RecyclerView ratioList = mContentView.findViewById(ViewIds.ratioList);
        ratioList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // No adapter reference is kept; the selection state is always asked of the activity
        // through isSelected rather than stored here.
        ratioList.setAdapter(new RatioAdapter(activity, EditorConfigs.getFreeRatios(activity), new RatioAdapter.OnRatioSelectListener() {
            @Override
            public boolean isSelected(RatioEntity ratioEntity) {
                // Entries are compared with equals, not identity; getCurrentRatio must return a
                // non-null ratio or this call throws.
                return activity.getCurrentRatio().equals(ratioEntity);
            }

            @Override
            public void onRatioSelected(RatioEntity ratioEntity) {
                activity.setRatio(ratioEntity);
            }
        }));
    }
}
