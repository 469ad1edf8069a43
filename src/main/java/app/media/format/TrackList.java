package app.media.format;

import app.bridge.TaskDispatcher;

import collection.FrozenList;
import collection.KeyedComparator;
import collection.ListSnapshot;
import collection.ListSorting;
import collection.NaturalOrder;

import playback.PlaybackUtil;

import java.util.List;

public final class TrackList {
    public static final KeyedComparator SORTER;
    public final FrozenList items;

    static {
        TaskDispatcher dispatcher = new TaskDispatcher(16);
        SORTER = new KeyedComparator(dispatcher, NaturalOrder.INSTANCE);
        ListSnapshot snapshot = ListSorting.DEFAULT_SNAPSHOT;
        // An empty instance is built and discarded during class loading. This line must stay after
        // the SORTER assignment because the constructor reads SORTER.
        new TrackList(FrozenList.EMPTY);
        PlaybackUtil.fieldKey(0);
        PlaybackUtil.fieldKey(1);
    }

    public TrackList(List list) {
        this.items = ListSorting.sortedCopyOf(SORTER, list);
    }
}
