/*
 * Records one call as its date, duration text, type code and call-log id, in public fields filled
 * by the constructor.
 */
package com.solvezo.icalldialer.dialer.model;

import java.io.Serializable;

public class HistoryDetailBean implements Serializable {
    public long callDate;

    public String callDuration;

    public int callType;

    public String callLogId;

    public HistoryDetailBean(long callDate, String callDuration, int callType, String callLogId) {
        this.callDate = callDate;
        this.callDuration = callDuration;
        this.callType = callType;
        this.callLogId = callLogId;
    }
}
