// Stand-in: the renamed helpers the encoders name as p5.MessageFormatter; the same helpers as
// text.MessageFormatter.
package p5;

public final class MessageFormatter extends text.MessageFormatter {
    private MessageFormatter() {
    }
}
