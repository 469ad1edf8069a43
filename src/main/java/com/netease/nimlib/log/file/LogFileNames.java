package com.netease.nimlib.log.file;

/**
 * Turns a log file name into the name of its folder.
 */
final class LogFileNames {

    private LogFileNames() {
    }

    /**
     * Every character other than a letter, a digit, '_' or '-' becomes '_': "nim_sdk.log" gives
     * "nim_sdk_log".
     */
    static String sanitize(String fileName) {
        return fileName.replaceAll("[^A-Za-z0-9_-]", "_");
    }
}
