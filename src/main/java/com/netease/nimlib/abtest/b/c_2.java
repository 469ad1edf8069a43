package com.netease.nimlib.abtest.b;

/**
 * An A/B test config element known only from CallbackDispatcher kind 16, which hands it to an a_2
 * to be mapped.
 */
public class c_2 {
}
