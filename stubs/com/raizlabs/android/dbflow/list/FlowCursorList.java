// Stand-in for DBFlow's FlowCursorList, not the library: models read from an open cursor.
package com.raizlabs.android.dbflow.list;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public class FlowCursorList<T> {

    private final ModelAdapter<T> modelAdapter;
    private final FlowCursor cursor;

    public FlowCursorList(ModelAdapter<T> modelAdapter, FlowCursor cursor) {
        this.modelAdapter = modelAdapter;
        this.cursor = cursor;
    }

    /**
     * A new model for the row at position each time.
     */
    public T getItem(long position) {
        cursor.moveToPosition((int) position);
        T model = modelAdapter.newInstance();
        modelAdapter.loadFromCursor(cursor, model);
        return model;
    }

    public long getCount() {
        return cursor.getCount();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public void close() {
        cursor.close();
    }
}
