/*
 * Stands in for SQLCipher's net.sqlcipher.SQLException (the encrypted SQLite library for Android,
 * whose native library cannot load here). Raised by this replacement's execSQL/rawExecSQL when
 * SQLite refuses a statement; it is an android.database.SQLException, so callers catching either
 * type see it.
 */
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
