/*
 * Loads a user's custom word book lists from the server and caches them through `WordDao`, and
 * downloads a single book as a plain text list of word ids to store against that book. One
 * instance is created on the first call to `getInstance` and reused after that. All the work runs
 * on the RxJava io scheduler.
 */
package cn.edu.garmero.wordsnet_d.account;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.CustomBook;
import cn.edu.garmero.wordsnet_d.bean.json.CustomBookList;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.exception.ServerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class CustomBookRepo {


    private static CustomBookRepo instance;

    public static CustomBookRepo getInstance() {
        if (instance == null) {
            instance = new CustomBookRepo();
        }
        return instance;
    }

    /**
     * The fetch runs on io, and `doOnNext` saves the user books and the class books before each
     * list reaches the subscriber. If a save throws, the subscriber gets an error instead of the
     * list.
     */
    public Observable<CustomBookList> loadCustomBooks(String access) {
        return AppContainer.getInstance().api.getCustomBooks(access)
                .subscribeOn(Schedulers.io())
                .doOnNext(customBookList -> {
                    List<CustomBook> categoryBooks = customBookList.getUserBooks();
                    List<CustomBook> classBooks = customBookList.getClassBooks();
                    WordDao.getInstance().saveCustomBooks(categoryBooks);
                    WordDao.getInstance().saveCustomBookList(classBooks);
                });


    }

    /**
     * Performs the same two saves as `loadCustomBooks`, but for lists already in hand. It only
     * schedules the work on io and gives no completion or error signal back.
     */
    public void saveCustomBooks(final List<CustomBook> categoryBooks, final List<CustomBook> classBooks) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                WordDao.getInstance().saveCustomBooks(categoryBooks);
                WordDao.getInstance().saveCustomBookList(classBooks);
            }
        });
    }


    /**
     * The same download as downloadWordbook.
     */
    public Observable<Boolean> downloadBook(int bookId) {
        return downloadWordbook(bookId);
    }

    /**
     * `execute()` performs the download synchronously inside `create`, which is why
     * `subscribeOn(io)` is needed to keep it off the caller's thread. An exception thrown by the
     * call or while reading the body reaches the subscriber as `onError`.
     */
    public Observable<Boolean> downloadWordbook(final int bookId){
        return Observable.<Boolean>create(emitter -> {
            String url = "http://files.example/"+bookId+".txt";
            ResponseBody body = AppContainer.getInstance().api.downloadFile(url).execute().body();
            // A missing body becomes a `ServerException`. Otherwise `true` is emitted once, after
            // the ids are stored, and the stream completes.
            if(body == null){
                emitter.onError(new ServerException("fail"));
            }else {
                String str = body.string();
                List<Integer> ids = parseIdList(str);
                WordDao.getInstance().saveSearchedIds(ids, bookId);
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Reads one id per line. A line that does not parse is skipped after its stack trace is
     * printed, so "12", "", "x", "40" gives [12, 40]. Empty text gives an empty list.
     */
    private List<Integer> parseIdList(String text){
        List<Integer> ids = new ArrayList<>();
        try{
            BufferedReader reader = new BufferedReader(new StringReader(text));
            while(true){
                String idStr = reader.readLine();
                if(idStr ==null){
                    break;
                }
                try{
                    ids.add(Integer.parseInt(idStr));
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
            reader.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return ids;
    }
}
