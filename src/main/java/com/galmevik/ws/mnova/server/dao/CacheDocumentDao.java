/*
 * Stores documents in the Spring cache named documents, keyed by each document's key, and reads
 * them back from it. Removal and search by file name go through the underlying Ehcache. Removal
 * goes there because it reports whether an entry was removed, and search goes there because it can
 * list every key. Nothing else is stored, so what the cache evicts or expires is gone for every
 * method here.
 */
package com.galmevik.ws.mnova.server.dao;

import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaDocumentMetadata;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Repository;

/**
 * Documents kept in the "documents" cache, under their key.
 */
@Repository("documentDao")
public class CacheDocumentDao implements IDocumentDao {

	@Resource
	private CacheManager cacheManager;

	@Override
	public void insert(MnovaDocument document) {
		// A second insert with the same key replaces the first document.
		getCache().put(document.getKey(), document);
	}

	@Override
	public MnovaDocument load(String id) {
		Cache.ValueWrapper value = getCache().get(id);
		// Gives null when the key was never stored or its entry has expired or been evicted.
		return value == null ? null : (MnovaDocument) value.get();
	}

	@Override
	public boolean delete(String id) {
		// Gives true only when an entry under id was there and is now removed.
		return ((Ehcache) getCache().getNativeCache()).remove(id);
	}

	@Override
	public List<MnovaDocumentMetadata> findByName(String fileName) {
		List<MnovaDocumentMetadata> result = new ArrayList<MnovaDocumentMetadata>();
		Ehcache cache = (Ehcache) getCache().getNativeCache();
		// The key list can still hold entries that have expired, and get on those gives null,
		// which the check below skips.
		for (Object key : cache.getKeys()) {
			Element element = cache.get(key);
			if (element != null) {
				MnovaDocument document = (MnovaDocument) element.getObjectValue();
				// This is an exact, case-sensitive match on the stored file name. A null fileName
				// throws a NullPointerException as soon as the cache holds an entry.
				if (fileName.equals(document.getFileName()))
					result.add(document.getMetadata());
			}
		}
		return result;
	}

	private Cache getCache() {
		// Looked up by name on every call, so each method sees the same cache the rest of the
		// program and the tests clear.
		return cacheManager.getCache("documents");
	}
}
