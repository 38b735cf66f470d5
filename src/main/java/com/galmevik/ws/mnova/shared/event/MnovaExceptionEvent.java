/*
 * Delivers one MnovaException over a GWT event bus: handlers registered under TYPE are found
 * through getAssociatedType, and dispatch forwards the stored exception to their onProcessError.
 */
package com.galmevik.ws.mnova.shared.event;

import com.google.gwt.event.shared.GwtEvent;
import com.galmevik.ws.mnova.shared.MnovaException;
import com.galmevik.ws.mnova.shared.handler.MnovaExceptionHandler;

/**
 * A very simple event implementation that is specific to a single object.

 */
public class MnovaExceptionEvent extends GwtEvent<MnovaExceptionHandler> {
  public static final Type<MnovaExceptionHandler> TYPE = new Type<MnovaExceptionHandler>();

  private MnovaException object;

  public MnovaExceptionEvent(MnovaException obj) {
    this.object = obj;
  }

  public Type<MnovaExceptionHandler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(MnovaExceptionHandler handler) {
    // The exception is passed as an argument rather than thrown, so the handler decides how to
    // report it.
    handler.onProcessError(this.object);
  }
}
