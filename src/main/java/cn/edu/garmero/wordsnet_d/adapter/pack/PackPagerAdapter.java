package cn.edu.garmero.wordsnet_d.adapter.pack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.edu.garmero.wordsnet_d.adapter.download.PackResourceAdapter;

import app.model.DownloadTask;

import com.dalvelix.pyrus.lib.packdoanload.download.PackDownloader;
import com.dalvelix.pyrus.lib.packdoanload.model.VoicePack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of voice packs per list (US, then UK), each a list of the packs with their download
 * buttons; a row hands its pack to the downloader and enters it in packMap under its file name.
 */
public class PackPagerAdapter extends PagerAdapter {

    private static final String[] TITLES = {"美音", "英音"};

    private final Context context;
    private final PackDownloader downloader;
    private final List<List<VoicePack>> packLists;
    private final Map<String, DownloadTask> packMap;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public PackPagerAdapter(Context context, PackDownloader downloader, List<List<VoicePack>> packLists, Map<String, VoicePack> packMap) {
        this.context = context;
        this.downloader = downloader;
        this.packLists = packLists;
        // The rows put only the packs of these lists into the map.
        this.packMap = (Map) packMap;
    }

    @Override
    public int getCount() {
        return packLists.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ListView listView = new ListView(context);
        listView.setAdapter(new PackResourceAdapter(context, downloader, new ArrayList<DownloadTask>(packLists.get(position)), packMap));
        container.addView(listView);
        return listView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
