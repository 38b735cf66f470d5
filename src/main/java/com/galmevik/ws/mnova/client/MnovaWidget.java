/*
 * Shows pages of a document held by a remote controller service and, in editor mode, lets the user
 * drop a file, zoom, pan and change the intensity of one item on a page. A dropped file is read by
 * a FileReader, base64-encoded and uploaded; processResponse then stores the returned document,
 * rebuilds the page tabs and calls repaint. repaint loads the page preview into imageBG, whose
 * load handler draws it onto a hidden back canvas and copies that onto the visible front canvas.
 * Mouse handlers pick the item under the press point, build a zoom or pan rectangle in image
 * coordinates and send it on release; each returned Page replaces its slot in the document and
 * triggers another repaint. Failures go through processError, which clears the document and fires
 * an exception event on eventBus.
 */
package com.galmevik.ws.mnova.client;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.CanvasPixelArray;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.canvas.dom.client.ImageData;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.HeadElement;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.dom.client.LinkElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DragEnterEvent;
import com.google.gwt.event.dom.client.DragEnterHandler;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.typedarrays.shared.ArrayBuffer;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TabBar;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.galmevik.ws.mnova.client.icons.Images;
import com.galmevik.ws.mnova.shared.FileVO;
import com.galmevik.ws.mnova.shared.IntesityOperation;
import com.galmevik.ws.mnova.shared.Item;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaException;
import com.galmevik.ws.mnova.shared.Page;
import com.galmevik.ws.mnova.shared.Rect;
import com.galmevik.ws.mnova.shared.event.MnovaChangePageEvent;
import com.galmevik.ws.mnova.shared.event.MnovaDocumentEvent;
import com.galmevik.ws.mnova.shared.event.MnovaExceptionEvent;

import java.util.ArrayList;
import java.util.List;

import org.fusesource.restygwt.client.Defaults;
import org.fusesource.restygwt.client.Method;
import org.fusesource.restygwt.client.MethodCallback;
import org.vectomatic.dnd.DataTransferExt;
import org.vectomatic.dnd.DropPanel;
import org.vectomatic.file.File;
import org.vectomatic.file.FileList;
import org.vectomatic.file.FileReader;
import org.vectomatic.file.events.ErrorEvent;
import org.vectomatic.file.events.ErrorHandler;
import org.vectomatic.file.events.LoadEndEvent;
import org.vectomatic.file.events.LoadEndHandler;

/**
 * Mnova Widget
 * 
 */
public class MnovaWidget extends Composite implements MouseDownHandler, MouseMoveHandler, MouseUpHandler,
		MouseOutHandler {
	
	/**
	 * Created once per class, so every widget shares it; its requests use the service root that
	 * useCorrectRequestBaseUrl sets through RestyGWT Defaults, so setMnovaServiceUrl should run
	 * before the first request.
	 */
	private final static ArchiveControllerService controller = GWT.create(ArchiveControllerService.class);

	/**
	 * Cursor shape and fill area of a zoom drag; getNext wraps around, e.g. FREE has ordinal 2, (2
	 * + 1) % 3 = 0, giving HORIZONTAL.
	 */
	private enum ZoomType {
		HORIZONTAL, VERTICAL, FREE;
		public ZoomType getNext() {
			return values()[(ordinal() + 1) % values().length];
		}
	}

	/**
	 * Mode chosen by the pan and zoom toggle buttons; SELECT is the start value and is restored
	 * whenever the pressed toggle is released.
	 */
	private enum CommandEditor {
		ZOOM, PAN, SELECT
	}

	/**
	 * Created in the constructor with this widget as event source; it carries the document,
	 * page-change and exception events, and outside code subscribes through getEventBus.
	 */
	private HandlerManager eventBus = null;

	public HandlerManager getEventBus() {
		return eventBus;
	}

	/**
	 * Changed by the Z key, but drawAreaSelection sets it again on every zoom drag from the
	 * selected item's type.
	 */
	private ZoomType zoomSelected = ZoomType.HORIZONTAL;

	private CommandEditor cmdSelected = CommandEditor.SELECT;

	private String id;

	private String mnovaServiceUrl;

	private String mnovaDocument;

	private boolean editDocument;

	/**
	 * Null until a server response arrives and set back to null by processError; setMnovaDocument
	 * uploads new content only while it is null.
	 */
	private MnovaDocument document;

	/**
	 * Index into document's page list; setCurrentPage clamps it to the list bounds.
	 */
	private int currentPage;

	/**
	 * Drag rectangle in image coordinates, built during a drag, cleared on each mouse press and
	 * read on release to send the zoom or pan request.
	 */
	private Rect areaZoom;

	/**
	 * Item whose plot rectangle holds the press point; page changes and errors reset it to null,
	 * and the action buttons refuse to act without it.
	 */
	private Item itemSelected;

	/**
	 * Cached head element of the host page, filled on first use by getHead.
	 */
	private static HeadElement head = null;

	 final  VerticalPanel containerEditor ;
	 
	 final  FocusPanel panelFocus;
	 // Menu
	 final  MenuBar menuBar;

	// Panel buttons
	 final  HorizontalPanel buttonPanel; 

	// Pagination
	 final  HorizontalPanel paginationPanel; 

	// Draw Panel
	 final  VerticalPanel containerDraw ;

	// Notification Panel
	 final  HorizontalPanel notificationPanel;

	final List<MenuItem> items = new ArrayList<MenuItem>();

	// canvas for editor and controls
	final Canvas canvasBack;
	
	/**
	 * The back canvas holds the page image out of view; this front canvas receives the mouse
	 * events and is redrawn from the back one by buffer, with an optional drag offset.
	 */
	final Canvas canvasFront;

	final TabBar barPages = new TabBar();

	final ToggleButton bPan; 
	final ToggleButton bZoom;

	// canvas for viewer
	final HorizontalPanel imagesPanel;
	/**
	 * Its URL is the current page preview; its width and height define the image coordinate space
	 * used by modelX, modelY, displayX and displayY.
	 */
	final Image imageBG = new Image();
	/**
	 * Registration of the load handler added by the last drawPage, kept so the next call can
	 * remove it before adding a new one.
	 */
	private HandlerRegistration imageLoad;

	// File reader
	private FileReader reader = null;

	/**
	 * Name of the file being read, kept because the FileReader reports completion later in a
	 * separate callback.
	 */
	private String nameFile = "";

	final Images images = GWT.create(Images.class);

	/**
	 * True between a press and a release or mouse-out on the front canvas; onMouseMove draws drag
	 * feedback only while it is set.
	 */
	boolean mouseDown = false;

	boolean zoom = false;

	/**
	 * Press position in front-canvas pixels; the drag offsets and the item lookup on release are
	 * all measured from this point.
	 */
	int mouseDownXPos = 0;

	int mouseDownYPos = 0;

	/**
	 * Same as the five-argument constructor with remove set to false, so existing page content is
	 * kept.
	 */
	public MnovaWidget(String idElement, int width, int height, boolean editor) {
		this(idElement, width, height, editor, false);
	}

	/**
	 * Builds the whole layout; editor decides whether the menu, buttons and canvases are shown,
	 * and remove decides whether the host element or page body is emptied first.
	 */
	public MnovaWidget(String idElement, int width, int height, boolean editor, boolean remove) {
		
		this.id = idElement;
		eventBus = new HandlerManager(this);
		bPan = new ToggleButton();
		bPan.addStyleName("PanButton");
		bZoom = new ToggleButton();
		bZoom.addStyleName("ZoomButton");
		
		// Composition panel
		RootPanel root = RootPanel.get(id);
		containerEditor = new VerticalPanel();
		
		containerEditor.setVerticalAlignment(VerticalPanel.ALIGN_MIDDLE);
		containerEditor.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		
		containerDraw = new VerticalPanel();
		containerDraw.setVerticalAlignment(VerticalPanel.ALIGN_MIDDLE);
		
		containerEditor.add(containerDraw);
		
		menuBar = createMenu();
		// Menu and action buttons appear only in editor mode, while the page tabs are shown in
		// both modes.
		menuBar.setVisible(editor);
		buttonPanel = createButtonPanel();
		buttonPanel.setVisible(editor);
		paginationPanel = createPaginationPanel();
		paginationPanel.setVisible(true);
		notificationPanel = new HorizontalPanel();
		
		notificationPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		notificationPanel.setWidth(width+"px");
		notificationPanel.setHeight("20px");
		notificationPanel.setVisible(true);
		imagesPanel = new HorizontalPanel();
		panelFocus = new FocusPanel();
		// The plain image panel is the display used in viewer mode; in editor mode the page is
		// shown on the canvases instead.
		imagesPanel.setVisible(!editor);

		// canvas for edit document
		canvasBack = Canvas.createIfSupported();
		// createIfSupported returns null without canvas support; addCanvasToEdit checks only
		// canvasBack for this.
		canvasFront = Canvas.createIfSupported();
		
		// Key events reach this handler when focus is inside panelFocus; mouse movement and
		// drag-over move focus to the front canvas for that reason.
		panelFocus.addKeyDownHandler(new KeyDownHandler() {
			
			
			public void onKeyDown(KeyDownEvent event) {
				
				// Z cycles the zoom type HORIZONTAL, VERTICAL, FREE.
				if (event.getNativeKeyCode() == KeyCodes.KEY_Z)
					zoomSelected = zoomSelected.getNext();
				
			}
		});

		
			// One reader serves every dropped file; reading is asynchronous, so the result is
			// handled in the load-end callback below.
			reader = new FileReader();
			reader.addLoadEndHandler(new LoadEndHandler() {
				public void onLoadEnd(LoadEndEvent event) {
					// Load-end fires after both success and failure, so a null error is what marks
					// a finished read.
					if (reader.getError() == null) {
						ArrayBuffer text = reader.getArrayBufferResult();
						FileVO f = new FileVO();
						f.setNameFile(nameFile);
						MnovaException e = new MnovaException(MnovaException.errorInternal);
						e.setfMessage(f.getNameFile());
						processError(e);
						// The raw bytes become a base64 string so they can travel inside the
						// FileVO sent to the server.
						f.setContent(b64encode(text));
						// With no document loaded this uploads the content; with one loaded it
						// only re-fetches that document's structure.
						setMnovaDocument(f.getContent(), nameFile, false);
					}
				}
			});
			// Read failures are shown with the file name as the message and also clear any loaded
			// document through processError.
			reader.addErrorHandler(new ErrorHandler() {
				@Override
				public void onError(ErrorEvent event) {
					MnovaException e = new MnovaException(MnovaException.errorInternal);
					e.setfMessage(nameFile);
					processError(e);
				}
			});
		

		// Returns at once in viewer mode, so the canvases, menu, buttons and drop target then
		// never enter the layout.
		addCanvasToEdit(editor, width, height);

		imagesPanel.clear();
		// imageBG is added in both modes because drawPage and the coordinate conversions read it.
		imagesPanel.add(imageBG);

		containerEditor.add(imagesPanel);
		
		containerEditor.add(notificationPanel);

		// Composite needs initWidget before its element is used, so this precedes getElement and
		// the attach calls below.
		initWidget(containerEditor);
		
		// An element with the given id becomes the parent; otherwise the widget takes that id
		// itself and either replaces the body content or joins the root panel.
		if (root != null) {
			if (remove)
				root.clear();
			root.add(this);
		} else {
			getElement().setId(id);
			if (remove) {
				Document.get().getBody().removeAllChildren();
				Document.get().getBody().appendChild(getElement());
			}
			else
				RootPanel.get().add(this);
		}
	}
	
	public void setEnablePan(boolean value) {
		
		bPan.setVisible(value);
	}

	public void setEnableZoom(boolean value) {
		
		bZoom.setVisible(value);
	}	
	
	/**
	 * Hides or shows the panel where processError writes its messages.
	 */
	public void notificationBar(boolean value) {
		
		notificationPanel.setVisible(value);
	}	

	/**
	 * Layout order in the draw container is menu, buttons, focus panel holding the drop target and
	 * front canvas, hidden back canvas, then page tabs.
	 */
	private void addCanvasToEdit(boolean edit, int width, int height) {
		// canvas for edit and view document
		if (!edit)
			return;
		if (canvasBack != null) {
			canvasBack.setWidth(width + "px");
			canvasBack.setHeight(height + "px");
			// The coordinate space equals the CSS size, so one canvas unit is one CSS pixel and
			// mouse positions from getRelativeX and getRelativeY need no scaling.
			canvasBack
					.setCoordinateSpaceWidth(width);
			canvasBack.setCoordinateSpaceHeight(height);
			canvasBack.setVisible(false);// set canvas invisible
			// The back canvas is only a drawing buffer; buffer copies it to the front canvas
			// through its context.
			canvasBack.getElement().getStyle().setDisplay(Style.Display.NONE);// keep the back canvas out of the layout
			
			
			canvasFront.setWidth(width + "px");
			canvasFront.setHeight(height + "px");
			canvasFront.setCoordinateSpaceWidth(width);
			canvasFront.setCoordinateSpaceHeight(height);
			canvasFront.addMouseMoveHandler(this);
			canvasFront.addMouseDownHandler(this);
			canvasFront.addMouseUpHandler(this);
			canvasFront.addMouseOutHandler(this);

			containerDraw.add(menuBar);
			containerDraw.add(buttonPanel);
			DropPanel droppanel = new DropPanel();
			// Cancelling the default stops the browser from opening the dropped file itself; the
			// files are handed to processFiles instead.
			droppanel.addDropHandler(new DropHandler() {				
				public void onDrop(DropEvent event) {
					event.preventDefault();
					event.stopPropagation();
					// The cast exposes the file list of the drag data through the DataTransferExt
					// overlay.
					processFiles(((DataTransferExt) event.getDataTransfer()
							.cast()).getFiles());
					
				}
			});
			
			// Drag-enter and drag-over must cancel the default, or the browser does not treat the
			// panel as a drop target.
			droppanel.addDragEnterHandler(new DragEnterHandler() {				
				public void onDragEnter(DragEnterEvent event) {
					event.preventDefault();
					event.stopPropagation();
					
				}
			});		
			
			droppanel.addDragLeaveHandler(new DragLeaveHandler() {				
				public void onDragLeave(DragLeaveEvent event) {
					event.preventDefault();
					event.stopPropagation();
				
				}
			});	
			
			droppanel.addDragOverHandler(new DragOverHandler() {				
				public void onDragOver(DragOverEvent event) {
					event.preventDefault();
					event.stopPropagation();
					
					// Focusing the canvas during a drag lets the Z key handler on panelFocus
					// receive keys.
					canvasFront.setFocus(true);
				}
			});		
			
			droppanel.add(canvasFront);
			panelFocus.add(droppanel);
			containerDraw.add(panelFocus);
			containerDraw.add(canvasBack);
		
			containerDraw.add(paginationPanel);
		}

		else {
			// Reached only when canvas support is missing; the notice goes to the page root panel,
			// not into this widget.
			RootPanel.get().add(
					new Label(
							"Sorry, your browser doesn't support the HTML5 Canvas element"));
		}
	}

	/**
	 * On success setDocument resets to page 0 and rebuilds the tabs; selectTab with one argument
	 * fires the selection handler from createPaginationPanel, which sets the page and repaints
	 * once more, and the document event goes out last.
	 */
	private void processResponse(MnovaDocument doc) {
		// A document that could not be opened or fetched comes back with its error and no pages.
		if (doc.getError() != null && doc.getError().getfErrorCode() != MnovaException.noError) {
			processError(doc.getError());
			return;
		}
		setDocument(doc);
		repaint();
		barPages.selectTab(currentPage);
		getEventBus().fireEvent(new MnovaDocumentEvent(doc));
	}

	/**
	 * Order matters: the back canvas is cleared, the preview load starts, the button panel is
	 * updated and the front is redrawn from the cleared back; the page image itself appears when
	 * the load handler in drawPage runs.
	 */
	public void repaint() {
		cleanCanvas();
		drawPage();
		drawItems();
		mainDraw(0, 0);
	}

	/**
	 * Dropping the document makes the next setMnovaDocument upload new content instead of
	 * refreshing the old key.
	 */
	private void processError(MnovaException exception) {
		notificationPanel.clear();
		notificationPanel.add(new Label(exception.getfMessage()));
		document = null;
		itemSelected = null;
		getEventBus().fireEvent(new MnovaExceptionEvent(exception));
	}

	/**
	 * Nothing happens when no reader exists; after the first file whose read starts, the loop
	 * breaks, and a file that throws is reported before the next one is tried.
	 */
	private void processFiles(FileList files) {
		if (reader != null) {
			// A single shared reader is used, so only the first of several dropped files is read.
			for (File file : files) {
				try {
					nameFile = file.getName();
					reader.readAsArrayBuffer(file);
					break;
				} catch (Throwable t) {
					MnovaException e = new MnovaException(MnovaException.errorInternal);
					e.setfMessage(t.getMessage());
					processError(e);
				}
			}
		}
	}

	/**
	 * Builds a single Help menu with an About entry; the dialog gets this widget through getPanel.
	 */
	private MenuBar createMenu() {

		MenuBar menu = new MenuBar();
		items.clear();

		MenuBar helpMenu = new MenuBar(true);

		helpMenu.addItem("About", new Command() {
			public void execute() {
				DialogBox aboutBox = new AboutDialog(getPanel());
				aboutBox.show();
			}
		});

		menu.addItem("Help", helpMenu);

		return menu;
	}

	/**
	 * Accepts a page unless its internal error code is the expired-cache or the service error; any
	 * other code, including an unknown one, counts as valid.
	 */
	private boolean validPageResponse(Page response) {
		 return (MnovaException.errorExpiredCache != response.getfErrorCodeInternal() && MnovaException.errorMnova != response.getfErrorCodeInternal());
	}

	/**
	 * Four push buttons each send one request for the selected item, and two toggles switch the
	 * mouse mode; every request needs itemSelected and a loaded document.
	 */
	private HorizontalPanel createButtonPanel() {

		HorizontalPanel panel = new HorizontalPanel();
		
		panel.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);

		PushButton bFull = new PushButton("", new ClickHandler() {
			public void onClick(ClickEvent event) {
				
				// Full
				if (getItemSelected() == null) {
					Window.alert("You should select an item");
					return;
				}
				
				// The page index is captured before the call, so the reply fills the page that was
				// current at click time even if the user changes tabs meanwhile.
				final int page = getCurrentPage();
				// The same zoom request a drag sends, but with x, y, width and height all 0.
				controller.getZoomImage(getDocument().getKey(), getCurrentPage(), getItemSelected().getfUuid(), 0 , 0 , 0, 0, new MethodCallback<Page>() {
					public void onSuccess(Method method, Page response) {
						if (validPageResponse(response)) {
							// The reply replaces the whole Page object in the list, items
							// included, before the redraw.
							getDocument().getfPages().set(page, response);
							repaint();
						} else {
							processError(new MnovaException(response.getfErrorCodeInternal()));
						}
					}

					public void onFailure(Method method, Throwable exception) {
						MnovaException e = new MnovaException(MnovaException.errorInternal);
						e.setfMessage(exception.getMessage());
						processError(e);
					}
				});
			}
		});
		bFull.setWidth("32px");
		bFull.setHeight("32px");
		bFull.addStyleName("fullButton");
	

		PushButton bUp = new PushButton("", new ClickHandler() {
			public void onClick(ClickEvent event) {
		
				if (getItemSelected() == null) {
					Window.alert("You should select an item");
					return;
				}
				
				final int page = getCurrentPage();
				// Only the operation code differs between this button and the decrease and fit
				// buttons.
				controller.getIntensityImage(getDocument().getKey(), getCurrentPage(), getItemSelected().getfUuid(), IntesityOperation.INCREASE_INTENSITY.getValue(), new MethodCallback<Page>() {
					public void onSuccess(Method method, Page response) {
						if (validPageResponse(response)) {
							getDocument().getfPages().set(page, response);
							repaint();
						} else {
							processError(new MnovaException(response.getfErrorCodeInternal()));
						}
					}

					public void onFailure(Method method, Throwable exception) {
						MnovaException e = new MnovaException(MnovaException.errorInternal);
						e.setfMessage(exception.getMessage());
						processError(e);
					}
				});
			}
		});
		
		bUp.setWidth("32px");
		bUp.setHeight("32px");
		bUp.addStyleName("IncreaseIntensityButton");

		PushButton bDown = new PushButton("", new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (getItemSelected() == null) {
					Window.alert("You should select an item");
					return;
				}
				
				final int page = getCurrentPage();
				controller.getIntensityImage(getDocument().getKey(), getCurrentPage(), getItemSelected().getfUuid(), IntesityOperation.DECREASE_INTENSITY.getValue(), new MethodCallback<Page>() {
					public void onSuccess(Method method, Page response) {
						if (validPageResponse(response)) {
							getDocument().getfPages().set(page, response);
							repaint();
						} else {
							processError(new MnovaException(response.getfErrorCodeInternal()));
						}
					}

					public void onFailure(Method method, Throwable exception) {
						MnovaException e = new MnovaException(MnovaException.errorInternal);
						e.setfMessage(exception.getMessage());
						processError(e);
					}
				});
			}
		});
		bDown.setWidth("32px");
		bDown.setHeight("32px");
		bDown.addStyleName("DecreaseIntensityButton");

		PushButton bFit = new PushButton("", new ClickHandler() {
			public void onClick(ClickEvent event) {
		
				if (getItemSelected() == null) {
					Window.alert("You should select an item");
					return;
				}
				
				final int page = getCurrentPage();
				controller.getIntensityImage(getDocument().getKey(), getCurrentPage(), getItemSelected().getfUuid(), IntesityOperation.FIT_INTENSITY.getValue(), new MethodCallback<Page>() {
					public void onSuccess(Method method, Page response) {
						if (validPageResponse(response)) {
							getDocument().getfPages().set(page, response);
							repaint();
						} else {
							processError(new MnovaException(response.getfErrorCodeInternal()));
						}
					}

					public void onFailure(Method method, Throwable exception) {
						MnovaException e = new MnovaException(MnovaException.errorInternal);
						e.setfMessage(exception.getMessage());
						processError(e);
					}
				});
			}
		});
		bFit.setWidth("32px");
		bFit.setHeight("32px");
		bFit.addStyleName("FitIntensityButton");

		// Pressing one toggle releases the other; setDown does not fire a click, so the other
		// handler never runs and only one of PAN or ZOOM is ever chosen.
		bPan.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (bPan.isDown()) {
					setCmdSelected(CommandEditor.PAN);
					bZoom.setDown(false);
				} else
					setCmdSelected(CommandEditor.SELECT);
			}
		});

		bZoom.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (bZoom.isDown()) {
					setCmdSelected(CommandEditor.ZOOM);
					bPan.setDown(false);
				} else
					setCmdSelected(CommandEditor.SELECT);

			}
		});
		bPan.setWidth("32px");
		bPan.setHeight("32px");

		bZoom.setWidth("32px");
		bZoom.setHeight("32px");

		panel.add(bFull);
		panel.add(bUp);
		panel.add(bDown);
		panel.add(bFit);
		panel.add(bPan);
		panel.add(bZoom);

		return panel;
	}

	/**
	 * A tab selection runs setCurrentPage, which clamps the index, clears the selection and fires
	 * a page event, and then repaints.
	 */
	private HorizontalPanel createPaginationPanel() {
		HorizontalPanel panel = new HorizontalPanel();
		panel.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		panel.setVerticalAlignment(VerticalPanel.ALIGN_MIDDLE);
		panel.setHeight("20px");
		barPages.addSelectionHandler(new SelectionHandler<Integer>() {
			public void onSelection(SelectionEvent<Integer> event) {
				setCurrentPage(event.getSelectedItem());
				repaint();
			}
		});
		panel.add(barPages);
		return panel;
	}

	public MnovaWidget getPanel() {
		return this;
	}

	public String getMnovaServiceUrl() {
		return mnovaServiceUrl;
	}

	public String getMnovaDocument() {
		return mnovaDocument;
	}

	/**
	 * The service root is global to RestyGWT, so changing it affects requests from every widget
	 * sharing controller.
	 */
	public void setMnovaServiceUrl(String mnovaServiceUrl) {
		this.mnovaServiceUrl = mnovaServiceUrl;
		useCorrectRequestBaseUrl();
	}
	
	/**
	 * Takes the content as already encoded and follows the same path as a dropped file after
	 * b64encode.
	 */
	public void sendMnovaDocument(String mnovaDocument, String nameDocument) {
		setMnovaDocument(mnovaDocument, nameDocument,
				false);
	}
	
	/**
	 * Sends only the URL and name; the reply goes through processResponse like a binary upload.
	 */
	public void sendMnovaDocumentURL(String url, String nameDocument) {
		  controller.uploadURL(url, nameDocument,new MethodCallback<MnovaDocument>() {
			  	public void onSuccess(Method method, MnovaDocument response) {
					processResponse(response);
				}

				public void onFailure(Method method, Throwable exception) {
					MnovaException e = new MnovaException(MnovaException.errorInternal);
					e.setfMessage(exception.getMessage());
					processError(e);
				}
			});
	}

	/**
	 * With test set and no document loaded, nothing is sent; with a document loaded the given
	 * content and name are ignored and that document's structure is fetched again by its key.
	 */
	public void setMnovaDocument(String mnovaDocument, String nameDocument,
			boolean test) {
		if (document == null) {
			FileVO f = new FileVO();
			f.setNameFile(nameDocument);
			f.setContent(mnovaDocument);
			if (!test) {
				controller.uploadBinary(f, new MethodCallback<MnovaDocument>() {
					public void onSuccess(Method method, MnovaDocument response) {
						processResponse(response);
					}

					public void onFailure(Method method, Throwable exception) {
						MnovaException e = new MnovaException(MnovaException.errorInternal);
						e.setfMessage(exception.getMessage());
						processError(e);
					}
				});
			}
		} else {
			controller.getDocumentStructure(document.getKey(), new MethodCallback<MnovaDocument>() {
				public void onSuccess(Method method, MnovaDocument response) {
					processResponse(response);
				}

				public void onFailure(Method method, Throwable exception) {
					MnovaException e = new MnovaException(MnovaException.errorInternal);
					e.setfMessage(exception.getMessage());
					processError(e);
				}
			});
		}
	}

	/**
	 * Checks the two page-level error codes itself before processResponse, which checks the
	 * document's own error object as well.
	 */
	public void getDocumentStructure(String key) {

		controller.getDocumentStructure(key, new MethodCallback<MnovaDocument>() {
			public void onSuccess(Method method, MnovaDocument response) {
					if (MnovaException.errorExpiredCache == response.getfErrorCodeInternal() || MnovaException.errorMnova == response.getfErrorCodeInternal()) {
						processError(new MnovaException(response.getfErrorCodeInternal()));
					} else {
						processResponse(response);
					}
			}

			public void onFailure(Method method, Throwable exception) {
				MnovaException e = new MnovaException(MnovaException.errorInternal);
				e.setfMessage(exception.getMessage());
				processError(e);
			}
		});
		
	}
	
	public boolean isEditDocument() {
		return editDocument;
	}

	public void setEditDocument(boolean editDocument) {
		this.editDocument = editDocument;
	}

	// from MouseUpHandler
	public void onMouseUp(MouseUpEvent event) {

		mouseDown = false;
		int xPos = event.getRelativeX(canvasFront.getElement());
		int yPos = event.getRelativeY(canvasFront.getElement());

		// Must run before the selection check, because ajustAreaZoom clips the dragged area to the
		// plot area of the item under the press point.
		ajustAreaZoom();
		// from get image, run server command, process return package

		if (getItemSelected() == null || getItemSelected().getfUuid() == null)
			return;

		// The request is asynchronous; the mainDraw just after it removes the red drag overlay at
		// once, and the reply repaints later.
		if (cmdSelected == CommandEditor.ZOOM && getAreaZoom() != null) {
			
			
			final int page = getCurrentPage();
			controller.getZoomImage(getDocument().getKey(), getCurrentPage(), getItemSelected().getfUuid(), getAreaZoom().getfX() , getAreaZoom().getfY() , getAreaZoom().getfWidth(), getAreaZoom().getfHeight(), new MethodCallback<Page>() {
				public void onSuccess(Method method, Page response) {
					if (response != null) {
						if (validPageResponse(response)) {
							getDocument().getfPages().set(page, response);
							repaint();
						} else {
							processError(new MnovaException(response.getfErrorCodeInternal()));
						}
					}
				}

				public void onFailure(Method method, Throwable exception) {
					MnovaException e = new MnovaException(MnovaException.errorInternal);
					e.setfMessage(exception.getMessage());
					processError(e);
				}
			});

			mainDraw(0, 0);
		}

		// Pan sends only the width and height that drawArrowSelection stored, which are signed
		// drag offsets in image units, e.g. a drag from x 100 to x 60 gives modelX(-40).
		if (cmdSelected == CommandEditor.PAN && getAreaZoom() != null) {
			
			final int page = getCurrentPage();
			controller.getPanImage(getDocument().getKey(), getCurrentPage(), getItemSelected().getfUuid(), getAreaZoom().getfWidth(), getAreaZoom().getfHeight(), new MethodCallback<Page>() {
				public void onSuccess(Method method, Page response) {
					if (response != null) {
						if (validPageResponse(response)) {
							getDocument().getfPages().set(page, response);
							repaint();
						} else {
							processError(new MnovaException(response.getfErrorCodeInternal()));
						}
					}
				}

				public void onFailure(Method method, Throwable exception) {
					MnovaException e = new MnovaException(MnovaException.errorInternal);
					e.setfMessage(exception.getMessage());
					processError(e);
				}
			});
			

			// The front stays shifted by the drag offset until the reply's repaint redraws the
			// page without an offset.
			mainDraw(xPos - mouseDownXPos, yPos - mouseDownYPos);
		}

		if (cmdSelected == CommandEditor.SELECT)
			mainDraw(0, 0);

		// The red item outline is drawn last, so it sits on top of whatever redraw ran above.
		drawItemSelection(canvasFront.getContext2d(), mouseDownXPos,
				mouseDownYPos);
	}

	/**
	 * Leaving the canvas ends any drag, so a release outside it sends no request.
	 */
	public void onMouseOut(MouseOutEvent event) {
		mouseDown = false;
		canvasFront.setFocus(false);
	}

	
	// from MouseMoveHandler
	public void onMouseMove(MouseMoveEvent event) {
		
		if (getItemSelected() == null)
			return;
		canvasFront.setFocus(true);
		if (document == null)
			return;
		Context2d ctx = canvasFront.getContext2d();
		int xPos = event.getRelativeX(canvasFront.getElement());
		int yPos = event.getRelativeY(canvasFront.getElement());

		canvasFront.setStyleName("");

		if (cmdSelected == CommandEditor.ZOOM && zoomSelected == ZoomType.FREE)
			canvasFront.addStyleName("zoomBoth");

		if (cmdSelected == CommandEditor.ZOOM
				&& zoomSelected == ZoomType.HORIZONTAL)
			canvasFront.addStyleName("zoomHorizontal");

		if (cmdSelected == CommandEditor.ZOOM
				&& zoomSelected == ZoomType.VERTICAL)
			canvasFront.addStyleName("zoomVertical");

		if (cmdSelected == CommandEditor.PAN)
			canvasFront.addStyleName("panning");

		if (cmdSelected == CommandEditor.SELECT)
			canvasFront.setStyleName("");

		// Zoom redraws the clean page before the overlay so earlier rectangles vanish; pan stores
		// the area first, then mainDraw clears the front and draws the page shifted by the drag
		// offset.
		if (mouseDown) {
			if (cmdSelected == CommandEditor.ZOOM) {
				mainDraw(0, 0);
				drawAreaSelection(ctx, xPos, yPos);
			}

			if (cmdSelected == CommandEditor.PAN) {
				canvasFront.addStyleName("panningMove");
				drawArrowSelection(ctx, xPos, yPos);
				mainDraw(xPos - mouseDownXPos, yPos
						- mouseDownYPos);
			}

		}
	}

	/**
	 * The item rectangle is stored in image coordinates and converted to canvas pixels; save and
	 * restore keep the red stroke and half alpha from leaking into later drawing.
	 */
	private void drawItemSelection(Context2d ctx, int xPos, int yPos) {
		if (getItemSelected() == null)
			return;
		ctx.save();
		ctx.setStrokeStyle(CssColor.make(255, 0, 0));
		ctx.setGlobalAlpha(0.5);
		ctx.strokeRect(displayX((int) itemSelected.getfRect().getfX()),
				displayY((int) itemSelected.getfRect().getfY()),
				displayX((int) itemSelected.getfRect().getfWidth()),
				displayY((int) itemSelected.getfRect().getfHeight()));
		ctx.restore();
	}

	/**
	 * Fills the front canvas with a half-transparent red layer, then stores the drag as an area
	 * whose start is the smaller coordinate and whose size keeps the drag's sign.
	 */
	private void drawArrowSelection(Context2d ctx, int tox, int toy) {

		ctx.save();
		ctx.setFillStyle(CssColor.make(255, 0, 0));
		ctx.setGlobalAlpha(0.5);
		ctx.fillRect(0, 0, canvasFront.getCoordinateSpaceWidth(),
				canvasFront.getCoordinateSpaceHeight());
		ctx.restore();
		

		int startX = tox - mouseDownXPos < 0 ? tox : mouseDownXPos;
		int startY = toy - mouseDownYPos < 0 ? toy : mouseDownYPos;
		int width = tox - mouseDownXPos;
		int height = toy - mouseDownYPos;

		Rect area = new Rect();
		area.setfX(modelX(startX));
		area.setfY(modelY(startY));
		area.setfWidth(modelX(width));
		area.setfHeight(modelY(height));
		setAreaZoom(area);
	}

	/**
	 * Example: press at (50,40), pointer at (20,90) gives width 30, height 50, start (20,40); for
	 * a HORIZONTAL zoom start y becomes 0 and height the full canvas height.
	 */
	private void drawAreaSelection(Context2d ctx, int xPos, int yPos) {

		int width = Math.abs(xPos - mouseDownXPos);
		int height = Math.abs(yPos - mouseDownYPos);
		int startX = (xPos - mouseDownXPos) < 0 ? xPos : mouseDownXPos;
		int startY = (yPos - mouseDownYPos) < 0 ? yPos : mouseDownYPos;

		ctx.save();
		ctx.beginPath();
		ctx.setFillStyle(CssColor.make(255, 0, 0));
		ctx.setGlobalAlpha(0.5);

		// Items of type "2D" get a free rectangle; every other type gets a full-height band.
		if (getItemSelected() != null && getItemSelected().getfType().equals("2D"))
			zoomSelected = ZoomType.FREE;
		else
			zoomSelected = ZoomType.HORIZONTAL;

		if (zoomSelected.equals(ZoomType.HORIZONTAL)) {
			startY = 0;
			height = canvasFront.getCoordinateSpaceHeight();
		}

		if (zoomSelected.equals(ZoomType.VERTICAL)) {
			startX = 0;
			width = canvasFront.getCoordinateSpaceWidth();
		}

		ctx.fillRect(startX, startY, width,
				height);
		ctx.closePath();
		ctx.restore();

		// The stored area is converted to image coordinates so it matches the item plot rectangles
		// and the server request.
		Rect area = new Rect();
		area.setfX(modelX(startX));
		area.setfY(modelY(startY));
		area.setfWidth(modelX(width));
		area.setfHeight(modelY(height));
		setAreaZoom(area);
	}

	// from MouseDownHandler
	public void onMouseDown(MouseDownEvent event) {
		mouseDown = true;
		mouseDownXPos = event.getRelativeX(canvasFront.getElement());
		mouseDownYPos = event.getRelativeY(canvasFront.getElement());
		setAreaZoom(null);
		itemSelected = insideItem(modelX(mouseDownXPos), modelY(mouseDownYPos));
	}

	/**
	 * Returns the first item in list order whose plot rectangle contains the point, edges
	 * included, or null with no document or no pages.
	 */
	private Item insideItem(double xPos, double yPos) {

		if (document == null)
			return null;

		if (document.getfPages().isEmpty())
			return null;

		for (Item item : document.getfPages().get(currentPage).getItems()) {
			if (xPos >= item.getfPlotRect().getfX()
					&& xPos <= item.getfPlotRect().getfX()
							+ item.getfPlotRect().getfWidth()
					&& yPos >= item.getfPlotRect().getfY()
					&& yPos <= item.getfPlotRect().getfY()
							+ item.getfPlotRect().getfHeight())
				return item;
		}

		return null;
	}

	/**
	 * Clears the whole back canvas; the next preview load draws over it.
	 */
	private void cleanCanvas() {
		canvasBack.getContext2d().beginPath();
		canvasBack.getContext2d().clearRect(0, 0,
				canvasBack.getCoordinateSpaceWidth(),
				canvasBack.getCoordinateSpaceHeight());
		canvasBack.getContext2d().restore();
	}

	/**
	 * Changing the URL starts a new load; only the newest handler stays registered, so stale loads
	 * cannot draw twice.
	 */
	private void drawPage() {

		// The LoadHandler of the previous repaint is removed, so each image load draws once.
		imageBG.setUrl(document.getfPages().get(currentPage).getfPreview());
		if (imageLoad != null)
			imageLoad.removeHandler();
		imageLoad = imageBG.addLoadHandler(new LoadHandler() {
			public void onLoad(LoadEvent event) {

				// draw the loaded preview onto the back canvas, then copy it to the front
				canvasBack.getContext2d().drawImage(
						ImageElement.as(imageBG.getElement()), 0, 0,
						canvasBack.getCoordinateSpaceWidth(),
						canvasBack.getCoordinateSpaceHeight());
				// Copies the fresh page to the front with no offset, then syncs the tab bar.
				buffer(canvasBack, canvasFront, 0, 0);
				updatePagination();
			}
		});
	}

	/**
	 * Passing false selects the tab without firing the selection handler, so this cannot start
	 * another repaint.
	 */
	private void updatePagination() {
		barPages.selectTab(currentPage, false);
	}

	/**
	 * Removes every tab and adds one per page with a one-based label, e.g. three pages give "Page
	 * 1" to "Page 3".
	 */
	private void createPagination() {
		if (getDocument() == null)
			return;
		while (barPages.getTabCount() > 0)
			barPages.removeTab(0);
		for (int i = 0; i < getDocument().getfPages().size(); i++) {
			barPages.addTab("Page " + (i + 1));
		}
	}

	public void mainDraw(int x, int y) {
		buffer(canvasBack, canvasFront, x, y);
	}

	/**
	 * Updates only the button panel: it is hidden when any item on the current page has type "MS"
	 * and shown otherwise.
	 */
	public void drawItems() {

		if (document == null)
			return;
		if (document.getfPages().isEmpty())
			return;
		// pages holding an "MS" item hide the button panel
		Page thisPage = document.getfPages().get(currentPage);

		for (Item item : thisPage.getItems())
			if (item.getfType().equals("MS")) {
				buttonPanel.setVisible(false);
				return;
			}

		buttonPanel.setVisible(true);

	}

	/**
	 * Clears the front and draws the back canvas at offset (x, y); when x is nonzero the drawing
	 * is half-transparent and clipped to a circle of radius 200 around the press point plus the
	 * offset, e.g. press (300,150) dragged by (40,20) centres it at (340,170).
	 */
	public void buffer(Canvas back, Canvas front, double x, double y) {
		
		front.getContext2d().save();
		front.getContext2d().beginPath();
		front.getContext2d().clearRect(0, 0,
				front.getCoordinateSpaceWidth(), front.getCoordinateSpaceHeight());
		if(x != 0) {
			front.getContext2d().setGlobalAlpha(0.5);
			front.getContext2d().arc(mouseDownXPos + x, mouseDownYPos + y, 200, 0, 2 * Math.PI, true);
			front.getContext2d().clip();
		}   
		// A purely vertical offset skips the clip and draws the whole shifted image; restore
		// undoes the alpha and clip.
		front.getContext2d().drawImage(back.getContext2d().getCanvas(), x, y);
		front.getContext2d().closePath();
		front.getContext2d().restore();
		
	}

	public MnovaDocument getDocument() {
		return document;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * The document must be stored first because setCurrentPage reads its page count; an empty page
	 * list leaves currentPage at -1.
	 */
	public void setDocument(MnovaDocument document) {
		this.document = document;
		setCurrentPage(0);
		createPagination();
	}

	/**
	 * Needs a loaded document; out-of-range values are clamped, e.g. with 5 pages 7 becomes 4 and
	 * -2 becomes 0, the selection is cleared and a page event fires.
	 */
	public void setCurrentPage(int currentPage) {
		if (currentPage < 0)
			currentPage = 0;
		if (currentPage >= getDocument().getfPages().size())
			currentPage = getDocument().getfPages().size() - 1;
		this.currentPage = currentPage;
		itemSelected = null;
		getEventBus().fireEvent(
				new MnovaChangePageEvent(this.currentPage));
	}

	public Rect getAreaZoom() {
		return areaZoom;
	}

	public void setAreaZoom(Rect areaZoom) {
		this.areaZoom = areaZoom;
	}

	public void ajustAreaZoom() {
		if (this.areaZoom == null)
			return;
		// The zoom rectangle is clipped to the plot area of the item under the press point. If no
		// item lies under that point, itemSelected becomes null and onMouseUp sends no request.
		itemSelected = insideItem(modelX(mouseDownXPos), modelY(mouseDownYPos));
		if (itemSelected != null) {
			Rect intersection = new Rect();
			// When the rectangles do not overlap, the intersection call returns false and the drag
			// area stays as it was.
			if (Rect.intersection(areaZoom, itemSelected.getfPlotRect(),
					intersection)) {
				areaZoom = intersection;
			}
		}
	}

	public Item getItemSelected() {
		return itemSelected;
	}

	public void setCmdSelected(CommandEditor cmd) {
		this.cmdSelected = cmd;
	}

	/**
	 * Scales by image width over canvas width, e.g. a 1200-pixel image on a 600-pixel canvas maps
	 * display x 150 to 300; displayX applies the inverse ratio, giving 150 back.
	 */
	public long modelX(int displayX) {
		return Math.round(displayX
				* (imageBG.getWidth() * 1d / canvasFront.getCanvasElement()
						.getWidth()));
	}

	public long modelY(int displayY) {
		return Math.round(displayY
				* (imageBG.getHeight() * 1d / canvasFront.getCanvasElement()
						.getHeight()));
	}

	public long displayX(int modelX) {
		return Math.round(modelX
				* (canvasFront.getCanvasElement().getWidth() * 1d / imageBG
						.getWidth()));
	}

	public long displayY(int modelY) {
		return Math.round(modelY
				* (canvasFront.getCanvasElement().getHeight() * 1d / imageBG
						.getHeight()));
	}

	/**
	 * Dynamically inject a CSS resource file into the page head.
	 * 
	 * @param filename
	 *            URL of the .css file
	 */
	public static void injectResourceCssAsFile(String filename) {
		LinkElement link = Document.get().createLinkElement();
		link.setType("text/css");
		link.setRel("stylesheet");
		link.setHref(filename);
		// Appending a link element makes the browser fetch and apply the stylesheet; repeated
		// calls add duplicate links.
		getHead().appendChild(link);
	}

	/**
	 * Looks up the head once and caches it in the static field; the assert only runs when
	 * assertions are enabled.
	 */
	private static HeadElement getHead() {
		if (head == null) {
			Element elt = Document.get().getElementsByTagName("head").getItem(0);
			assert elt != null : "The host HTML page does not have a <head> element which is required by StyleInjector";
			head = HeadElement.as(elt);
		}
		return head;
	}
	
	/**
	 * Inverse of b64encode through the browser's atob, giving a string with one character per
	 * byte.
	 */
	private static native String b64decode(String encoded) /*-{
        return $wnd.atob(encoded);
}-*/;
	
	 
	/**
	 * One character per byte keeps every code in 0 to 255, which btoa accepts; wider characters
	 * would make btoa throw.
	 */
	private static native String b64encode(ArrayBuffer buffer) /*-{
    	// first we use a typedarray to read our bytes
    	var bytes = new Uint8Array(buffer);
    	// then we create a plain javascript string from these bytes
    	var bytesAsStr = "";
    	for (var i = 0; i < bytes.length; ++i) {
    	  bytesAsStr += String.fromCharCode(bytes[i]);
    	}
    	// finally we convert our new string to base64
    	return $wnd.btoa(bytesAsStr);
    }-*/;

	/**
	 * The branch is chosen by a flag on the host window, read through isDevelopmentMode.
	 */
	private void useCorrectRequestBaseUrl() {
		if (isDevelopmentMode()) {
			// In development mode, always use the local server on port 8080.
			Defaults.setServiceRoot("http://localhost:8080");
		} else {
			// Otherwise use the configured service url.
			Defaults.setServiceRoot(mnovaServiceUrl);
		}
	}

	private static native boolean isDevelopmentMode() /*-{
		return $wnd.mfGWTDevelopmentMode == 1;
	}-*/;

	/**
	 * True only when the browser provides both the File and the FileReader constructors.
	 */
	private static native boolean fileReaderSupport() /*-{
		return !!$wnd.File && !!$wnd.FileReader;
    }-*/;
    
    /**
     * The full-size image is first drawn onto a temporary canvas so its pixels can be read, then
     * reduced to target width tw.
     */
    public ImageData downScaleImage(ImageElement img,  int tw) {
    	
    	Canvas imgCV = Canvas.createIfSupported(); 
        imgCV.getCanvasElement().setWidth(img.getWidth());
        imgCV.getCanvasElement().setHeight(img.getHeight());
        imgCV.getContext2d().drawImage(img, 0, 0);
    	
        return downScale(imgCV, tw);  	
       	
    }
    
    /**
     * Height keeps the aspect ratio, e.g. an 800 by 600 source with tw 200 gives scale 0.25 and th
     * 150.
     */
    private ImageData downScale(Canvas imgCV, int tw) {
    	
    	// source image size
    	int sw = imgCV.getCanvasElement().getWidth();
    	int sh = imgCV.getCanvasElement().getHeight();
    	double scale = tw * 1.0 / sw;
    	int th = (int) Math.floor(sh * scale);
    	
    	Canvas resCV = Canvas.createIfSupported(); 
        resCV.getCanvasElement().setWidth(tw);
        resCV.getCanvasElement().setHeight(th);
        Context2d resCtx = resCV.getContext2d();
        // A fresh canvas yields all-zero pixels; getBufferR fills them, they are written back, and
        // a new read of the result is returned.
        ImageData imgRes = resCtx.getImageData(0,0,tw,th);
        CanvasPixelArray sBuffer = imgCV.getContext2d().getImageData(0,0,sw,sh).getData();
        CanvasPixelArray tByteBuffer = imgRes.getData();
        getBufferR(sBuffer, tByteBuffer, tw, th, sw, sh, scale);
        resCtx.putImageData(imgRes, 0, 0);
        return  resCtx.getImageData(0,0, tw, th); 
    }
    
    /**
     * Box averaging over RGBA bytes in row-major order; when 1/scale is a whole number n, each
     * target pixel is the mean of an n by n source block, e.g. n = 4 makes target (2,1) average
     * source x 8 to 11, y 4 to 7, and every written pixel gets alpha 255.
     */
    public static native void getBufferR(CanvasPixelArray source, 
    		CanvasPixelArray target,
    		double tw, 
    		double th,  
    		 double sw, 
    		 double sh,  double scale) /*-{
    			
    			var x, y, tIdx, sIdx, r, g, b;
    			var tByteBuffer = target;
    			var sBuffer = source;
    			for ( x = 0; x < tw; x++) {
    				for ( y = 0; y < th; y++) {
    					// initialize
    					tIdx = (y * tw + x) * 4;
    					tByteBuffer[tIdx + 0] = 0;
    					tByteBuffer[tIdx + 1] = 0;
    					tByteBuffer[tIdx + 2] = 0;
    					tByteBuffer[tIdx + 3] = 0;
    					// the sums are kept apart, because the pixel array clamps each byte at 255
    					r = 0; g = 0; b = 0;
    	 
    					for ( ix = 0; ix < (1 / scale); ix ++ ) {
    						for ( iy = 0; iy < (1 / scale); iy ++ ) {
    						
    							if (Math.floor(x * (1 / scale)+ ix) < sw && Math.floor(y * (1 / scale) + iy) < sh) {
    								sIdx = (Math.floor(y * (1 / scale)+ iy) * sw + Math.floor(x * (1 / scale) + ix)) * 4;
    								r = sBuffer[sIdx + 0] + r;
    								g = sBuffer[sIdx + 1] + g;
    								b = sBuffer[sIdx + 2] + b;
    								tByteBuffer[tIdx + 3] = 255;
    							} else {
    								tByteBuffer[tIdx + 0] = 0;
    								tByteBuffer[tIdx + 1] = 0;
    								tByteBuffer[tIdx + 2] = 0;
    								tByteBuffer[tIdx + 3] = 255;
    							}
    						}
    					}
    	 
    					// average the accumulated source pixels
    					tByteBuffer[tIdx + 0] = r / (1 /scale*1 / scale );
    					tByteBuffer[tIdx + 1] = g / (1/ scale*1 / scale );
    					tByteBuffer[tIdx + 2] = b / (1/ scale*1 / scale );
    				}
    			}
	}-*/;
}
