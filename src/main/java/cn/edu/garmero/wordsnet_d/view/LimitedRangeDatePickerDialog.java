/*
 * A date picker dialog that keeps the chosen date inside optional minimum and maximum calendars.
 * Each change in the picker is compared with the bounds by whole days. A date outside a bound is
 * snapped back to that bound with a toast, and any other date is accepted. A null bound switches
 * off that side.
 */
package cn.edu.garmero.wordsnet_d.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;

/**
 * 可以限定日期范围的DatePickerDialog
 */

public class LimitedRangeDatePickerDialog extends DatePickerDialog {


	private Context context;
	private Calendar minDate;
	private Calendar maxDate;

	public LimitedRangeDatePickerDialog(Context context, OnDateSetListener callBack,
			  int year, int monthOfYear, int dayOfMonth, Calendar minDate, Calendar maxDate) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		this.context = context;

		this.minDate = minDate;
		this.maxDate = maxDate;
	}
	
    @Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(year, month, day);//这是用户设置的日期
        
        if (minDate != null && isDateBefore(newDate)) {
            // Calling init with this as listener moves the picker and keeps the dialog receiving
            // later changes.
            view.init(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH),
            		minDate.get(Calendar.DAY_OF_MONTH), this);
            // The toast says daily study cannot exceed 300 words.
            Toast.makeText(context, "每天单词学习数量不能超过300个", Toast.LENGTH_SHORT).show();
        } else if (maxDate != null && isDateAfter(newDate)) {
            view.init(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH),
            		maxDate.get(Calendar.DAY_OF_MONTH), this);
            Toast.makeText(context, "学习周期不能超过一年", Toast.LENGTH_SHORT).show();
        } else {
            view.init(year, month, day, this);
        }
    }
    
    
    
    private boolean isDateBefore(Calendar planEndDate) {
   
        // Dividing epoch milliseconds down to whole days drops the time of day. Example: a minDate
        // on day 19000 and a picked date on day 18999 give -1, so the date counts as before the
        // bound.
        long minDateTotalDay = minDate.getTimeInMillis() / 1000 / 60 / 60 / 24;
        long currentPlanEndDateTotalDay = planEndDate.getTimeInMillis() / 1000 / 60 / 60 / 24;   
        long between_days=currentPlanEndDateTotalDay-minDateTotalDay;
        if(between_days<0)
            return true;
        else
            return false;
    }
    
    private boolean isDateAfter(Calendar planEndDate) {
        long maxDateTotalDay = maxDate.getTimeInMillis() / 1000 / 60 / 60 / 24;
        long currentPlanEndDateTotalDay = planEndDate.getTimeInMillis() / 1000 / 60 / 60 / 24;   
        long between_days=currentPlanEndDateTotalDay-maxDateTotalDay;
        if(between_days>0)
            return true;
        else
            return false;
    }
}
