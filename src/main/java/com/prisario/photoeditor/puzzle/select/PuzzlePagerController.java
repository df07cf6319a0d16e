/*
 * Shows a full-screen ViewPager of photos over a parent view group with enter and exit animations.
 * show binds the paths and jumps to an index; if the pager is not attached it is added to the
 * parent, and the parent's other children are hidden once the enter animation ends. hide restores
 * those children, plays the exit animation and then clears the adapter and detaches the pager.
 * Each page shows a zoomable PhotoView and a select toggle whose state comes from the
 * PuzzleSelectController tray; the toggle adds the image if the tray has room, and the handled
 * taps close the pager.
 */
package com.prisario.photoeditor.puzzle.select;

import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import photo.selfie.beauty.candy.camera.R;
import photo.editor.core.util.SelectHelper;
import lib.editor.core.util.image.ImageDisplayHelper;
import photo.editor.core.widget.adapter.RecyclePagerAdapter;

import com.prisario.photoeditor.view.photoview.PhotoView;
import com.lb.library.DensityUtils;
import com.lb.library.SimpleAnimationListener;
import com.lb.library.ToastUtils;

import java.util.List;

public class PuzzlePagerController {
    private PuzzleSelectActivity activity;
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;

    public PuzzlePagerController(PuzzleSelectActivity activity){
        this.activity=activity;
        // Inflated with no parent; it is attached only in show and detached after the exit
        // animation.
        this.viewPager=(ViewPager) activity.getLayoutInflater().inflate(R.layout.layout_puzzle_select_pager,null);
        this.viewPager.setPageMargin(DensityUtils.dp2px(activity,12));
        this.adapter=new PhotoPagerAdapter(activity.getLayoutInflater());
        this.viewPager.setAdapter(adapter);
    }

    /**
     * The pager is skipped so it stays visible while the screen behind it is hidden or shown.
     */
    private void setChildrenVisible(final ViewGroup parent,boolean visible){
        if(parent==null)
            return;
        for(int i=0;i<parent.getChildCount();i++){
            View view=parent.getChildAt(i);
            if(view != viewPager){
                view.setVisibility(visible?View.VISIBLE:View.GONE);
            }
        }
    }

    public void show(final ViewGroup parent, List<String> paths, int showIndex){
        this.adapter.setPaths(paths);
        // The page jumps without smooth scrolling, and this happens before the pager is attached.
        this.viewPager.setCurrentItem(showIndex,false);
        // If the pager is already showing, only its data and page change; no enter animation
        // plays.
        if(viewPager.getParent()==null){
            parent.addView(viewPager);
            Animation animation= AnimationUtils.loadAnimation(activity,R.anim.puzzle_scale_alpha_in);
            animation.setAnimationListener(new SimpleAnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation){
                    // Hiding the siblings waits until the enter animation has covered them.
                    setChildrenVisible(parent,false);
                }
            });
            viewPager.startAnimation(animation);
        }
    }

    public boolean hide(){
        if(viewPager.getParent()!=null){
            Animation animation=viewPager.getAnimation();
            // While an animation is still running, only consume the request
            if(animation==null || !animation.hasStarted() || animation.hasEnded()){
                final ViewGroup parent=(ViewGroup) viewPager.getParent();
                // Siblings are made visible before the exit animation starts, so they show through
                // as the pager fades out.
                setChildrenVisible(parent,true);
                animation= AnimationUtils.loadAnimation(activity,R.anim.puzzle_scale_alpha_out);
                animation.setAnimationListener(new SimpleAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation){
                        // The adapter is emptied before detaching so the next show starts from
                        // fresh pages.
                        adapter.clear();
                        parent.removeView(viewPager);
                    }
                });
                viewPager.startAnimation(animation);
                return true;
            }
            // Returns true even when nothing is done because an animation is still running, so the
            // request is still consumed.
            return true;
        }
        // False means the pager was not attached.
        return false;
    }

    private class PhotoPagerAdapter extends RecyclePagerAdapter{
        private List<String> paths;
        private LayoutInflater inflater;

        public PhotoPagerAdapter(LayoutInflater inflater){
            this.inflater=inflater;
        }

        @Override
        public int getItemCount() {
            return paths!=null ? paths.size():0;
        }

        public void setPaths(List<String> paths){
            this.paths=paths;
            notifyDataChanged();
        }

        @Override
        public boolean isHolderChanged(RecyclePagerAdapter.Holder holder) {
            // A holder is rebound when its position now maps to a different path than the one it
            // shows; paths must not be null here.
            return !paths.get(holder.getItemPosition()).equals(((PhotoPagerHolder)holder).mImagePath);
        }

        @Override
        public void onBindHolder(RecyclePagerAdapter.Holder holder) {
            if (paths != null) {
                String imagePath = paths.get(holder.getItemPosition());
                // Selection state is read at bind time, so the toggle reflects the tray when each
                // page is bound.
                boolean select = activity.getPuzzleSelectController().getSelectImageHolder().contains(imagePath);
                ((PhotoPagerHolder)holder).bind(imagePath,select);
            }
        }

        @Override
        public RecyclePagerAdapter.Holder onCreateHolder(int viewType){
            return new PhotoPagerHolder(inflater.inflate(R.layout.item_puzzle_select_pager,null));
        }

        public void clear(){
            if(paths!=null && !paths.isEmpty()){
                // Only a non-empty list triggers a change notification; a null or empty list is
                // left as it is.
                paths=null;
                notifyDataChanged();
            }
        }
    }

    private class PhotoPagerHolder extends RecyclePagerAdapter.Holder implements View.OnClickListener{
        private String mImagePath;
        private PhotoView mImageView;
        private View mSelectView;

        public PhotoPagerHolder(View itemView){
            super(itemView);
            mImageView=(PhotoView) itemView.findViewById(R.id.item_puzzle_pager_image);
            mSelectView=itemView.findViewById(R.id.item_puzzle_pager_select);
            itemView.findViewById(R.id.back_btn).setOnClickListener(this);
            mImageView.setCheckBounds(true);
            mImageView.setOnClickListener(this);
            mSelectView.setOnClickListener(this);
        }

        public void bind(String path, boolean select){
            // The old drawable and tag are cleared first so a reused page does not show its
            // previous photo while the new one loads.
            mImageView.setImageDrawable(null);
            mImageView.setTag(null);
            mImagePath=path;
            mSelectView.setSelected(select);
            ImageDisplayHelper.display((ImageView) mImageView, (Object) path);
        }

        @Override
        public void onClick(View v) {
            // Of the three views given this listener, only the select toggle passes this test;
            // taps on the photo or the back button only close the pager.
            if(v!=mImageView && v.getId()!=R.id.back_btn){
                if(activity.getPuzzleSelectController().getSelectImageHolder().isFull()){
                    ToastUtils.show(activity,R.string.puzzle_select_overstep_tip);
                    // With a full tray the tip is shown and the pager stays open.
                    return;
                }
                SelectHelper.onImageSelected();
                mSelectView.setSelected(true);
                activity.getPuzzleSelectController().addSelectImage(mImagePath);
            }
            // Reached after a successful selection or a tap on the photo or back button.
            hide();
        }
    }
}
