/*
 * Serializable message record holding a time, title, text, vehicle ID, an optional image URL and
 * an int _id. Four constructors cover each mix of with or without _id and with or without the
 * image URL. Whatever is left out keeps its default, 0 for _id and null for the URL, so readers of
 * getImgUrl must handle null.
 */
package com.velvalio.aczst.entity;

import java.io.Serializable;

/**
 * 消息表
 * 
 */
public class WarnHistory implements Serializable{

	/**
	 * Fixed serialization identifier; changing it breaks reading WarnHistory objects serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 2980705872000455359L;
	private int _id;
    private String warnTime;          //告警时间
    private String warnTitle;          //标题
    private String warnText;      //告警内容
    private String warnBusID;    //报警车辆ID
    /**
     * Exposed through getImgUrl and setImgUrl rather than a getter named after the field, so
     * JavaBeans introspection sees the property as imgUrl.
     */
    private String warnimgUrl;	//告警图片地址，有可能为null
    
    public WarnHistory(){
    }
    
    /**
     * Leaves _id at 0 and warnimgUrl null.
     */
    public WarnHistory(String warnTime, String warnTitle,
			String warnText, String warnBusID){
    	this.warnTime = warnTime;
    	this.warnTitle = warnTitle;
    	this.warnText = warnText;
    	this.warnBusID = warnBusID;
    }
    
	public WarnHistory(String warnTime, String warnTitle,
			String warnText, String warnBusID, String warnimgUrl) {
		this.warnTime = warnTime;
		this.warnTitle = warnTitle;
		this.warnText = warnText;
		this.warnBusID = warnBusID;
		this.warnimgUrl = warnimgUrl;
	}
	
	/**
	 * The only constructor that sets every field.
	 */
	public WarnHistory(int _id, String warnTime, String warnTitle,
			String warnText, String warnBusID, String warnimgUrl) {
		this._id = _id;
		this.warnTime = warnTime;
		this.warnTitle = warnTitle;
		this.warnText = warnText;
		this.warnBusID = warnBusID;
		this.warnimgUrl = warnimgUrl;
	}
	
	/**
	 * Sets _id but leaves warnimgUrl null.
	 */
	public WarnHistory(int _id, String warnTime, String warnTitle,
			String warnText, String warnBusID) {
		this._id = _id;
		this.warnTime = warnTime;
		this.warnTitle = warnTitle;
		this.warnText = warnText;
		this.warnBusID = warnBusID;
	}
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getWarnTime() {
		return warnTime;
	}
	public void setWarnTime(String warnTime) {
		this.warnTime = warnTime;
	}
	public String getWarnTitle() {
		return warnTitle;
	}
	public void setWarnTitle(String warnTitle) {
		this.warnTitle = warnTitle;
	}
	public String getWarnText() {
		return warnText;
	}
	public void setWarnText(String warnText) {
		this.warnText = warnText;
	}
	public String getWarnBusID() {
		return warnBusID;
	}
	public void setWarnBusID(String warnBusID) {
		this.warnBusID = warnBusID;
	}
	public String getImgUrl() {
		return warnimgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.warnimgUrl = imgUrl;
	}
    
}
