/*
 * Plain data object for one record: a time string, three ints (sudu, jiaodu, zhuangtaiID) and two
 * doubles (pianyijingdu, pianyiweidu). Unlike the other classes here it does not implement
 * Serializable, so Java object serialization rejects it with NotSerializableException.
 */
package com.velvalio.aczst.entity;

public class MapHistory {
	private String shijian;
	private int sudu;
	private int jiaodu;
	private int zhuangtaiID;
	/**
	 * Stored as double, unlike the int fields, so fractional values are kept.
	 */
	private double pianyijingdu;
	private double pianyiweidu;
	
	/**
	 * Leaves shijian null and every number 0 until the setters fill them in.
	 */
	public MapHistory() {
		super();
	}
	
	public MapHistory(String shijian, int sudu, int jiaodu, int zhuangtaiID,
			double pianyijingdu, double pianyiweidu) {
		super();
		this.shijian = shijian;
		this.sudu = sudu;
		this.jiaodu = jiaodu;
		this.zhuangtaiID = zhuangtaiID;
		this.pianyijingdu = pianyijingdu;
		this.pianyiweidu = pianyiweidu;
	}

	public String getShijian() {
		return shijian;
	}
	public void setShijian(String shijian) {
		this.shijian = shijian;
	}
	public int getSudu() {
		return sudu;
	}
	public void setSudu(int sudu) {
		this.sudu = sudu;
	}
	public int getJiaodu() {
		return jiaodu;
	}
	public void setJiaodu(int jiaodu) {
		this.jiaodu = jiaodu;
	}
	public int getZhuangtaiID() {
		return zhuangtaiID;
	}
	public void setZhuangtaiID(int zhuangtaiID) {
		this.zhuangtaiID = zhuangtaiID;
	}

	public double getPianyijingdu() {
		return pianyijingdu;
	}

	public void setPianyijingdu(double pianyijingdu) {
		this.pianyijingdu = pianyijingdu;
	}

	public double getPianyiweidu() {
		return pianyiweidu;
	}

	public void setPianyiweidu(double pianyiweidu) {
		this.pianyiweidu = pianyiweidu;
	}
}
