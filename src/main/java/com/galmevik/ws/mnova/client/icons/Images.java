/*
 * Bundles the toolbar icons as a GWT ClientBundle. Each method maps through @Source to a PNG
 * resolved relative to this interface's package, and a GWT.create instance returns the images,
 * which GWT can combine into sprites at compile time.
 */
package com.galmevik.ws.mnova.client.icons;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Marker interface which provides access to the widget icons.
 * 
 */
public interface Images extends ClientBundle {

	@Source("zoom-out.png")
	ImageResource zoomOut();
	@Source("zoom-in.png")
	ImageResource zoomIn();

	@Source("zoom-full.png")
    ImageResource zoomFull();

	@Source("pagination-arrow-left.png")
    ImageResource paginationLeft();
	@Source("pagination-arrow-right.png")
    ImageResource paginationRight();

	@Source("undo.png")
	ImageResource undo();
	@Source("redo.png")
    ImageResource redo();

	@Source("increase-intensity.png")
    ImageResource increaseIntensity();
	@Source("decrease-intensity.png")
    ImageResource decreaseIntensity();

	@Source("fit2height.png")
	ImageResource fitIntensity();

	@Source("panning.png")
	ImageResource panning();

}
