/*
 * Delivers one MnovaDocument over a GWT event bus: the bus looks up handlers by the TYPE that
 * getAssociatedType returns, then calls dispatch, which passes the stored document to
 * onProcessDocument.
 */
package com.galmevik.ws.mnova.shared.event;

import com.google.gwt.event.shared.GwtEvent;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.handler.MnovaDocumentHandler;

/**
 * A very simple event implementation that is specific to a single object.

 */
public class MnovaDocumentEvent extends GwtEvent<MnovaDocumentHandler> {
  public static final Type<MnovaDocumentHandler> TYPE = new Type<MnovaDocumentHandler>();
  /**
   * Stored as given with no null check, so a null document reaches handlers unchanged.
   */
  private MnovaDocument object;
  
  public MnovaDocumentEvent(MnovaDocument obj) {
    this.object = obj;
  }

  public Type<MnovaDocumentHandler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(MnovaDocumentHandler handler) {
    handler.onProcessDocument(this.object);
  }  
}
