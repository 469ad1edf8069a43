/*
 * encode never returns, throwing StringUtils.unsupported(input). Initializing the class registers
 * two MessageFormatter entries on d_2.class.
 */
package app.encoding;

import app.bridge.StringUtils;
import text.MessageFormatter;

public final class ThrowingEncoderTwoTypesAlt implements a4.d_2 {
    public static final ThrowingEncoderTwoTypesAlt INSTANCE = new ThrowingEncoderTwoTypesAlt();

    static {
        Class<d_2> type1 = d_2.class;
        c_2 policy1 = c_2.DEFAULT;
        // The two entries carry a_2 numbers 1 and 2 with c_2.DEFAULT.
        MessageFormatter.register(MessageFormatter.createEntry(type1, new a_2(1, policy1)));

        Class<d_2> type2 = d_2.class;
        c_2 policy2 = c_2.DEFAULT;
        MessageFormatter.register(MessageFormatter.createEntry(type2, new a_2(2, policy2)));
    }

    @Override
    public void encode(Object input, Object output) {
        throw StringUtils.unsupported(input);
    }
}
