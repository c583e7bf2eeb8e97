/*
 * Builds a share-card layout. The constructor inflates layout_weibo_share into this LinearLayout
 * and looks up its children. setData writes the title, content, subtitle and today's date into
 * them and passes the two bitmaps to the WeiboShareHalfTopView, which then redraws. onMeasure
 * ignores the parent and sizes the layout to screen width by 90% of screen height.
 */
package cn.edu.garmero.wordsnet_d.ui.view.share.Weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeiboShareLayout extends LinearLayout {

    private WeiboShareHalfTopView shareView;
    private TextView titleView;
    private TextView contentView;
    private TextView subtitleView;
    private TextView dateView;
    private String date;


    public WeiboShareLayout(Context context) {
        super(context, null);

        // Inflation attaches the layout's views to this LinearLayout and must come before
        // bindViews, since findViewById searches only these children.
        LinearLayout.inflate(getContext(), R.layout.layout_weibo_share, this);
        bindViews();
    }

    private void bindViews() {
        shareView = findViewById(R.id.view_wsl_share_s);
        titleView = findViewById(R.id.tv_wsl_share_title_s);
        contentView = findViewById(R.id.tv_wsl_share_content_s);
        subtitleView = findViewById(R.id.tv_wsl_share_2title_s);
        dateView = findViewById(R.id.tv_wsl_share_date_s);
    }

    public void setData(String title, String content, String stitle, Bitmap backgroundBitmap, Bitmap avatarBitmap) {
        // The date is taken when setData runs, so calling it again refreshes the shown date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate =  new Date(System.currentTimeMillis());
        // Formatted as yyyy-MM-dd in the default locale before being shown in dateView.
        date = formatter.format(curDate);
        titleView.setText(title);
        dateView.setText(date);
        contentView.setText(content);
        subtitleView.setText(stitle);
        // The header view takes both bitmaps at once; either may be null, and then that part is
        // simply not drawn.
        shareView.setBitmaps(backgroundBitmap, avatarBitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (ScreenUtil.getScreenHeight() * 0.9f), MeasureSpec.EXACTLY)
        );
    }
}
