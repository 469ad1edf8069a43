// Stands in for the SDK's encrypted database over SQLCipher, whose native library has no build for
// this JVM: it opens the same file as plain SQLite and leaves the key unused.
package com.netease.nimlib.database.encrypt;

import com.netease.nimlib.database.plain.PlainDatabase;

public class EncryptedSqlDatabase extends PlainDatabase {
}
