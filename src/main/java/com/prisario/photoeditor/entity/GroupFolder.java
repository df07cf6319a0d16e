/*
 * Plain holder for one folder of images: a background path, a name, the image paths, and whether
 * some of them still need downloading, with the index where that starts. Nothing here checks that
 * needDownloadIndex lies within imagePaths or agrees with isNeedDownload.
 */
package com.prisario.photoeditor.entity;

import java.util.List;

public class GroupFolder
{
	private String bgPath;
	private String folderName;
	/**
	 * 待下载的贴纸其实位置
	 */
	private int needDownloadIndex;
	private boolean isNeedDownload;
	private List<String> imagePaths;
	public String getBgPath()
	{
		return bgPath;
	}
	public String getFolderName()
	{
		return folderName;
	}
	public List<String> getImagePaths()
	{
		return imagePaths;
	}
	public int getNeedDownloadIndex()
	{
		return needDownloadIndex;
	}
	public boolean isNeedDownload()
	{
		return isNeedDownload;
	}
	public void setBgPath(String bgPath)
	{
		this.bgPath = bgPath;
	}
	public void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}
	public void setImagePaths(List<String> imagePaths)
	{
		this.imagePaths = imagePaths;
	}
	public void setNeedDownload(boolean isNeedDownload)
	{
		this.isNeedDownload = isNeedDownload;
	}
	public void setNeedDownloadIndex(int needDownloadIndex)
	{
		this.needDownloadIndex = needDownloadIndex;
	}
	
}
