/*
 * Callback that turns a database Cursor into an object of the implementer's choosing.
 */
package cn.edu.garmero.wordsnet_d.data;

import android.database.Cursor;

public interface CursorParser {
     Object parseCursor(Cursor cursor);
}
