package com.galmevik.ws.mnova.shared.handler;

import com.google.gwt.event.shared.EventHandler;
import com.galmevik.ws.mnova.shared.MnovaException;

/**
 * A very simple event handler interface for reacting to events.

 */
public interface MnovaExceptionHandler extends EventHandler {
  /**
   * The argument may be null, since MnovaExceptionEvent stores whatever it is given.
   */
  void onProcessError(MnovaException object);
}
