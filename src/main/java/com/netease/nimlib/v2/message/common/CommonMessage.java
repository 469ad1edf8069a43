package com.netease.nimlib.v2.message.common;

/**
 * The name the send-answer handler gives MessageBase: both message forms are one.
 */
public interface CommonMessage extends MessageBase {
}
