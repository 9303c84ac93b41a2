/*
 * Process-wide holder for the settings of a good-comment prompt: text, image and link strings,
 * display counters and flags, the channel and user id, and a GoodComment view reference. All state
 * lives on the one instance from getInstance, so values set by one caller are seen by every other
 * caller until overwritten.
 */
package com.evvanor.common.model;

import com.evvanor.common.view.GoodComment;

public class GoodCommentInfo{
    /**
     * display_node, display_times, user_id and is_screenshot are ints that stay 0 until set. Their
     * setters store values as given, with no range checks.
     */
    private int display_node;
    private String title;
    private String content;
    private String comment_img;
    private String screenshot_img;
    private String appraise_url;
    private int display_times;
    private int user_id;
    private int is_screenshot;
    private String channel;
    /**
     * Set apart from the data fields, and toString prints it through the object's own toString.
     */
    private GoodComment goodComment;

    /**
     * Backing field for getInstance; it is null until the first call.
     */
    private static GoodCommentInfo goodCommentInfo;

    /**
     * Creates the instance on the first call without locking, and returns that same object
     * afterwards.
     */
    public static GoodCommentInfo getInstance() {
        if (goodCommentInfo==null) {
            goodCommentInfo=new GoodCommentInfo();
        }
        return goodCommentInfo;
    }

    public int getDisplay_node() {
        return display_node;
    }

    public void setDisplay_node(int display_node) {
        this.display_node = display_node;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAppraise_url() {
        return appraise_url;
    }

    public void setAppraise_url(String appraise_url) {
        this.appraise_url = appraise_url;
    }

    public int getDisplay_times() {
        return display_times;
    }

    public void setDisplay_times(int display_times) {
        this.display_times = display_times;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getIs_screenshot() {
        return is_screenshot;
    }

    public void setIs_screenshot(int is_screenshot) {
        this.is_screenshot = is_screenshot;
    }

    public GoodComment getGoodComment() {
        return goodComment;
    }

    public void setGoodComment(GoodComment goodComment) {
        this.goodComment = goodComment;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getComment_img() {
        return comment_img;
    }

    public void setComment_img(String comment_img) {
        this.comment_img = comment_img;
    }

    public String getScreenshot_img() {
        return screenshot_img;
    }

    public void setScreenshot_img(String screenshot_img) {
        this.screenshot_img = screenshot_img;
    }

    /**
     * Lists every field, including goodComment, so the output also depends on that object's
     * toString.
     */
    @Override
    public String toString() {
        return "GoodCommentInfo{" +
                "display_node=" + display_node +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", comment_img='" + comment_img + '\'' +
                ", screenshot_img='" + screenshot_img + '\'' +
                ", appraise_url='" + appraise_url + '\'' +
                ", display_times=" + display_times +
                ", user_id=" + user_id +
                ", is_screenshot=" + is_screenshot +
                ", channel='" + channel + '\'' +
                ", goodComment=" + goodComment +
                '}';
    }
}
