package com.talvator.lottery.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One rule entry of a plan for an issue (yungui, zixuangui, smart rule), as the server lists it:
 * strings as they come, the colour parsed, and the plan's sections in regular.
 */
public class DrawEntry implements Serializable {
    private static final long serialVersionUID = 4188236470118372215L;

    public String id;
    public String issue;
    public String name;
    public String type;
    public String result;
    /** "1" hit, "0" missed, "2" not drawn yet. */
    public String hit;
    /** "1" for members (VIP) only. */
    public String member;
    public String comment;
    public String descType;
    public int color;
    public String listComment;
    public String order;
    public String regularName;
    public String position;
    public String catalog;
    public String repeatCount;
    public String regularType;
    public String valueDuishu;
    public String regularIssues;
    public String regularInterval;
    public String bits;
    public String hezhi;
    public String firstCombo;
    public String secondCombo;
    public String duiYing;
    public String calculateNums;
    /** The item as the server sent it, posted back when it is saved as a favourite. */
    public String rawJson;
    /** True when the issue's draw numbers are held locally. */
    public boolean hasStatistic;
    /** True when the issue has been drawn. */
    public boolean hasAuthor;
    public ArrayList<SectionData> regular;
}
