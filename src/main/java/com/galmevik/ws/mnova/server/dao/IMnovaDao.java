package com.galmevik.ws.mnova.server.dao;

import com.galmevik.ws.mnova.shared.IntesityOperation;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.Page;
import com.galmevik.ws.mnova.shared.Rect;

/**
 * Operations on a document opened in the Mnova service. Zoom, pan and intensity act on one item
 * and return that page re-rendered. Save returns the document's binary content.
 */
public interface IMnovaDao {

	/**
	 * Opens the given Mnova document and returns the page structure.
	 */
	public MnovaDocument open(MnovaDocument aMnovaDocument);

	/**
	 * Saves the given document and returns its binary content.
	 */
	public byte[] save(MnovaDocument document);

	/**
	 * Zooms the given aItemId, within the given desired rectangle.
	 */
	public Page zoom(MnovaDocument document, String aItemId, Rect aRect);

	/**
	 * Close the given document.
	 * 
	 * @param document
	 *            the opened document
	 */

	public void close(MnovaDocument document);

	/**
	 * Pans the given item with the desired horizontal and vertical offsets
	 */
	public Page pan(MnovaDocument document, String item, double width, double height);

	/**
	 * It changes the vertical displayed range according the given intensity operation
	 */
	public Page intensity(MnovaDocument document, String itemId, IntesityOperation operation);

}
