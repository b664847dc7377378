/*
 * Serializable holder for one vehicle's status row: vehicle ID, number, status ID and owning
 * company ID as strings, plus an int level.
 */
package com.velvalio.aczst.entity;

import java.io.Serializable;

/**
 * 车辆状态信息
 * 
 */
public class CarStatusInfo implements Serializable{
    private String BusID;       //车辆内码
    private String BusNo;  //终端编号
    private String StatusID;    //车辆状态
    private String CompanyID;     //所属企业内码
    /**
     * Not among the constructor's arguments, so it stays 0 until setLevel is called.
     */
    private int level;
    
    
    /**
     * The only constructor, so every instance needs all four strings up front.
     */
    public CarStatusInfo(String busID, String busNo, String statusID,
			String companyID) {
		super();
		BusID = busID;
		BusNo = busNo;
		StatusID = statusID;
		CompanyID = companyID;
	}
	public String getBusID() {
		return BusID;
	}
	public void setBusID(String busID) {
		BusID = busID;
	}
	public String getBusNo() {
		return BusNo;
	}
	public void setBusNo(String busNo) {
		BusNo = busNo;
	}
	public String getStatusID() {
		return StatusID;
	}
	public void setStatusID(String statusID) {
		StatusID = statusID;
	}
	public String getCompanyID() {
		return CompanyID;
	}
	public void setCompanyID(String companyID) {
		CompanyID = companyID;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
    
}
