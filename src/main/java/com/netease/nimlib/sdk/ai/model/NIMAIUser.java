/*
 * An AI account.
 */
package com.netease.nimlib.sdk.ai.model;

public interface NIMAIUser {
}
