package com.talvator.dgjqxc.model;

import java.io.Serializable;

/**
 * One strip type's figure under a statistic tag: the type, its result, trend and the longest run.
 */
public class CountEntry implements Serializable {
    private static final long serialVersionUID = -4728063397911452175L;

    public String type;
    public String result;
    public String trend;
    public String maxDesc;
    public String desc;
}
