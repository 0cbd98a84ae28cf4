/*
 * Reads the cached a_pay_way object once, at construction, into four channel flags and picks a
 * usable pay type code from them. Later changes to the cache do not affect an existing instance,
 * so a new instance is needed to see the result of OnlineConfig.fetchPayWay.
 */
package com.talvator.lottery.biz;

import com.talvator.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 获取支付方式的选择状态
 */
public class PayChannelSelector {
    /**
     * wxPingpp defaults to off and turns on only for "1". The other three default to on and turn
     * off only for "0", so a missing or empty a_pay_way disables only wxPingpp.
     */
    private boolean wxPingppEnabled = false;
    private boolean zfbPingppEnabled = true;
    private boolean ylPingppEnabled = true;
    private boolean wxWftEnabled = true;

    JSONObject config;

    public PayChannelSelector() {
        config = OnlineConfig.getPayWay();
        try {
            if ("1".equals(JsonUtil.getStringOrDefault(config, "wxPingpp", "0"))) {
                wxPingppEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if ("0".equals(JsonUtil.getStringOrDefault(config, "zfbPingpp", "1"))) {
                zfbPingppEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if ("0".equals(JsonUtil.getStringOrDefault(config, "ylPingpp", "1"))) {
                ylPingppEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if ("0".equals(JsonUtil.getStringOrDefault(config, "wxWft", "1"))) {
                wxWftEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public boolean isWxPingppEnabled() {
        return wxPingppEnabled;
    }

    public boolean isZfbPingppEnabled() {
        return zfbPingppEnabled;
    }

    public boolean isYlPingppEnabled() {
        return ylPingppEnabled;
    }

    public boolean isWxWftEnabled() {
        return wxWftEnabled;
    }

    /**
     * Keeps payType when its channel is enabled, otherwise returns the first enabled code in the
     * order 1, 4, 2, 3, and otherwise returns payType unchanged. For example, "3" with ylPingpp
     * off, wxPingpp off and wxWft on gives "4".
     */
    public String resolvePayType(String payType) {
        //给定值可用时采用给定值
        if ("1".equals(payType) && isWxPingppEnabled()) {
            return payType;
        }
        if ("4".equals(payType) && isWxWftEnabled()) {
            return payType;
        }
        if ("2".equals(payType) && isZfbPingppEnabled()) {
            return payType;
        }
        if ("3".equals(payType) && isYlPingppEnabled()) {
            return payType;
        }
        //给定值不可用时采用优先级1  wx->zfb->yl
        if (isWxPingppEnabled()) {
            return "1";
        }
        if (isWxWftEnabled()) {
            return "4";
        }
        if (isZfbPingppEnabled()) {
            return "2";
        }
        if (isYlPingppEnabled()) {
            return "3";
        }
        //全都不可用采用给定值
        return payType;
    }
}
