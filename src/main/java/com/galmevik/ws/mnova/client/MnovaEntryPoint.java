package com.galmevik.ws.mnova.client;

import com.google.gwt.core.client.EntryPoint;

import org.timepedia.exporter.client.ExporterUtil;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class MnovaEntryPoint implements EntryPoint {
	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
		ExporterUtil.exportAll();
	}
}
