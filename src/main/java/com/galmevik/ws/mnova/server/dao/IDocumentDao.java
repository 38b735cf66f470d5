/*
 * Storage contract for uploaded documents: insert a whole document, load or delete one by id, and
 * list the metadata of documents matching a file name.
 */
package com.galmevik.ws.mnova.server.dao;

import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaDocumentMetadata;

import java.util.List;

public interface IDocumentDao {
	
	void insert(MnovaDocument document);
	
	public MnovaDocument load(String id);
	
	public boolean delete(String id);
	
	public List<MnovaDocumentMetadata> findByName(String fileName);	

}
