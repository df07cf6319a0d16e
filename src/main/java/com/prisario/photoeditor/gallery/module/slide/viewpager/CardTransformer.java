/*
 * Stacked card effect: a left page fades as it moves left, y -0.25 giving alpha 0.75, while a
 * right page grows and brightens from behind, with scale and alpha both equal to 1 - y because
 * floor(y) is 0 in (0,1).
 */
package com.prisario.photoeditor.gallery.module.slide.viewpager;

import android.view.View;

public class CardTransformer extends AbstractPageTransformer
{

	@Override
	protected void onTransform(View page, float y)
	{
		if (y > -1 && y < 0)
		{
			page.setAlpha(1 + y);
			page.setTranslationX(y * page.getWidth());
		} else if (y > 0 && y < 1)
		{
			page.setPivotX(page.getWidth() / 2f);
			page.setPivotY(page.getHeight() / 2f);

			float scale = (1 - y);
			page.setScaleX(scale);
			page.setScaleY(scale);

			page.setAlpha((float) (scale + Math.floor(y)));
		}
	}

}
