/*
 * Static conversions from strings to numbers and dates with fallback defaults, plus formatting of
 * progress percentages and byte sizes, and the mapping from a URL to a file name. Parsing errors
 * are caught and replaced by the default instead of being thrown.
 */
package com.app.common.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UConvert {

	private UConvert() {

	}

	// ----------------------------------------------------------------------
	public static int toInt(String value, int defaultValue) {
		int result = defaultValue;
		// Only strings that URegex.IsNumeric accepts are parsed. Anything else, or a value outside
		// int range that makes parseInt throw, returns defaultValue.
		if (URegex.IsNumeric(value)) {
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	public static int toInt(String value) {
		return toInt(value, 0);
	}

	// ----------------------------------------------------------------------
	public static long toLong(String value, long defaultValue) {
		long result = defaultValue;
		if (URegex.IsNumeric(value)) {
			try {
				result = Long.parseLong(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static long ToLong(String value) {
		return toLong(value, 0);
	}

	// ----------------------------------------------------------------------
	public static double toDouble(String value, double defaultValue) {
		double result = defaultValue;
		try {
			// There is no pre-check here: Double.parseDouble decides on its own, and a
			// NumberFormatException returns the default.
			result = Double.parseDouble(value);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public static double toDouble(String value) {
		return toDouble(value, 0);
		
	}

	// ----------------------------------------------------------------------

	public static Date toDateTime(String value, Date defaultValue) {
		String fmt = "yyyy-MM-dd HH:mm:ss";

		Date result = defaultValue;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(fmt);
			result = sdf.parse(value);
		} catch (ParseException e) {
			// With no default given, an unparsable string yields the current time rather than
			// null.
			result = defaultValue == null ? new Date(System.currentTimeMillis())
					: defaultValue;
		}
		return result;
	}

	public static Date toDateTime(String value) {
		return toDateTime(value, null);
	}

	// ----------------------------------------------------------------------

	public static double toProgress(int numerator, int denominator) {
		// For example, 1 of 4 gives 25.0, and a zero denominator gives 0 instead of dividing by
		// zero.
		return denominator == 0 ? 0 : ((double) numerator / denominator) * 100;
	}

	public static String ToProgressStr(int numerator, int denominator) {
		final double progress = toProgress(numerator, denominator);
		// Formats to one decimal place, so 1 of 3 becomes "33.3%".
		NumberFormat doubleFormat = new DecimalFormat("0.0");
		return doubleFormat.format(progress) + "%";
	}

	public static String ToProgressStr(int numerator, int denominator, double max) {
		double progress = toProgress(numerator, denominator);
		// Caps the percentage at max, so 150.0 becomes 100.0 when max is 100.
		progress = Math.min(max, progress);
		NumberFormat doubleFormat = new DecimalFormat("0.0");
		return doubleFormat.format(progress) + "%";
	}

	private static String ByteToKB(long lByteSize) {
		double kb = (double) lByteSize / 1024;
		NumberFormat doubleFormat = new DecimalFormat("0.00");
		return doubleFormat.format(kb) + "KB";
	}

	private static String ByteToMB(long lByteSize) {
		// Units are powers of 1024, so 1048576 bytes prints "1.00MB".
		double mb = (double) lByteSize / (1024 * 1024);
		NumberFormat doubleFormat = new DecimalFormat("0.00");
		return doubleFormat.format(mb) + "MB";
	}

	private static String ByteToGB(long lByteSize) {
		double gb = (double) lByteSize / (1024 * 1024 * 1024);
		NumberFormat doubleFormat = new DecimalFormat("0.00");
		return doubleFormat.format(gb) + "GB";
	}

	public static String ByteToFitFormat(long lByteSize) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		String result = "";
		// Picks the largest unit the size reaches and prints two decimals. For example, 1536 bytes
		// prints "1.50KB", while 512 stays "512B".
		if (lByteSize >= gb) {
			result = ByteToGB(lByteSize);
		} else if (lByteSize >= mb) {
			result = ByteToMB(lByteSize);
		} else if (lByteSize >= kb) {
			result = ByteToKB(lByteSize);
		} else {
			result = String.valueOf(lByteSize) + "B";
		}

		return result;
	}

	// ----------------------------

	/**
	 * www.baidu.com/sfsdfds 转为 baidu.com-sfsdfdst 文件名
	 * 去掉 http:// 与 www. 前缀，/ 换为 -，末尾追加 t
	 * 
	 * @param url
	 * @return
	 */
	public static String urlToFileName(String url) {
		String result;
		// An empty or null URL gives null, which UImageSever turns into a null save path and a
		// skipped download.
		if (TextUtils.isEmpty(url)) {
			result = null;
		} else {
			result = url.startsWith("http://") ? url.substring(7) : url;
			result = result.startsWith("www.") ? result.substring(4) : result;
			result = result.replace("/", "-");
			result += "t";
		}
		return result;
	}

}
