package com.talvator.dgjqxc.model;

import com.talvator.lottery.bean.ImageSet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One combination of the strip statistics: the combination code, its text and result, whether it
 * is flagged, the strip types it covers and one category per place.
 */
public class ZuheRecord implements Serializable {
    private static final long serialVersionUID = 6315094816652280763L;

    public String item;
    public String desc;
    public String result;
    public String dangerTag;
    public ArrayList<String> types;
    public ArrayList<ImageSet> categories;
}
