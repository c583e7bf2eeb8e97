/*
 * Builds the two ViewPager pages on demand. Page 0 inflates a list and fills it from a server
 * request made on the io scheduler, whose result is delivered on the main thread. Page 1 is a
 * WebView that loads the URL given through setWebviewUrl, whether that URL comes before or after
 * the view is built. setPrimaryItem reports each change of the shown tab to the listener.
 * destroyItem and release tear down the WebView, and release also cancels the message request.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.ZMMessage;
import cn.edu.garmero.wordsnet_d.callback.OnTabChangedListener;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.ChannelUtil;
import cn.edu.garmero.wordsnet_d.util.LevelManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The two tabs of the notification page: 0 lists the user's own messages from the server (the ones the home
 * page pops up, asked for the same way), 1 shows the message page at the URL the caller hands over.
 */
public class NotifyPagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] titles;
    private OnTabChangedListener tabChangeListener;
    /**
     * Starts at -1, which no position equals, so the first page shown is reported too.
     */
    private int currentTab = -1;
    /**
     * Non-null only while page 1 exists; destroyItem and release set it back to null.
     */
    private WebView webView;
    /**
     * Kept so that a URL given before page 1 is built is loaded once instantiateItem creates the
     * WebView.
     */
    private String webviewUrl;
    private Disposable messagesRequest;

    public NotifyPagerAdapter(Context context) {
        this.context = context;
        titles = context.getResources().getStringArray(R.array.notify_tabs);
    }

    public void setTabChangeListener(OnTabChangedListener listener) {
        tabChangeListener = listener;
    }

    /** Loads the page into the second tab, now if it is built, else when it is. */
    public void setWebviewUrl(String url) {
        webviewUrl = url;
        // A null URL is stored but never loaded.
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page;
        // Any position other than 0 builds a WebView, which covers page 1 with the two-tab title
        // array.
        if (position == 0) {
            page = View.inflate(context, R.layout.page_notify_personal, null);
            loadMessages((ListView) page.findViewById(R.id.notify_list), (TextView) page.findViewById(R.id.notify_empty));
        } else {
            webView = new WebView(context);
            webView.setWebViewClient(new WebViewClient());
            page = webView;
            if (webviewUrl != null) {
                webView.loadUrl(webviewUrl);
            }
        }
        // The page fills the pager, and the same view is returned as its key, which is why
        // isViewFromObject compares identity.
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    private void loadMessages(ListView list, TextView empty) {
        list.setEmptyView(empty);
        // The token, level and channel name are passed as they stand, and the numeric arguments
        // are passed unchanged. The call runs on the io scheduler and its result is handled on the
        // main thread, where the list can be touched.
        messagesRequest = AppContainer.getInstance().api.getPopupMessages(UserPreferences.getToken(), LevelManager.INSTANCE.getLevel().getValue(),
                        1, 453, 1, ChannelUtil.getChannelName(ZMApplication.instance))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_notify_message);
                    // An unsuccessful result or null data still sets an empty adapter, so the list
                    // falls back to its empty view.
                    if (result.isSuccess() && result.getData() != null) {
                        for (ZMMessage message : result.getData()) {
                            adapter.add(message.getContent());
                        }
                    }
                    // The adapter is built fresh for each result, holding each message's content
                    // string as one row.
                    list.setAdapter(adapter);
                }, error -> empty.setText(R.string.notify_load_failed));
    }

    /**
     * ViewPager calls this again and again for the same page, so the listener hears only real tab
     * changes.
     */
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != currentTab) {
            currentTab = position;
            if (tabChangeListener != null) {
                tabChangeListener.onTabChanged(position);
            }
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Only the web page needs destroying here. The message request of page 0 keeps running
        // until release.
        if (object == webView) {
            webView.destroy();
            webView = null;
        }
    }

    /** Stops the message request and the web page. */
    public void release() {
        // Disposing drops a result that has not arrived yet, so the list callback does not run
        // after release.
        if (messagesRequest != null) {
            messagesRequest.dispose();
        }
        // Also covers a web page that is still attached, since destroyItem may never have run for
        // it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
