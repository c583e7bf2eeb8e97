/*
 * Animates 40 coloured particles, circles or tilted rectangles, falling down the view. The
 * particles are generated once at construction, above the top edge, using the screen size. start
 * drives a 10 ms timer that invalidates the view on the main thread, and each onDraw both paints
 * every particle and advances it, so motion happens per frame drawn. stop halts the timer, and
 * because onDraw paints only while running, any later redraw shows no particles. A later start
 * resumes from the current positions.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ScatterFlowerView extends View {
    private Paint paint;
    //自定义四种颜色集合
    private final String[] flowerColors = new String[]{"#E2FF53",
            "#7BEDAE",
            "#FF7070",
            "#68ADF6"};
    /**
     * Filled only by spawnParticles at construction; particles are recycled by move rather than
     * replaced.
     */
    private final List<Particle> particles = new ArrayList<>();
    /**
     * Read from the timer thread in takeWhile and from onDraw; false until start is called.
     */
    private boolean running;
    private Disposable disposable;

    public ScatterFlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //初始化画笔并生成花朵
    private void init() {
        initPaint();
        spawnParticles();
    }

    /**
     * 随机产生一堆花朵, 每个花朵的属性均不相同
     * 要落在屏幕的最上方之外
     *
     */
    private void spawnParticles() {
        // 获取屏幕的宽高
        int screenWidth = ScreenUtil.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();

        // 产生40个花朵
        int spawnNums = 40;
        for (int i = 0; i < spawnNums; i++) {
            // 花心的位置随机化
            float flowerX = (float) (screenWidth * Math.random());
            // y lands in (-screenHeight, 0], so particles start above the view and enter at
            // staggered times.
            float flowerY = (float) Math.random() * screenHeight;
            flowerY = flowerY * -1;
            // 花朵的颜色随机化
            int whichColor = (int) Math.floor(Math.random() * flowerColors.length);

            Particle particle = new Particle();
            particle.color = Color.parseColor(flowerColors[whichColor]);
            // About 30% become circles (shape 0); the rest are rectangles.
            particle.shape = Math.random() < 0.3 ? 0 : 1;
            // random*4-2 lies in [-2, 2), and the int cast truncates toward zero to -1, 0 or 1, so
            // speed is 9, 10 or 11 pixels per drawn frame.
            particle.speed = (int) (Math.random() * 4 - 2) + 10;
            particle.x = flowerX;
            particle.y = flowerY;
            // Truncation likewise gives a tilt between -14 and 14 degrees.
            particle.angle = (int) (Math.random() * 30 - 15);
            particles.add(particle);
        }
    }

    //初始化画笔，设置画笔初始属性
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 花朵类
     */
    private class Particle {
        // 花朵颜色
        int color;
        // 花朵形状 0-圆 1-方
        int shape;
        // 花朵旋转角度
        int angle;
        // 花朵飞行速度
        int speed;
        // 花朵横坐标
        float x;
        // 花朵纵坐标
        float y;

        private void move() {
            // 囧, 超出容器后等于从头再来
            if (x > getWidth() || y > getHeight()) {
                x = (float) Math.random() * getWidth();
                y = 0;
            } else {
                x += (float) (0);
                y += (float) speed;
            }
        }

        public void draw(Canvas canvas) {
            // 画笔属性就是一朵花的颜色
            paint.setColor(color);
            if (shape == 0) {
                canvas.drawCircle(x, y, 10, paint);
            } else {
                int l = (int) x;
                int t = (int) y;
                int r = (int) (x + 30);
                int b = (int) (y + 60);

                canvas.save();
                // The rotation pivots on the view centre, not on the rectangle, so each rectangle
                // is also swung around that centre by its tilt.
                canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
                canvas.drawRect(l, t, r, b, paint);
                canvas.restore();
            }
            // Advancing after painting means each onDraw call moves every particle exactly once.
            move();
        }
    }

    // 开始动画
    public void start() {
        running = true;
        // Observable.interval emits on RxJava's computation scheduler, takeWhile completes the
        // stream on the first tick after running turns false, and observeOn hands invalidate to
        // the main thread.
        disposable = Observable.interval(10L, TimeUnit.MILLISECONDS).takeWhile( e -> running)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> invalidate());
    }

    public void stop() {
        running = false;
        if (disposable != null) {
            // Disposing stops the ticks at once rather than waiting for takeWhile to see running
            // false; nulling the field makes a repeated stop a no-op.
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            for (Particle particle : particles) {
                particle.draw(canvas);
            }
        }
    }
}
