/*
 * Runs the photo slideshow on a ViewPager. setEntities installs a copied, optionally shuffled or
 * reversed list and an adapter whose near-endless page count wraps onto that list by modulo.
 * startAutoPlay picks a page transformer and schedules run on a main-thread Handler; run then
 * reposts itself to advance one page per cycle until stopAutoPlay. setEntities must come before
 * getCurrentEntity or any page bind, since entities starts null.
 */
package com.prisario.photoeditor.gallery.module.slide.viewpager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.view.MyViewPager;
import com.lb.library.pager.BasePagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.media.gallery.core.data.image.ImageLoader;
import photo.selfie.beauty.candy.camera.R;

public class SlideController implements Runnable
{

	private final BaseGalleryActivity activity;
	private final MyViewPager viewPager;
	private final SlideTouchLayout touchLayout;
	private final FixedDurationScroller scroller;
	private final Handler handler;
	/**
	 * Read once in the constructor; values 0 to 5 match both the entries of animNameIds and the
	 * cases of getPageTransformer, and 0 means random.
	 */
	private final int animIndex;
	private boolean playing;
	private List<ImageEntity> entities;
	private float currentOffset;
	private int currentPosition;
	private List<AbstractPageTransformer> transformers;
	private AbstractPageTransformer transformer;
	private Random random;
	private PreviewAdapter adapter;

	public SlideController(BaseGalleryActivity activity, SlideTouchLayout touchLayout)
	{
		this.activity = activity;
		this.touchLayout = touchLayout;
		viewPager = (MyViewPager) touchLayout.findViewById(R.id.preview_slide_pager);
		viewPager.setScrollble(false);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				currentOffset = positionOffset;
				currentPosition = position;
			}

			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		scroller = new FixedDurationScroller(viewPager.getContext(), new AccelerateDecelerateInterpolator());
		// The main looper makes run execute on the UI thread, where the pager can be changed.
		handler = new Handler(Looper.getMainLooper());
		animIndex = GallerySettings.getInstance().getSlideAnimType();
		hookScroller();
	}

	// 通过反射替换 ViewPager 内部的 Scroller，以控制切换动画时长
	private void hookScroller()
	{
		try
		{
			// mScroller is a private field of ViewPager; if the lookup or the set fails, the
			// exception is swallowed and the pager keeps its own scroller, so page changes ignore
			// playTime.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, scroller);
		} catch (Exception ignored)
		{
		}
	}

	public static int[] animNameIds = new int[]{
			R.string.random,
			R.string.anim_fade,
			R.string.anim_slide,
			R.string.anim_flip,
			R.string.anim_cube,
			R.string.anim_card,
	};

	/**
	 * Mode 0 builds the five-effect list once and returns a random member on each call; other
	 * modes create their effect on the first call and then reuse it. An index outside 0 to 5
	 * yields null.
	 */
	private AbstractPageTransformer getPageTransformer()
	{
		switch (animIndex)
		{
			case 0:
				if (random == null)
				{
					random = new Random();
				}
				if (transformers == null)
				{
					transformers = new ArrayList<>();
					transformers.add(new FadeTransformer());
					transformers.add(new SlideTransformer());
					transformers.add(new FlipTransformer());
					transformers.add(new CubeTransformer());
					transformers.add(new CardTransformer());
				}
				return transformers.get(random.nextInt(transformers.size()));
			case 1:
				if (transformer == null)
				{
					transformer = new FadeTransformer();
				}
				return transformer;
			case 2:
				if (transformer == null)
				{
					transformer = new SlideTransformer();
				}
				return transformer;
			case 3:
				if (transformer == null)
				{
					transformer = new FlipTransformer();
				}
				return transformer;
			case 4:
				if (transformer == null)
				{
					transformer = new CubeTransformer();
				}
				return transformer;
			case 5:
				if (transformer == null)
				{
					transformer = new CardTransformer();
				}
				return transformer;
		}
		return null;
	}

	public ImageEntity getCurrentEntity()
	{
		// Past halfway, the pager's current item is used, otherwise the page last reported by
		// onPageScrolled; position 7 with offset 0.6 picks the current item.
		int index = currentOffset > 0.5f ? viewPager.getCurrentItem() : currentPosition;
		if (index < 0)
		{
			index = 0;
		}
		// The modulo maps unbounded page numbers onto the list, so page 12 of a 5-image list shows
		// image 2; the list must be non-empty.
		return entities.get(index % entities.size());
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void startSlide()
	{
		// Drops any pending advance so that the post below leaves a single scheduled run.
		handler.removeCallbacks(this);
		final int position = this.currentPosition;
		adapter = new PreviewAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position, false);
		handler.post(this);
	}


	public void setEntities(List<ImageEntity> entities, ImageEntity currentEntity)
	{

		// Works on a copy so the caller's list is not reordered; shuffle wins when both settings
		// are on.
		this.entities = new ArrayList<>(entities);
		if (GallerySettings.getInstance().isSlideShuffle())
		{
			Collections.shuffle(this.entities);
		} else if (GalleryConfig.reverseOrder)
		{
			Collections.reverse(this.entities);
		}

		adapter = new PreviewAdapter();
		viewPager.setAdapter(adapter);
		// The start page is the chosen image's index in the reordered list; indexOf returns -1
		// when the image is absent.
		viewPager.setCurrentItem(this.entities.indexOf(currentEntity), false);
		adapter.refresh();
	}

	public void startAutoPlay(boolean showToast)
	{
		touchLayout.setVisibility(View.VISIBLE);
		viewPager.setPageTransformer(true, getPageTransformer());
		if (!playing)
		{
			playing = true;
			// Fixed mode rereads playTime here, so a changed setting applies from this start.
			scroller.setFixedMode(true);
			handler.removeCallbacks(this);
			// With showToast the first advance waits 2000 ms; otherwise it is posted at once.
			handler.postDelayed(this, showToast ? 2000 : 0);
		}
	}

	public void stopAutoPlay()
	{
		if (playing)
		{
			playing = false;
			handler.removeCallbacks(this);
			// Making the layout visible again in startAutoPlay re-arms its one-time stop on touch.
			touchLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void run()
	{
		if (playing)
		{
			int index = viewPager.getCurrentItem() + 1;
			if (index >= viewPager.getAdapter().getCount())
			{
				index = 0;
			}

			if (index >= 0 && index < viewPager.getAdapter().getCount())
			{
				if (animIndex == 0)
				{
					viewPager.setPageTransformer(true, getPageTransformer());
				}
				viewPager.setCurrentItem(index, true);
				// The next advance waits one second longer than the scroll: playTime 3 gives a
				// 3000 ms scroll and a 4000 ms repost.
				handler.postDelayed(this, (GalleryConfig.playTime + 1) * 1000L);
			} else
			{
				stopAutoPlay();
			}
		}
	}

	public static class PreviewHolder extends BasePagerAdapter.ViewHolder
	{
		ImageView imageView;

		PreviewHolder(View itemView)
		{
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.preview_image_view);
		}
	}

	public class PreviewAdapter extends BasePagerAdapter
	{

		@Override
		public BasePagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = View.inflate(viewPager.getContext(), R.layout.item_photo_preview, null);
			return new PreviewHolder(view);
		}

		@Override
		public void onBindViewHolder(BasePagerAdapter.ViewHolder viewHolder)
		{
			PreviewHolder holder = (PreviewHolder) viewHolder;
			// The holder's page number wraps onto the list the same way as in getCurrentEntity.
			ImageEntity entity = entities.get(holder.getPosition() % entities.size());
			ImageLoader.loadImage(activity, entity, holder.imageView);
		}

		// 页数近似无限，以实现循环播放
		@Override
		public int getCount()
		{
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean shouldRecycle(BasePagerAdapter.ViewHolder holder)
		{
			return false;
		}
	}
}
