/*
 * Runs the camera's watermark picker panel. The first pop inflates a stub into a tabbed ViewPager2
 * with one page per watermark group, and each page is a four-column grid of thumbnails. Tapping a
 * thumbnail starts a download, an unzip, or selects the watermark at once. Unzip results come back
 * through unziped. The control and its nested holders share selectWatermark and
 * currentSelectWatermarkPager, which decide the highlighted border, the extra grid spacing and
 * whether the location row shows. EventBus registration happens on that first pop and ends when
 * the panel detaches, and every selection change is reported to the WatermarkListener.
 */
package com.prisario.camerapro.control;

import app.camera.CameraPreferences;
import app.camera.LocationHelper;
import app.camera.ThreadPools;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.camera.watermark.StickerConfigEvent;
import com.prisario.camera.watermark.WaterMarkDrawer;
import com.prisario.camera.watermark.WaterMarkInfo;
import com.prisario.camera.watermark.WatermarkGroup;
import com.prisario.camera.watermark.WatermarkManager;
import com.prisario.camera.watermark.WatermarkProgressView;
import com.prisario.camera.watermark.ZipUtils;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.EditLocationActivity;
import com.prisario.camerapro.dialog.WaterMarkDownloadDialog;
import com.prisario.camerapro.views.SpacingItemDecoration;
import com.prisario.camerapro.views.WatermarkItemLayout;
import com.prisario.photoeditor.utils.AppUtils;
import com.lb.library.LogUtil;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtil;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;
import event.DataChangedEvent;
import com.prisario.photoeditor.model.download.DownloadListener;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import widget.TabLayoutUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Serves as the pager's page-change callback, the click listener for the none, shoot and location
 * views, and the unzip listener. Every view field stays null until pop inflates the stub.
 */
public class WatermarkControl extends ViewPager2.OnPageChangeCallback implements View.OnClickListener, ZipUtils.OnUnzipListener {

    /**
     * Passed as a change payload so the payload overloads of onBindViewHolder only redraw borders
     * and spacing instead of rebinding whole pages.
     */
    private static final int UPDATE_BORDER = 1;
    private final ViewStub watermarkLayoutStub;
    private final CameraActivity mActivity;
    private final WatermarkListener onWatermarkListener;
    /**
     * Bottom system inset in pixels, measured once in pop. It stays 0 when none is found, which
     * picks the fallback grid spacing and leaves the shoot button margin unchanged.
     */
    private int navigationHeight = 0;
    @Nullable
    private WatermarkItemLayout watermarkItemView;
    @Nullable
    private WatermarkPagerAdapter watermarkPagerAdapter;
    /**
     * Page index of the page holding selectWatermark, -1 until the first selection. refreshPage
     * skips negative indices.
     */
    private int currentSelectWatermarkPager = -1;
    private ViewPager2 watermarkViewPager;
    /**
     * Null means no watermark. setUpBorder compares it by reference, so only the same
     * WaterMarkInfo instance is highlighted.
     */
    private WaterMarkInfo selectWatermark;
    private View locationEditLayout;
    private TextView currentLocationTextView;
    private TabLayout tabLayout;
    /**
     * The watermark whose download or unzip was last started from a tap; unziped matches its zip
     * path against the finished one.
     */
    private WaterMarkInfo downloadWatermark;
    private View watermarkNoneBtn;

    /**
     * Only looks up the stub; nothing is inflated or registered until pop.
     */
    public WatermarkControl(View parent, CameraActivity activity, WatermarkListener listener) {
        watermarkLayoutStub = parent.findViewById(R.id.watermark_layout_stub);
        this.mActivity = activity;
        this.onWatermarkListener = listener;
    }

    /**
     * Returns true when the panel was visible and pop has toggled it hidden, so the caller can
     * treat the event as handled. Returns false if the panel was never inflated or is already
     * invisible.
     */
    public boolean hidden() {
        if (watermarkItemView != null && watermarkItemView.getVisibility() == View.VISIBLE) {
            pop();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The old page index is kept, so refreshPage redraws that page without its border and
        // hides the location row, then null is reported as the selection.
        if (id == R.id.watermark_none) {
            selectWatermark = null;
            watermarkPagerAdapter.refreshPage(currentSelectWatermarkPager);
            onWatermarkListener.onWatermarkSelected(selectWatermark);
        } else if (id == R.id.watermark_shoot_btn) {
            onWatermarkListener.onShoot();
        } else if (id == R.id.edit_location) {
            // Three outcomes: with permission and location on, the edit screen opens. With
            // permission but location off, the system location settings open, and a missing
            // settings screen is only logged. Without permission, fine and coarse location are
            // requested with request code 3 behind an explanatory dialog.
            if (LocationHelper.getInstance().hasLocationPermission(mActivity)) {
                if (LocationHelper.getInstance().isLocationEnabled()) {
                    Intent intent = new Intent(mActivity, EditLocationActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 申请定位权限
                CommenMaterialDialog.DialogParams create = AppUtils.createDialogBuilder(mActivity);
                create.message = mActivity.getString(R.string.m_permissions_location_ask);
                PermissionManager.requestPermissions(new PermissionRequest.Builder(mActivity, 3,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION).setDialogParams(create).build());
            }
        }
    }

    /**
     * Also called directly with null from pop and updateTitle, so the event is never read. A
     * user-edited location from preferences wins, then the detected city. If both are empty, the
     * text keeps its previous value. It does nothing before inflation.
     */
    @Subscribe
    public void onDataChanged(DataChangedEvent dataChangedEvent) {
        if (currentLocationTextView != null) {
            String name = CameraPreferences.getInstance().getEditLocation();
            if (!TextUtils.isEmpty(name)) {
                currentLocationTextView.setText(name);
            } else {
                name = LocationHelper.getInstance().getCity(mActivity);
                if (name != null) {
                    currentLocationTextView.setText(name);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The row only shows while the swiped-to page is the page holding the selection and that
        // watermark has a location. INVISIBLE keeps its space in the layout.
        if (position == currentSelectWatermarkPager && selectWatermark != null && selectWatermark.hasLocation()) {
            locationEditLayout.setVisibility(View.VISIBLE);
        } else {
            locationEditLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onStickerConfigDownloaded(StickerConfigEvent event) {
        // Ignored before the first pop, since there is no adapter yet. Groups are reloaded on the
        // IO pool and handed to the adapter on the main thread.
        if (event.isSuccess() && watermarkPagerAdapter != null) {
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    final List<WatermarkGroup> groups = WaterMarkDrawer.loadWatermarkGroups();
                    MainHandler.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            watermarkPagerAdapter.setWatermarkGroups(groups);
                        }
                    });
                }
            });
        }
    }

    /**
     * The first call does all one-time setup. Every call then refreshes the location text and
     * flips visibility between VISIBLE and INVISIBLE.
     */
    public void pop() {
        if (watermarkItemView == null) {
            // Registered only once, because the inflation branch runs once. The detach listener
            // below undoes this together with the pager callback.
            EventBus.getDefault().register(this);
            watermarkItemView = (WatermarkItemLayout) watermarkLayoutStub.inflate();
            watermarkItemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Removing itself first makes the cleanup run a single time. The unregister is
                    // wrapped so an extra unregister cannot throw out of the detach.
                    watermarkItemView.removeOnAttachStateChangeListener(this);
                    watermarkViewPager.unregisterOnPageChangeCallback(WatermarkControl.this);
                    try {
                        EventBus.getDefault().unregister(WatermarkControl.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // On API 23 and later the real bottom inset is read; root insets can be null if the
            // decor view is not attached, leaving navigationHeight at 0. Older versions read the
            // platform navigation_bar_height dimension instead.
            if (Build.VERSION.SDK_INT >= 23) {
                WindowInsets windowInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    int bottom = WindowInsetsCompat.toWindowInsetsCompat(windowInsets).getSystemWindowInsetBottom();
                    if (bottom > 0) {
                        navigationHeight = bottom;
                    }
                }
            } else {
                int resourceId = mActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                int bottom = mActivity.getResources().getDimensionPixelSize(resourceId);
                if (bottom > 0) {
                    navigationHeight = bottom;
                }
            }
            locationEditLayout = watermarkItemView.findViewById(R.id.edit_location);
            locationEditLayout.setOnClickListener(this);
            View shootBtn = watermarkItemView.findViewById(R.id.watermark_shoot_btn);
            shootBtn.setOnClickListener(this);
            if (navigationHeight > 0) {
                final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) shootBtn.getLayoutParams();
                // The button sits 10% above the inset; for example, an inset of 126 px gives (int)
                // 138.6 = 138 px.
                layoutParams.bottomMargin = (int) (navigationHeight * 1.1f);
                shootBtn.setLayoutParams(layoutParams);
            }
            tabLayout = watermarkItemView.findViewById(R.id.watermark_tab_layout);

            watermarkViewPager = watermarkItemView.findViewById(R.id.watermark_view_pager);
            watermarkPagerAdapter = new WatermarkPagerAdapter();
            watermarkViewPager.setAdapter(watermarkPagerAdapter);
            watermarkViewPager.registerOnPageChangeCallback(this);
            final ViewGroup.LayoutParams pagerLayoutParams = watermarkItemView.getLayoutParams();
            // Panel height is the listener's bottom offset plus 87 dp converted to pixels.
            pagerLayoutParams.height = onWatermarkListener.getBottomOffset() + DensityUtils.dp2px(mActivity, 87.0f);
            watermarkItemView.setLayoutParams(pagerLayoutParams);
            watermarkNoneBtn = watermarkItemView.findViewById(R.id.watermark_none);
            watermarkNoneBtn.setOnClickListener(this);
            watermarkItemView.setVisibilityChangedListener(new WatermarkItemLayout.OnVisibilityChangedListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    onWatermarkListener.onVisibilityChanged(visible);
                }
            });

            // Titles come from the adapter, whose groups load asynchronously; setWatermarkGroups
            // refreshes the tabs once they arrive.
            new TabLayoutMediator(tabLayout, watermarkViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    tab.setText(watermarkPagerAdapter.getPageTitle(position));
                }
            }).attach();

            currentLocationTextView = watermarkItemView.findViewById(R.id.current_location_text_view);
        }

        // Null is fine here because onDataChanged ignores its argument.
        onDataChanged(null);
        watermarkItemView.setVisibility(watermarkItemView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Called only after an unzip succeeded, so a failed one leaves the selection as it was. Only
     * the unzip of the watermark whose download or unzip was last started selects anything.
     * position is the page that was selected when the click happened. Its border is redrawn so
     * the old highlight is cleared.
     */
    @Override
    public void unziped(String path, int position) {
        if (path.equals(WatermarkManager.getZipPath(downloadWatermark))) {
            selectWatermark = downloadWatermark;
            // The page index was stored on the watermark by setPagerIndex when it was tapped.
            currentSelectWatermarkPager = selectWatermark.getPagerIndex();
            onWatermarkListener.onWatermarkSelected(selectWatermark);
            // For example, with the old selection on page 0 and the new one on page 2, both pages
            // get border payloads. When they are the same page, one refresh covers it.
            if (currentSelectWatermarkPager != position) {
                watermarkPagerAdapter.refreshPage(currentSelectWatermarkPager);
            }
            watermarkPagerAdapter.refreshPage(position);
        }
    }

    /**
     * Does nothing before the first pop. Otherwise it builds a fresh adapter, which reloads the
     * groups, reattaches the tabs, clears the selection and reports null. It then reloads the
     * location text and its title string, with text direction following the current layout
     * direction.
     */
    public void updateTitle() {
        if (tabLayout != null) {
            watermarkPagerAdapter = new WatermarkPagerAdapter();
            watermarkViewPager.setAdapter(watermarkPagerAdapter);
            new TabLayoutMediator(tabLayout, watermarkViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    tab.setText(watermarkPagerAdapter.getPageTitle(position));
                }
            }).attach();
            selectWatermark = null;
            onWatermarkListener.onWatermarkSelected(null);
            onDataChanged(null);
            TextView titleView = watermarkItemView.findViewById(R.id.current_location_title);
            titleView.setText(R.string.current_location);
            titleView.setTextDirection(ScreenUtil.isRtl(mActivity) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }
    }

    /**
     * Receives the selection (null for none), shoot requests and panel visibility. It also
     * supplies the bottom offset used to size the panel in pop.
     */
    public interface WatermarkListener {

        void onWatermarkSelected(WaterMarkInfo waterMarkInfo);

        void onShoot();

        int getBottomOffset();

        void onVisibilityChanged(boolean visible);
    }

    /**
     * Each page's root view is itself a RecyclerView, laid out as a vertical grid of four columns.
     */
    class WatermarkPageHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;


        public WatermarkPageHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4, RecyclerView.VERTICAL, false));
        }

        public void bindGroup(WatermarkGroup group, int position) {
            // A new item adapter per bind. Turning off the item animator lets border payload
            // updates apply without change animations.
            WatermarkItemAdapter itemAdapter = new WatermarkItemAdapter(group);
            recyclerView.setAdapter(itemAdapter);
            recyclerView.setItemAnimator(null);
            updateItemDecoration(position);
        }

        /**
         * Extra bottom space of 48 dp applies only on the page holding a selected watermark that
         * has a location, the same case in which the location row is shown for that page.
         */
        public void updateItemDecoration(int position) {
            int bottom = 0;
            if (selectWatermark != null && selectWatermark.hasLocation() && currentSelectWatermarkPager == position) {
                bottom = DensityUtils.dp2px(mActivity, 48.0f);
            }

            // The decoration is added once per RecyclerView; later calls only change its bottom
            // space. The cast relies on index 0 being the SpacingItemDecoration added below.
            if (recyclerView.getItemDecorationCount() > 0) {
                ((SpacingItemDecoration) recyclerView.getItemDecorationAt(0)).setBottomSpace(bottom);
            } else {
                // The first argument is the inset plus 64 dp when an inset was found, otherwise a
                // flat 72 dp.
                if (navigationHeight > 0) {
                    recyclerView.addItemDecoration(new SpacingItemDecoration(navigationHeight + DensityUtils.dp2px(mActivity, 64.0f), bottom));
                } else {
                    recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(mActivity, 72.0f), bottom));
                }
            }
        }

        /**
         * Payload rebind: every item gets UPDATE_BORDER, so each cell reruns setUpBorder, then
         * spacing is recomputed. It is skipped if the page was never fully bound.
         */
        public void bind(int position) {
            final RecyclerView.Adapter<?> watermarkItemAdapter = recyclerView.getAdapter();
            if (watermarkItemAdapter != null) {
                watermarkItemAdapter.notifyItemRangeChanged(0, watermarkItemAdapter.getItemCount(), UPDATE_BORDER);
                updateItemDecoration(position);
            }
        }
    }

    /**
     * groups is null until the asynchronous load finishes, so the pager shows zero pages until
     * then.
     */
    private class WatermarkPagerAdapter extends RecyclerView.Adapter<WatermarkPageHolder> {

        @Nullable
        private List<WatermarkGroup> groups;

        /**
         * Every new adapter starts its own load, and setWatermarkGroups runs on the main thread.
         */
        public WatermarkPagerAdapter() {
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    final List<WatermarkGroup> groups = WaterMarkDrawer.loadWatermarkGroups();
                    MainHandler.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            setWatermarkGroups(groups);
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return groups != null ? groups.size() : 0;
        }

        /**
         * Five known English group names map to localized strings; any other name is shown as it
         * is. It needs groups loaded, which holds for positions the tab mediator asks about.
         */
        public CharSequence getPageTitle(int position) {
            WatermarkGroup group = groups.get(position);
            String name = group.getName();
            if ("Travel".equals(name)) {
                return mActivity.getResources().getString(R.string.watermark_travel);
            } else if ("Food".equals(name)) {
                return mActivity.getResources().getString(R.string.watermark_food);
            } else if ("Daily".equals(name)) {
                return mActivity.getResources().getString(R.string.watermark_daily);
            } else if ("Date".equals(name)) {
                return mActivity.getResources().getString(R.string.watermark_date);
            } else if ("Work".equals(name)) {
                return mActivity.getResources().getString(R.string.watermark_work);
            }
            return name;
        }

        /**
         * The parameter is the previously selected page. The first notify redraws it without a
         * border; the last one draws the current selection's border. For example, old 1 and new 3
         * notifies 1 then 3. With old -1, only the current selection's page is notified.
         */
        public void refreshPage(int currentSelectWatermarkPager) {
            if (currentSelectWatermarkPager >= 0) {
                watermarkPagerAdapter.notifyItemChanged(currentSelectWatermarkPager, UPDATE_BORDER);
            }

            boolean locationEdit = selectWatermark != null && selectWatermark.hasLocation();
            // Same rule as onPageSelected, checked against the page currently in view.
            if (WatermarkControl.this.currentSelectWatermarkPager == watermarkViewPager.getCurrentItem()) {
                locationEditLayout.setVisibility(locationEdit ? View.VISIBLE : View.INVISIBLE);
            } else {
                locationEditLayout.setVisibility(View.INVISIBLE);
            }

            if (WatermarkControl.this.currentSelectWatermarkPager >= 0) {
                watermarkPagerAdapter.notifyItemChanged(WatermarkControl.this.currentSelectWatermarkPager, UPDATE_BORDER);
            }
        }


        @Override
        public void onBindViewHolder(@NonNull WatermarkPageHolder holder, int position) {
            final WatermarkGroup group = groups.get(position);
            holder.bindGroup(group, position);
        }

        @Override
        public void onBindViewHolder(@NonNull WatermarkPageHolder holder, int position,
                                     @NonNull List<Object> payloads) {
            // Empty payloads mean a full rebind, which super routes to the two-argument overload;
            // any payload only refreshes borders and spacing.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.bind(position);
            }
        }

        @NonNull
        @Override
        public WatermarkPageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WatermarkPageHolder(LayoutInflater.from(mActivity).inflate(R.layout.watermark_pager, parent, false));
        }

        public void setWatermarkGroups(List<WatermarkGroup> groups) {
            this.groups = groups;
            notifyDataSetChanged();
            // Tabs are refreshed too, since their titles and count depend on the groups.
            TabLayoutUtils.refresh(tabLayout);
        }
    }

    /**
     * Lists the watermarks of one group; a null list gives an empty grid.
     */
    private class WatermarkItemAdapter extends RecyclerView.Adapter<WatermarkHolder> {

        private final List<WaterMarkInfo> items;

        public WatermarkItemAdapter(WatermarkGroup group) {
            items = group.getWatermarks();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(WatermarkHolder holder, int position) {
            WaterMarkInfo watermark = items.get(position);
            holder.bindView(watermark);
        }

        @Override
        public void onBindViewHolder(@NonNull WatermarkHolder holder, int position,
                                     @NonNull List<Object> payloads) {
            // A payload only redraws the border, keeping the thumbnail and download state as
            // bound.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder();
            }
        }

        @NonNull
        @Override
        public WatermarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            WatermarkHolder holder = new WatermarkHolder(LayoutInflater.from(mActivity)
                    .inflate(R.layout.water_mark_item_view, parent, false));
            return holder;
        }
    }

    /**
     * One grid cell, also registered as the download listener for its watermark's name. Each
     * callback checks the location suffix because a recycled holder may now show a different
     * watermark.
     */
    private class WatermarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final AppCompatImageView thumbView;
        private final WatermarkProgressView mDownloadProgressView;
        private WaterMarkInfo watermark;
        private WaterMarkDownloadDialog dialogStickerDownload;

        public WatermarkHolder(View itemView) {
            super(itemView);
            this.thumbView = itemView.findViewById(R.id.image_view);

            mDownloadProgressView = itemView.findViewById(R.id.watermark_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * Thumbnails load through Glide with the application context and a placeholder. The stored
         * download state is applied so a recycled cell shows an ongoing or finished download
         * correctly.
         */
        public void bindView(WaterMarkInfo watermark) {
            this.watermark = watermark;

            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(mActivity.getApplicationContext()).load(watermark.getThumbUrl());
            drawableRequestBuilder.placeholder(R.drawable.watermark_default_icon)
                    .into(thumbView);

            int state = WatermarkManager.getDownloadState(watermark.getName(), "watermark");
            WatermarkManager.registerDownloadListener(watermark.getName(), "watermark", this);
            mDownloadProgressView.setState(state);
            setUpBorder();
        }

        /**
         * States 1 and 2 are ignored as a download in progress. State 0 needs network and starts a
         * download. Any other state counts as downloaded and either unzips or selects at once.
         */
        @Override
        public void onClick(View v) {

            final String name = watermark.getName();
            int state = WatermarkManager.getDownloadState(name, "watermark");
            if (state == 2 || state == 1) {
                return;
            }
            // The new page is the page in view. The old page is the previous selection's page,
            // passed along so its border can be cleared later.
            int newSelectPager = watermarkViewPager.getCurrentItem();
            int oleSelectPager = currentSelectWatermarkPager;
            if (state == 0) {
                if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                    ToastUtils.show(mActivity, R.string.p_network_request_exception, Toast.LENGTH_SHORT);
                    return;
                }
                // The page index is kept on the watermark and the old page is saved per name,
                // because onDownloadEnd may run after this holder has been rebound.
                watermark.setPagerIndex(newSelectPager);
                downloadWatermark = watermark;
                dialogStickerDownload = new WaterMarkDownloadDialog(mActivity, watermark);
                WatermarkManager.saveUnzipPosition(name, oleSelectPager);
                // State 1 is shown at once, so further taps return early before the start callback
                // arrives.
                mDownloadProgressView.setState(1);
                WatermarkManager.startDownload(name, "watermark", this);
            } else {
                // An extracted watermark lives in markDir + "/mark" + its id.
                String markDir = WatermarkManager.getWatermarkDir();
                // Not unpacked yet: unziped selects it once the unzip has succeeded.
                if (!FileUtil.exists(markDir + "/mark" + watermark.getId())) {
                    watermark.setPagerIndex(newSelectPager);
                    downloadWatermark = watermark;
                    ZipUtils.unzipAsync(WatermarkManager.getZipPath(watermark), markDir, WatermarkControl.this, oleSelectPager);
                } else {
                    // Already extracted: selection applies at once, and refreshPage clears the old
                    // page's border and draws the new one.
                    selectWatermark = watermark;
                    currentSelectWatermarkPager = newSelectPager;
                    onWatermarkListener.onWatermarkSelected(watermark);
                    watermarkPagerAdapter.refreshPage(oleSelectPager);
                }
                // Debug builds show the watermark id as a toast.
                if (LogUtil.DEBUG) {
                    ToastUtils.show(mActivity, "" + watermark.getId());
                }
            }
        }

        @Override
        public void onDownloadEnd(String location, int statusCode) {
            if (location != null && watermark != null && location.endsWith(watermark.getName())) {
                // Only status 0 counts as success. Any other status resets the cell to state 0 so
                // a later tap retries. On success the cell shows state 3 and the zip is unpacked.
                if (statusCode == 2 || statusCode != 0) {
                    mDownloadProgressView.setState(0);
                } else {
                    mDownloadProgressView.setState(3);
                    // 解压下载的压缩包
                    String zipFilePath = WatermarkManager.getZipPath(watermark);
                    // The old page saved at tap time travels through the unzip to unziped as its
                    // position.
                    int unzipSuccesPosition = WatermarkManager.getUnzipPosition(watermark.getName());
                    ZipUtils.unzipAsync(zipFilePath, WatermarkManager.getWatermarkDir(), WatermarkControl.this, unzipSuccesPosition);
                }

                if (dialogStickerDownload != null) {
                    // The dialog hears about the end whether it failed or succeeded.
                    dialogStickerDownload.onDownloadEnd(statusCode);
                }
            }
        }

        @Override
        public void onDownloadProgress(String location, long currentLength, long totalLength) {
            if (location != null && watermark != null && location.endsWith(watermark.getName())) {
                mDownloadProgressView.setState(2);
                // Fraction of bytes received, for example 512 of 2048 gives 0.25.
                float progress = (float) currentLength / totalLength;
                mDownloadProgressView.setProgress(progress);
                if (dialogStickerDownload != null) {
                    dialogStickerDownload.onDownloadProgress(progress);
                }
            }
        }

        @Override
        public void onDownloadStart(String location) {
            if (location != null && watermark != null && location.endsWith(watermark.getName())) {
                // Progress restarts at zero, and the dialog, when one exists, is told the download
                // began.
                mDownloadProgressView.setState(2);
                mDownloadProgressView.setProgress(0f);
                if (dialogStickerDownload != null) {
                    dialogStickerDownload.onDownloadStart();
                }
            }
        }

        /**
         * itemView must be a FrameLayout. The selected cell gets the border drawable as its
         * foreground, and any other cell's foreground is cleared.
         */
        public void setUpBorder() {
            ((FrameLayout) itemView).setForeground(watermark == selectWatermark ? ContextCompat.getDrawable(mActivity, R.drawable.watermark_selector_border) : null);
        }
    }
}
