/*
 * Keeps opened documents in the "documents" cache and serves them by key. save opens a document
 * through the DAO and caches the result only when it reports no error. Every keyed call looks the
 * key up in that cache first; on a miss it asks the DAO to close the key and returns null, so
 * expired documents are released. The zoom, intensity and pan calls get a redrawn page from the
 * DAO, replace that page in the cached document and write the document back.
 */
package com.galmevik.ws.mnova.server.service;

import com.galmevik.ws.mnova.server.dao.IMnovaDao;
import com.galmevik.ws.mnova.shared.IntesityOperation;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaDocumentMetadata;
import com.galmevik.ws.mnova.shared.MnovaException;
import com.galmevik.ws.mnova.shared.Page;
import com.galmevik.ws.mnova.shared.Rect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.sf.ehcache.Ehcache;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;

@Service("archiveService")
public class ArchiveService implements IArchiveService, Serializable {

    private static final long serialVersionUID = 8119784722798361327L;

    private static final Logger log =
            Logger.getLogger(ArchiveService.class);

    @Autowired
    private IMnovaDao mnovaDao;

    @Resource
    private CacheManager cacheManager;

    @Override
    public MnovaDocument save(MnovaDocument document) {
        // The DAO opens the submitted document and reports the outcome in the returned document's
        // error object; the cache key is taken from the submitted document.
        MnovaDocument mnovaDocument = getMnovaDao().open(document);
        // Failed opens are still returned to the caller but never cached, so later lookups by that
        // key miss and trigger a close.
        if (mnovaDocument.getError().getfErrorCode()==MnovaException.noError)
    	    getCacheManager().getCache("documents").put(document.getKey(),mnovaDocument);

        return mnovaDocument;
    }

    public MnovaDocumentMetadata getDocumentFile(String key) {

        MnovaDocument doc = getDocument(key);
        if (doc!=null) {
            return doc.getMetadata();
        } else {
            // A miss means the entry is absent or expired; the DAO is asked to close the key
            // before null is returned.
            closeMnova(key);
            return null;
        }
    }

    public byte[] getMnovaDocument(String key) {
        MnovaDocument doc = getDocument(key);
        if (doc!=null)
            return getMnovaDao().save(doc);
        
        else {
            closeMnova(key);
            return null;
        }
    }
    
    public List<MnovaDocumentMetadata> findDocuments() {

        List<MnovaDocumentMetadata> list = new ArrayList<MnovaDocumentMetadata>();

        // Uses the native Ehcache so that all keys can be listed, including keys whose entries
        // have expired.
        Ehcache cache = (Ehcache) getCacheManager().getCache("documents").getNativeCache();

        for (Object key : cache.getKeys())
        {
        	// Expired entries: release the document held by Mnova
        	if (cache.get(key)==null)
			{
				log.info("closing mnova document");
                closeMnova((String)key);
			}
			else
			{
				MnovaDocument doc = (MnovaDocument) cache.get(key).getObjectValue();
				if (doc!=null)
        	    	list.add(doc.getMetadata());
			}
        }

        return list;
    }

    public MnovaDocument getDocumentStructure(String key){
        MnovaDocument document = getDocument(key);
        if (document != null) {
            // The structure travels without the raw bytes; getMnovaDocument asks Mnova for them.
            document.setMnovaDocument(null);
        } else {
            closeMnova(key);
            return null;
        }

        return document;
    }

    public Page getZoomImage(String key, int pageIndex, String item, double fX, double fY, double fWidth, double fHeight) {
        MnovaDocument doc = getDocument(key);
        if (doc!=null)
        {
        	// The zoom window is passed as x, y, width and height, in that order.
        	Page page = getMnovaDao().zoom(doc, item, new Rect(fX, fY, fWidth, fHeight));
        	
            // pageIndex must lie between 0 and size-1, since List.set throws otherwise; the new
            // page replaces the old one in place.
            doc.getfPages().set(pageIndex, page);
            // Stores the document only if the key is still cached; if the entry expired in the
            // meantime, the page is returned but not kept.
            updateDocument(key, doc);

            return page;
        } else {
            closeMnova(key);
            return null;
        }
    }

    public Page getIntensityImage(String key, int pageIndex, String item, IntesityOperation aOperation) {
        MnovaDocument doc = getDocument(key);
        if (doc!=null)
        {
            Page page = getMnovaDao().intensity(doc, item, aOperation);

            // Same replace-and-write-back step as in getZoomImage, with the same index rule.
            doc.getfPages().set(pageIndex, page);
            updateDocument(key, doc);

            return page;
        } else {
            closeMnova(key);
            return null;
        }
    }

    public Page getPanImage(String key, int pageIndex, String item, double fWidth, double fHeight) {
        MnovaDocument doc = getDocument(key);
        if (doc!=null)
        {
            Page page = getMnovaDao().pan(doc, item, fWidth, fHeight);

            // Same replace-and-write-back step as in getZoomImage, with the same index rule.
            doc.getfPages().set(pageIndex, page);
            updateDocument(key, doc);

            return page;
        } else {
            closeMnova(key);
            return null;
        }
    }

    public IMnovaDao getMnovaDao() {
        return mnovaDao;
    }

    public void setMnovaDao(IMnovaDao mnovaDao) {
        this.mnovaDao = mnovaDao;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * Returns the cached document, or null when the cache has no live entry for key.
     */
    private MnovaDocument getDocument(String key){
        if (cacheManager.getCache("documents").get(key)!=null)
            return (MnovaDocument)cacheManager.getCache("documents").get(key).get();
        else
            return null;
    }

    /**
     * Puts doc only when key already has an entry, so a page operation never recreates an expired
     * document; the result says whether it was stored.
     */
    private boolean updateDocument(String key, MnovaDocument doc){
        if (cacheManager.getCache("documents").get(key)!=null)
        {
            cacheManager.getCache("documents").put(key, doc);
            return true;
        }
        else
            return false;
    }

    /**
     * Passes the DAO a new document that carries nothing but the key.
     */
    private void closeMnova(String key){
        MnovaDocument document = new MnovaDocument();
        document.setKey(key);
        getMnovaDao().close(document);
    }
}
