package com.talvator.dgjqxc.model;

import com.talvator.lottery.bean.UserInfo2;

/**
 * One comment under a post as a user's page lists it: when, its likes, the comment itself and the
 * comment it answers (@).
 */
public class Comment {
    public String time;
    public String goodTimes;
    public CommentInfo info;
    public CommentInfo atInfo;

    /** A comment's text, floor, author and creation time. */
    public class CommentInfo {
        public String cid;
        public String comment;
        public String floor;
        public UserInfo2 user;
        public String createTime;
    }
}
