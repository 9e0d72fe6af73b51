/*
 * Names, held as plain strings, of resources used by the download module for the list group, the
 * download item and the notification. The fields are static but not final, so they can be
 * reassigned.
 */
package com.app.download.config;

/**
 * 下载模块引用的资源
 */
public class Resources {

	// 分组
	public static String list_group_bg = "list_group_bg";
	public static String down_category_ing = "down_category_ing";
	public static String down_category_finish = "down_category_finish";
	public static String down_group_expand = "down_group_expand";
	public static String down_group_closed = "down_group_closed";

	// 下载项
	public static String down_progress = "down_progress";
	public static String list_button_bg = "list_button_bg";
	public static String down_state_ing = "down_state_ing";
	public static String down_state_finish = "down_state_finish";
	public static String down_state_stop = "down_state_stop";
	public static String down_state_error = "down_state_error";

	// 通知栏
	public static String notification_icon = "notification_icon";
	public static String notification_layout = "notification_layout";
}
