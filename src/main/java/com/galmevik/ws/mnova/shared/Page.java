/*
 * Serializable bean for one rendered page: an identifier, its items, a preview string and an
 * internal error code. ArchiveService replaces a whole Page in a document's page list after each
 * zoom, pan or intensity request.
 */
package com.galmevik.ws.mnova.shared;

import java.io.Serializable;
import java.util.List;

public class Page implements Serializable {

	String fUuid;
	List<Item> items;
	String fPreview;
	public int fErrorCodeInternal;

	public int getfErrorCodeInternal() { return fErrorCodeInternal; }

	public void setfErrorCodeInternal(int fErrorCode) { this.fErrorCodeInternal = fErrorCode; }
	
	public String getfUuid() {
		return fUuid;
	}

	public List<Item> getItems() {
		return items;
	}

	public String getfPreview() {
		return fPreview;
	}

	public void setfUuid(String fUuid) {
		this.fUuid = fUuid;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public void setfPreview(String fPreview) {
		this.fPreview = fPreview;
	}

}
