/*
 * Serializable record pairing a vehicle ID with a status ID and the time that status was updated,
 * all kept as unparsed strings.
 */
package com.velvalio.aczst.entity;

import java.io.Serializable;

/**
 * 车辆当前状态信息
 * 
 */
public class CurrentCarStatus implements Serializable{
	
	private String busID;
	private String statusID;
	private String statusUpdateTime;
	/**
	 * The only constructor, so all three values are required at creation, though the setters can
	 * change them later.
	 */
	public CurrentCarStatus(String busID, String statusID,
			String statusUpdateTime) {
		super();
		this.busID = busID;
		this.statusID = statusID;
		this.statusUpdateTime = statusUpdateTime;
	}
	public String getBusID() {
		return busID;
	}
	public void setBusID(String busID) {
		this.busID = busID;
	}
	public String getStatusID() {
		return statusID;
	}
	public void setStatusID(String statusID) {
		this.statusID = statusID;
	}
	public String getStatusUpdateTime() {
		return statusUpdateTime;
	}
	public void setStatusUpdateTime(String statusUpdateTime) {
		this.statusUpdateTime = statusUpdateTime;
	}
	
}
