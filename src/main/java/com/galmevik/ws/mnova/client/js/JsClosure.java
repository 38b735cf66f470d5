package com.galmevik.ws.mnova.client.js;

import org.timepedia.exporter.client.Export;
import org.timepedia.exporter.client.ExportClosure;
import org.timepedia.exporter.client.ExportPackage;
import org.timepedia.exporter.client.Exportable;

/**
 * Exported as a JavaScript closure in the "galmevik" namespace, so plain JS functions can be
 * passed where this interface is expected.
 */
@Export public @ExportPackage("galmevik") @ExportClosure
interface JsClosure extends Exportable {
	void execute(String value);
}
