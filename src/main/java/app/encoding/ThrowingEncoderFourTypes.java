/*
 * Encoder singleton that refuses all input: encode throws the result of
 * StringUtils.unsupported(input) and leaves output untouched.
 */
package app.encoding;

import app.bridge.StringUtils;
import text.MessageFormatter;

public final class ThrowingEncoderFourTypes implements a4.d_2 {
    public static final ThrowingEncoderFourTypes INSTANCE = new ThrowingEncoderFourTypes();

    static {
        Class<d_2> type1 = d_2.class;
        c_2 policy1 = c_2.DEFAULT;
        // Runs once, at class initialization, registering four MessageFormatter entries on
        // d_2.class with a_2 numbers 1 to 4 and c_2.DEFAULT.
        MessageFormatter.register(MessageFormatter.createEntry(type1, new a_2(1, policy1)));

        Class<d_2> type2 = d_2.class;
        c_2 policy2 = c_2.DEFAULT;
        MessageFormatter.register(MessageFormatter.createEntry(type2, new a_2(2, policy2)));

        Class<d_2> type3 = d_2.class;
        c_2 policy3 = c_2.DEFAULT;
        MessageFormatter.register(MessageFormatter.createEntry(type3, new a_2(3, policy3)));

        Class<d_2> type4 = d_2.class;
        c_2 policy4 = c_2.DEFAULT;
        MessageFormatter.register(MessageFormatter.createEntry(type4, new a_2(4, policy4)));
    }

    @Override
    public void encode(Object input, Object output) {
        // No input type is handled, so every class mapped to this encoder fails to encode.
        throw StringUtils.unsupported(input);
    }
}
