/*
 * Stacked pages cross-fade: the leaving left page enlarges about its centre as it fades, y -0.5
 * giving scale 1.25 and alpha 0.5, while the right page only fades in with alpha 1 - y.
 */
package com.prisario.photoeditor.gallery.module.slide.viewpager;

import android.view.View;

public class FadeTransformer extends AbstractPageTransformer
{
	@Override
	protected void onTransform(View page, float y)
	{
		int pageWidth = page.getWidth();
		int pageHeight = page.getHeight();

		page.setPivotX(pageWidth / 2f);
		page.setPivotY(pageHeight / 2f);

		if (y < 0f)
		{
			float scale = 1 - 0.5f * y;
			page.setScaleX(scale);
			page.setScaleY(scale);
			page.setAlpha(1 + y);
		} else
		{
			page.setAlpha(1 - y);
		}
	}
}
