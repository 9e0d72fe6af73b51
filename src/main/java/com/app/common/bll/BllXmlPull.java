/*
 * Base for parsers of server XML responses. It carries the request result, the paging info and a
 * from-file flag, and it is Serializable, so BllObject can save and reload the whole object with
 * UObjectIO. setResult copies network status from UHttp before parsing. startTag then fills
 * mResult from a resultinfo element and mPage from a page element. Subclasses must supply isEmpty.
 */
package com.app.common.bll;

import com.app.common.net.UHttp;

import java.io.InputStream;
import java.io.Serializable;

/**
 * 处理xml解析
 * 处理ResultInfo节点
 */
public abstract class BllXmlPull extends UXmlPull implements Serializable {
	private static final long serialVersionUID = 2027716254771379870L;
	public CResult mResult = new CResult();//处理http请求返回的通用信息
	public CPage mPage = new CPage();//分页
	public boolean mReadFile = false;//是否从本地文件读取
	
	public BllXmlPull() {}

	public BllXmlPull(InputStream stream) throws Exception {
		super(stream);
	}
	
	public void setResult(UHttp http){
		this.mResult.mIsError = http.mErrorFlag;
		this.mResult.mErrorMsg = http.mErrorMsg;
		this.mResult.mHaveNet = http.mHaveNet;
		this.mResult.mNetType = http.mNetType;
		this.mResult.mAPNType = http.mAPNType;
		this.mResult.mIP = http.mIP;
	}
	/**
	 * Marks the result as an error with the exception's text, overwriting the error fields that
	 * setResult may already have copied.
	 */
	public void setError(Exception e,String remark){
		this.mResult.mIsError = true;
		this.mResult.mErrorMsg = e.toString();
	}

	@Override
	protected void startTag(String name) throws Exception {
		// resultinfo attributes are read by position, not by name: result code, message,
		// go-to-login flag and show-message code. The count is only checked for being above zero,
		// so the reads assume at least four attributes.
		if("resultinfo".equals(name)){
			if(getAttributeCount() > 0){
				int index = 0;
				
				mResult.mResultCode = getAttributeValueInt(index++);
				mResult.mResultmsg = getAttributeValue(index++);
				mResult.mGotoLogin = getAttributeValueInt(index++);
				mResult.mShowMsgCode = getAttributeValueInt(index++);
			}
			return;
		}else if("page".equals(name)){
			if(getAttributeCount() > 0){
				int index = 0;
				// Page attributes are also read by position: p, page size, total, then a next-page
				// flag. Only the value 1 sets the flag true; any other value sets it false.
				// setIndex(1) then records that page info was parsed.
				this.mPage.setP(getAttributeValueInt(index++));
				this.mPage.setPagesize(getAttributeValueInt(index++));
				this.mPage.setTotal(getAttributeValueInt(index++));
				if(getAttributeValueInt(index++) == 1){
					this.mPage.setIsnextpage(true);
				}else{
					this.mPage.setIsnextpage(false);
				}
				//解析完成
				mPage.setIndex(1);
			}
			return;
		}
	}
	
	@Override
	public abstract boolean isEmpty();
}
