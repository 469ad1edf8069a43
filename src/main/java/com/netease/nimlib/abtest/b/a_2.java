package com.netease.nimlib.abtest.b;

/**
 * An A/B test config model known only from CallbackDispatcher kind 16, where each c_2 element of a
 * list is mapped for it; an implementation gives the mapping, and abtest.c_2.s applies it.
 */
public interface a_2 {
    Object map(c_2 item);
}
