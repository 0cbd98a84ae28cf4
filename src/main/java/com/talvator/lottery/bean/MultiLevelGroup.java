/*
 * Serializable record of text fields and a children list of DrawEntry that starts empty.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MultiLevelGroup implements Serializable {
    private static final long serialVersionUID = 7012585182437921401L;

    public String imageUrl;
    public String title;
    public String subtitle;
    public String author;
    public ArrayList<DrawEntry> children = new ArrayList<>();

    /**
     * Returns children.size() plus one, so an empty list gives 1, and so does a null one.
     */
    public int getItemCount() {
        if (children == null) return 1;
        return children.size() + 1;
    }
}
