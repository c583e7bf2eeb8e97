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

import n.a.Observable;
import n.a.b0.a;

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
     * For each loaded result, user books and class books are written to the local database through
     * separate DAO methods.
     */
    public Observable<CustomBookList> loadCustomBooks(String access) {
        return AppContainer.getInstance().api.getCustomBooks(access)
                .o0(a.b())
                .C(customBookList -> {
                    List<CustomBook> categoryBooks = customBookList.getUserBooks();
                    List<CustomBook> classBooks = customBookList.getClassBooks();
                    WordDao.getInstance().saveCustomBooks(categoryBooks);
                    WordDao.getInstance().saveCustomBookList(classBooks);
                });


    }

    /**
     * Performs the same two writes as loadCustomBooks, but for lists the caller already holds.
     */
    public void saveCustomBooks(final List<CustomBook> categoryBooks, final List<CustomBook> classBooks) {
        a.b().b(new Runnable() {
            @Override
            public void run() {
                WordDao.getInstance().saveCustomBooks(categoryBooks);
                WordDao.getInstance().saveCustomBookList(classBooks);
            }
        });
    }


    public Observable<Boolean> downloadWordbook(final int bookId){
        // Emits true once and completes after the ids are stored under bookId. A null body reports
        // ServerException instead.
        return Observable.r(emitter -> {
            String url = "http://files.example/"+bookId+".txt";
            ResponseBody body = (ResponseBody) AppContainer.getInstance().api.downloadFile(url).execute().a();
            if(body == null){
                emitter.onError(new ServerException("fail"));
            }else {
                String str = body.string();
                List<Integer> ids = parseIdList(str);
                WordDao.getInstance().saveSearchedIds(ids, bookId);
                emitter.b(true);
                emitter.onComplete();
            }
        }).o0(a.b());
    }


    /**
     * Expects one integer per line. Lines that fail to parse are skipped, so "12\nabc\n7" gives
     * [12, 7]. parseInt does not trim, so " 12" is skipped too. Empty text gives an empty list.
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
