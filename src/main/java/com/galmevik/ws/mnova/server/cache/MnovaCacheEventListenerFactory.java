/*
 * Ehcache factory that ignores the configured properties and builds a new listener on each call,
 * apart from the Spring bean.
 */
package com.galmevik.ws.mnova.server.cache;

import java.util.Properties;

import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.CacheEventListenerFactory;

public class MnovaCacheEventListenerFactory extends CacheEventListenerFactory{

	public CacheEventListener createCacheEventListener(Properties properties) {
		return new MnovaCacheEventListener();
	}

}
