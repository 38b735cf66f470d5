package com.galmevik.ws.mnova.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.Date;

public class AboutDialog extends DialogBox {

	final HorizontalPanel containerHelp;
	final VerticalPanel contHelp;
	final Button buttonClose;
	final MnovaWidget panel;
	private HandlerRegistration handlerRegistration;

	public AboutDialog(final MnovaWidget panel) {
		super();
		this.panel = panel;

		containerHelp = new HorizontalPanel();
		containerHelp.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		containerHelp.setWidth("100px");

		contHelp = new VerticalPanel();
		contHelp.setVerticalAlignment(VerticalPanel.ALIGN_MIDDLE);
		// This sets the outer panel width again, replacing the 100px set above; contHelp itself
		// gets no width.
		containerHelp.setWidth("100%");
		contHelp.setSpacing(10);
		containerHelp.add(contHelp);

		// GWT.create binds the Messages interface at compile time, so the texts are the
		// @DefaultMessage values unless a .properties file for the locale supplies others.
		AboutConstants configurationParameters = GWT.create(AboutConstants.class);
		
		Label companyLabel = new Label("Examplesoft " + configurationParameters.name());
		Label versionLabel = new Label("Version:" + configurationParameters.version());

		Date today = new Date();
		// The end year comes from the client clock, formatted as four digits, so the range always
		// ends at the year in which the dialog is built.
		Label copyrightLabel = new Label("Copyright (C) " + configurationParameters.inceptionYear() + " - " + DateTimeFormat.getFormat("yyyy").format(today) + " Examplesoft Labs Ltd. All rights reserved.");
		copyrightLabel.setWidth("100%");
		companyLabel.setWidth("100%");
		versionLabel.setWidth("100%");

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_RIGHT);
		buttonPanel.setWidth("100%");
		buttonClose = new Button("Close");

		setHTML("<strong>About</strong>");

		buttonPanel.add(buttonClose);


		contHelp.add(companyLabel);
		contHelp.add(versionLabel);
		contHelp.add(copyrightLabel);
		contHelp.add(buttonPanel);

		if (handlerRegistration != null)
			handlerRegistration.removeHandler();
		handlerRegistration = buttonClose.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				AboutDialog.this.getPanel().hide();
			}
		});


		add(containerHelp);
		// The dialog sits 20 px right of and 50 px below the widget's absolute page position.
		// These values are read once here, so moving the widget later does not move the dialog.
		setPopupPosition(this.panel.getAbsoluteLeft() + 20,
				this.panel.getAbsoluteTop() + 50); 
	}


	public HorizontalPanel getContainerHelp() {
		return containerHelp;
	}

	public VerticalPanel getContHelp() {
		return contHelp;
	}

	/**
	 * Despite the field named panel, this returns the dialog itself, and the Close handler relies
	 * on that to hide the dialog rather than the MnovaWidget.
	 */
	public AboutDialog getPanel() {
		return this;
	}
}
