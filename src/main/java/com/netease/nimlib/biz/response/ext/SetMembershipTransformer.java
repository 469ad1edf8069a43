/*
 * Adapts a set to CollectionUtils.Transformer, with kind choosing which membership test transform
 * applies to each input.
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.dispatch.SessionDispatcher;

import java.util.Set;

/**
 * 集合成员判定变换器
 */
public final class SetMembershipTransformer implements CollectionUtils.Transformer {

    public final int kind;
    public final Set set;

    public SetMembershipTransformer(int kind, Set set) {
        this.kind = kind;
        this.set = set;
    }

    @Override
    public final Object transform(Object input) {
        // Kind 0 casts the input to IMMessageImpl for SessionFilter.matches, kind 1 tests a String
        // against the set directly, and any other value uses SessionDispatcher.containsMessage. An
        // input of the wrong type throws ClassCastException.
        switch (kind)
        {
            case 0:
                {
                    return SessionFilter.matches(set, (IMMessageImpl) input);
                }
            case 1:
                {
                    return set.contains((String) input);
                }
            default:
                {
                    return SessionDispatcher.containsMessage(set, (IMMessage) input);
                }
        }
    }
}
