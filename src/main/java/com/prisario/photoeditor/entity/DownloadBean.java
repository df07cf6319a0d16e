/*
 * Holds two lists of download groups, one for backgrounds and one for stickers, and each group
 * carries display values and a list of item URLs. The classes only store and return what they are
 * given. The getters return the list objects themselves, so a caller's changes to a returned list
 * show up in the bean.
 */
package com.prisario.photoeditor.entity;

import java.io.Serializable;
import java.util.List;

public class DownloadBean
{
	private List<GroupBean> backgrounds;
	private List<GroupBean> stickers;

	public List<GroupBean> getBackgrounds()
	{
		return backgrounds;
	}
	public List<GroupBean> getStickers()
	{
		return stickers;
	}
	public void setBackgrounds(List<GroupBean> backgrounds)
	{
		this.backgrounds = backgrounds;
	}
	public void setStickers(List<GroupBean> stickers)
	{
		this.stickers = stickers;
	}
	/**
	 * Serializable with no declared serialVersionUID, so Java computes one from the class shape.
	 * Adding, removing or renaming any field, including the snake_case ones, changes that value
	 * and breaks reading groups serialized before the change.
	 */
	public static class GroupBean implements Serializable
	{

		private String group_name;
		private String totalSize;
		/**
		 * Its element type must stay Serializable too, or serializing a group that has items
		 * fails.
		 */
		private List<DataListBean> dataList;
		private String group_bg_url;
		private int newTag;
		private String preview_bg_url;
		private String preview_d_bg_url;
		private float previewRatio;
		private int light;

		public List<DataListBean> getDataList()
		{
			return dataList;
		}
		public String getGroup_bg_url()
		{
			return group_bg_url;
		}
		public String getGroup_name()
		{
			return group_name;
		}
		public int getLight()
		{
			return light;
		}
		public int getNewTag()
		{
			return newTag;
		}
		public float getPreviewRatio()
		{
			return previewRatio;
		}
		public String getPreview_bg_url()
		{
			return preview_bg_url;
		}
		public String getPreview_d_bg_url()
		{
			return preview_d_bg_url;
		}
		public String getTotalSize()
		{
			return totalSize;
		}
		public void setDataList(List<DataListBean> dataList)
		{
			this.dataList = dataList;
		}
		public void setGroup_bg_url(String group_bg_url)
		{
			this.group_bg_url = group_bg_url;
		}
		public void setGroup_name(String group_name)
		{
			this.group_name = group_name;
		}
		public void setLight(int light)
		{
			this.light = light;
		}
		public void setNewTag(int newTag)
		{
			this.newTag = newTag;
		}
		public void setPreviewRatio(float previewRatio)
		{
			this.previewRatio = previewRatio;
		}
		public void setPreview_bg_url(String preview_bg_url)
		{
			this.preview_bg_url = preview_bg_url;
		}
		public void setPreview_d_bg_url(String preview_d_bg_url)
		{
			this.preview_d_bg_url = preview_d_bg_url;
		}
		public void setTotalSize(String totalSize)
		{
			this.totalSize = totalSize;
		}

		public static class DataListBean implements Serializable
		{
			private String url;

			public String getUrl()
			{
				return url;
			}
			public void setUrl(String url)
			{
				this.url = url;
			}

		}
	}
}
