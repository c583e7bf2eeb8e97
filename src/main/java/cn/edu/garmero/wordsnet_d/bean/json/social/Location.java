package cn.edu.garmero.wordsnet_d.bean.json.social;

import android.database.Cursor;

/**
 * A province, city or region from youqu_location: an id and a name.
 */
public class Location {
    int id;
    String name;

    public Location(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads the current row by position: 0 the id column, 1 the name column, as the
     * LocationSchoolDao queries select them.
     */
    public Location(Cursor cursor) {
        this(cursor.getInt(0), cursor.getString(1));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
