/*
 * Holds a board list together with myRank and the myDataOnBoard flag. filter trims the list in
 * place, using isTop3orNear10 to decide which items stay, so the list and myRank must be set
 * before filter is called.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.social;

import java.util.List;

public class BoardList {
    boolean myDataOnBoard;
    int myRank;
    List<BoardItem> boardList;

    public BoardList(List<BoardItem> boardList, boolean myDataOnBoard, int myRank) {
        this.boardList = boardList;
        this.myDataOnBoard = myDataOnBoard;
        this.myRank = myRank;
    }

    //展示前3 & 挨着的前后五名
    public void filter() {
        // The list becomes a subList view of at most its first three items, for example indices 0
        // to 2 out of 10. The view stays backed by the original list.
        if (!myDataOnBoard) {
            boardList = boardList.subList(0, boardList.size() < 3 ? boardList.size() : 3);
        } else {
            // Walking from the end means each remove(i) leaves the indices still to visit
            // unchanged. The loop stops at 1, so index 0 is always kept, and the list must support
            // remove. With myRank 20, ranks 1 to 3 and 15 to 25 survive.
            for (int i = boardList.size() - 1; i > 0; i--) {
                if (!isTop3orNear10(boardList.get(i).getRank())) {
                    boardList.remove(i);
                }
            }
        }
    }

    /**
     * Both bounds are inclusive. With myRank 2 the window is -3 to 7, so ranks 1 to 7 pass.
     */
    boolean isTop3orNear10(int rank) {
        if (rank >= 1 && rank <= 3) {
            return true;
        } else if (rank >= myRank - 5 && rank <= myRank + 5) {
            return true;
        } else {
            return false;
        }
    }

    public List<BoardItem> getBoardList() {
        return boardList;
    }

    public int getMyRank() {
        return myRank;
    }

    public boolean isMyDataOnBoard() {
        return myDataOnBoard;
    }

    public void setBoardList(List<BoardItem> boardList) {
        this.boardList = boardList;
    }

    public void setMyDataOnBoard(boolean myDataOnBoard) {
        this.myDataOnBoard = myDataOnBoard;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }
}
