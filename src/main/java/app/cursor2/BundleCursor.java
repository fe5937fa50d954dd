/*
 * Matrix cursor carrying a Bundle of extras that getExtras returns; withExtras builds one with the
 * single column "col".
 */
package app.cursor2;

import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * 携带 Bundle extras 的 MatrixCursor
 */
public class BundleCursor extends MatrixCursor {
    public static final String[] DEFAULT_COLUMNS = {"col"};

    public Bundle extras;

    public BundleCursor(String[] columnNames, Bundle extras) {
        super(columnNames);
        // Stores a copy, so later puts into the caller's Bundle are not seen here.
        this.extras = new Bundle(extras);
    }

    public static BundleCursor withExtras(Bundle extras) {
        return new BundleCursor(DEFAULT_COLUMNS, extras);
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
