/*
 * Five int link metrics fixed at construction. The fields are not final, but no method assigns
 * them after the constructor, and toString lists all five in declaration order.
 */
package com.netease.nimlib.quic;

public class QuicStats {
    private int sendBitrate;
    private int recvBitrate;
    private int rtt;
    private int cwnd;
    private int lossRate;

    public QuicStats(int sendBitrate, int recvBitrate, int rtt, int cwnd, int lossRate) {
        this.sendBitrate = sendBitrate;
        this.recvBitrate = recvBitrate;
        this.rtt = rtt;
        this.cwnd = cwnd;
        this.lossRate = lossRate;
    }

    public int getCwnd() {
        return cwnd;
    }

    public int getLossRate() {
        return lossRate;
    }

    public int getRecvBitrate() {
        return recvBitrate;
    }

    public int getRtt() {
        return rtt;
    }

    public int getSendBitrate() {
        return sendBitrate;
    }

    @Override
    public String toString() {
        return "QuicStats{" +
                "sendBitrate=" + sendBitrate +
                ", recvBitrate=" + recvBitrate +
                ", rtt=" + rtt +
                ", cwnd=" + cwnd +
                ", lossRate=" + lossRate +
                '}';
    }
}
