/*
 * The context of a call made through the V2 API: its answer is made of V2 models.
 */
package com.netease.nimlib.v2.ipc;

import com.netease.nimlib.ipc.Transaction;

public class V2Transaction extends Transaction {
}
