/*
 * Builds the collage layout menu as a pager with four pages that cannot be swiped: aspect ratio,
 * template thumbnails, border colour and border size. refresh, setPickerColor and the template
 * click handler reach the pages by fixed index, with casts. The inner TemplatePager,
 * TemplateAdapter and TemplateHolder share the adapter's templates list. refreshData fills the
 * list from LayoutProvider for the current photo count, binding tints the thumbnail of the
 * template in use, and a tap passes the chosen item to collageView.setTemplate. show refreshes the
 * template and size pages every time the menu opens.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.adapter.PagerItemAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.myview.layout.util.LayoutProvider;
import com.prisario.photoeditor.myview.layout.util.LayoutUtils;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.viewpager.RoundRectDrawable;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;
import decoration.SpacingItemDecoration;
import menu.MenuView;
import photo.selfie.beauty.candy.camera.R;
import res.DrawableRes;

/**
 * Tabbed menu with Ratio, Layout, Border and Margin pages. The page order matches the tab index
 * of selectTab and the casts in refresh and setPickerColor.
 */
public class CollageLayoutMenu implements MenuView {
    private final CollageActivity activity;
    private final CollageView collageView;
    private final View view;
    private final NoScrollViewPager viewPager;
    private final List<BasePager> pages = new ArrayList<>();

    public CollageLayoutMenu(CollageActivity activity, CollageView collageView, CollageParentView collageParentView) {
        this.activity = activity;
        this.collageView = collageView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_freestyle_menu, null);
        // The left button is hidden; the right icon becomes a done button that ends the colour
        // picker before hiding the menu.
        view.findViewById(ViewIds.btn_left).setVisibility(View.GONE);
        ImageView ivRight = view.findViewById(ViewIds.iv_right);
        ivRight.setImageResource(DrawableRes.ic_menu_done);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageLayoutMenu.this.activity.onColorPickerEnd();
                CollageLayoutMenu.this.activity.hideMenu();
            }
        });
        TabLayout tabLayout = view.findViewById(ViewIds.tab_layout);
        viewPager = view.findViewById(ViewIds.view_pager);

        pages.add(new RatioMenu(activity));
        pages.add(new TemplatePager());
        pages.add(new BorderColorMenu(activity, collageView));
        pages.add(new BorderSizeMenu(activity, collageView));
        List<String> titles = new ArrayList<>();
        titles.add(activity.getString(StringRes.stringRatio));
        titles.add(activity.getString(StringRes.stringLayout));
        titles.add(activity.getString(StringRes.stringBorder));
        titles.add(activity.getString(R.string.collage_margin));

        // With four pages, a limit of 3 keeps the view of every page alive whichever tab is
        // current.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerItemAdapter(activity, pages, titles));
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(activity, DensityUtils.dp2px(activity, 60), DensityUtils.dp2px(activity, 2)));
        MenuItemBinder.styleTabLayout(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CollageLayoutMenu.this.activity.onColorPickerEnd();
            }
        });
    }

    /** Called after the template or the photo count changed. */
    public void refresh() {
        // Only the template page (1) and the size page (3) are refreshed; the ratio and
        // border-colour pages are left as they are.
        pages.get(1).refreshData();
        pages.get(3).refreshData();
    }

    public void selectTab(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * The cast works only while page 2 is the BorderColorMenu added in the constructor.
     */
    public void setPickerColor(int color) {
        ((BorderColorMenu) pages.get(2)).setPickerColor(color);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public int getMenuHeight() {
        // Fixed at 200 dp, converted to pixels for the current screen density.
        return DensityUtils.dp2px(activity, 200);
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public void show() {
        refresh();
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /** The templates for the current number of photos; a tap puts one on the collage. */
    private class TemplatePager extends BasePager {
        private final TemplateAdapter adapter = new TemplateAdapter();

        TemplatePager() {
            super(CollageLayoutMenu.this.activity);
            mContentView = mActivity.getLayoutInflater().inflate(R.layout.collage_layout_layout, null);
            RecyclerView recyclerView = mContentView.findViewById(R.id.layout_recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(mActivity, 6), true, false));
            recyclerView.setAdapter(adapter);
            refreshData();
        }

        @Override
        public void refreshData() {
            // The list is replaced, not merged, so thumbnails for an earlier photo count disappear
            // once the number of photos changes.
            adapter.templates = LayoutProvider.getInstance(mActivity)
                    .getLayoutItems(LayoutUtils.getLayoutCount(collageView.getCollagePhotos().size()));
            // A full rebind also redoes the accent tint, so the highlight follows the template
            // held by collageView.
            adapter.notifyDataSetChanged();
        }
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {
        private List<LayoutItem> templates = new ArrayList<>();

        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateHolder(activity.getLayoutInflater().inflate(R.layout.collage_layout_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position) {
            LayoutItem item = templates.get(position);
            // DiskCacheStrategy.ALL lets Glide cache both the source and the resized image on
            // disk, so scrolling back reloads quickly.
            Glide.with(activity).load(item.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumb);
            // The comparison is by identity, so only the LayoutItem instance that collageView
            // holds is tinted with the accent colour; every other thumbnail gets an opaque white
            // tint.
            holder.thumb.setColorFilter(item == collageView.getTemplate() ? activity.getResources().getColor(R.color.color_accent) : 0xffffffff);
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }
    }

    private class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView thumb;

        TemplateHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.layout_thumb);
            thumb.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return -1 while the list is changing; the bounds check
            // ignores such taps, and also taps on a holder left over from a longer list.
            int position = getAdapterPosition();
            TemplatePager pager = (TemplatePager) pages.get(1);
            if (position >= 0 && position < pager.adapter.templates.size()) {
                collageView.setTemplate(pager.adapter.templates.get(position));
            }
        }
    }
}
