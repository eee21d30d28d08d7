/*
 * Serializable holder of a single st value, read through getSt.
 */
package com.uc108.mobile.api.hall.bean;

import java.io.Serializable;

/**
 * 分享链接带入的数据
 */
public class DeliverShareBean implements Serializable {
    public int st;

    public int getSt() {
        return st;
    }
}
