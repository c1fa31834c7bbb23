/*
 * Holds one playlist item, set only by the constructor and read through getters. ModuleUtil builds
 * these from a call's "data" entries, so missing fields arrive as empty strings or 0 rather than
 * null.
 */
package com.dorrobex.module.tiny.bean;

/**
 * One entry of the player's list; index is the label the episode menu shows.
 */
public class VideoInfoModel {
    private String title;
    private String thumb;
    private String url;
    /**
     * Comes from which ModuleUtil list method built the item, not from the item's own JSON.
     */
    private boolean isLive;
    private int screenScale;
    private String index;
    private String vid;
    private String uid;

    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int screenScale, String index, String vid, String uid) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.isLive = isLive;
        this.screenScale = screenScale;
        this.index = index;
        this.vid = vid;
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getIndex() {
        return index;
    }

    public String getVid() {
        return vid;
    }

    public String getUid() {
        return uid;
    }
}
