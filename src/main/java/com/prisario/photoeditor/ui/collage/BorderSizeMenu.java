/*
 * Builds the border-size page: three seek bars for collage padding, spacing and corner radius,
 * each mirrored in a number label. During a drag the collage view is put in adjusting mode and
 * updated on every touch-driven step. When the drag ends, adjusting mode is cleared and the final
 * value is stored in DisplayUtils, which also supplies each bar's starting value. refreshData
 * shows the option group only when the collage uses a border template.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;

import app.res.LayoutIds;
import app.res.ViewIds;
import template.TemplateUtils;

public class BorderSizeMenu extends BasePager {
    private CollageView collageView;
    private Group optionsGroup;
    private CustomSeekBar paddingSeekBar;
    private CustomSeekBar spaceSeekBar;
    private CustomSeekBar radiusSeekBar;
    private TextView paddingText;
    private TextView spaceText;
    private TextView radiusText;

    public BorderSizeMenu(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.collageView = collageView;
        initView();
        // refreshData runs after initView because it needs optionsGroup to have been looked up.
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.borderSizeLayout, null);
        optionsGroup = mContentView.findViewById(ViewIds.borderOptionsGroup);
        paddingSeekBar = mContentView.findViewById(ViewIds.paddingSeekBar);
        spaceSeekBar = mContentView.findViewById(ViewIds.spaceSeekBar);
        radiusSeekBar = mContentView.findViewById(ViewIds.radiusSeekBar);

        paddingText = mContentView.findViewById(ViewIds.paddingText);
        spaceText = mContentView.findViewById(ViewIds.spaceText);
        radiusText = mContentView.findViewById(ViewIds.radiusText);

        // The same pattern is used for all three bars: the label always shows the progress, but
        // only touch-driven changes resize the collage, so a value set from code refreshes the
        // text without changing the view.
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean touch) {
                paddingText.setText(String.valueOf(progress));
                if (touch) {
                    collageView.setPadding(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Adjusting stays true from the start of a drag until onStopTrackingTouch clears
                // it.
                collageView.setAdjusting(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(false);
                // The value is stored once per gesture, at release, instead of on every step.
                DisplayUtils.getInstance().setCollagePadding(seekBar.getProgress());
            }
        });
        // This is set after the listener so the label can show the stored padding, for example 10
        // shows "10"; the touch guard keeps this non-touch change away from the collage view.
        paddingSeekBar.setProgress(DisplayUtils.getInstance().getCollagePadding());

        spaceSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean touch) {
                spaceText.setText(String.valueOf(progress));
                if (touch) {
                    // Spacing follows the same touch-only rule as padding.
                    collageView.setSpace(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(false);
                // The release value is stored as the collage space setting.
                DisplayUtils.getInstance().setCollageSpace(seekBar.getProgress());
            }
        });
        // Seeds the spacing bar and label from the stored value.
        spaceSeekBar.setProgress(DisplayUtils.getInstance().getCollageSpace());
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean touch) {
                radiusText.setText(String.valueOf(progress));
                if (touch) {
                    // Corner radius is applied only for drags, the same as the other two bars.
                    collageView.setRadius(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(false);
                // The release value is stored as the collage radius setting.
                DisplayUtils.getInstance().setCollageRadius(seekBar.getProgress());
            }
        });
        // Seeds the radius bar and label from the stored value.
        radiusSeekBar.setProgress(DisplayUtils.getInstance().getCollageRadius());
    }

    @Override
    public void refreshData() {
        // The whole padding, spacing and radius group is hidden unless the current template counts
        // as a border template.
        optionsGroup.setVisibility(TemplateUtils.isBorderTemplate(collageView.getTemplate()) ? View.VISIBLE : View.GONE);
    }
}
