/*
 * Serializable rectangle given by an origin (fX, fY) plus a width and height, used for item
 * placement, paper size and zoom windows. The static intersection method clips one rectangle
 * against another.
 */
package com.galmevik.ws.mnova.shared;

import java.io.Serializable;

public class Rect implements Serializable {

	double fX;
	double fY;
	double fWidth;
	double fHeight;
	
	public Rect() { }
	
	public Rect(double x1, double y1, double w, double h) {
		fX = x1;
		fY = y1;
		fWidth = w;
		fHeight = h;
	}
	
	public double getfX() {
		return fX;
	}

	public double getfY() {
		return fY;
	}

	public double getfWidth() { return fWidth; }

	public double getfHeight() { return fHeight; }
	
	public void setfX(double x1) { fX = x1; }

	public void setfY(double y1) { fY = y1; }

	public void setfWidth(double w) { fWidth=w; }

	public void setfHeight(double h) { fHeight=h; }

	/* Writes the overlap of r1 and r2 into out; returns false when they do not overlap */
	public static boolean intersection(Rect r1, Rect r2, Rect out) {

		double xmin = Math.max(r1.fX, r2.fX);
		double xmax = Math.min(r1.fX + r1.fWidth, r2.fX + r2.fWidth);
		// The strict comparisons mean that rectangles which only touch along an edge count as not
		// overlapping, and out stays unchanged whenever false is returned. Example: (0,0,10,10)
		// and (5,5,10,10) give xmin 5, xmax 10, ymin 5 and ymax 10, so out becomes (5,5,5,5).
		if (xmax > xmin) {
			double ymin = Math.max(r1.fY, r2.fY);
			double ymax = Math.min(r1.fY + r1.fHeight, r2.fY + r2.fHeight);
			if (ymax > ymin) {
				out.fX = xmin;
				out.fY = ymin;
				out.fWidth = xmax - xmin;
				out.fHeight = ymax - ymin;
				return true;
			}
		}
		return false;
	}
}
