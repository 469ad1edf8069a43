package com.netease.nimlib.report;

import com.netease.nimlib.report.model.b_2;

/**
 * A renamed SDK class known only from SwitchRunnable kind 24, which runs e on a report model. The
 * step's body is lost and nothing in the tree builds a b_2, so e does nothing.
 */
public class c_2 {

    public static void e(b_2 target) {
    }
}
