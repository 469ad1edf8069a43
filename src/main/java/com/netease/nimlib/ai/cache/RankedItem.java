/*
 * One item of a sorted result set in the AI request cache: its rank (a stream chunk's index) and
 * the value it stands for.
 */
package com.netease.nimlib.ai.cache;

public class RankedItem {

    private final int rank;
    private final Object value;

    public RankedItem(int rank, Object value) {
        this.rank = rank;
        this.value = value;
    }

    public int getRank() {
        return rank;
    }

    public Object getValue() {
        return value;
    }
}
