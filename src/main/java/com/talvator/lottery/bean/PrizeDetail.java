/*
 * Plain holder for draw result data with no parsing. images holds many references while image and
 * imageEtag describe a single one.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;

/**
 * 
 * @ClassName PrizeDetail
 * @Description 开奖信息
 */
public class PrizeDetail {
	public String tid;
	public String pid;
	public String title;
	public String time;
	public String status;
	public String issue;
	public String desc;
	public ArrayList<ImageRef> images;
	public String image;
	public String imageEtag;
	public ImageRef winner;
	public String amount;
}
