/*
 * Node of a company tree. Each CompanyInfo carries its own ID, a parent-style UPID, an int Level,
 * an optional list of child nodes and a list of CarStatusInfo entries. Nothing here links nodes or
 * checks the tree; childList, hasChildNode and Level are all set by callers and are not kept in
 * step with each other.
 */
package com.velvalio.aczst.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公司树状层
 * 
 */
public class CompanyInfo implements Serializable{

    private String ID;  //公司主键ID
    private String CompanyName;
    private String UPID;
    private int Level;  //级别树状图
    /**
     * Separate from childList: setChildList does not touch this flag, so callers must update both.
     */
    private boolean hasChildNode = false;   //用来标识是否该节点具有子节点
    /**
     * Null until setChildList is called, unlike carStatusInfos, so readers must check for null.
     */
    private List<CompanyInfo> childList;
    /**
     * Starts as an empty mutable list, and the getter returns this same list, so callers can add
     * entries to it directly.
     */
    private List<CarStatusInfo> carStatusInfos = new ArrayList<CarStatusInfo>();    //车辆状态信息集合
    
    public CompanyInfo() {
	}
    
	public CompanyInfo(String iD, String companyName, String uPID) {
		super();
		ID = iD;
		CompanyName = companyName;
		UPID = uPID;
	}

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getCompanyName() {
		return CompanyName;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	public String getUPID() {
		return UPID;
	}
	public void setUPID(String uPID) {
		UPID = uPID;
	}
	
	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	public boolean isHasChildNode() {
		return hasChildNode;
	}

	public void setHasChildNode(boolean hasChildNode) {
		this.hasChildNode = hasChildNode;
	}

	public List<CompanyInfo> getChildList() {
		return childList;
	}

	public void setChildList(List<CompanyInfo> childList) {
		this.childList = childList;
	}

	public List<CarStatusInfo> getCarStatusInfos() {
		return carStatusInfos;
	}

	/**
	 * Replaces the list reference; passing null makes getCarStatusInfos return null.
	 */
	public void setCarStatusInfos(List<CarStatusInfo> carStatusInfos) {
		this.carStatusInfos = carStatusInfos;
	}
}
