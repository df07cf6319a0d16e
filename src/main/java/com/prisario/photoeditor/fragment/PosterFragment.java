/*
 * Places the editor's current bitmap inside a poster template frame, picked from tabbed pages
 * grouped by category. ResourceCache.loadTemplates supplies the templates, which arrive in
 * onDataLoaded. That method builds a ViewPager2 with one PosterPagerFragment per template type and
 * labels the tabs through FrameTypeNameUtils. A TemplateUpdateEvent on the bus reloads them.
 * setTemplate decodes the template's frame image, resizes the poster view to fit it, and posts
 * TemplateSelectedEvent. Save draws the poster view at screen width off the UI thread and passes
 * the bitmap to the activity; with no template chosen, it just leaves.
 */
package com.prisario.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.fragment.pager.PosterPagerFragment;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.prisario.photoeditor.myview.EditFrameLayout;
import com.prisario.photoeditor.view.template.PosterView;

import cache.ImageCache;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import resource.ResourceCache;

import app.res.LayoutIds;
import app.res.ViewIds;

import event.TemplateSelectedEvent;
import event.TemplateUpdateEvent;

import java.io.File;
import java.util.ArrayList;

public class PosterFragment extends BaseFragment implements View.OnClickListener {
  private PhotoEditorActivity mActivity;
  private Bitmap mCurrentBitmap;
  private EditFrameLayout contentView;
  private PosterView posterView;
  private TabLayout tabLayout;
  private ViewPager2 viewPager;
  private TemplateBean templateBean;
  private TemplateBean.Template currentTemplate;

  /**
   * Collects, from every type except "Hot", the templates flagged hot that have exactly one
   * location entry. "Hot" is skipped because getTemplateByType("Hot") calls back into this method,
   * which would recurse without end.
   */
  private ArrayList<TemplateBean.Template> getTemplateByHot() {
    ArrayList<TemplateBean.Template> list = new ArrayList<>();
    for (TemplateBean.Type type : templateBean.getTypes()) {
      if (type.getType().equals("Hot")) continue;
      ArrayList<TemplateBean.Template> temp = getTemplateByType(type.getType());
      for (TemplateBean.Template template : temp) {
        if (template.isHot() && template.getLocation().size() == 1) {
          list.add(template);
        }
      }
    }
    return list;
  }

  /**
   * Builds a new list on each call, keeping the order of templateBean.getTemplates(). The list is
   * empty when nothing matches.
   */
  private ArrayList<TemplateBean.Template> getTemplateByType(String type) {
    if (type.equals("Hot")) {
      return getTemplateByHot();
    }
    ArrayList<TemplateBean.Template> list = new ArrayList<>();
    for (TemplateBean.Template template : templateBean.getTemplates()) {
      if (template.getType().equals(type) && template.getLocation().size() == 1) {
        list.add(template);
      }
    }
    return list;
  }

  @Override
  protected int getViewLayoutId() {
    return LayoutIds.layoutPoster;
  }

  @Override
  protected boolean isRegisterAppBus() {
    return true;
  }

  @Override
  protected Object loadDataInBackgroundThread(Object loadData) {
    return ResourceCache.loadTemplates();
  }

  @Override
  protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    mCurrentBitmap = mActivity.getCurrentBitmap();
    contentView = view.findViewById(ViewIds.layoutContent);
    posterView = view.findViewById(ViewIds.posterView);
    view.findViewById(ViewIds.btnCancel).setOnClickListener(this);
    view.findViewById(ViewIds.btnSave).setOnClickListener(this);

    // Sizes the poster now, then again on every later size change of contentView.
    setPosterViewSize();
    contentView.setOnViewSizeChangeListener(new EditFrameLayout.OnViewSizeChangeListener() {
      @Override
      public void onViewSizeChanged(int viewWidth, int viewHeight) {
        setPosterViewSize();
      }
    });
    tabLayout = view.findViewById(ViewIds.tabLayout);
    viewPager = view.findViewById(ViewIds.viewPager);
    // A null event triggers the first load. requestUpdate then asks ResourceCache for newer
    // templates.
    onTemplateUpdate(null);
    ResourceCache.requestUpdate();
  }

  private void setPosterViewSize() {
    // Posted so contentView is measured first. Once a template is set, the frame bitmap's aspect
    // ratio is used in place of the photo's. A 1080x1500 area (0.72) with a 1200x1600 frame (0.75)
    // fills the width at 1080, giving a height of 1440.
    posterView.post(new Runnable() {
      @Override
      public void run() {
        posterView.setVisibility(View.VISIBLE);
        float s1 = (float) contentView.getWidth() / contentView.getHeight();
        Bitmap ref = null != posterView.getFrameBitmap() ? posterView.getFrameBitmap() : mCurrentBitmap;
        float s2 = (float) ref.getWidth() / ref.getHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) posterView.getLayoutParams();
        if (s1 > s2) {
          layoutParams.height = contentView.getHeight();
          layoutParams.width = (int) (layoutParams.height * s2);
        } else {
          layoutParams.width = contentView.getWidth();
          layoutParams.height = (int) (layoutParams.width / s2);
        }
        posterView.setLayoutParams(layoutParams);
        posterView.setBitmaps(mCurrentBitmap, posterView.getFrameBitmap());
      }
    });
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ViewIds.btnCancel) {
      onBackPressed();
    } else if (id == ViewIds.btnSave) {
      // With no template chosen there is nothing to render, so Save acts like Cancel.
      if (null == currentTemplate) {
        onBackPressed();
        return;
      }
      mActivity.processing(true);
      BackgroundExecutor.getExecutor().execute(new Runnable() {
        @Override
        public void run() {
          int mScreenWidth = DisplayUtils.getInstance().getScreenWidth();
          // The scale makes the output as wide as the screen. A 540-wide view on a 1080 screen
          // gives s = 2, doubling the height.
          float s = (float) mScreenWidth / posterView.getWidth();
          Bitmap bitmap = posterView.createBitmap(s, mScreenWidth, (int) (posterView.getHeight() * s));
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
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = (PhotoEditorActivity) context;
  }

  @Override
  protected void onDataLoaded(Object loadData, Object data) {
    // Null data leaves the current pager and tabs unchanged.
    if (null == data) return;
    templateBean = (TemplateBean) data;
    // A new adapter is built on each load. Each page's template list is computed when that page is
    // created.
    viewPager.setAdapter(new FragmentStateAdapter(mActivity) {
      @Override
      public int getItemCount() {
        return templateBean.getTypes().size();
      }

      @Override
      public Fragment createFragment(int position) {
        return PosterPagerFragment.create(getTemplateByType(templateBean.getTypes().get(position).getType()));
      }
    });
    // attach links the tabs to the pager. Each tab gets an inflated custom view whose title comes
    // from its type.
    new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
      @Override
      public void onConfigureTab(TabLayout.Tab tab, int position) {
        View view = LayoutInflater.from(mActivity).inflate(LayoutIds.layoutTabItem, tab.view, false);
        TextView textView = view.findViewById(ViewIds.tvTabTitle);
        textView.setText(FrameTypeNameUtils.getTypeName(mActivity, templateBean.getTypes().get(position).getType()));
        tab.setCustomView(view);
      }
    }).attach();
  }

  @Override
  public void onDestroyView() {
    // Clears the shared ImageCache when this view goes away.
    ImageCache.clear();
    super.onDestroyView();
  }

  @Subscribe
  public void onTemplateUpdate(TemplateUpdateEvent event) {
    loadData();
  }

  /**
   * Works out the same fit as setPosterViewSize but runs it immediately, so contentView must
   * already be laid out. The frame is decoded from the file named "frame" in the template's unzip
   * directory.
   */
  public void setTemplate(TemplateBean.Template template) {
    currentTemplate = template;
    Bitmap bitmap = BitmapFactory.decodeFile(template.getUnzipPath() + File.separator + "frame");
    float s1 = (float) contentView.getWidth() / contentView.getHeight();
    float s2 = (float) bitmap.getWidth() / bitmap.getHeight();
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) posterView.getLayoutParams();
    if (s1 > s2) {
      layoutParams.height = contentView.getHeight();
      layoutParams.width = (int) (layoutParams.height * s2);
    } else {
      layoutParams.width = contentView.getWidth();
      layoutParams.height = (int) (layoutParams.width / s2);
    }
    posterView.setLayoutParams(layoutParams);
    posterView.setBitmaps(mCurrentBitmap, bitmap);
    // Announces the selection on the default EventBus.
    org.greenrobot.eventbus.EventBus.getDefault().post(new TemplateSelectedEvent());
  }

  /**
   * Returns null until setTemplate has been called.
   */
  public TemplateBean.Template getCurrentTemplate() {
    return currentTemplate;
  }
}
