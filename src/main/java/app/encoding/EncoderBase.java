/*
 * An empty abstract type with no members, which EncoderRegistry pairs with an encoder.
 */
package app.encoding;

public abstract class EncoderBase {
}
