package com.prisario.photoeditor.entity;

import java.util.List;

/**
 * The downloadable resource list (list json from the resource server, read with Gson): groups of
 * backgrounds, stickers and decorations, each group with its files.
 */
public class ResourceBean {

    private List<GroupBean> backgrounds;
    private List<GroupBean> stickers;
    private List<GroupBean> decorates;

    public List<GroupBean> getBackgrounds() {
        return backgrounds;
    }

    public List<GroupBean> getStickers() {
        return stickers;
    }

    public List<GroupBean> getDecorates() {
        return decorates;
    }

    /** One resource group: its name, cover url and files. */
    public static class GroupBean {
        private String group_name;
        private String group_bg_url;
        private List<DataListBean> dataList;

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        /** One file of a group, relative to the resource base url. */
        public static class DataListBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
