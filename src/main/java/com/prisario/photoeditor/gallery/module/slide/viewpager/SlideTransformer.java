/*
 * Plain sliding: sets translationX to 0 to undo the base reset's stacking, so pages move with the
 * pager, fully opaque and unscaled.
 */
package com.prisario.photoeditor.gallery.module.slide.viewpager;

import android.view.View;

public class SlideTransformer extends AbstractPageTransformer
{

	@Override
	protected void onTransform(View page, float y)
	{
		int pageWidth = page.getWidth();
		int pageHeight = page.getHeight();

		page.setAlpha(1);

		page.setPivotX(pageWidth / 2f);
		page.setPivotY(pageHeight / 2f);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setTranslationX(0);
	}
}
