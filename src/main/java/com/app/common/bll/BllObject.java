/*
 * Runs a request through BllHttp, feeds the response stream to a BllXmlPull subclass for parsing,
 * and returns the object only when CResult.isSuccess accepts its result. When file reading is
 * asked for and no page has been fetched yet, request can first return an object saved earlier
 * with UObjectIO. It also writes a parsed first page back to that file. Paging state lives in the
 * caller's CPage: p is advanced before the request and stepped back when it fails. A page with
 * parsed info and no next page stops further requests. PostFiles follows the same parse-and-check
 * path for uploads through UHttp.postFiles, without paging or caching.
 */
package com.app.common.bll;

import android.content.Context;
import android.text.TextUtils;

import com.app.common.net.UHttp;
import com.app.common.utils.ULog;
import com.app.common.utils.UMessage;
import com.app.common.utils.UObjectIO;

import java.io.File;

/**
 * 业务请求：发起http请求并解析结果，支持分页与本地文件缓存
 */
public class BllObject {
	


	public static BllXmlPull Get(BllXmlPull bllobj  
			,Context context, String urlPost, String inParams,CPage pageObj,String filePathAndName,boolean IsReadFromFile,boolean IsWriteToFile) {
		return request(bllobj, context, urlPost, inParams, pageObj,filePathAndName,IsReadFromFile,IsWriteToFile,false);
	}

	public static BllXmlPull Post(BllXmlPull bllobj, Context context, String urlPost, String inParams,CPage pageObj,String filePathAndName,boolean IsReadFromFile,boolean IsWriteToFile,boolean IsNeedLogin) {
		return request(bllobj, context, urlPost, inParams, pageObj,filePathAndName,IsReadFromFile,IsWriteToFile,true);
	}
	
	public static BllXmlPull Get(BllXmlPull bllobj  ,Context context, String urlPost, String inParams,CPage pageObj) {
		return request(bllobj, context, urlPost, inParams, pageObj,null,false,false,false);
	}

	public static BllXmlPull Post(BllXmlPull bllobj, Context context, String urlPost, String inParams,CPage pageObj) {
		return request(bllobj, context, urlPost, inParams, pageObj,null,false,false,true);
	}
	
	/**
	 * Returns the parsed object on success, a cached object when the file path applies, or null
	 * when the request fails, the last page was already reached, or bllobj is null and nothing was
	 * cached.
	 */
	public static BllXmlPull request(BllXmlPull bllobj, Context context, String urlPost, String inParams,CPage pageObj,String fileName,boolean IsReadFromFile,boolean IsWriteToFile,boolean IsPost) {
		//增加离线功能
		//0.如果文件存在, IsReadFromFile,不传分页则默认读取文件(用文件流在读取分页)
		//1.离线读取
		//2.未读取到就去请求http
		//3.是否保存
		if(IsReadFromFile && (pageObj == null||pageObj.getP() <= 0)  ){
			//本地查询
			if(!TextUtils.isEmpty(fileName)){
				// The cache is tried only when pageObj is null or its p is zero or below, so only
				// a first-page load can come from file. A missing file, a null read or an empty
				// cached object falls through to the network.
				File file = new File(fileName);
				if(file.exists()){
					Object obj = UObjectIO.readObject(fileName);
					if(obj != null){
						BllXmlPull _obj = (BllXmlPull)obj;
						if(_obj != null && !_obj.isEmpty()){//离线成功
							ULog.d("bllobject read from file");
							
							// The flag marks the returned object as loaded from file. A network
							// read clears it again at the next step.
							_obj.mReadFile = true;
							return _obj;
						}
					}
				}
			}
		}
		
		// This check comes after the cache lookup, so a cached result can be returned even when no
		// target object is passed.
		if(bllobj == null){return null;}
		bllobj.mReadFile = false;
		// The caller's CPage allows a request when its index is still 0 (no page info parsed) or
		// hasNextPage is true. Otherwise the user is told this is the last page and nothing is
		// sent.
		if(pageObj == null){//未使用分页功能,默认使用
			pageObj = new CPage();
		}else{
			//判断是否使用了分页功能
			if(pageObj.hasNextPage() || pageObj.getIndex() == 0) {
				//有下一页,或尚未解析过分页信息
			}else{
				UMessage.showTask(context, "当前已是最后一页");
				return null;
			}
		}
		
		pageObj.setP(pageObj.getP()+1);
		UHttp http;
		
		if(IsPost){
			http = BllHttp.getHttpPost(context, pageObj, urlPost, inParams);
		}else{
			http = BllHttp.getHttp(context, pageObj, urlPost, inParams);
		}
		
		try {
			// The parser takes over UHttp's stream, and read closes it when done. Any exception
			// from setResult or read is recorded in mResult through setError, so the success check
			// below sees the failure.
			bllobj.mInStream = http.mInStream;
			bllobj.setResult(http);
			
			bllobj.read();
		} catch (Exception e) {
			bllobj.setError(e,urlPost);
			ULog.d("http error,msg "+e.toString());
		}
		
		// Saving needs a non-empty result whose parsed page p is 1 or less, and a file name. It
		// also needs either a caching flag or a file that already exists.
		if(!bllobj.isEmpty() && bllobj.mPage.getP() <= 1){
			//保存到本地
			if((IsReadFromFile || IsWriteToFile)&& !TextUtils.isEmpty(fileName) || ( !TextUtils.isEmpty(fileName) && new File(fileName).exists()) ){
				// The total is read before saveObject and set back after it, so the returned
				// object keeps the total it had when parsed.
				int total = bllobj.mPage.getTotal();
				UObjectIO.saveObject(bllobj, fileName);
				bllobj.mPage.setTotal(total);
			}
		}
		if(CResult.isSuccess(context, bllobj.mResult)){
			return bllobj;
		}else{
			pageObj.setP(pageObj.getP()-1);//未成功，页码不前进
			return null;
		}
	}
	
	
	/**
	 * 上传文件
	 * @param bllobj   请求的对象
	 * @param context
	 * @param urlPost	请求的接口
	 * @param inParams	参数
	 * @param filePathArray
	 * @param posteListener
	 * @return
	 */
	public static BllXmlPull PostFiles(BllXmlPull bllobj,Context context, String urlPost, String inParams,String[] filePathArray,UHttp.OnPostedListener posteListener) {
		if(bllobj == null){return null;}
		BllXmlPull result = null;
		// There is no paging and no cache here. The result is bllobj on success and null
		// otherwise.
		UHttp http = UHttp.postFiles(context, urlPost, inParams, filePathArray, posteListener);
		
		try {
			bllobj.mInStream = http.mInStream;
			bllobj.setResult(http);
			
			bllobj.read();
		} catch (Exception e) {
			bllobj.setError(e,urlPost);
		}
		
		if(CResult.isSuccess(context, bllobj.mResult)){
			result = bllobj;
		}
		
		return result;
	}
}
