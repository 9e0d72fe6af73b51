/*
 * Holds paging state: the current page p, the page size (default 20), the total, whether a next
 * page exists, and an index that stays 0 until page info has been parsed. It is Serializable, so
 * it is saved along with a cached BllXmlPull. clone uses Object's field copy. reset returns it to
 * a first-page state but keeps the page size.
 */
package com.app.common.bll;

import java.io.Serializable;

/**
 * 分页参数
 *
 */
public class CPage implements Serializable,Cloneable{
	private static final long serialVersionUID = 4120305485113563568L;
	private int mP = 0;
	private int mPagesize = 20;
	private int mTotal = 0;
	private boolean mIsnextpage = false;
	private int mIndex = 0;//为0表示尚未解析到分页信息

	public CPage() {};
	
	public CPage(int pagesize) {
		this.mPagesize = pagesize;
	}
	
	public CPage(int p,int pagesize) {
		this.mP = p;
		this.mPagesize = pagesize;
	}
	
	public CPage(int p,int pagesize,int total) {
		this.mP = p;
		this.mPagesize = pagesize;
		this.mTotal = total;
	}
	
	public void setIsnextpage(boolean isnextpage) {
		this.mIsnextpage = isnextpage;
	}
	
	/**
	 * Both next-page checks need the flag. getIsnextpage accepts any nonzero p, including a
	 * negative one, while hasNextPage needs p above zero.
	 */
	public boolean getIsnextpage() {
		return mIsnextpage&&mP!=0;
	}
	
	public boolean hasNextPage(){
		return mIsnextpage && mP > 0;
	}
	
	public void setP(int p) {
		this.mP = p;
	}
	
	public int getP() {
		return mP;
	}
	
	public void setPagesize(int pagesize) {
		this.mPagesize = pagesize;
	}
	
	public int getPagesize() {
		return mPagesize;
	}
	
	public void setTotal(int total) {
		this.mTotal = total;
	}
	
	public int getTotal() {
		return mTotal;
	}
	
	public void setIndex(int index){
		this.mIndex = index;
	}
	
	public int getIndex(){
		return this.mIndex;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * 当前页数
	 * 
	 * @return
	 */
	public int getTotalNow() {
		// Ceiling division of total by page size. Total 45 with size 20 gives (44/20)+1 = 3, and
		// total 40 gives (39/20)+1 = 2. Total 0 gives (-1/20)+1 = 1, because Java integer division
		// truncates toward zero. A page size of 0 throws ArithmeticException.
		return ((getTotal() - 1)/ getPagesize()) + 1;
	}
	
	/**
	 * Gives the same field format that BllHttp.getHttp builds inline.
	 */
	public String getInParamsStyle() {
		return "p=" + getP() + "&total=" + getTotal() + "&pagesize="
				+ getPagesize();
	}
	
	public void reset(){
		mP = 0;
		mIsnextpage = false;
		mTotal = 0;
		mIndex = 0;
	}
}
