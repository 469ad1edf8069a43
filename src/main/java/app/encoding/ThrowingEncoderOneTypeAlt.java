/*
 * A single-instance encoder that never returns normally from encode, throwing
 * StringUtils.unsupported(input). Class load adds one d_2.class entry with a_2(1, c_2.DEFAULT).
 */
package app.encoding;

import app.bridge.StringUtils;
import text.MessageFormatter;

public final class ThrowingEncoderOneTypeAlt implements a4.d_2 {
    public static final ThrowingEncoderOneTypeAlt INSTANCE = new ThrowingEncoderOneTypeAlt();

    static {
        Class<d_2> type1 = d_2.class;
        c_2 policy1 = c_2.DEFAULT;
        MessageFormatter.register(MessageFormatter.createEntry(type1, new a_2(1, policy1)));
    }

    @Override
    public void encode(Object input, Object output) {
        throw StringUtils.unsupported(input);
    }
}
