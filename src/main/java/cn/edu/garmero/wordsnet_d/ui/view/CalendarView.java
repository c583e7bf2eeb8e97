package cn.edu.garmero.wordsnet_d.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.edu.garmero.wordsnet_d.bean.date.YearMonth;
import cn.edu.garmero.wordsnet_d.callback.MonthSelectListener;

/**
 * One month of the punch-out calendar: a week-day header and the month's days, Sunday first, with
 * the punched-out days filled. Mode 0 is the month page, whose taps on a day ripple on the page
 * that shows this month; mode 1 is a small month cell of the year page, whose taps go to the
 * container around it (the year page forwards them to its MonthSelectListener).
 */
public class CalendarView extends View {

    /** A page that draws the ripple behind a tapped day. */
    public interface CalendarRippleListener {
        void hideRipple();

        void showRipple(int target, int x, int y, int measuredWidth, int measuredHeight);
    }

    private static final List<CalendarRippleListener> rippleListeners = new ArrayList<>();
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int MODE_YEAR = 1;

    public static void addListener(CalendarRippleListener listener) {
        if (!rippleListeners.contains(listener)) {
            rippleListeners.add(listener);
        }
    }

    public static void removeListener(CalendarRippleListener listener) {
        rippleListeners.remove(listener);
    }

    private final int monthIndex;
    private final int mode;
    private final List<Integer> punchOutDays;
    private final YearMonth yearMonth;
    /** Column of day 1 (0 is Sunday) and the number of days in the month. */
    private final int firstColumn;
    private final int dayCount;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint punchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context, int monthIndex, MonthSelectListener listener, int mode,
                        List<Integer> punchOutDays, boolean self) {
        super(context);
        this.monthIndex = monthIndex;
        this.mode = mode;
        this.punchOutDays = punchOutDays == null ? new ArrayList<>() : punchOutDays;
        yearMonth = new YearMonth(monthIndex);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearMonth.year, yearMonth.month - 1, 1);
        firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Your own punched days are green, a friend's blue.
        punchPaint.setColor(self ? Color.rgb(0x2e, 0xa0, 0x5a) : Color.rgb(0x2f, 0x7c, 0xd8));
    }

    /** Rows: a header (week days, or the month's number in the year page) and up to six weeks. */
    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        return getHeight() / 7f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = cellWidth();
        float h = cellHeight();
        textPaint.setTextSize(Math.min(w, h) * 0.45f);
        textPaint.setColor(Color.GRAY);
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
        if (mode == MODE_YEAR) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(yearMonth.month + "月", w / 4, h / 2 - baseline, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            for (int i = 0; i < 7; i++) {
                canvas.drawText(WEEK_DAYS[i], w * i + w / 2, h / 2 - baseline, textPaint);
            }
        }
        for (int day = 1; day <= dayCount; day++) {
            int cell = firstColumn + day - 1;
            float cx = w * (cell % 7) + w / 2;
            float cy = h * (cell / 7 + 1) + h / 2;
            boolean punched = punchOutDays.contains(day);
            if (punched) {
                canvas.drawCircle(cx, cy, Math.min(w, h) * 0.42f, punchPaint);
            }
            textPaint.setColor(punched ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), cx, cy - baseline, textPaint);
        }
    }

    /** The day under a touch point, or 0 where no day is drawn. */
    private int dayAt(float x, float y) {
        int row = (int) (y / cellHeight()) - 1;
        int column = (int) (x / cellWidth());
        int day = row * 7 + column - firstColumn + 1;
        return row < 0 || column > 6 || day < 1 || day > dayCount ? 0 : day;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_YEAR) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int day = dayAt(event.getX(), event.getY());
                if (day == 0) {
                    return false;
                }
                int cell = firstColumn + day - 1;
                int w = (int) cellWidth();
                int h = (int) cellHeight();
                for (CalendarRippleListener l : new ArrayList<>(rippleListeners)) {
                    l.showRipple(monthIndex, (int) (cellWidth() * (cell % 7)),
                            (int) (cellHeight() * (cell / 7 + 1)), w, h);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (CalendarRippleListener l : new ArrayList<>(rippleListeners)) {
                    l.hideRipple();
                }
                return true;
            default:
                return true;
        }
    }
}
