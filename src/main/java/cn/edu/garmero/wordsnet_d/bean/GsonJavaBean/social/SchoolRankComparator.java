/*
 * Orders BoardItem objects by ascending rank field, so rank 2 comes before rank 5. If either
 * argument is null it returns -1, which treats the first argument as the smaller one.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.social;

import java.util.Comparator;

public class SchoolRankComparator implements Comparator<BoardItem> {
    public int compare(BoardItem b1, BoardItem b2) {
        if (b1 == null || b2 == null) {
            return -1;
        }
        if (b1.rank > b2.rank) {
            return 1;
        } else if (b1.rank == b2.rank) {
            return 0;
        } else {
            //b1.rank < b2.rank
            return -1;
        }
    }
}
