/*
 * Holds the string names used to reference resources for the background, custom dialog, list items
 * and title bar; the fields are public and non-final, so callers can assign other names at
 * runtime.
 */
package com.app.common.config;

/**
 * 存储程序各个模块引用的资源
 */
public class Resources {

	// 背景
	public static String background = "background"; 
	
	// 自定义dialog
	public static String custom_dialog_top_bg = "dialog_top"; 
	public static String custom_dialog_icon = "dialog_icon"; 
	public static String custom_dialog_bottom_bg = "dialog_bottom"; 
	public static String custom_dialog_button = "bg_button_h"; 
	
	// 列表，选中和未被选中的列表背景
	public static String list_item_selecte = "bg_item_selecte"; 
	public static String list_item_default = "bg_item_default"; 
	public static String doc = " doc"; 
	
	// titlebar背景.从共同资源中调用
	public static String titlebar_bg = "bg_titlebar";
	public static String titlebar_right = "title_back"; 

}
