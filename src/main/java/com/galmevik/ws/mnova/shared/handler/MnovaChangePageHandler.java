package com.galmevik.ws.mnova.shared.handler;

import com.google.gwt.event.shared.EventHandler;

/**
 * A very simple event handler interface for reacting to events.

 */
public interface MnovaChangePageHandler extends EventHandler {
  /**
   * Called once per fired MnovaChangePageEvent with the int it was built from.
   */
  void onChangePage(int object);
}
