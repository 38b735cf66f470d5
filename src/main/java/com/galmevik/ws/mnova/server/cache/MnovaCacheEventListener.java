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

	public void notifyElementEvicted(Ehcache arg0, Element element) {
		
	}

	public void notifyElementExpired(Ehcache arg0, Element element) {
		String key = (String)element.getObjectKey();
		LOG.info("notifyElementExpired " + key);
	}

	public void notifyElementPut(Ehcache arg0, Element element) throws CacheException {
		LOG.info("notifyElementPut " + element.getObjectKey());
	}

	public void notifyElementRemoved(Ehcache arg0, Element element) throws CacheException {
		LOG.info("notifyElementRemoved " + element.getObjectKey());
	}

	public void notifyElementUpdated(Ehcache arg0, Element element) throws CacheException {
		//not interested in these events
	}

	public void notifyRemoveAll(Ehcache arg0) {
		
	}
	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

	
}
