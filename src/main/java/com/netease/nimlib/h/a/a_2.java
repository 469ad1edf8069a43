package com.netease.nimlib.h.a;

/**
 * An item carrying one value, which a() gives back.
 */
public class a_2 {
    private final Object a;

    public a_2(Object a) {
        this.a = a;
    }

    public Object a() {
        return a;
    }
}
