package com.talvator.common.model;

/**
 * What a purchase of a post (or of one of its appends, or of its pictures) with eggs sends:
 * whether to buy anonymously ("1") or not ("0"), the post's rid and the rid of the part bought.
 */
public class BuyPostParams {
	public String anonymous = "0";
	public String rid;
	public String buyRid;
}
