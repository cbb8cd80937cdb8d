/*
 * Formats Dates with the default locale and time zone. A new SimpleDateFormat is made on every
 * call, so no instance is shared between threads.
 */
package cn.com.rentera.lsdqt.other;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class FormatDay {

	/**
	 * 年月日时分，如 2015-03-07 14:05，用于列表的“最新更新：”
	 */
	public static String formatDay2(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 时分，如 14:05，用于通知栏的时间
	 */
	public static String formatDay3(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}
}
