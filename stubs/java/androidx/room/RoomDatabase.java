/*
 * Stand-in for Room's database base class (room-runtime is served only as an AAR from Google's
 * repository). The database is Android's own SQLite; the class that Room's compiler would
 * generate for a database, <Name>_Impl, is looked up by that name and opens it.
 */
package androidx.room;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class RoomDatabase {
    private SQLiteOpenHelper openHelper;

    protected abstract SQLiteOpenHelper createOpenHelper(Context context, String name);

    public SQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    public static class Builder<T extends RoomDatabase> {
        private final Context context;
        private final Class<T> klass;
        private final String name;

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        /** Allows queries on the main thread; this stand-in makes no thread check, so it changes nothing. */
        public Builder<T> a() {
            return this;
        }

        /** Builds the database: an instance of the generated <Name>_Impl, with its SQLite file opened. */
        public T b() {
            try {
                T db = klass.cast(Class.forName(klass.getName() + "_Impl").getDeclaredConstructor().newInstance());
                ((RoomDatabase) db).openHelper = db.createOpenHelper(context, name);
                return db;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot find implementation for " + klass.getName(), e);
            }
        }
    }
}
