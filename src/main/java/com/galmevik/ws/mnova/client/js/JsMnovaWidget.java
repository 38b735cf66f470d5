/*
 * Exposes MnovaWidget to JavaScript as galmevik.JsMnovaWidget through gwt-exporter, turning
 * JS-friendly arguments into base-class calls.
 */
package com.galmevik.ws.mnova.client.js;

import com.galmevik.ws.mnova.client.MnovaWidget;

import org.timepedia.exporter.client.Export;
import org.timepedia.exporter.client.ExportPackage;
import org.timepedia.exporter.client.Exportable;

@ExportPackage("galmevik")
@Export
public class JsMnovaWidget extends MnovaWidget implements Exportable {

	public JsMnovaWidget(String idElement, String width, String height, boolean editor) {
		// Width and height arrive as strings and are parsed as integers, so text that is not
		// numeric throws NumberFormatException.
		super(idElement, Integer.parseInt(width), Integer.parseInt(height), editor, true);
	}

	public void setData(String mnovaDocument, String nameDocument) {
		super.setMnovaDocument(mnovaDocument, nameDocument, false);
	}

	public String getDocumentId() {
		// Returns null until a document has been loaded.
		if (this.getDocument() != null)
			return this.getDocument().getUuid();
		return null;

	}

	public void setMnovaServer(String url) {
	 	super.setMnovaServiceUrl(url);
	}

	public void setStyleSheet(String url) {
		super.injectResourceCssAsFile(url);
	}

	public void setEditable(boolean pValue) {
		 super.setEditDocument(pValue);
	}

	/**
	 * pOffset is a relative offset added to the current page, e.g. +1 for next or -1 for previous;
	 * no bounds check happens here.
	 */
	public void page(int pOffset) {
		// The page is changed first so that repaint draws it at once, e.g. on page 3, page(-1)
		// shows page 2.
		super.setCurrentPage(super.getCurrentPage() + pOffset);
		super.repaint();
	}

 	public void getDocumentByUuid (String key) {
		super.getDocumentStructure(key); 
	}
	
 	public void setDocumentFromURL (String url, String nameDocument) {
		super.sendMnovaDocumentURL(url, nameDocument);
	}
	
}
