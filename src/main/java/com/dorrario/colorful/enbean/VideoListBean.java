package com.dorrario.colorful.enbean;

/**
 * One downloaded video of the history: its file path, photo url, avatar drawable id and text.
 */
public class VideoListBean {

    private String videoUrl;
    private String photoUrl;
    private int nameUrl;
    private String photoText;

    public VideoListBean(String videoUrl, String photoUrl, int nameUrl, String photoText) {
        this.videoUrl = videoUrl;
        this.photoUrl = photoUrl;
        this.nameUrl = nameUrl;
        this.photoText = photoText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getNameUrl() {
        return nameUrl;
    }

    public String getPhotoText() {
        return photoText;
    }
}
