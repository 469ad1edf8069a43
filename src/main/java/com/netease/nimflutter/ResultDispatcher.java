package com.netease.nimflutter;

import callback.Action;

public final class ResultDispatcher implements Runnable {
  public final int kind;
  public final Action target;

  // kind == 0: SafeMethodChannel.runCallback(target)
  // kind != 0: SafeResult.runCallback(target)
  public ResultDispatcher(Action target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    // Only zero takes the channel path; every other kind, negative ones included, goes to
    // SafeResult.
    if (this.kind == 0) {
      SafeMethodChannel.runCallback(this.target);
    } else {
      SafeResult.runCallback(this.target);
    }
  }
}
