/*
 * Shows a swipeable row of images from resource ids. The image at selectedIndex is drawn in color
 * with a check mark; every other one is drawn in grayscale. Tapping an image sends message 0 to
 * the supplied handler, with the tapped position in arg1. The adapter never changes selectedIndex
 * itself, so a new selection appears only after the caller sets it and the pages are rebuilt.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.ImageUtils;

import java.util.List;

public class ImageChoicePagerAdapter extends PagerAdapter {
    private final List<Integer> imageIds;
    private final LayoutInflater inflater;
    /**
     * Read only when a page is instantiated, so changing it affects pages already shown only after
     * they are recreated.
     */
    public int selectedIndex; // 选定的index
    private final Context context;
    private final Handler handler;

    public ImageChoicePagerAdapter(Context context, List<Integer> imageIds, Handler handler) {
        this.context = context;
        this.imageIds = imageIds;
        inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how a new
        // selectedIndex reaches pages on screen.
        return -2;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View top = inflater.inflate(R.layout.layout_image_choice_page, null);
        // The page's position is stored as its tag.
        top.setTag(position); // 将当前view的位置暂存在tag中

        ImageView imageView = top.findViewById(R.id.layout_image_choice_page_imageview);
        ImageView checkView = top.findViewById(R.id.layout_image_choice_page_img_check);
        //item的布局
        if (selectedIndex != position) {
            // 没被选中
            imageView.setImageBitmap(ImageUtils.loadGrayResourceBitmap(context, imageIds.get(position)));
            checkView.setVisibility(View.GONE);
        } else { // 选中
            imageView.setImageResource(imageIds.get(position));
            checkView.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(view -> {
            // Message what is 0 and arg1 carries the page position captured when the page was
            // built.
            Message msg = handler.obtainMessage(0);
            msg.arg1 = position;
            handler.sendMessage(msg);
        });

        container.addView(top);
        return top;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
