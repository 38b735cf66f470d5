package com.galmevik.ws.mnova.client;

import com.google.gwt.core.client.EntryPoint;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class MnovaEntryPoint implements EntryPoint {
	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
	}
}
