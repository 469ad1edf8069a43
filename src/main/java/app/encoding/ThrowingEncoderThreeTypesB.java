/*
 * encode always throws the value from StringUtils.unsupported(input) and leaves output unchanged.
 * Class initialization adds three MessageFormatter entries.
 */
package app.encoding;

import app.bridge.StringUtils;
import text.MessageFormatter;

public final class ThrowingEncoderThreeTypesB implements a4.d_2 {
    public static final ThrowingEncoderThreeTypesB INSTANCE = new ThrowingEncoderThreeTypesB();

    static {
        Class<d_2> type1 = d_2.class;
        c_2 policy1 = c_2.DEFAULT;
        // This runs once per class load; the entries use d_2.class with a_2(1..3, c_2.DEFAULT).
        MessageFormatter.register(MessageFormatter.createEntry(type1, new a_2(1, policy1)));

        Class<d_2> type2 = d_2.class;
        c_2 policy2 = c_2.DEFAULT;
        MessageFormatter.register(MessageFormatter.createEntry(type2, new a_2(2, policy2)));

        Class<d_2> type3 = d_2.class;
        c_2 policy3 = c_2.DEFAULT;
        MessageFormatter.register(MessageFormatter.createEntry(type3, new a_2(3, policy3)));
    }

    @Override
    public void encode(Object input, Object output) {
        throw StringUtils.unsupported(input);
    }
}
