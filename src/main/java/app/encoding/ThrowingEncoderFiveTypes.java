/*
 * Encoder singleton that rejects every input: encode throws whatever
 * StringUtils.unsupported(input) returns and never writes to output. Class initialization, first
 * triggered by reading INSTANCE, registers five MessageFormatter entries keyed on d_2.class.
 */
package app.encoding;

import app.bridge.StringUtils;
import text.MessageFormatter;

public final class ThrowingEncoderFiveTypes implements a4.d_2 {
    public static final ThrowingEncoderFiveTypes INSTANCE = new ThrowingEncoderFiveTypes();

    static {
        Class<d_2> type1 = d_2.class;
        c_2 policy1 = c_2.DEFAULT;
        // Each entry pairs d_2.class with an a_2 numbered 1 through 5 and c_2.DEFAULT. The block
        // runs once per class load, so repeated configure calls add no further entries.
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

        Class<d_2> type5 = d_2.class;
        c_2 policy5 = c_2.DEFAULT;
        MessageFormatter.register(MessageFormatter.createEntry(type5, new a_2(5, policy5)));
    }

    @Override
    public void encode(Object input, Object output) {
        throw StringUtils.unsupported(input);
    }
}
