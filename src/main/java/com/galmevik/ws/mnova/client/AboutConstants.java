package com.galmevik.ws.mnova.client;

import com.google.gwt.i18n.client.Messages;

/**
 * Interface for .properties internationalizable messages description
 * strings
 * @see AboutDialog
 */
public interface AboutConstants extends Messages {

	/**
	 * Each default is an "@...@" token, shown as is unless a properties file or build step
	 * supplies the real value.
	 */
	@DefaultMessage("@inceptionYear@")
	@Key("inceptionYear")
	String inceptionYear();
	
	@DefaultMessage("@name@")
	@Key("name") 
	String name();

	@DefaultMessage("@version@")
	@Key("version") 
	String version();

}
