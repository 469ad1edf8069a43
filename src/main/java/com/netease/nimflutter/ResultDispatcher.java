/*
 * Wraps a Kotlin callback as a Runnable so it can be scheduled later; run chooses which helper
 * executes the callback from kind, and both fields are fixed at construction.
 */
package com.netease.nimflutter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResultDispatcher implements Runnable {
  public final int kind;
  public final Function0<Unit> target;

  // kind == 0: SafeMethodChannel.runCallback(target)
  // kind != 0: SafeResult.runCallback(target)
  public ResultDispatcher(Function0<Unit> target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    if (this.kind == 0) {
      SafeMethodChannel.runCallback(this.target);
    } else {
      SafeResult.runCallback(this.target);
    }
  }
}
