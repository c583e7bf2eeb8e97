/*
 * Draws a share-card header: a background image squeezed into a width-by-width square, a very
 * large white stroked circle whose lowest arc curves across the image's bottom, a white band
 * beneath it, and a round avatar sitting on the seam. setBitmaps creates the paint, stores both
 * bitmaps and requests a redraw. onDraw returns early while the paint is null, so nothing appears
 * before that call. onMeasure fixes the size at screen width by 1.1 times it, which is exactly the
 * square plus the 0.1-width band.
 */
package cn.edu.garmero.wordsnet_d.ui.view.share.Weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class WeiboShareHalfTopView extends View {

    private Paint paint;
    private Bitmap backgroundBitmap;    //半圆的背景
    private Bitmap avatarBitmap;        //中间的圆形图片

    public WeiboShareHalfTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiboShareHalfTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 传入一个bitmap并指定输出的宽高，返回裁剪成圆形的bitmap
     */
    private Bitmap makeCircleBitmap(Bitmap src, float width, float height) {
        Drawable drawable = new BitmapDrawable(src);//将bitmap转换成drawable

        //建立输出用的bitmap
        Bitmap output = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);

        //在输出bitmap上绘制，参数为图层边界
        Canvas canvas = new Canvas(output);
        RectF rect = new RectF(0, 0, width, height);

        //圆形遮罩
        final Paint pr = new Paint(Paint.ANTI_ALIAS_FLAG);
        pr.setColor(0xffff0000);
        // The circle drawn here is the mask, and its colour never shows: SRC_IN keeps the image's
        // colours and takes only the circle's coverage.
        canvas.drawCircle(width / 2, height / 2, width / 2, pr);
        pr.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //设置图片bounds大小
        drawable.setBounds(0, 0, (int) width, (int) height);
        int saveFlags = Canvas.ALL_SAVE_FLAG;
        // The mode set on pr acts only when this layer is merged back at restore, so the image
        // drawn into the layer survives only where the mask circle was drawn. Because the mode was
        // set after drawCircle, the mask itself was drawn normally.
        canvas.saveLayer(rect, pr, saveFlags);
        //绘制图片
        drawable.draw(canvas);
        canvas.restore();

        return output;
    }

    public void setBitmaps(Bitmap backgroundBitmap, Bitmap avatarBitmap) {
        paint = new Paint();
        this.backgroundBitmap = backgroundBitmap;
        this.avatarBitmap = avatarBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (paint == null) {
            return;
        }

        paint.setAntiAlias(true);

        float stroke = getWidth() * 0.1f;           //半圆线的粗细
        // With width W=1000 the stroke is 100, the radius 2050 and the centre (500, -1000). The
        // stroke's inner edge bottoms out at y=1000 and its outer edge at 1100, while at x=0 the
        // inner edge rises to about y=936, so the white arc covers the image's lower corners.
        float radius = getWidth() * 2 + stroke / 2; //半圆的半径
        float cx = getWidth() / 2f;                 //半圆的圆心X
        float cy = getWidth() + stroke / 2 - radius;//半圆的圆心Y

        //画背景图片
        if (backgroundBitmap != null) {
            Rect src = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            RectF dst = new RectF(0, 0, getWidth(), getWidth());
            canvas.drawBitmap(backgroundBitmap, src, dst, paint);
        }

        //画半圆
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);

        //画半圆下面的过渡矩形
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // Fills y from W to 1.1W with the white still set on the paint, closing the gaps beside
        // the arc's lowest point.
        RectF r = new RectF(0, getWidth(), getWidth(), getWidth() * 1.1f);
        canvas.drawRect(r, paint);

        //图片的中心(x,y)
        float x = getWidth() / 2f;
        float y = getWidth();

        //画中间图片和它的白色外圈
        float w = stroke * 2;
        if (avatarBitmap != null) {
            // 裁剪Bitmap为圆形
            Bitmap circleBitmap = makeCircleBitmap(avatarBitmap, w, w);
            canvas.drawBitmap(circleBitmap, x - w / 2, y - w / 2, paint);

            paint.setStrokeWidth(2f);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // A radius of w/2+1 with a 2 px stroke puts the ring from w/2 to w/2+2, just outside
            // the avatar's edge.
            canvas.drawCircle(x, y, w / 2 + 1f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (ScreenUtil.getScreenWidth() * 1.1f), MeasureSpec.EXACTLY)
        );
    }
}
