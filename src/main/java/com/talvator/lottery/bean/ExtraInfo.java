package com.talvator.lottery.bean;

/**
 * The lucky-draw holder of SearchResult. Nothing reads or fills its contents yet, so it holds none.
 */
public class ExtraInfo {
}
