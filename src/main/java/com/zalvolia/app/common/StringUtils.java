/*
 * String helpers for blank checks, detecting Chinese characters, lenient int parsing and building
 * a service-time label. getServiceTimeByTimeWithWeek builds on isEmpty and toInt and maps day
 * numbers to characters through WEEK_DAYS.
 */
package com.zalvolia.app.common;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * Index 0 and index 7 both hold the Sunday character, so either numbering of Sunday works;
	 * indexes 1 to 6 are Monday to Saturday.
	 */
	private final static String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六", "日" };

	/**
	 * 判断字符串是否为空：null、空串或只有空白字符
	 */
	public static boolean isEmpty(String input) {
		// trim strips every char up to U+0020, so a string of only spaces, tabs or newlines counts
		// as empty.
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 判断是否含有汉字
	 */
	public static boolean isChineseCharacter(String input) {
		if (input == null)
			return false;
		for (int i = 0; i < input.length(); i++) {
			// Each char is checked on its own, so characters beyond the BMP are surrogate pairs
			// whose halves fall outside these three blocks and do not count.
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(input.charAt(i));
			if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				return true;
		}
		return false;
	}

	/**
	 * 对象转整数，null或非数字返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			// Trimming first lets " 12 " parse as 12, while "12.5", "abc" or a value beyond int
			// range throws and yields 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 服务时间：week为逗号分隔的星期几(1-7, 7或0为周日)，
	 * 如 "1,3" + 09:00/17:00 得 "每周一、三 09:00-17:00"；没有week时为 "开始-结束"
	 */
	public static String getServiceTimeByTimeWithWeek(String actstart, String actend, String week) {
		String time;
		// If only one end is present, time is that end alone; if neither is present, time is an
		// empty string.
		if (isEmpty(actstart) || isEmpty(actend))
			time = isEmpty(actstart) ? (isEmpty(actend) ? "" : actend.trim()) : actstart.trim();
		else
			time = actstart.trim() + "-" + actend.trim();
		if (isEmpty(week))
			return time;
		StringBuilder days = new StringBuilder("每周");
		// Separators may be ASCII or full-width commas, the enumeration comma or whitespace, in
		// runs; e.g. "1，3 5" splits into 1, 3 and 5.
		String[] parts = week.split("[,，、\\s]+");
		boolean first = true;
		for (String p : parts) {
			// A leading separator makes split return an empty first element, and skipping it keeps
			// a stray separator out of the label.
			if (p.length() == 0)
				continue;
			if (!first)
				days.append("、");
			// toInt's result is only used when p is a single digit from 0 to 7, so "10" or "Mon"
			// is appended unchanged and never indexes the array.
			int d = toInt(p);
			// 数字转成汉字，其它内容原样显示
			days.append(p.matches("[0-7]") ? WEEK_DAYS[d] : p);
			first = false;
		}
		// With week set but no times, only the day list is returned, e.g. "1,3" with both times
		// empty gives 每周一、三.
		return time.length() > 0 ? days + " " + time : days.toString();
	}
}
