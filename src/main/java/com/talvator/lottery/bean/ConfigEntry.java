/*
 * Plain data holder pairing a name and an int type with a PrizeDetail config.
 */
package com.talvator.lottery.bean;

public class ConfigEntry {

    public String name;
    public int type;
    public PrizeDetail config;
}
