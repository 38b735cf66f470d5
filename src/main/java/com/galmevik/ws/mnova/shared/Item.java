/*
 * Serializable bean for one element placed on a page: an identifier, name, type and subtype, an
 * outer rectangle, a plot rectangle and a z value. Page holds a list of these, and each field is
 * written through its setter.
 */
package com.galmevik.ws.mnova.shared;

import java.io.Serializable;

public class Item implements Serializable {

	String fUuid;
	String fName;
	String fType;
	String fSubtype;
	Rect fRect;
	Rect fPlotRect;
	/**
	 * Stays 0.0 until setfZ is called.
	 */
	double fZ;

	public Item() {
	}

	public String getfUuid() {
		return fUuid;
	}

	public String getfType() {
		return fType;
	}

	public Rect getfRect() {
		return fRect;
	}

	public void setfUuid(String fUuid) {
		this.fUuid = fUuid;
	}

	public void setfType(String fType) {
		this.fType = fType;
	}

	public void setfRect(Rect fRect) {
		this.fRect = fRect;
	}

	public Rect getfPlotRect() { return fPlotRect; }

	public double getfZ() { return fZ; }

	public void setfPlotRect(Rect fPlotRect) { this.fPlotRect=fPlotRect; }

	public void setfZ(double fZ) { this.fZ=fZ; }

	public String getfName() { return fName; }

	public String getfSubtype() { return fSubtype; }

	public void setfName(String fName) { this.fName=fName; }

	public void setfSubtype(String fSubtype) { this.fSubtype=fSubtype; }
}
