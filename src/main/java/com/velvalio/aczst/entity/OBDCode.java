/*
 * Serializable record of one code entry with five string fields: gzType, badCode, busType, cnName
 * and codeDescription. Only the default constructor exists, so every field starts null and is
 * filled through setters.
 */
package com.velvalio.aczst.entity;

import java.io.Serializable;

public class OBDCode implements Serializable {
	
	private static final long serialVersionUID = -3887341845101217279L;
	private String gzType;
	private String badCode;
	private String busType;
	private String cnName;
	private String codeDescription;
	
	/**
	 * Prints four of the five fields; gzType is left out of the text.
	 */
	@Override
	public String toString() {
		return "OBDCode [badCode=" + badCode + ", busType=" + busType
				+ ", cnName=" + cnName + ", codeDescription=" + codeDescription
				+ "]";
	}
	
	public String getGzType() {
		return gzType;
	}

	public void setGzType(String gzType) {
		this.gzType = gzType;
	}

	public String getBadCode() {
		return badCode;
	}
	public void setBadCode(String badCode) {
		this.badCode = badCode;
	}
	public String getBusType() {
		return busType;
	}
	public void setBusType(String busType) {
		this.busType = busType;
	}
	public String getCnName() {
		return cnName;
	}
	public void setCnName(String cnName) {
		this.cnName = cnName;
	}
	public String getCodeDescription() {
		return codeDescription;
	}
	public void setCodeDescription(String codeDescription) {
		this.codeDescription = codeDescription;
	}

	/**
	 * Static accessor that returns the class-wide serialization constant, not any per-instance
	 * data.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
