/*
 * Turns pages like cube faces while keeping their natural positions: each hinges on the edge it
 * shares with its neighbour, so y -0.5 rotates it -45 degrees about its right edge.
 */
package com.prisario.photoeditor.gallery.module.slide.viewpager;

import android.view.View;

public class CubeTransformer extends AbstractPageTransformer
{

	@Override
	public boolean keepPagePosition()
	{
		return true;
	}

	@Override
	protected void onTransform(View page, float y)
	{
		page.setPivotX(y < 0f ? page.getWidth() : 0f);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotationY(90f * y);
	}
}
