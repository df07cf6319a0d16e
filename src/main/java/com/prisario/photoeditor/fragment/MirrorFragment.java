/*
 * Lets the user pick a mirror layout for the activity's current bitmap from two horizontal lists,
 * 2D and 3D, shown as pages of a pager that changes page only through the two tab labels. Each tab
 * remembers its own selected entry. Every selection goes through setMirrorEntity, which either
 * shows the untouched image or configures the MirrorView, loading an overlay bitmap in the
 * background when the entry has one. The list holders read the fragment's selection fields to draw
 * their highlight. Confirming renders the MirrorView into a square bitmap on a background executor
 * and passes it to the activity on the UI thread.
 */
package com.prisario.photoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.myview.UnderLineTextView;
import com.prisario.photoeditor.view.mirror.MirrorView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;

import entity.MirrorEntity;
import entity.MirrorType;

import manager.MirrorEntityManager;

import decoration.SpacingItemDecoration;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class MirrorFragment extends BaseFragment implements View.OnClickListener {
    private PhotoEditorActivity mActivity;
    private Bitmap mCurrentBitmap;
    private List<MirrorEntity> m2DMirrorEntityList;
    private List<MirrorEntity> m3DMirrorEntityList;
    /**
     * Selection of each tab, kept while the other tab is shown so that switching back restores it.
     */
    private MirrorEntity mCurrent2DMirrorEntity;
    private MirrorEntity mCurrent3DMirrorEntity;
    private MirrorView mirrorView;
    private ImageView originView;
    private UnderLineTextView underLineTextView2d;
    private UnderLineTextView underLineTextView3d;
    private NoScrollViewPager viewPager;
    private Mirror2dAdapter mirrorAdapter2d;
    private Mirror3dAdapter mirrorAdapter3d;
    /**
     * Foreground drawn over the selected list item; every other item gets null.
     */
    private Drawable drawable;
    /**
     * Latest entity passed to setMirrorEntity. An overlay load compares against it when it
     * finishes, so a result for an older choice is dropped.
     */
    private MirrorEntity mRequestedMirrorEntity;

    @Override
    protected int getViewLayoutId() {
        return LayoutIds.fragmentMirror;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consuming every touch keeps it from reaching views behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mirrorView = rootView.findViewById(ViewIds.mirrorView);
        originView = rootView.findViewById(ViewIds.originView);
        underLineTextView2d = rootView.findViewById(ViewIds.tab2d);
        underLineTextView3d = rootView.findViewById(ViewIds.tab3d);
        viewPager = rootView.findViewById(ViewIds.viewPager);
        rootView.findViewById(ViewIds.back).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirm).setOnClickListener(this);
        underLineTextView2d.setOnClickListener(this);
        underLineTextView3d.setOnClickListener(this);

        mCurrentBitmap = mActivity.getCurrentBitmap();
        mirrorView.initBitmap(mCurrentBitmap);
        originView.setImageBitmap(mCurrentBitmap);

        m2DMirrorEntityList = new ArrayList<>();
        m3DMirrorEntityList = new ArrayList<>();
        // The manager's entries are added into new lists, so the entries inserted at index 0 below
        // leave the manager's own lists unchanged.
        m2DMirrorEntityList.addAll(MirrorEntityManager.getInstance(mActivity).getEntities(MirrorType.TWO_D));
        m3DMirrorEntityList.addAll(MirrorEntityManager.getInstance(mActivity).getEntities(MirrorType.THREE_D));
        // Entry at the top of each list that shows the original image
        MirrorEntity noneEntity2d = new MirrorEntity();
        noneEntity2d.setName("");
        MirrorEntity noneEntity3d = new MirrorEntity();
        noneEntity3d.setName("");
        m2DMirrorEntityList.add(0, noneEntity2d);
        m3DMirrorEntityList.add(0, noneEntity3d);

        // Selection starts on the first entry from the manager rather than the inserted entry at
        // index 0.
        mCurrent2DMirrorEntity = m2DMirrorEntityList.get(1);
        mCurrent3DMirrorEntity = m3DMirrorEntityList.get(1);
        // Posted so it runs after binding returns and the view is attached. This first 2D entry is
        // applied directly with no overlay bitmap.
        mirrorView.post(new Runnable() {
            @Override
            public void run() {
                mirrorView.setMirrorEntity(null, mCurrent2DMirrorEntity);
            }
        });
        underLineTextView2d.setSelected(true);
        // With swiping off, pages change only through the tab clicks handled in onClick.
        viewPager.setScrollable(false);

        int spacing = DensityUtils.dp2px(mActivity, 4.0f);
        drawable = ContextCompat.getDrawable(mActivity, ResourceIds.selectedForeground);
        List<View> pageViews = new ArrayList<>();
        RecyclerView recyclerView = new RecyclerView(mActivity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false, spacing, spacing));
        // Each list is a horizontal RecyclerView built in code. The pager adapter only adds and
        // removes these prebuilt views.
        recyclerView.setAdapter(mirrorAdapter2d = new Mirror2dAdapter(mActivity, m2DMirrorEntityList));

        RecyclerView recyclerView1 = new RecyclerView(mActivity);
        recyclerView1.setHasFixedSize(true);
        recyclerView1.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView1.addItemDecoration(new SpacingItemDecoration(spacing, true, false, spacing, spacing));
        recyclerView1.setAdapter(mirrorAdapter3d = new Mirror3dAdapter(mActivity, m3DMirrorEntityList));

        pageViews.add(recyclerView);
        pageViews.add(recyclerView1);
        MirrorPagerAdapter adapter = new MirrorPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back) {
            onBackPressed();
        } else if (id == ViewIds.confirm) {
            // When the visible tab's selection has mirror mode 0 there is nothing to render, so
            // the fragment just closes.
            if (underLineTextView2d.isSelected() && mCurrent2DMirrorEntity.getMirrorMode() == 0) {
                onBackPressed();
                return;
            } else if (underLineTextView3d.isSelected() && mCurrent3DMirrorEntity.getMirrorMode() == 0) {
                onBackPressed();
                return;
            }

            // processing(true) is paired with processing(false) on the UI thread before the result
            // is delivered.
            mActivity.processing(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The output is a square the width of the screen, scaled from the view's size.
                    // With a 1080 pixel screen and a 540 by 720 view, scaleX is 2.0 and scaleY is
                    // 1.5.
                    int size = DisplayUtils.getInstance().getScreenWidth();
                    float scaleX = (float) size / mirrorView.getWidth();
                    float scaleY = (float) size / mirrorView.getHeight();
                    final Bitmap bitmap = mirrorView.createBitmap(scaleX, scaleY, size, size);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.processing(false);
                            mActivity.onBitmapChanged(bitmap);
                            onBackPressed();
                        }
                    });
                }
            });
        } else if (id == ViewIds.tab2d) {
            // Clicking the tab that is already selected does nothing. Otherwise the page switches
            // without animation and that tab's remembered entry is applied again.
            if (underLineTextView2d.isSelected()) {
                return;
            }
            underLineTextView2d.setSelected(true);
            underLineTextView3d.setSelected(false);
            viewPager.setCurrentItem(0, false);
            setMirrorEntity(mCurrent2DMirrorEntity);
        } else if (id == ViewIds.tab3d) {
            if (underLineTextView3d.isSelected()) {
                return;
            }
            underLineTextView2d.setSelected(false);
            underLineTextView3d.setSelected(true);
            viewPager.setCurrentItem(1, false);
            setMirrorEntity(mCurrent3DMirrorEntity);
        }
    }

    /**
     * Chooses one of three displays. Mode 0 hides the MirrorView and shows the original image. An
     * entity with no overlay image is applied at once. Otherwise the MirrorView is shown and the
     * overlay is fetched before the entity is applied.
     */
    public void setMirrorEntity(final MirrorEntity mirrorEntity) {
        mRequestedMirrorEntity = mirrorEntity;
        if (mirrorEntity.getMirrorMode() == 0) {
            mirrorView.setVisibility(View.GONE);
            originView.setVisibility(View.VISIBLE);
        } else if (mirrorEntity.getOverlayImage() == null) {
            mirrorView.setVisibility(View.VISIBLE);
            originView.setVisibility(View.GONE);
            mirrorView.setMirrorEntity(null, mirrorEntity);
        } else {
            mirrorView.setVisibility(View.VISIBLE);
            originView.setVisibility(View.GONE);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // submit().get() blocks until Glide finishes, which is why this runs on
                        // the background executor. A failed load is only printed, and the view
                        // keeps its previous mirror.
                        final Bitmap bitmap = Glide.with(mActivity).asBitmap().load(mirrorEntity.getOverlayImage()).submit().get();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer choice made while loading takes precedence.
                                if (mirrorEntity != mRequestedMirrorEntity) {
                                    return;
                                }
                                mirrorView.setMirrorEntity(bitmap, mirrorEntity);
                            }
                        });
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Row of the 3D list. It keeps the entity it was last bound to, so a click can make that
     * entity the 3D selection.
     */
    private class Mirror3dHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frame;
        private ImageView thumb;
        private MirrorEntity mirrorEntity;
        private TextView name;

        public Mirror3dHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(ViewIds.mirrorThumb);
            frame = itemView.findViewById(ViewIds.mirrorFrame);
            name = itemView.findViewById(ViewIds.mirrorName);
            itemView.setOnClickListener(this);
        }

        /**
         * Mode 0 entries show a fixed placeholder and the localized none label; others load their
         * thumbnail with 5 dp rounded corners. The highlight is refreshed on every bind because
         * holders are reused for other positions.
         */
        public void bind(MirrorEntity mirrorEntity) {
            this.mirrorEntity = mirrorEntity;
            if (mirrorEntity.getMirrorMode() == 0) {
                thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumb.setImageResource(ResourceIds.noneThumb);
                name.setText(mActivity.getText(StringRes.none));
            } else {
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions options = new RequestOptions()
                        .transform(new RoundedCorners(DensityUtils.dp2px(mActivity, 5.0f)));
                Glide.with(mActivity).load(this.mirrorEntity.getThumb()).apply(options).into(thumb);
                name.setText(this.mirrorEntity.getName());
            }
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // Clicking the selected entry does nothing. Otherwise the new selection is applied and
            // every row is notified with a check payload, so each row redraws only its highlight.
            if (mCurrent3DMirrorEntity.equals(mirrorEntity)) {
                return;
            }
            mCurrent3DMirrorEntity = mirrorEntity;
            setMirrorEntity(mCurrent3DMirrorEntity);
            mirrorAdapter3d.notifyCheckChanged();
        }

        public void refreshCheckState() {
            // Matches by equals, so only the row bound to the 3D selection gets the foreground.
            frame.setForeground(mCurrent3DMirrorEntity.equals(mirrorEntity) ? drawable : null);
        }
    }

    private class Mirror3dAdapter extends RecyclerView.Adapter<Mirror3dHolder> {
        private List<MirrorEntity> entities;
        private LayoutInflater inflater;

        public Mirror3dAdapter(Activity activity, List<MirrorEntity> mirrorEntities) {
            this.entities = mirrorEntities;
            this.inflater = activity.getLayoutInflater();
        }

        /**
         * The "check" payload is sent to the three-argument onBindViewHolder, which redraws the
         * highlight without reloading thumbnails.
         */
        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return entities == null ? 0 : entities.size();
        }

        @Override
        public void onBindViewHolder(Mirror3dHolder holder, int position) {
            holder.bind(entities.get(position));
        }

        @Override
        public void onBindViewHolder(Mirror3dHolder holder, int position, List<Object> payloads) {
            // Without a payload the base class calls the two-argument version for a full bind;
            // with one, only the highlight is redrawn.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public Mirror3dHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Mirror3dHolder(inflater.inflate(LayoutIds.itemMirror, parent, false));
        }
    }

    /**
     * Works like the 3D row, but it reads and sets mCurrent2DMirrorEntity and notifies the 2D
     * adapter.
     */
    private class Mirror2dHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frame;
        private ImageView thumb;
        private MirrorEntity mirrorEntity;
        private TextView name;

        public Mirror2dHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(ViewIds.mirrorThumb);
            frame = itemView.findViewById(ViewIds.mirrorFrame);
            name = itemView.findViewById(ViewIds.mirrorName);
            itemView.setOnClickListener(this);
        }

        public void bind(MirrorEntity mirrorEntity) {
            this.mirrorEntity = mirrorEntity;
            if (mirrorEntity.getMirrorMode() == 0) {
                thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumb.setImageResource(ResourceIds.noneThumb);
                name.setText(mActivity.getText(StringRes.none));
            } else {
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions options = new RequestOptions()
                        .transform(new RoundedCorners(DensityUtils.dp2px(mActivity, 5.0f)));
                Glide.with(mActivity).load(this.mirrorEntity.getThumb()).apply(options).into(thumb);
                name.setText(this.mirrorEntity.getName());
            }
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            if (mCurrent2DMirrorEntity.equals(mirrorEntity)) {
                return;
            }
            mCurrent2DMirrorEntity = mirrorEntity;
            setMirrorEntity(mCurrent2DMirrorEntity);
            mirrorAdapter2d.notifyCheckChanged();
        }

        public void refreshCheckState() {
            frame.setForeground(mCurrent2DMirrorEntity.equals(mirrorEntity) ? drawable : null);
        }
    }

    /**
     * Same structure as the 3D adapter for the 2D list, including the check payload that limits
     * updates to the highlight.
     */
    private class Mirror2dAdapter extends RecyclerView.Adapter<Mirror2dHolder> {
        private List<MirrorEntity> entities;
        private LayoutInflater inflater;

        public Mirror2dAdapter(Activity activity, List<MirrorEntity> mirrorEntities) {
            this.entities = mirrorEntities;
            this.inflater = activity.getLayoutInflater();
        }

        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return entities == null ? 0 : entities.size();
        }

        @Override
        public void onBindViewHolder(Mirror2dHolder holder, int position) {
            holder.bind(entities.get(position));
        }

        @Override
        public void onBindViewHolder(Mirror2dHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public Mirror2dHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Mirror2dHolder(inflater.inflate(LayoutIds.itemMirror, parent, false));
        }
    }

    /**
     * Serves the two prebuilt list views as pager pages; each page's view also serves as its key
     * object.
     */
    private static class MirrorPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public MirrorPagerAdapter(List<View> imageCollectionItemModels) {
            this.pageViews = imageCollectionItemModels;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached. The list keeps it, so instantiateItem can add the same
            // view back later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Keys are the views themselves, so an identity comparison is enough.
            return view == object;
        }
    }
}
