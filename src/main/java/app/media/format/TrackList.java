/*
 * Keeps an immutable list sorted by the comparable key that a mode 16 TaskDispatcher derives from
 * each element.
 */
package app.media.format;

import app.bridge.TaskDispatcher;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import playback.PlaybackUtil;

import java.util.List;

public final class TrackList {
    public static final Ordering<Object> SORTER;
    public final ImmutableList<Object> items;

    static {
        TaskDispatcher dispatcher = new TaskDispatcher(16);
        SORTER = Ordering.natural().onResultOf(obj -> (Comparable) dispatcher.apply(obj));
        new TrackList(ImmutableList.of());
        PlaybackUtil.fieldKey(0);
        PlaybackUtil.fieldKey(1);
    }

    public TrackList(List list) {
        // Guava's sortedCopyOf sorts stably, so elements with equal keys keep their input order. A
        // null element or a null key throws NullPointerException.
        this.items = ImmutableList.sortedCopyOf(SORTER, list);
    }
}
