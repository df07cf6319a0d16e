/*
 * Shows the free aspect ratios from EditorConfigs in a horizontal list. The fragment owns the
 * current ratio: the adapter's listener reads it to mark the selected item and sets it when an
 * item is tapped.
 */
package com.prisario.photoeditor.ui.fit;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.adapter.RatioAdapter;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.utils.EditorConfigs;

import app.res.LayoutIds;
import app.res.ResourceIds2;

public class FitRatioView {

    private PhotoEditorActivity activity;
    private View rootView;

    public FitRatioView(PhotoEditorActivity activity, FitFragment fragment) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.fitRatioLayout, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ResourceIds2.ratioRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RatioAdapter(this.activity, EditorConfigs.getFreeRatios(this.activity), new RatioAdapter.OnRatioSelectListener() {
            @Override
            public boolean isSelected(RatioEntity ratioEntity) {
                // getCurrentRatio must not return null here, because equals is called on its
                // result.
                return fragment.getCurrentRatio().equals(ratioEntity);
            }

            @Override
            public void onRatioSelected(RatioEntity ratioEntity) {
                // The fragment applies the ratio, and this view keeps no selection state of its
                // own.
                fragment.setRatio(ratioEntity);
            }
        }));
    }

    public void attachTo(FrameLayout parent) {
        parent.addView(rootView);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
    }
}
