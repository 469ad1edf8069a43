package com.netease.nimlib.push.f;

/**
 * A renamed SDK class known only as what SwitchRunnable kind 20 hands to e.c.
 */
public class d_2 {
}
