/*
 * SQLite open helper whose database holds a single one-column text table of tokens. Creation
 * errors are swallowed, and upgrades change nothing.
 */
package o.com.soldavo.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LeanbackRendezvousTokenTableHelper extends SQLiteOpenHelper implements LeanbackRendezvousTokenDataService {
    public static LeanbackRendezvousTokenTableHelper instance;

    public LeanbackRendezvousTokenTableHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        // The null check and the catch keep onCreate from throwing, even if the table cannot be
        // created.
        if (db != null) {
            try {
                db.execSQL("CREATE TABLE LeanbackRendezvousToken(token TEXT);");
            } catch (Throwable unused) {
            }
        }
    }

    /**
     * A version bump leaves the schema and existing rows unchanged.
     */
    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
