/*
 * Ehcache listener that logs, at info level, the key of each element that expires, is put or is
 * removed. Eviction, update, remove-all and dispose notices are accepted and do nothing. It is
 * also a Spring service, and clone defers to Object.clone.
 */
package com.galmevik.ws.mnova.server.cache;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class MnovaCacheEventListener implements CacheEventListener{
	
	private final static Logger LOG = Logger.getLogger(MnovaCacheEventListener.class);
	
	public void dispose() {
		
	}

	/**
	 * Evictions are not logged, unlike expiries, so entries pushed out for space leave no line in
	 * the log.
	 */
	public void notifyElementEvicted(Ehcache cache, Element element) {
		
	}

	public void notifyElementExpired(Ehcache cache, Element element) {
		// The key is logged through string concatenation, so its toString decides what appears.
		LOG.info("notifyElementExpired " + element.getObjectKey());
	}

	public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
		LOG.info("notifyElementPut " + element.getObjectKey());
	}

	public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
		LOG.info("notifyElementRemoved " + element.getObjectKey());
	}

	public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
		//not interested in these events
	}

	public void notifyRemoveAll(Ehcache cache) {
		
	}
	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

	
}
