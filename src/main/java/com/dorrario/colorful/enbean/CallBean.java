package com.dorrario.colorful.enbean;

/**
 * One call-show material of the list: its images and video, with the avatar drawable id and the
 * number shown with it.
 */
public class CallBean {

    private String smallImageUrl;
    private String bigImageUrl;
    private String videoUrl;
    private int name;
    private String phone;

    public CallBean(String smallImageUrl, String bigImageUrl, String videoUrl, int name, String phone) {
        this.smallImageUrl = smallImageUrl;
        this.bigImageUrl = bigImageUrl;
        this.videoUrl = videoUrl;
        this.name = name;
        this.phone = phone;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getPhotoUrl() {
        return bigImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
