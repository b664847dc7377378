package com.velvalio.aczst.widget;

import com.velvalio.aczst.entity.CarStatusInfo;

/**
 * A node of the company → car tree: companies have children, cars are leaves that keep their
 * CarStatusInfo so the row can show the car's current status.
 */
public class Element {
	private String contentText;
	private int level;
	private String id;
	private String parendId;
	private boolean hasChildren;
	private boolean isExpanded;
	private boolean isLastChild;
	private CarStatusInfo carStatusInfo;

	public Element(String contentText, int level, String id, String parendId, boolean hasChildren, boolean isExpanded) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parendId = parendId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
	}

	public Element(String contentText, int level, String id, String parendId, boolean hasChildren, boolean isExpanded, boolean isLastChild) {
		this(contentText, level, id, parendId, hasChildren, isExpanded);
		this.isLastChild = isLastChild;
	}

	public Element(String contentText, int level, String id, String parendId, boolean hasChildren, boolean isExpanded, CarStatusInfo carStatusInfo) {
		this(contentText, level, id, parendId, hasChildren, isExpanded);
		this.carStatusInfo = carStatusInfo;
	}

	public String getContentText() {
		return contentText;
	}

	public int getLevel() {
		return level;
	}

	public String getId() {
		return id;
	}

	public String getParendId() {
		return parendId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isLastChild() {
		return isLastChild;
	}

	public CarStatusInfo getCarStatusInfo() {
		return carStatusInfo;
	}
}
