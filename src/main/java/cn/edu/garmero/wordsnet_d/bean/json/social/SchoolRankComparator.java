/*
 * Orders board items by ascending rank, reading the rank field directly. If either argument is
 * null it returns -1.
 */
package cn.edu.garmero.wordsnet_d.bean.json.social;

import java.util.Comparator;

public class SchoolRankComparator implements Comparator<BoardItem> {

    @Override
    public int compare(BoardItem lhs, BoardItem rhs) {
        if (lhs == null || rhs == null) return -1;
        if (lhs.rank > rhs.rank) {
            return 1;
        } else if (lhs.rank == rhs.rank) {
            return 0;
        } else {
            return -1;
        }
    }
}
