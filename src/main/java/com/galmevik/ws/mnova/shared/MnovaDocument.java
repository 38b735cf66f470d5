/*
 * The full document as it is cached and exchanged: the identifying metadata and error from the
 * superclass, plus file name, paper size, pages and the raw document bytes. getMetadata builds a
 * separate metadata object from the identifying fields, and the listing and info calls return that
 * object.
 */
package com.galmevik.ws.mnova.shared;

import java.io.Serializable;
import java.util.List;

public class MnovaDocument extends MnovaDocumentMetadata implements Serializable {

	public String fFileName;
	public Rect fPaperSizeMm;
	public List<Page> fPages;
	public byte[] mnovaDocument;
	public int fErrorCodeInternal;
	
	public MnovaDocument() { }

	public int getfErrorCodeInternal() { return fErrorCodeInternal; }

	public void setfErrorCodeInternal(int fErrorCode) { this.fErrorCodeInternal = fErrorCode; }
	
	/**
	 * Copies the metadata's identifiers and error status; the pages, paper size and bytes stay
	 * null.
	 */
	public MnovaDocument(MnovaDocumentMetadata metadata) {
		super(metadata.getUuid(),metadata.getFileName(),metadata.getfUuid(),metadata.getError());		
	}

	/**
	 * A document built from bytes always starts with a no-error status, whatever error the
	 * metadata carried.
	 */
	public MnovaDocument(byte[] bytes, MnovaDocumentMetadata metadata) {
		super(metadata.getUuid(),metadata.getFileName(),metadata.getfUuid(),new MnovaException(MnovaException.noError));

		setMnovaDocument(bytes);
	}

	public MnovaDocumentMetadata getMetadata() {
		return new MnovaDocumentMetadata(this.getUuid(), this.getFileName(),this.getfUuid(),this.getError());
	}
	
	public byte[] getMnovaDocument(){
		return mnovaDocument;
	}
	
	public void setMnovaDocument(byte[] mnovaDocument){
		this.mnovaDocument = mnovaDocument;		
	}
	
	public String getfFileName() { return fFileName; }

	public Rect getfPaperSizeMm() { return fPaperSizeMm; }

	public List<Page> getfPages() { return fPages; }

	public void setfFileName(String fFileName) {
		this.fFileName = fFileName;
	}

	public void setfPaperSizeMm(Rect fPaperSizeMm) {
		this.fPaperSizeMm = fPaperSizeMm;
	}

	public void setfPages(List<Page> fPages) {
		this.fPages = fPages;
	}

}
