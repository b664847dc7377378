/*
 * Plain serializable value object for one vehicle's settings: plate, vehicle ID, vehicle and owner
 * phone numbers, APN login, terminal password, an int time zone and an int _id. Callers either use
 * the no-argument constructor and setters or pass everything to one of the two full constructors.
 * No field is checked or derived, so each getter returns exactly what was last stored, null
 * included.
 */
package com.velvalio.aczst.entity;

import java.io.Serializable;

/**
 * 存储车辆基本信息
 * 
 */
public class Car implements Serializable {

	/**
	 * Fixed stream identifier for Java serialization; changing it makes Car objects serialized
	 * earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -2124453901123105930L;
	
	/**
	 * Integer key kept apart from busid; it stays 0 unless given through the ten-argument
	 * constructor or set_id.
	 */
	private int _id;
    private String busno;   //车牌号
    private String busid;  //车辆ID
    private String bustel;  //车辆手机号
    private String mastertel;  //车主手机号
    private String apnname;     //APN
    private String apnusername;		//APN用户名
    private String apnuserpwd;		//APN用户密码
    /**
     * Plain int with no range check, so any value the caller passes, negative included, is stored
     * as is.
     */
    private int timezone;			//时区
    private String terminalpwd;		//终端密码
    public Car() {}
	/**
	 * Fills all ten fields in one step, including _id.
	 */
	public Car(int _id, String busno, String busid, String bustel,
			String mastertel, String apnname, String apnusername,
			String apnuserpwd, int timezone, String terminalpwd) {
		super();
		this._id = _id;
		this.busno = busno;
		this.busid = busid;
		this.bustel = bustel;
		this.mastertel = mastertel;
		this.apnname = apnname;
		this.apnusername = apnusername;
		this.apnuserpwd = apnuserpwd;
		this.timezone = timezone;
		this.terminalpwd = terminalpwd;
	}
	
	/**
	 * Same as the ten-argument constructor except _id, which keeps its default 0 until set_id is
	 * called.
	 */
	public Car(String busno, String busid, String bustel, String mastertel,
			String apnname, String apnusername, String apnuserpwd,
			int timezone, String terminalpwd) {
		super();
		this.busno = busno;
		this.busid = busid;
		this.bustel = bustel;
		this.mastertel = mastertel;
		this.apnname = apnname;
		this.apnusername = apnusername;
		this.apnuserpwd = apnuserpwd;
		this.timezone = timezone;
		this.terminalpwd = terminalpwd;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getBusno() {
		return busno;
	}
	public void setBusno(String busno) {
		this.busno = busno;
	}
	public String getBusid() {
		return busid;
	}
	public void setBusid(String busid) {
		this.busid = busid;
	}
	public String getBustel() {
		return bustel;
	}
	public void setBustel(String bustel) {
		this.bustel = bustel;
	}
	public String getMastertel() {
		return mastertel;
	}
	public void setMastertel(String mastertel) {
		this.mastertel = mastertel;
	}
	public String getApnname() {
		return apnname;
	}
	public void setApnname(String apnname) {
		this.apnname = apnname;
	}
	public String getApnusername() {
		return apnusername;
	}
	public void setApnusername(String apnusername) {
		this.apnusername = apnusername;
	}
	public String getApnuserpwd() {
		return apnuserpwd;
	}
	public void setApnuserpwd(String apnuserpwd) {
		this.apnuserpwd = apnuserpwd;
	}
	public int getTimezone() {
		return timezone;
	}
	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}
	public String getTerminalpwd() {
		return terminalpwd;
	}
	public void setTerminalpwd(String terminalpwd) {
		this.terminalpwd = terminalpwd;
	}
	
}
