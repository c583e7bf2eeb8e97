/*
 * Reads one phrase book from the cursor's current row, looking each column up by name, so the
 * column order of the query does not matter.
 */
package cn.edu.garmero.wordsnet_d.bean.review;

import android.database.Cursor;

/**
 * A phrase book (dybook row). status is the book's state that is synced as DYBookLog.
 */
public class WordBook {
    private final int id;
    private final String name;
    private final int status;

    public WordBook(Cursor cursor) {
        int nameIndex = cursor.getColumnIndex("name");
        int statusIndex = cursor.getColumnIndex("status");
        // dybook_id has no fallback, unlike name and status (null and 0 when the column is
        // absent), so every query that builds a WordBook must select it.
        this.id = cursor.getInt(cursor.getColumnIndex("dybook_id"));
        this.name = nameIndex < 0 ? null : cursor.getString(nameIndex);
        this.status = statusIndex < 0 ? 0 : cursor.getInt(statusIndex);
    }

    public int getId() {
        return id;
    }

    public int getDybookId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
