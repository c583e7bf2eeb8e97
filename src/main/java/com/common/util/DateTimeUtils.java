/*
 * Computes study-plan figures: whole days left until a plan end date, and how many words per day
 * are needed to finish the unlearned words. The end date comes either from AppPreference or from
 * arguments, and unlearned counts come from WordFactory. The per-day methods call getPlanLastDay
 * and then round the quotient up. Months go to Calendar.set and Date.setMonth, so they are
 * zero-based.
 */
package com.common.util;

import android.content.Context;
import android.util.Log;

import cn.edu.garmero.wordsnet_d.datapersistent.AppPreference;
import cn.edu.garmero.wordsnet_d.db.WordFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {
	public static DateFormat df = new SimpleDateFormat("yyyyMMdd");
	public static DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
	public static final int STUDY_CYCLE = 15;

	public static int getPlanLastDay(Context mContext) {
		int endYear = AppPreference.getPlanEndYear(mContext);
		int endMonth = AppPreference.getPlanEndMonth(mContext);
		int endDay = AppPreference.getPlanEndDay(mContext);
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		endCal.set(endYear, endMonth, endDay);
		// The millisecond gap is cut down to whole days, despite the name. Integer division
		// truncates, so an end date 36 hours ahead gives 1. The end Calendar keeps the current
		// time of day.
		long hours = (endCal.getTimeInMillis() - startCal.getTimeInMillis())
				/ 1000 / 60 / 60 / 24;
		// Clamps past end dates to 0, which sends callers to their all-at-once branch.
		if (hours < 0) {
			hours = 0;
		}
		int lastDays = (int) hours;
		return lastDays;
	}

	/**
	 * This overload has no clamp, so a past end date returns a negative count.
	 */
	public static int getPlanLastDay(Context mContext, int endYear,
			int endMonth, int endDay) {
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		endCal.set(endYear, endMonth, endDay);
		long hours = (endCal.getTimeInMillis() - startCal.getTimeInMillis())
				/ 1000 / 60 / 60 / 24;
		int lastDays = (int) hours;
		return lastDays;
	}

	public static int getWordsNumPerDayForPlan(Context mContext) {
		int wordsNumPerDay = -1;
		int unlearnedWordNum = WordFactory.getInstance(mContext)
				.getUnLearnedWordCount();
		int planDays = getPlanLastDay(mContext);
		// A zero or negative day count puts every unlearned word on one day and avoids dividing by
		// zero.
		if (planDays <= 0) {
			wordsNumPerDay = unlearnedWordNum;
		} else {
			// Ceiling division: 100 words over 30 days gives 3 remainder 10, bumped to 4.
			wordsNumPerDay = unlearnedWordNum / planDays;
			if (unlearnedWordNum % planDays > 0)
				wordsNumPerDay++;
		}
		Log.e("unlearnedWordNum", unlearnedWordNum + "");
		Log.e("planDays", planDays + "");
		Log.e("wordsNumPerDay", wordsNumPerDay + "");
		return wordsNumPerDay;
	}

	public static int getSuitableDays(Context context,int bookID) {
		int unlearnedWordNum = WordFactory.getInstance(context)
				.getUnLearnedWordCount(bookID);
		// Days needed at 300 words per day, rounded up: 601 words gives 2 remainder 1, so 3.
		int days = unlearnedWordNum / 300;
		if (unlearnedWordNum % 300 > 0) {
			days++;
		}
		return days;
	}

	public static int getWordsNumPerDayForPlan(Context mContext, int bookID,
			int endYear, int endMonth, int endDay) {
		int wordsNumPerDay = -1;
		int unlearnedWordNum = WordFactory.getInstance(mContext)
				.getUnLearnedWordCount(bookID);
		int planDays = getPlanLastDay(mContext, endYear, endMonth, endDay);
		// Negative counts from the unclamped overload also land here.
		if (planDays <= 0) {
			wordsNumPerDay = unlearnedWordNum;
		} else {
			wordsNumPerDay = unlearnedWordNum / planDays;
			if (unlearnedWordNum % planDays > 0)
				wordsNumPerDay++;
		}
		Log.e("unlearnedWordNum", unlearnedWordNum + "");
		Log.e("planDays", planDays + "");
		Log.e("wordsNumPerDay", wordsNumPerDay + "");
		return wordsNumPerDay;
	}

	public static String getPlanEndDate(Context mContext) {
		int endYear = AppPreference.getPlanEndYear(mContext);
		int endMonth = AppPreference.getPlanEndMonth(mContext);
		int endDay = AppPreference.getPlanEndDay(mContext);
		Date date = new Date();
		// Setting day 1 first stops a current day such as 31 from rolling into the next month
		// while the year and month change.
		date.setDate(1);
		date.setYear(endYear - 1900);
		date.setMonth(endMonth);
		date.setDate(endDay);
		return df2.format(date);
	}

}
