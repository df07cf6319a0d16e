/*
 * Gives the collage editor its own page of the shop frame grid. create passes the frames through
 * ShopFramePagerFragment.withFrames, and the grid calls useFrame with the frame the user picks.
 */
package com.prisario.photoeditor.fragment.pager;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.FrameBean;

import java.util.ArrayList;

/**
 * A page of the collage editor's frame menu: the shop's frame grid of one type, where a tapped
 * frame goes onto the collage.
 */
public class CollageFramePagerFragment extends ShopFramePagerFragment {

    public static CollageFramePagerFragment create(ArrayList<FrameBean.Frame> frames) {
        return withFrames(new CollageFramePagerFragment(), frames);
    }

    /**
     * The host activity must be a CollageActivity, or this cast throws.
     */
    @Override
    protected void useFrame(FrameBean.Frame frame) {
        ((CollageActivity) mActivity).collageFrameView.setFrame(frame);
    }
}
