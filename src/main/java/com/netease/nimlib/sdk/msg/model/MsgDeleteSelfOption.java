package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * The option of deleting messages for oneself only; known only as the element CallbackDispatcher
 * kind 17 maps.
 */
public class MsgDeleteSelfOption implements Serializable {
}
