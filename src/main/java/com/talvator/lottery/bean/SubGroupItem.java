/*
 * Serializable sub-group row holding an expanded flag, a selected index and a MultiLevelGroup
 * created up front.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;

public class SubGroupItem implements Serializable {
    private static final long serialVersionUID = 2891608578003770129L;

    public boolean expanded = false;
    public int selectedIndex = 0;
    public String title;
    public String subtitle;
    public MultiLevelGroup group = new MultiLevelGroup();

    /**
     * Builds "<count>中？" while collapsed and "<count>中<selectedIndex>" when expanded; for example,
     * 5 children with index 2 give "5中2". A null group or null children list gives "".
     */
    public String getDisplayText() {
        if (group == null || group.children == null) return "";
        if (!expanded) return group.children.size() + "中？";
        return group.children.size() + "中" + selectedIndex;
    }
}
