/*
 * An event a user publishes to its subscribers (an online status, or one of the app's own types).
 */
package com.netease.nimlib.sdk.event.model;

import java.io.Serializable;

public interface Event extends Serializable {

    int getEventType();

    int getEventValue();

    String getEventId();

    String getPublisherAccount();

    long getPublishTime();
}
