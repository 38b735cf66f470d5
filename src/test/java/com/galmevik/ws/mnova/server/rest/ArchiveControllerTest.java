/*
 * Calls the REST endpoints under /mnova on the running server with TestRestTemplate and checks
 * their JSON answers, raw downloads and error codes. upload sends a multipart file, uploadBinary
 * sends a FileVO with Base64 content to the path it is given, and structure and edit read a
 * document or apply an edit path. Each test starts with an empty document cache. The tests that
 * change shared beans (urlHosts, onlySpectrum) restore them in finally, because the server keeps
 * using the same beans for every later test. The last test drives the same endpoints through
 * ArchiveServiceClient.
 */
package com.galmevik.ws.mnova.server.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galmevik.ws.mnova.Application;
import com.galmevik.ws.mnova.RunningServer;
import com.galmevik.ws.mnova.configuration.ConnectionSettings;
import com.galmevik.ws.mnova.configuration.MbookSetting;
import com.galmevik.ws.mnova.server.cache.MnovaCacheEventListener;
import com.galmevik.ws.mnova.service.ArchiveServiceClient;
import com.galmevik.ws.mnova.shared.FileVO;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaDocumentMetadata;
import com.galmevik.ws.mnova.shared.MnovaException;
import com.galmevik.ws.mnova.shared.Page;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.servlet.MultipartConfigElement;

import net.sf.ehcache.Ehcache;

import org.apache.commons.codec.binary.Base64;
import org.apache.thrift.TException;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class ArchiveControllerTest extends RunningServer {

	/**
	 * Three lines: a 1D, a 2D and an MS one. The tests expect three pages, and two when only
	 * spectra are kept.
	 */
	static final String TEXT = "1D Spectrum 3 1 4 1 5 9 2 6\n2D Spectrum 1 2 3 4\nMS Mass 2 7 1 8\n";
	static final byte[] BYTES = TEXT.getBytes(StandardCharsets.UTF_8);

	/**
	 * TestRestTemplate doesn't throw on error statuses, so a 404 answer can be read and checked.
	 */
	final RestTemplate rest = new TestRestTemplate();

	/**
	 * Injected so that cleanCache can be called directly instead of waiting for it to run.
	 */
	@Autowired
	Application application;

	@Autowired
	MbookSetting mbookSetting;

	@Autowired
	MultipartConfigElement multipartConfig;

	@Autowired
	ConnectionSettings connectionSettings;

	private MnovaDocumentMetadata upload(final String name, byte[] bytes) {
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
		// ByteArrayResource has no file name by default, and without one the form converter would
		// not send the part as a file, so getFilename is overridden.
		parts.add("file", new ByteArrayResource(bytes) {
			@Override
			public String getFilename() {
				return name;
			}
		});
		return rest.postForObject(SERVER + "/upload", parts, MnovaDocumentMetadata.class);
	}

	private MnovaDocument uploadBinary(String path) {
		return uploadBinary(path, BYTES);
	}

	private MnovaDocument uploadBinary(String path, byte[] bytes) {
		FileVO file = new FileVO();
		// Every document uploaded here is named spectra.txt. Only the path and the bytes vary.
		file.setNameFile("spectra.txt");
		file.setContent(Base64.encodeBase64String(bytes));
		return rest.postForObject(SERVER + path, file, MnovaDocument.class);
	}

	private MnovaDocument structure(String id) {
		return rest.getForObject(SERVER + "/document/{id}", MnovaDocument.class, id);
	}

	private Page edit(String path) {
		return rest.getForObject(SERVER + path, Page.class);
	}

	@Test
	public void uploadOpensAndCachesTheDocument() {
		MnovaDocumentMetadata metadata = upload("spectra.txt", BYTES);
		// The service fills the error even on success, with the noError code.
		assertEquals(MnovaException.noError, metadata.getError().getfErrorCode());
		assertNotNull(metadata.getfUuid());

		MnovaDocumentMetadata info = rest.getForObject(SERVER + "/document/{id}/info", MnovaDocumentMetadata.class,
				metadata.getUuid());
		assertEquals(metadata.getUuid(), info.getUuid());
		assertEquals("spectra.txt", info.getFileName());
	}

	@Test
	public void uploadBinaryAndJQAnswerTheStructure() throws Exception {
		// Both endpoints take the same JSON body and must answer the same structure.
		for (String path : Arrays.asList("/uploadBinary", "/uploadJQ")) {
			MnovaDocument document = uploadBinary(path);
			assertEquals(3, document.getfPages().size());
			Page page = document.getfPages().get(0);
			String preview = page.getfPreview();
			assertTrue(preview.startsWith("data:image/png;base64,"));
			// Drops the data-URL prefix up to its comma, leaving the Base64 PNG bytes.
			byte[] png = Base64.decodeBase64(preview.substring(preview.indexOf(',') + 1));
			assertEquals(600, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
			assertEquals("Spectrum", page.getItems().get(0).getfName());
			assertTrue(page.getItems().get(0).getfPlotRect().getfWidth() > 0);
			// Reading the document back from the cache must give the same three pages.
			assertEquals(3, structure(document.getUuid()).getfPages().size());
		}
	}

	@Test
	public void uploadURLFetchesTheDocumentWithTheKeyHeader() throws Exception {
		// A one-element array, so the handler lambda can record the header it received.
		final String[] key = new String[1];
		// Port 0 binds a free port, read back below for the URL.
		HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		origin.createContext("/spectra", exchange -> {
			key[0] = exchange.getRequestHeaders().getFirst("x-mnovaweah-key");
			exchange.sendResponseHeaders(200, BYTES.length);
			exchange.getResponseBody().write(BYTES);
			exchange.close();
		});
		origin.start();
		// The original list is kept so finally can put it back for later tests.
		List<String> hosts = connectionSettings.getUrlHosts();
		try {
			String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/spectra";
			HttpHeaders headers = new HttpHeaders();
			// The body is the URL as plain text, and the path variable remote becomes the file
			// name.
			headers.setContentType(MediaType.TEXT_PLAIN);
			MnovaDocument document = rest.postForObject(SERVER + "/uploadURL/{name}",
					new HttpEntity<String>(url, headers), MnovaDocument.class, "remote");
			assertEquals("remote.mnova", document.getFileName());
			assertEquals(3, document.getfPages().size());
			// Sixty-four lower-case hex digits, the shape of a SHA-256 hex digest such as
			// HashGeneratorUtils gives.
			assertTrue(key[0].matches("[0-9a-f]{64}"));

			key[0] = null;
			connectionSettings.setUrlHosts(Collections.singletonList("localhost"));
			document = rest.postForObject(SERVER + "/uploadURL/{name}", new HttpEntity<String>(url, headers),
					MnovaDocument.class, "remote");
			assertEquals(MnovaException.errorInternal, document.getError().getfErrorCode());
			// A refused host must not be fetched at all, so the handler never ran.
			assertEquals(null, key[0]);
		} finally {
			connectionSettings.setUrlHosts(hosts);
			origin.stop(0);
		}
	}

	@Test
	public void anUnknownDocumentAnswersTheExpiredError() {
		// The cache is empty at the start, so the list is the empty JSON array.
		assertEquals("[]", rest.getForObject(SERVER + "/documents", String.class));
		MnovaDocument document = structure("unknown");
		assertEquals(MnovaException.errorExpiredCache, document.getfErrorCodeInternal());
		assertEquals(MnovaException.ERROR_502_message, document.getError().getfMessage());
		// An edit on an unknown document also answers code 502 inside the page.
		assertEquals(502, edit("/document/unknown/page/0/item/x/panImage/1/1").getfErrorCodeInternal());
		// The raw download answers HTTP 404 rather than a JSON error.
		assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity(SERVER + "/document/unknown/raw", byte[].class).getStatusCode());
	}

	@Test
	public void concurrentUploadsAreAllOpened() throws Exception {
		ExecutorService users = Executors.newFixedThreadPool(8);
		try {
			List<Future<MnovaDocumentMetadata>> uploads = new ArrayList<Future<MnovaDocumentMetadata>>();
			// Sixteen uploads over eight threads, so at least two run at a time and each must
			// still succeed.
			for (int i = 0; i < 16; i++)
				uploads.add(users.submit(() -> upload("spectra.txt", BYTES)));
			for (Future<MnovaDocumentMetadata> upload : uploads)
				assertEquals(MnovaException.noError, upload.get().getError().getfErrorCode());
		} finally {
			users.shutdown();
		}
	}

	@Test
	public void rawDownloadsGiveTheUploadedBytes() {
		MnovaDocumentMetadata metadata = upload("spectra.txt", BYTES);
		structure(metadata.getUuid());

		ResponseEntity<byte[]> raw = rest.getForEntity(SERVER + "/document/{id}/raw", byte[].class, metadata.getUuid());
		assertArrayEquals(BYTES, raw.getBody());
		// The download keeps the uploaded name in its content-disposition header.
		assertTrue(raw.getHeaders().getFirst("content-disposition").endsWith("filename=spectra.txt"));

		MnovaDocument document = rest.getForObject(SERVER + "/documentRaw/{id}", MnovaDocument.class,
				metadata.getUuid());
		// documentRaw gives the stored bytes together with the pages.
		assertArrayEquals(BYTES, document.getMnovaDocument());
		assertEquals(3, document.getfPages().size());
	}

	@Test
	public void documentsListsEveryCachedDocument() {
		String first = upload("a.txt", BYTES).getUuid();
		String second = upload("b.txt", BYTES).getUuid();
		MnovaDocumentMetadata[] list = rest.getForObject(SERVER + "/documents", MnovaDocumentMetadata[].class);
		// Exactly two, because the cache was emptied before the test. The order of the list is not
		// assumed.
		assertEquals(2, list.length);
		assertTrue(Arrays.asList(first, second).contains(list[0].getUuid()));
		assertTrue(Arrays.asList(first, second).contains(list[1].getUuid()));
	}

	@Test
	public void zoomPanAndIntensityRedrawThePageAndKeepIt() {
		MnovaDocument document = uploadBinary("/uploadBinary");
		// The path for the first item on the second page, the 2D one.
		String item = "/document/" + document.getUuid() + "/page/1/item/"
				+ document.getfPages().get(1).getItems().get(0).getfUuid();
		String original = document.getfPages().get(1).getfPreview();

		Page zoomed = edit(item + "/zoomImage/100/100/200/100");
		assertNotEquals(original, zoomed.getfPreview());
		// The zoomed preview is saved, so a later read of the document gives it too.
		assertEquals(zoomed.getfPreview(), structure(document.getUuid()).getfPages().get(1).getfPreview());
		// An all-zero rectangle brings back the preview from the upload.
		assertEquals(original, edit(item + "/zoomImage/0/0/0/0").getfPreview());

		Page panned = edit(item + "/panImage/-40/20");
		assertNotEquals(original, panned.getfPreview());

		// The URL has a double slash after /mnova, because item already starts with one, and the
		// server must still answer.
		Page brighter = rest.getForObject("http://localhost:9091/mnova/" + item + "/intensityImage/1", Page.class);
		assertNotEquals(panned.getfPreview(), brighter.getfPreview());
		assertEquals(brighter.getfPreview(), structure(document.getUuid()).getfPages().get(1).getfPreview());
		// intensityImage/0 brings back the original preview, undoing the pan as well.
		assertEquals(original, edit(item + "/intensityImage/0").getfPreview());
	}

	@Test
	public void settingsGiveTheMultipartLimitsAndTheSpectrumFilter() {
		// 50 MB, as 50 × 1024 × 1024 = 52428800 bytes.
		assertEquals(50L * 1024 * 1024, multipartConfig.getMaxFileSize());
		mbookSetting.setOnlySpectrum(true);
		try {
			MnovaDocument document = uploadBinary("/uploadBinary");
			// With onlySpectrum set, the MS page is dropped, leaving the 1D and 2D pages, so the
			// second page is the 2D one.
			assertEquals(2, document.getfPages().size());
			assertEquals("2D", document.getfPages().get(1).getItems().get(0).getfType());
			// A null onlySpectrum keeps all three pages, as false does.
			mbookSetting.setOnlySpectrum(null);
			assertEquals(3, uploadBinary("/uploadBinary").getfPages().size());
		} finally {
			mbookSetting.setOnlySpectrum(false);
		}
	}

	@Test
	public void cleanCacheClosesExpiredDocumentsInMnova() throws Exception {
		String uuid = upload("spectra.txt", BYTES).getUuid();
		Ehcache cache = (Ehcache) cacheManager.getCache("documents").getNativeCache();
		// The listener must be registered on the cache, or expiry would not close documents in the
		// service.
		assertTrue(cache.getCacheEventNotificationService().getCacheEventListeners().stream()
				.anyMatch(listener -> listener instanceof MnovaCacheEventListener));
		// A time to live of one second on that entry, then a sleep of 1.1 s, leaves it expired but
		// still in the cache until cleanCache runs.
		cache.get(uuid).setTimeToLive(1);
		Thread.sleep(1100);

		application.cleanCache();

		assertEquals("[]", rest.getForObject(SERVER + "/documents", String.class));
		try {
			// save on the uuid must throw once the document has been closed in the service, so
			// getting past it fails the test.
			MNOVA.save(null, uuid);
			fail("the expired document is still open in Mnova");
		} catch (TException closed) {
			// closed
		}
	}

	@Test
	public void mnovaFailuresGiveTheirErrorCodes() {
		// Content with no page line makes opening fail with errorInternal on both upload
		// endpoints.
		assertEquals(MnovaException.errorInternal,
				upload("empty.txt", "no pages".getBytes(StandardCharsets.UTF_8)).getError().getfErrorCode());
		assertEquals(MnovaException.errorInternal, uploadBinary("/uploadBinary",
				"no pages".getBytes(StandardCharsets.UTF_8)).getError().getfErrorCode());
		MnovaDocument document = uploadBinary("/uploadBinary");
		// An item id the service doesn't know gives errorMnova inside the page.
		assertEquals(MnovaException.errorMnova, edit("/document/" + document.getUuid()
				+ "/page/0/item/unknown/intensityImage/1").getfErrorCodeInternal());
	}

	@Test
	public void theJavaClientSavesListsAndReadsDocuments() {
		ArchiveServiceClient client = new ArchiveServiceClient();
		// The client chooses the uuid. The fUuid and the error start out null.
		MnovaDocument saved = client.save(new MnovaDocument(BYTES,
				new MnovaDocumentMetadata(UUID.randomUUID().toString(), "client.txt", null, null)));

		// get(0) is this document, since the cache holds nothing else.
		assertEquals(saved.getUuid(), client.findDocuments().get(0).getUuid());
		assertEquals("client.txt", client.getDocumentFile(saved.getUuid()).getFileName());
		assertEquals(3, client.getDocumentStructure(saved.getUuid()).getfPages().size());
		assertArrayEquals(BYTES, client.getMnovaDocument(saved.getUuid()));
	}
}
