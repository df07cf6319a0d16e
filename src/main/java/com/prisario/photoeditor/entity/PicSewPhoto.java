/*
 * Wraps a Photo for the picture-sewing editor, keeping its starting path and a
 * PhotoTransformation. Each flip, rotation and filter call replaces that transformation with the
 * object the transformation returns.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;

import filter.GpuFilter;

import com.prisario.photoeditor.utils.transform.PhotoTransformation;

public class PicSewPhoto extends Photo
{
	private String originalPath;
	private PhotoTransformation transformation;

	public PicSewPhoto(Context context, Photo photo) {
		super(photo.getPath(), photo.getResWidth(), photo.getResHeight());
		
		// Overrides the EXIF rotation that the super constructor just read from the path with the
		// value the given photo carries. That value may differ if the photo came from a parcel or
		// a setter.
		this.rotationDegrees =  photo.getRotationDegrees();
		this.transformation = new PhotoTransformation(context);
		this.originalPath = photo.getPath();
	}

	public GpuFilter getAdjustFilter() {
		return this.transformation.getAdjustFilter();
	}

	public GpuFilter getFilter() {
		return this.transformation.getFilter();
	}

	public String getOriginalPath() {
		return this.originalPath;
	}

	public PhotoTransformation getTransformation() {
		return transformation;
	}

	public void hFlip(Context context) {
		this.transformation = this.transformation.applyTransform(context, 0, true, false);
	}

	public void rotate(Context context) {
		// Adds 90 without wrapping, so three turns starting from 90 give 360 rather than 0.
		this.rotationDegrees += 90;
		this.transformation = this.transformation.applyTransform(context, 90, false, false);
	}

	public void setAdjustFilter(Context context, GpuFilter filter) {
		this.transformation = this.transformation.applyFilter(context, filter, true);
	}

	public void setFilter(Context context, GpuFilter filter) {
		this.transformation = this.transformation.applyFilter(context, filter, false);
	}

	public void vFlip(Context context) {
		this.transformation = this.transformation.applyTransform(context, 0, false, true);
	}
}
