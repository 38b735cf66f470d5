/*
 * Lists what the archive service offers: storing an opened document; reading a document's
 * metadata, structure or bytes by key; listing cached documents; and redrawing one page by zoom,
 * intensity change or pan. ArchiveService returns null from the keyed methods when the key is not
 * cached.
 */
package com.galmevik.ws.mnova.server.service;

import com.galmevik.ws.mnova.shared.IntesityOperation;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaDocumentMetadata;
import com.galmevik.ws.mnova.shared.Page;

import java.util.List;

public interface IArchiveService {

    MnovaDocument save(MnovaDocument document);

    MnovaDocumentMetadata getDocumentFile(String key);

    List<MnovaDocumentMetadata> findDocuments();
    
    byte[] getMnovaDocument(String key);

    MnovaDocument getDocumentStructure(String key);
    
    Page getZoomImage(String key, int pageIndex, String item, double fX, double fY, double fWidth, double fHeight);

    Page getIntensityImage(String key, int pageIndex, String item, IntesityOperation aOperation);

    Page getPanImage(String key, int pageIndex, String item, double fWidth, double fHeight);
}
