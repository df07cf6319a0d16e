/*
 * Base for ViewPager page effects: for each page and its offset from the current page,
 * transformPage first clears every transform, then calls the subclass's onTransform, then the
 * onPostTransform hook. By default resetTransform cancels the pager's horizontal offset so that
 * all pages sit on top of each other; subclasses override keepPagePosition or hideOffscreenPages
 * to change this.
 */
package com.prisario.photoeditor.gallery.module.slide.viewpager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class AbstractPageTransformer implements ViewPager.PageTransformer
{

	/**
	 * 此处为ViewPager在切换页数时，预览页组件所显示出来的动画效果，页面组件从左向右排列
	 * @param view 当前页面控件对象
	 * @param currentPageRatio 页面相对当前位置的偏移，以页宽为单位
	 */
	protected abstract void onTransform(View view, float currentPageRatio);

	/**
	 * 判断是否隐藏并禁用完全离开屏幕的页面
	 * @return 是否隐藏离开屏幕的页面
	 */
	protected boolean hideOffscreenPages()
	{
		return true;
	}

	/**
	 * 判断是否保留页面原本的横向位置，而不是叠放到屏幕范围内
	 * @return 是否保留页面原本的横向位置
	 */
	protected boolean keepPagePosition()
	{
		return false;
	}

	/**
	 * 在 onTransform() 之后调用，可用于编写一些其它的专用效果
	 * @param view   当前页面控件对象，应用动画
	 * @param currentPageRatio 页面相对当前位置的偏移，以页宽为单位
	 */
	protected void onPostTransform(View view, float currentPageRatio)
	{
	}

	protected void resetTransform(View view, float currentPageRatio)
	{
		int w = view.getWidth();
		view.setRotationX(0);
		view.setRotationY(0);
		view.setRotation(0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setPivotX(0);
		view.setPivotY(0);
		view.setTranslationY(0);
		// Cancelling the offset stacks the pages: a page of width 1080 at ratio 0.5 gets
		// translationX -540, which puts it back at the screen's left edge.
		view.setTranslationX(keepPagePosition() ? 0f : -w * currentPageRatio);

		if (hideOffscreenPages())
		{
			view.setAlpha(currentPageRatio <= -1.0f || currentPageRatio >= 1.0f ? 0f : 1f);

			view.setEnabled(false);
		} else
		{
			view.setEnabled(true);
			view.setAlpha(1f);
		}
	}

	@Override
	public void transformPage(View page, float y)
	{
		if (y <= 1.0f)
		{
			int direction = y > 0 ? 1 : y == 0 ? 0 : -1;
		}

		resetTransform(page, y);
		onTransform(page, y);
		onPostTransform(page, y);
	}
}
