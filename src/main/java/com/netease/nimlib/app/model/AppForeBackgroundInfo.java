/*
 * Records one switch of the app between foreground and background: the elapsed-time stamp of the
 * switch, its direction, and a wall-clock time derived later. The object can cross process
 * boundaries through an Android Parcel, via CREATOR and writeToParcel, whose field order must
 * agree; it can also be Java-serialized. time stays 0 until updateTime derives it from elapsedTime
 * through ServerClock, or until it is read back from a parcel.
 */
package com.netease.nimlib.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.nimlib.report.util.ServerClock;

import java.io.Serializable;
import java.util.Objects;

/**
 * 前后台切换的时间
 */
public class AppForeBackgroundInfo implements Parcelable, Serializable {

    /**
     * 事件时间
     */
    private final long elapsedTime;

    /**
     * true 前台  false 后台
     */
    private final boolean foreground;

    /**
     * Derived wall-clock time; set only by updateTime or the Parcel constructor, otherwise left at
     * 0.
     */
    private long time;

    public AppForeBackgroundInfo(long elapsedTime, boolean foreground) {
        this.elapsedTime = elapsedTime;
        this.foreground = foreground;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: long, byte, long. Any non-zero
     * byte means foreground, and reordering either side shifts every field after the change.
     */
    public AppForeBackgroundInfo(Parcel in) {
        elapsedTime = in.readLong();
        foreground = in.readByte() != 0;
        time = in.readLong();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel simply delegates
     * to the Parcel constructor.
     */
    public static final Creator<AppForeBackgroundInfo> CREATOR = new Creator<AppForeBackgroundInfo>() {
        @Override
        public AppForeBackgroundInfo createFromParcel(Parcel in) {
            return new AppForeBackgroundInfo(in);
        }

        @Override
        public AppForeBackgroundInfo[] newArray(int size) {
            return new AppForeBackgroundInfo[size];
        }
    };

    /**
     * Copies elapsedTime and foreground only; time is not taken from src and starts at 0 until
     * updateTime is called on the copy.
     */
    public AppForeBackgroundInfo(AppForeBackgroundInfo src) {
        this.elapsedTime = src.elapsedTime;
        this.foreground = src.foreground;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public boolean isForeground() {
        return foreground;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppForeBackgroundInfo that = (AppForeBackgroundInfo) o;
        // time takes part in equality and in hashCode, so the same event compares unequal before
        // and after updateTime changes its time.
        return elapsedTime == that.elapsedTime && foreground == that.foreground && time == that.time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(elapsedTime, foreground, time);
    }

    @Override
    public String toString() {
        return "AppForeBackgroundInfo{" +
                "elTime=" + elapsedTime +
                ", foreground=" + foreground +
                ", time=" + time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * foreground is stored as a single byte, 1 or 0, between the two longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.elapsedTime);
        dest.writeByte((byte) (this.foreground ? 1 : 0));
        dest.writeLong(this.time);
    }

    /**
     * hasSync is passed straight to ServerClock.wallTime together with elapsedTime; calling this
     * again recomputes and overwrites time.
     */
    public void updateTime(boolean hasSync) {
        this.time = ServerClock.wallTime(hasSync, elapsedTime);
    }
}
