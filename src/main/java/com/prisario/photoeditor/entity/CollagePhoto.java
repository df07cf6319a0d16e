/*
 * Wraps a Photo chosen for a collage and tracks its edits. The super constructor reads the EXIF
 * rotation from the photo's path. The given photo and that starting path are kept, and realPath,
 * which setRealPath may replace, is kept beside them. Each flip, quarter turn or filter stores
 * whatever the current PhotoTransformation returns from applyTransform or applyFilter, and the
 * filter getters read from that latest transformation.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;

import filter.GpuFilter;

import com.prisario.photoeditor.utils.transform.PhotoTransformation;

public class CollagePhoto extends Photo
{
	private PhotoTransformation transformation;
	private String originalPath;
	private Photo photo;
	private String realPath;
	private int filterSetPosition;

	public CollagePhoto(Context context, Photo photo) {
		super(photo.getPath(), photo.getResWidth(), photo.getResHeight());
		this.transformation = new PhotoTransformation(context);
		originalPath = photo.getPath();
		this.photo = photo;
		this.realPath = photo.getPath();
	}

	/** The photo the collage was given, before any crop or mosaic. */
	public Photo getPhoto() {
		return photo;
	}

	/** The file the picture is decoded from; a crop or mosaic result replaces it. */
	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public int getFilterSetPosition() {
		return filterSetPosition;
	}

	/**
	 * Applies the filter first, then records the filter set position, which is only stored here
	 * and is not passed to the transformation.
	 */
	public void setFilter(Context context, GpuFilter filter, int filterSetPosition) {
		setFilter(context, filter);
		this.filterSetPosition = filterSetPosition;
	}
	
	public GpuFilter getAdjustFilter() {
		return transformation.getAdjustFilter();
	}

	public GpuFilter getFilter() {
		return transformation.getFilter();
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public PhotoTransformation getTransformation() {
		return transformation;
	}

	public void hFlip(Context context) {
		this.transformation = transformation.applyTransform(context, 0, true, false);
	}

	/**
	 * Only the transformation records the turn; the inherited rotationDegrees keeps the value read
	 * from EXIF.
	 */
	public void rotate(Context context) {
		this.transformation = transformation.applyTransform(context, 90, false, false);
	}

	public void setAdjustFilter(Context context, GpuFilter filter) {
		this.transformation = transformation.applyFilter(context, filter, true);
	}

	public void setFilter(Context context, GpuFilter filter) {
		this.transformation = transformation.applyFilter(context, filter, false);
	}

	public void vFlip(Context context) {
		this.transformation = transformation.applyTransform(context, 0, false, true);
	}
}
