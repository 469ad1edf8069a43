package com.netease.nimlib.session.b;

import android.util.Pair;

/**
 * Maps each pair handed to it (CallbackDispatcher kind 27); an implementation gives the mapping,
 * and g applies it.
 */
public interface d_2 {
    Object map(Pair<?, ?> pair);

    static Object g(d_2 owner, Pair<?, ?> pair) {
        return owner.map(pair);
    }
}
