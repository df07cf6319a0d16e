/*
 * Carries a photo's file path and capture time as a Parcelable, so it can travel in an Intent or
 * Bundle.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OriginalPhoto implements Parcelable
{
	public static final Creator<OriginalPhoto> CREATOR = new Creator<OriginalPhoto>()
	{
		
		@Override
		public OriginalPhoto createFromParcel(Parcel source)
		{
			return new OriginalPhoto(source);
		}
		@Override
		public OriginalPhoto[] newArray(int size)
		{
			return new OriginalPhoto[size];
		}
	};
	public long dateTaken;
	public String path;
	public OriginalPhoto(String path, long dateTaken) {
		this.path = path;
		this.dateTaken = dateTaken;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	/**
	 * Reads the fields in the same order writeToParcel writes them, path then dateTaken; changing
	 * one order without the other mixes up the values.
	 */
	protected OriginalPhoto(Parcel in) {
		this.path = in.readString();
		this.dateTaken = in.readLong();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.path);
		dest.writeLong(this.dateTaken);
	}
}
