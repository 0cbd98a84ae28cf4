package com.talvator.lottery.bean;

import java.io.Serializable;

/**
 * One notice (secdomain article): its page is htmlUrl; time is the server's sync time, used to
 * page to older notices.
 */
public class Article implements Serializable {
    private static final long serialVersionUID = -7263035871360741590L;

    public String id;
    public String title;
    public String summary;
    public String time;
    public String pubTime;
    public String htmlUrl;

    public Article() {
    }

    public Article(String id, String title, String summary, String time, String pubTime, String htmlUrl) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.time = time;
        this.pubTime = pubTime;
        this.htmlUrl = htmlUrl;
    }
}
