/*
 * Shows a horizontal list of aspect ratios from EditorConfigs.getNegativeRatios and passes a tap
 * on one to the activity's setRatio.
 */
package com.prisario.photoeditor.ui.freestyle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.adapter.RatioAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.utils.EditorConfigs;

import app.res.LayoutIds;
import app.res.ResourceIds2;

public class RatioMenu extends BasePager {
    private FreestyleActivity activity;

    public RatioMenu(final FreestyleActivity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    private void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.freestyleRatioMenu, null);
        RecyclerView recyclerView = mContentView.findViewById(ResourceIds2.ratioList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The adapter is held only by the RecyclerView; this class keeps no reference to it or to
        // the ratio list.
        RatioAdapter ratioAdapter = new RatioAdapter(activity, EditorConfigs.getNegativeRatios(activity),
                new RatioAdapter.OnRatioSelectListener() {
                    @Override
                    public boolean isSelected(RatioEntity ratio) {
                        // Selection is read from the activity on each call, so the marked item
                        // follows the activity's current ratio with no copy kept here, and equals
                        // decides the match, so an equal but distinct RatioEntity also counts.
                        return activity.getCurrentRatio().equals(ratio);
                    }

                    @Override
                    public void onRatioSelected(RatioEntity ratio) {
                        activity.setRatio(ratio);
                    }
                });
        recyclerView.setAdapter(ratioAdapter);
    }
}
