/*
 * The three aggregation kinds returned by GameAggregationApi.getAggregationType.
 */
package com.uc108.mobile.api.hallhome.bean;

public enum AggregationType {
    NORMAL, AGGREGATION, CHANNEL_AGGREGATION
}
