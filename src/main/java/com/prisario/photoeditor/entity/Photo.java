/*
 * Describes one image by path, pixel size and EXIF rotation, with media-store fields for date
 * taken, modification time and bucket. Only path, rotation, width and height cross a Parcel, so
 * the other four fields come back as zero or null after unparcelling. The path-and-size
 * constructor reads the rotation from the file itself. The empty and Parcel constructors take the
 * rotation from setters or from the parcel.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class Photo implements Parcelable
{
	public static final Creator<Photo> CREATOR = new Creator<Photo>()
	{
		@Override
		public Photo createFromParcel(Parcel source)
		{
			return new Photo(source);
		}
		@Override
		public Photo[] newArray(int size)
		{
			return new Photo[size];
		}
	};
	protected String path;
	protected int rotationDegrees;
	private int resWidth;
	private int resHeight;
	// Media-store details of a photo the camera is about to write; they are not parcelled.
	private long dateTaken;
	private long lastModify;
	private int bucketId;
	private String bucketName;

	/** An empty photo, filled through the setters (the camera capture target). */
	public Photo()
	{
	}

	/**
	 * The field order must match writeToParcel: path, rotation, width, height.
	 */
	protected Photo(Parcel in)
	{
		this.path = in.readString();
		this.rotationDegrees = in.readInt();
		this.resWidth = in.readInt();
		this.resHeight = in.readInt();
	}
	/**
	 * Reads the rotation from the file's EXIF data. If the file cannot be read, the IOException is
	 * printed and rotationDegrees keeps its default of 0, so construction still succeeds.
	 */
	public Photo(String path, int resWidth, int resHeight)
	{
		this.path = path;
		this.resWidth = resWidth;
		this.resHeight = resHeight;
		try
		{
			this.rotationDegrees = new ExifInterface(path).getRotationDegrees();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	public String getPath()
	{
		return this.path;
	}
	public int getResHeight()
	{
		return this.resHeight;
	}
	public int getResWidth()
	{
		return this.resWidth;
	}
	public int getRotationDegrees()
	{
		return this.rotationDegrees;
	}
	public void setPath(String path)
	{
		this.path = path;
	}
	public void setResHeight(int resHeight)
	{
		this.resHeight = resHeight;
	}
	public void setResWidth(int resWidth)
	{
		this.resWidth = resWidth;
	}
	public void setRotationDegrees(int rotationDegrees)
	{
		this.rotationDegrees = rotationDegrees;
	}
	public long getDateTaken()
	{
		return this.dateTaken;
	}
	public void setDateTaken(long dateTaken)
	{
		this.dateTaken = dateTaken;
	}
	public long getLastModify()
	{
		return this.lastModify;
	}
	public void setLastModify(long lastModify)
	{
		this.lastModify = lastModify;
	}
	public int getBucketId()
	{
		return this.bucketId;
	}
	public void setBucketId(int bucketId)
	{
		this.bucketId = bucketId;
	}
	public String getBucketName()
	{
		return this.bucketName;
	}
	public void setBucketName(String bucketName)
	{
		this.bucketName = bucketName;
	}
	/**
	 * Writes only the four values the Parcel constructor reads back, in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.path);
		dest.writeInt(this.rotationDegrees);
		dest.writeInt(this.resWidth);
		dest.writeInt(this.resHeight);
	}
}
