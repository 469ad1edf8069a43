package com.netease.nimlib.o.f_2;

/**
 * Turns one element into another; the SDK's collection helpers apply it to each element of a list.
 */
public interface b_2 {
    Object transform(Object o);
}
