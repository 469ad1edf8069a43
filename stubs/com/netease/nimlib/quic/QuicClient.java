// Stands in for the SDK's native QUIC client library, which has no build for this JVM: the library
// is never loaded here, so the SDK keeps its links on TCP or WebSocket.
package com.netease.nimlib.quic;

public final class QuicClient {

    private QuicClient() {
    }

    public static boolean isLibraryLoaded() {
        return false;
    }
}
