/*
 * Carries one int page value over a GWT event bus, whose dispatch call hands it to each
 * MnovaChangePageHandler registered under TYPE via onChangePage.
 */
package com.galmevik.ws.mnova.shared.event;

import com.google.gwt.event.shared.GwtEvent;
import com.galmevik.ws.mnova.shared.handler.MnovaChangePageHandler;

/**
 * A very simple event implementation that is specific to a single object.

 */
public class MnovaChangePageEvent extends GwtEvent<MnovaChangePageHandler> {
  /**
   * The single static key that both handler registration and firing must use, so that they match.
   */
  public static final Type<MnovaChangePageHandler> TYPE = new Type<MnovaChangePageHandler>();
  private int object;
  
  public MnovaChangePageEvent(int obj) {
    this.object = obj;
  }

  public Type<MnovaChangePageHandler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(MnovaChangePageHandler handler) {
    handler.onChangePage(this.object);
  }
}
