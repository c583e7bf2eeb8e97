package cn.edu.garmero.wordsnet_d.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.database.WordsDatabase;
import cn.edu.garmero.wordsnet_d.util.DbUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A review round over the words of one familiar degree: 10 reviews the words answered "unknown"
 * today, any other degree its words not yet well known (sense below 1000), latest change first.
 * A word answered wrongly comes back at the end of the round; one answered right, or marked too
 * easy, leaves it. Each answer is written to the word's log.
 */
public class ExamTestManager {

    public static class Question {
        private final WordBean word;

        Question(WordBean word) {
            this.word = word;
        }

        public WordBean getWord() {
            return word;
        }
    }

    private final LinkedList<Question> queue = new LinkedList<>();
    private final int questionCount;

    public ExamTestManager(Context context, int familiarDegree) {
        List<Integer> ids;
        if (familiarDegree == 10) {
            ids = WordDao.getInstance().getRecentUnknownIds();
        } else {
            ids = new ArrayList<>();
            Cursor cursor = DbUtil.rawQuery(WordsDatabase.getInstance().getDatabase(),
                    "select index_word_id from words_log where degree_fm=? and sense_degree_fm<1000 order by fm_change_time desc",
                    familiarDegree + "");
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            cursor.close();
        }
        for (int id : ids) {
            WordBean word = WordDao.getInstance().getWordByIndex(id);
            if (word != null) {
                queue.add(new Question(word));
            }
        }
        questionCount = queue.size();
    }

    public int getQuestionCount() {
        return questionCount;
    }

    /** The next question, or null when every word of the round is done. */
    public Question nextQuestion() {
        return queue.peek();
    }

    public void answerRight(Question question) {
        queue.remove(question);
        updateLog(question, "know_count", "last_know_time", null);
    }

    public void answerWrong(Question question) {
        queue.remove(question);
        queue.add(question);
        updateLog(question, "unknow_count", "last_unknow_time", null);
    }

    public void markTooEasy(Question question) {
        queue.remove(question);
        ContentValues known = new ContentValues();
        known.put("sense_degree_fm", 1000);
        updateLog(question, "too_easy_count", "last_too_easy_time", known);
    }

    /** Adds one to the counter and stamps its time (milliseconds), with any other values given. */
    private void updateLog(Question question, String counter, String timeColumn, ContentValues others) {
        SQLiteDatabase db = WordsDatabase.getInstance().getDatabase();
        String id = question.getWord().getWordId() + "";
        Cursor cursor = DbUtil.rawQuery(db, "select " + counter + " from words_log where index_word_id=?", id);
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        ContentValues values = others == null ? new ContentValues() : others;
        values.put(counter, count + 1);
        values.put(timeColumn, System.currentTimeMillis());
        db.update("words_log", values, "index_word_id=?", new Object[]{id});
    }
}
