package com.talvator.dgjqxc.data;

import com.talvator.lottery.bean.UserInfo2;

/**
 * One comment on a post: its own text (info) and, for a reply, the comment it answers (atInfo).
 */
public class Comment2 {

	public class CommentInfo {
		public String cid;
		public String content;
		public String floor;
		public String createTime;
		public UserInfo2 user;
	}

	public String time;
	public String goodTimes;
	public CommentInfo info = new CommentInfo();
	public CommentInfo atInfo;
}
