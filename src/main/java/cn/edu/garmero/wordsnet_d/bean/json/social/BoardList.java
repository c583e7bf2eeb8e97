/*
 * Wraps a leaderboard list with whether the current user is on it and that user's rank. filter()
 * cuts the list down in place to the rows to display.
 */
package cn.edu.garmero.wordsnet_d.bean.json.social;

import java.util.List;

public class BoardList {
    List<BoardItem> boardList;
    boolean myDataOnBoard;
    int myRank;

    public BoardList(List<BoardItem> boardList, boolean myDataOnBoard, int myRank) {
        this.boardList = boardList;
        this.myDataOnBoard = myDataOnBoard;
        this.myRank = myRank;
    }

    public void filter() {
        if (!myDataOnBoard) {
            // The user is not on the board, so only the first three entries are kept. subList
            // returns a view backed by the original list.
            boardList = boardList.subList(0, boardList.size() < 3 ? boardList.size() : 3);
        } else {

            // The loop walks backwards so that remove(i) does not shift entries still to be
            // checked. It stops at i=1, so index 0 is always kept. The list must support removal.
            for (int i = boardList.size() - 1; i > 0; i--) {
                if (!(isTop3orNear10(boardList.get(i).getRank()))) {
                    boardList.remove(i);
                }
            }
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

    boolean isTop3orNear10(int rank) {

        if (rank >= 1 && rank <= 3) {
            return true;
        }

        // The window is myRank plus or minus 5. For example, with myRank=20, ranks 1-3 and 15-25
        // are kept.
        if (rank >= myRank - 5 && rank <= myRank + 5) {
            return true;
        }
        return false;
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
