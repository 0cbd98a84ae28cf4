package com.talvator.dgjqxc.model;

/**
 * The estimate (预估) a user may set for an issue: its text, whether it is set (state "1"), and
 * whether the user's ability allows setting it (abilityState "1").
 */
public class EstimateInfo {
    public String desc;
    public String state;
    public String abilityState;
    public String issue;
}
