/*
 * Wraps a native error code with a fixed name chosen at construction and free diagnostic text.
 * Codes outside the known set keep their raw value, but their name becomes UNKNOWN.
 */
package com.netease.nimlib.quic;

public final class QuicError {

    /**
     * Code and name constants are paired; a new code needs both a NAME constant and a case in
     * nameForCode, otherwise it is named UNKNOWN.
     */
    public static final int CODE_NONE = 0;
    public static final int CODE_HANDSHAKE_TIMEOUT = 1;
    public static final int CODE_IDLE_TIMEOUT = 2;
    public static final int CODE_SOCKET_OPEN_ERROR = 3;
    public static final int CODE_URL_PARSE_FAILED = 4;
    public static final int CODE_KICK_OFF = 5;
    public static final int CODE_PATH_MIGRATION_TIMEOUT = 6;
    public static final int CODE_INVALID_PARAM = 7;

    public static final String NAME_NONE = "NONE";
    public static final String NAME_HANDSHAKE_TIMEOUT = "HANDSHAKE_TIMEOUT";
    public static final String NAME_IDLE_TIMEOUT = "IDLE_TIMEOUT";
    public static final String NAME_SOCKET_OPEN_ERROR = "SOCKET_OPEN_ERROR";
    public static final String NAME_URL_PARSE_FAILED = "URL_PARSE_FAILED";
    public static final String NAME_KICK_OFF = "KICK_OFF";
    public static final String NAME_PATH_MIGRATION_TIMEOUT = "PATH_MIGRATION_TIMEOUT";
    public static final String NAME_INVALID_PARAM = "INVALID_PARAM";
    public static final String NAME_UNKNOWN = "UNKNOWN";

    private final int nativeCode;
    private final String name;
    private final String diagnosticText;

    public QuicError(int nativeCode, String diagnosticText) {
        this.nativeCode = nativeCode;
        // Computed once from the code; for example, code 6 gives PATH_MIGRATION_TIMEOUT, and code
        // 42 gives UNKNOWN while getNativeCode still returns 42.
        this.name = nameForCode(nativeCode);
        this.diagnosticText = diagnosticText;
    }

    private static String nameForCode(int code) {
        switch (code) {
            case CODE_NONE:
                return NAME_NONE;
            case CODE_HANDSHAKE_TIMEOUT:
                return NAME_HANDSHAKE_TIMEOUT;
            case CODE_IDLE_TIMEOUT:
                return NAME_IDLE_TIMEOUT;
            case CODE_SOCKET_OPEN_ERROR:
                return NAME_SOCKET_OPEN_ERROR;
            case CODE_URL_PARSE_FAILED:
                return NAME_URL_PARSE_FAILED;
            case CODE_KICK_OFF:
                return NAME_KICK_OFF;
            case CODE_PATH_MIGRATION_TIMEOUT:
                return NAME_PATH_MIGRATION_TIMEOUT;
            case CODE_INVALID_PARAM:
                return NAME_INVALID_PARAM;
            default:
                return NAME_UNKNOWN;
        }
    }

    public String getDiagnosticText() {
        return diagnosticText;
    }

    public String getName() {
        return name;
    }

    public int getNativeCode() {
        return nativeCode;
    }

    /**
     * Compares the raw code rather than the name, so it is true only for code 6.
     */
    public boolean isPathMigrationTimeout() {
        return nativeCode == CODE_PATH_MIGRATION_TIMEOUT;
    }
}
