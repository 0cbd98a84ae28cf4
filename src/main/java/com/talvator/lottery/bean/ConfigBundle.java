/*
 * Holds text fields and two lists, tags and items, that start empty rather than null.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;

public class ConfigBundle {
    public String title;
    public String imageUrl;
    public String summary;
    public String url;
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<ImageSet> items = new ArrayList<>();
}
