package com.galmevik.ws.mnova.shared;

import java.io.Serializable;

/**
 * An uploaded file: its name and its content in Base64.
 */
public class FileVO implements Serializable {

	String nameFile;
	/**
	 * This holds Base64 text, not raw bytes. The tests encode with Commons Codec before sending.
	 */
	String content;

	public String getNameFile() { return nameFile; }

	public void setNameFile(String nameFile) { this.nameFile = nameFile; }

	public String getContent() { return content; }

	public void setContent(String content) { this.content = content; }
}
