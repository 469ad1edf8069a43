package com.netease.nimlib.report.model;

/**
 * A renamed SDK report model known only as what SwitchRunnable kind 24 hands to report.c_2.e.
 */
public class b_2 {
}
