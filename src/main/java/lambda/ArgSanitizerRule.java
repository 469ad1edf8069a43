/*
 * A function over the elements of a collection, chosen by kind; 18 reads a session ack's packet
 * (see SessionHeader) as its SessionAckInfo.
 */
package lambda;

import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.model.SessionAckInfo;
import com.netease.nimlib.session.SessionHeader;

public final class ArgSanitizerRule implements CollectionUtils.Transformer<Object, Object> {
    private final int kind;

    public ArgSanitizerRule(int kind) {
        this.kind = kind;
    }

    @Override
    public Object transform(Object from) {
        switch (kind) {
            case 18:
                SessionHeader header = SessionHeader.from((PushPacket) from);
                return new SessionAckInfo(header.getSessionId(), header.getSessionType(), header.getTime());
            default:
                throw new IllegalStateException("no rule " + kind);
        }
    }
}
