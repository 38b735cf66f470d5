/*
 * Identifies a cached document by its key, its file name and the id the program gives it. It also
 * carries an error that the server fills when opening fails, and callers read its error code.
 */
package com.galmevik.ws.mnova.shared;

import java.io.Serializable;

/**
 * What identifies a document: the uuid is the key it is cached under, fUuid the one Mnova gives it.
 */
public class MnovaDocumentMetadata implements Serializable {

	String uuid;
	String fileName;
	String fUuid;
	/**
	 * Null unless set, so callers must check it before reading an error code.
	 */
	MnovaException error;

	/**
	 * RestTemplate reads JSON answers into this class through this constructor and the setters.
	 */
	public MnovaDocumentMetadata() { }

	public MnovaDocumentMetadata(String uuid, String fileName, String fUuid, MnovaException error) {
		this.uuid = uuid;
		this.fileName = fileName;
		this.fUuid = fUuid;
		this.error = error;
	}

	/**
	 * getKey and getUuid read the same field, and setKey and setUuid write it, so changing one
	 * changes the other.
	 */
	public String getKey() { return uuid; }

	public void setKey(String key) { this.uuid = key; }

	public String getUuid() { return uuid; }

	public void setUuid(String uuid) { this.uuid = uuid; }

	public String getFileName() { return fileName; }

	public void setFileName(String fileName) { this.fileName = fileName; }

	public String getfUuid() { return fUuid; }

	public void setfUuid(String fUuid) { this.fUuid = fUuid; }

	public MnovaException getError() { return error; }

	public void setError(MnovaException error) { this.error = error; }
}
