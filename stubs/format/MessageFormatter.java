// Stand-in: the renamed helpers media3's metrics code names as format.MessageFormatter; the same
// helpers as text.MessageFormatter, and close, which closes what it is given.
package format;

public final class MessageFormatter extends text.MessageFormatter {
    private MessageFormatter() {
    }

    public static void close(AutoCloseable closeable) throws Exception {
        closeable.close();
    }
}
