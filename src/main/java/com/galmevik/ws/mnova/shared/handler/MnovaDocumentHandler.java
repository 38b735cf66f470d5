package com.galmevik.ws.mnova.shared.handler;

import com.google.gwt.event.shared.EventHandler;
import com.galmevik.ws.mnova.shared.MnovaDocument;

/**
 * A very simple event handler interface for reacting to events.

 */
public interface MnovaDocumentHandler extends EventHandler {
  /**
   * The argument may be null, since the event constructor accepts any value.
   */
  void onProcessDocument(MnovaDocument object);
}
