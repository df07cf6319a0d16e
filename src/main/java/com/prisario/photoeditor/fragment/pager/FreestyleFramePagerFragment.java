/*
 * Gives the freestyle editor its own page of the shop frame grid. create passes the frames through
 * ShopFramePagerFragment.withFrames, and useFrame hands the picked frame to the activity's
 * mFreeStyleView.
 */
package com.prisario.photoeditor.fragment.pager;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.FrameBean;

import java.util.ArrayList;

/**
 * A page of the freestyle editor's frame menu: the shop's frame grid of one type, where a tapped
 * frame goes onto the freestyle picture.
 */
public class FreestyleFramePagerFragment extends ShopFramePagerFragment {

    public static FreestyleFramePagerFragment create(ArrayList<FrameBean.Frame> frames) {
        return withFrames(new FreestyleFramePagerFragment(), frames);
    }

    /**
     * The host must be a FreestyleActivity, or the cast throws.
     */
    @Override
    protected void useFrame(FrameBean.Frame frame) {
        ((FreestyleActivity) mActivity).mFreeStyleView.setFrame(frame);
    }
}
