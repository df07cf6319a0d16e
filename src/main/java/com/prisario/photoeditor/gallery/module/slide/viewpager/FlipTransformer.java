/*
 * Stacked pages flip about their vertical centre: the rotation is 180 times y, pages turned past
 * 90 degrees are hidden, and the scale dips from 1 at y 0 to 0.7 at y ±0.5 and returns to 1 at ±1,
 * so y -0.25 or 0.75 gives 0.85.
 */
package com.prisario.photoeditor.gallery.module.slide.viewpager;

import android.view.View;

public class FlipTransformer extends AbstractPageTransformer
{

	@Override
	protected void onTransform(View page, float y)
	{
		float rotation = 180f * y;
		page.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight() * 0.5f);

		float scale;

		if (y < 0f)
		{
			if (y > -0.5f)
			{
				scale = 1f - 0.3f * y / -0.5f;
			} else
			{
				scale = 0.3f * (y + 0.5f) / -0.5f + 0.7f;
			}
		} else
		{
			if (y > 0.5f)
			{
				scale = 0.3f * (y - 0.5f) / 0.5f + 0.7f;
			} else
			{
				scale = 1f - 0.3f * y / 0.5f;
			}
		}
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setRotationY(rotation);
	}
}
