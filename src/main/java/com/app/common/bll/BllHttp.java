/*
 * Builds a UHttp request by appending the paging fields p, total and pagesize to a query-style
 * parameter string, then sends it with UHttp.post or UHttp.get. The full getHttp does the work,
 * and each shorter overload fixes the paging object, login flag or method before delegating to it.
 * When no CPage is given, a default one is created, so the paging fields are always sent.
 */
package com.app.common.bll;

import android.content.Context;

import com.app.common.net.UHttp;

/**
 * 网络数据请求前处理，检查参数、分页处理、在网络类的基础上再包装
 *
 */
public class BllHttp {
	/**
	 * 得到连接实例
	 * @param context
	 * @param pageObj    分页
	 * @param url
	 * @param inParams
	 * @param  IsNeedLogin 是否要在登录状态才行
	 * @param  IsPost 是用post还是用get 
	 * @return
	 */
	public static UHttp getHttp(Context context,CPage pageObj,String url,String inParams,boolean IsNeedLogin,boolean IsPost) {
		if(pageObj == null) {
			pageObj = new CPage();
		}
		
		// inParams must not be null, because length() is called on it. A string longer than one
		// character gets a "&" separator, so "id=5" becomes "id=5&p=0&total=0&pagesize=20" with a
		// default CPage. A string of zero or one character is followed directly by the paging
		// fields.
		if(inParams.length() > 1) {
			inParams += "&";
		}
		
		
		if(pageObj != null) {
			
			// The fields are read from pageObj as it stands. BllObject.request raises p before
			// calling here, so the server receives the page being asked for.
			inParams += "p="+pageObj.getP()+"&total="+pageObj.getTotal()+"&pagesize="+pageObj.getPagesize();
		}

		UHttp http;
		if(IsPost){
			http = UHttp.post(context,url,UHttp.getParams(inParams));
		}else{
				http = UHttp.get(context,url, UHttp.getParams(inParams));
		}
		return http;
	}
	
		
	public static UHttp getHttp(Context context,CPage pageObj,String url,String inParams){
		return getHttp(context, pageObj, url, inParams, false, false);
	}
	public static UHttp getHttp(Context context,String url,String inParams){
		return getHttp(context, null, url, inParams, false, false);
	}
	public static UHttp getHttp(Context context,String url,String inParams,boolean IsLogin){
		return getHttp(context, null, url, inParams, IsLogin, false);
	}
	public static UHttp getHttpPost(Context context,CPage pageObj,String url,String inParams){
		return getHttp(context, pageObj, url, inParams, false, true);
	}

	public static UHttp getHttpPost(Context context, String url, String inParams) {
		return getHttp(context, null, url, inParams, false, true);
	}

	public static UHttp GetHttpPost(Context context, String url, String inParams, boolean IsLogin) {
		return getHttp(context, null, url, inParams, IsLogin, true);
	}
	
}
