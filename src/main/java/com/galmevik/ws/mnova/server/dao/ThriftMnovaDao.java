/*
 * Talks to an external Mnova process over Thrift, turning documents and view requests into remote
 * calls and the replies into shared page and item objects. Every public operation opens the one
 * shared socket, builds a binary-protocol client, makes one call and closes the socket again,
 * under the object's lock. Open must come first, because the remote fUuid it returns is what save,
 * close, zoom, pan and intensity send back to address the document. Remote failures are logged
 * and, except in close, reported through error codes or a null result instead of being thrown.
 */
package com.galmevik.ws.mnova.server.dao;

import com.galmevik.ws.mnova.configuration.ConnectionSettings;
import com.galmevik.ws.mnova.configuration.MbookSetting;
import com.galmevik.ws.mnova.shared.IntesityOperation;
import com.galmevik.ws.mnova.shared.Item;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaException;
import com.galmevik.ws.mnova.shared.Page;
import com.galmevik.ws.mnova.shared.Rect;
import com.galmevik.ws.wrapper.MnovaTCPService;
import com.galmevik.ws.wrapper.ThIntesityOperation;
import com.galmevik.ws.wrapper.ThItem;
import com.galmevik.ws.wrapper.ThMnovaDocument;
import com.galmevik.ws.wrapper.ThPage;
import com.galmevik.ws.wrapper.ThRect;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("mnovaDao")
public class ThriftMnovaDao implements IMnovaDao {

	// One socket for all calls: each call opens and closes it, so the calls are synchronized.
	private TTransport transport;

	/**
	 * Image resolution passed to every remote open call; it is static, so all instances share it.
	 */
	private static int dpiImage = 96;

	@Autowired
	private ConnectionSettings settings;

	@Autowired
	private MbookSetting mbookSettings;

	private final static Logger log = Logger.getLogger(ThriftMnovaDao.class);

	/**
	 * Runs after injection, so settings is already filled. It only builds the socket object, and
	 * the connection itself is made per call. A non-numeric port makes parseInt throw and bean
	 * creation fail.
	 */
	@PostConstruct
	public void openConnection() throws TTransportException {

		transport = new TSocket(settings.getMnovahost(), Integer.parseInt(settings.getMnovaport()));

	}

	@Override
	public synchronized MnovaDocument open(MnovaDocument document) {
		try {
			transport.open();
			TProtocol protocol = new TBinaryProtocol(transport);
			MnovaTCPService.Client client = new MnovaTCPService.Client(protocol);
			// first parameter is the byte array of the mnova
			ThMnovaDocument doc = client.open(ByteBuffer.wrap(document.getMnovaDocument()), document.getUuid(),
					document.getFileName(), -1, dpiImage);

			// The caller's own object is filled in and returned, so its bytes and local uuid stay
			// set. The fUuid stored here is the remote id used by every later call.
			document.setfFileName(doc.fFileName);
			document.setfPages(processThPages(doc.fPages));
			document.setfPaperSizeMm(processThRect(doc.fPaperSizeMm));
			document.setfUuid(doc.fUuid);
			return document;
		} catch (TException e) {
			log.error(e);
			// On failure a new document carrying errorInternal is returned instead of the input
			// object.
			MnovaDocument doc = new MnovaDocument();
			doc.setError(new MnovaException(MnovaException.errorInternal));
			return doc;
		} finally {
			// The finally block closes the socket on success and on failure, so the next
			// synchronized call can open it again.
			transport.close();
		}

	}

	/**
	 * Copies the four fields one to one. The rectangle is read without a check, so it must not be
	 * null.
	 */
	private Rect processThRect(ThRect rect) {
		Rect result = new Rect();
		result.setfHeight(rect.fHeight);
		result.setfWidth(rect.fWidth);
		result.setfX(rect.fX);
		result.setfY(rect.fY);
		return result;
	}

	/**
	 * A null page list gives an empty list. Pages keep the server's order, minus those
	 * containsSpectrum rejects.
	 */
	private List<Page> processThPages(List<ThPage> fPages) {
		List<Page> result = new ArrayList<Page>();
		if (fPages != null) {
			for (ThPage page : fPages) {
				if (this.containsSpectrum(page)) {
					result.add(convertPage(page));
				}

			}
		}
		return result;
	}

	/**
	 * When onlySpectrum is null or false, every page passes. When it is true, a page passes only
	 * if some item name contains Spectrum, case-sensitive. So a page with items Molecule and 1H
	 * Spectrum passes, while one with no items or only Molecule fails.
	 */
	private boolean containsSpectrum(ThPage page) {
		if (!Boolean.TRUE.equals(mbookSettings.getOnlySpectrum())) {
			return true;
		} else {
			if (page.fItems == null || page.fItems.size() == 0) {
				return false;
			} else {

				for (ThItem item : page.fItems) {
					if (item.getFName().contains("Spectrum")) {

						return true;
					}
				}
				return false;
			}
		}
	}

	private Page convertPage(ThPage page) {
		Page p = new Page();
		try {
			// The preview bytes become a data URI. For example, PNG bytes 1, 2, 3 give
			// data:image/png;base64,AQID.
			p.setfPreview("data:image/png;base64," + new String(Base64.encodeBase64(page.fPreview.array()), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			log.error(e);
			// On failure only the preview is missing; uuid and items are still copied.
			p.setfErrorCodeInternal(MnovaException.errorInternal);
		}

		p.setfUuid(page.fUuid);
		p.setItems(processThItems(page.fItems));
		return p;
	}

	/**
	 * Copies each item field by field, and both fRect and fPlotRect must be present. A null list
	 * gives an empty list.
	 */
	private List<Item> processThItems(List<ThItem> fItems) {
		List<Item> result = new ArrayList<Item>();
		if (fItems != null) {
			for (ThItem item : fItems) {
				Item i = new Item();
				i.setfRect(processThRect(item.fRect));
				i.setfType(item.fType);
				i.setfSubtype(item.fSubtype);
				i.setfUuid(item.fUuid);
				i.setfName(item.fName);
				i.setfPlotRect(processThRect(item.fPlotRect));
				i.setfZ(item.fZ);
				result.add(i);
			}
		}
		return result;
	}

	@Override
	public synchronized byte[] save(MnovaDocument document) {
		try {
			transport.open();

			TProtocol protocol = new TBinaryProtocol(transport);

			MnovaTCPService.Client client = new MnovaTCPService.Client(protocol);
			// The document is addressed by the remote fUuid from open plus the local uuid. The
			// reply buffer's backing array is returned. On failure null is returned, so callers
			// must check it.
			return client.save(document.getfUuid(), document.getUuid()).array();
		} catch (TException e) {
			log.error(e);
			return null;
		} finally {
			transport.close();
		}

	}

	/**
	 * Unlike the other calls, the socket is closed in each branch instead of in finally, and
	 * failures are only logged.
	 */
	@Override
	public synchronized void close(MnovaDocument document) {
		try {
			transport.open();

			TProtocol protocol = new TBinaryProtocol(transport);

			MnovaTCPService.Client client = new MnovaTCPService.Client(protocol);
			client.close(document.getfUuid(), document.getUuid());
			transport.close();
		} catch (TException e) {
			log.error(e);
			transport.close();
		}
	}

	@Override
	public synchronized Page zoom(MnovaDocument document, String aItemId, Rect aRect) {

		try {
			transport.open();

			TProtocol protocol = new TBinaryProtocol(transport);

			MnovaTCPService.Client client = new MnovaTCPService.Client(protocol);
			// The Rect is rebuilt as a ThRect in x, y, width, height order.
			ThPage page = client.zoom(document.getfUuid(), document.getUuid(), aItemId,
					new ThRect(aRect.getfX(), aRect.getfY(), aRect.getfWidth(), aRect.getfHeight()));

			return convertPage(page);
		} catch (TException e) {
			log.error(e);
			Page p = new Page();
			// Remote failures here use errorMnova, while open uses errorInternal.
			p.setfErrorCodeInternal(MnovaException.errorMnova);
			return p;
		} finally {
			transport.close();
		}
	}

	@Override
	public synchronized Page pan(MnovaDocument document, String item, double width, double height) {
		try {
			transport.open();

			TProtocol protocol = new TBinaryProtocol(transport);

			MnovaTCPService.Client client = new MnovaTCPService.Client(protocol);
			// width and height are the horizontal and vertical offsets, passed on unchanged.
			ThPage page = client.pan(document.getfUuid(), document.getUuid(), item, width, height);
			return convertPage(page);
		} catch (TException e) {
			log.error(e);
			Page p = new Page();
			p.setfErrorCodeInternal(MnovaException.errorMnova);
			return p;
		} finally {
			transport.close();
		}
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	/**
	 * Replacing settings after startup does not rebuild the socket, which openConnection built
	 * once.
	 */
	public void setSettings(ConnectionSettings settings) {
		this.settings = settings;
	}

	@Override
	public synchronized Page intensity(MnovaDocument document, String aItemId, IntesityOperation aOperation) {
		try {
			transport.open();

			TProtocol protocol = new TBinaryProtocol(transport);

			MnovaTCPService.Client client = new MnovaTCPService.Client(protocol);
			// The operation is sent by its numeric value: findByValue maps it to the Thrift enum
			// with the same number. 5.0 is always sent as the last argument.
			ThPage page = client.intensity(document.getfUuid(), document.getUuid(), aItemId,
					ThIntesityOperation.findByValue(aOperation.getValue()), 5.0);

			return convertPage(page);
		} catch (TException e) {
			log.error(e);
			Page p = new Page();
			p.setfErrorCodeInternal(MnovaException.errorMnova);
			return p;
		} finally {
			transport.close();
		}
	}

}
