/*
 * Encoder singleton that accepts no input: encode throws the value StringUtils.unsupported(input)
 * returns and leaves output alone. Its static block, run once when INSTANCE is first read,
 * registers seven MessageFormatter entries on d_2.class.
 */
package app.encoding;

import app.bridge.StringUtils;
import text.MessageFormatter;

public final class ThrowingEncoderSevenTypes implements a4.d_2 {
    public static final ThrowingEncoderSevenTypes INSTANCE = new ThrowingEncoderSevenTypes();

    static {
        Class<d_2> type1 = d_2.class;
        c_2 policy1 = c_2.DEFAULT;
        // Each of the seven steps builds an a_2 from its position, 1 to 7, and c_2.DEFAULT, then
        // registers it through MessageFormatter.createEntry against d_2.class.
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

        Class<d_2> type6 = d_2.class;
        c_2 policy6 = c_2.DEFAULT;
        MessageFormatter.register(MessageFormatter.createEntry(type6, new a_2(6, policy6)));

        Class<d_2> type7 = d_2.class;
        c_2 policy7 = c_2.DEFAULT;
        // The last registration, with number 7; the numbers rise by one in the order written.
        MessageFormatter.register(MessageFormatter.createEntry(type7, new a_2(7, policy7)));
    }

    @Override
    public void encode(Object input, Object output) {
        // Never returns normally, whatever the input.
        throw StringUtils.unsupported(input);
    }
}
