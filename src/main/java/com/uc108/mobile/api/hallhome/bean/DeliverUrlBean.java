/*
 * Pairs the data text with its sign; the constructor sets both and checks neither.
 */
package com.uc108.mobile.api.hallhome.bean;

/**
 * 分享链接：Base64 的数据和它的签名
 */
public class DeliverUrlBean {
    public String data;
    public String sign;

    public DeliverUrlBean(String data, String sign) {
        this.data = data;
        this.sign = sign;
    }
}
