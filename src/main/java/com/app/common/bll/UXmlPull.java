/*
 * Event-driven wrapper over Android's XmlPullParser. read creates a parser over mInStream as
 * UTF-8, walks the events and calls the matching empty hook, which subclasses override to pick out
 * tags, text and attributes. Accessors such as getName, getText and getAttributeValue read the
 * parser's current position, so they only work inside those hooks during read. The stream is
 * closed when read finishes or throws.
 */
package com.app.common.bll;

import android.util.Xml;

import com.app.common.utils.UConvert;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * xml pull service
 * 
 */
public abstract class UXmlPull {
	/**
	 * When true, the loop returns before the next event is dispatched. In the shown code, only
	 * read sets it, when mInStream is null.
	 */
	private boolean mEnd = false;
	
	public InputStream mInStream;//待解析的输入流
	
	private XmlPullParser mXmlpull = null;
	private int mEventCode = 0;
	
	public UXmlPull(){
		
	}
	
	public UXmlPull(InputStream stream)throws Exception {
		this.mInStream = stream;
	}
	
	public String getName(){
		return (this.mXmlpull.getName());
	}
	
	/**
	 * nextText must be called at a START_TAG. It moves the parser to the matching end tag, so the
	 * loop's next() continues after the element.
	 */
	public String getText()throws Exception{
		return this.mXmlpull.nextText();
	}
	
	public int getTextInt()throws Exception{
		String txt = this.mXmlpull.nextText();
		return UConvert.toInt(txt);
	}
	
	protected void startDocument() throws Exception{}
	
	protected void endDocument()throws Exception{}
	
	protected void startTag(String name)throws Exception{}
	
	protected void endTag(String name)throws Exception{}
	
	protected void text()throws Exception{}
	
	public void read()throws Exception{
		// With no stream, no hook runs, and a subclass keeps its default fields.
		if (this.mInStream == null) {
			mEnd = true;
			return;
		}
		
		try {
			this.mXmlpull = Xml.newPullParser();
			
			mXmlpull.setInput(mInStream,"utf-8");
			
			
			mEventCode = mXmlpull.getEventType();
			
			// The loop ends on END_DOCUMENT, so endDocument runs once, after the loop, rather than
			// from the switch.
			while (mEventCode != XmlPullParser.END_DOCUMENT) {
				// An early return here skips endDocument, but the finally block still closes the
				// stream.
				if(mEnd) return;

				switch (mEventCode) {
				case XmlPullParser.START_DOCUMENT:
					this.startDocument();
					break;
				case XmlPullParser.END_DOCUMENT:
					this.endDocument();
					break;
				case XmlPullParser.START_TAG:
					this.startTag(this.getName());
					break;
				case XmlPullParser.END_TAG:
					this.endTag(this.getName());
					break;
				case XmlPullParser.TEXT:
					this.text();
					break;
				}

				this.mEventCode = this.mXmlpull.next();
			}
			this.endDocument();
		} finally {
			// The stream is closed even when parsing throws, so mInStream cannot be read again
			// after read.
			mInStream.close();
		}
	}
	
	public int getAttributeCount() {
		return this.mXmlpull.getAttributeCount();
	}
	
	public boolean isAttributeName(String name, int index) {
		return (this.mXmlpull.getAttributeName(index).equals(name));
	}
	
	public String getAttributeValue(int index) {
		return this.mXmlpull.getAttributeValue(index);
	}
	
	public int getAttributeValueInt(int index) {
		return UConvert.toInt(getAttributeValue(index));
	}
	
	public abstract boolean isEmpty();
}
