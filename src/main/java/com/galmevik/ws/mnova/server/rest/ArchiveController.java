/*
 * REST endpoints under /mnova, open to any origin, that take Mnova documents in by multipart
 * upload, by base64 JSON or by download from an allowed host. They store documents through the
 * archive service and serve them back as metadata, page structure or raw bytes. Each upload gets a
 * random UUID as its key, and the lookup endpoints find documents by that key. Zoom, pan and
 * intensity requests are forwarded with the document id, page index and item. Most lookups answer
 * a null from the service with a placeholder carrying errorExpiredCache, while the raw download
 * answers 404.
 */
package com.galmevik.ws.mnova.server.rest;

import com.galmevik.ws.mnova.configuration.ConnectionSettings;
import com.galmevik.ws.mnova.server.dao.IDocumentDao;
import com.galmevik.ws.mnova.server.service.IArchiveService;
import com.galmevik.ws.mnova.shared.FileVO;
import com.galmevik.ws.mnova.shared.IntesityOperation;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaDocumentMetadata;
import com.galmevik.ws.mnova.shared.MnovaException;
import com.galmevik.ws.mnova.shared.Page;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/mnova")
public class ArchiveController {

	private static final Logger LOG = Logger.getLogger(ArchiveController.class);

	@Autowired
	IArchiveService archiveService;

	@Autowired
	IDocumentDao documentDAO;

	@Autowired
	ConnectionSettings settings;

	@RequestMapping(value = "/upload", method = RequestMethod.POST)
	@CrossOrigin(origins = "*")
	@ResponseBody
	public MnovaDocumentMetadata handleFileUpload(@RequestParam(value = "file", required = true) MultipartFile file) {
		try {
			// The metadata gets a fresh random UUID key, the client's file name, a null third
			// value and a noError status. The metadata of the document returned by the service is
			// sent back.
			MnovaDocumentMetadata metadata = new MnovaDocumentMetadata(UUID.randomUUID().toString(),file.getOriginalFilename(),null, new MnovaException(MnovaException.noError));
			MnovaDocument document = new MnovaDocument(file.getBytes(), metadata);
			document = getArchiveService().save(document);
			return document.getMetadata();			
		} catch (IOException e) {
			// An IOException from reading the upload gives empty metadata carrying errorInternal.
			LOG.error(e);
			MnovaDocumentMetadata metadata = new MnovaDocumentMetadata();
			metadata.setError(new MnovaException(MnovaException.errorInternal));
			return metadata;
		}
	}

	@RequestMapping(value = "/uploadJQ", method = RequestMethod.POST)
    @CrossOrigin(origins="*")
	@ResponseBody
	public MnovaDocument handleFileUploadJquery(@RequestBody FileVO file) {
		MnovaDocumentMetadata metadata = new MnovaDocumentMetadata(UUID.randomUUID().toString(),file.getNameFile(),null, new MnovaException(MnovaException.noError));
		// The content arrives base64-encoded in JSON and is decoded before saving.
		MnovaDocument document = new MnovaDocument(Base64.decodeBase64(file.getContent()), metadata);
		document = getArchiveService().save(document);
		// The structure is reloaded by key after saving. A null becomes a placeholder with
		// errorExpiredCache set both as the error object and as the internal code.
		document = getArchiveService().getDocumentStructure(document.getKey());
		if (document == null) {
			document = new MnovaDocument();
			document.setError(new MnovaException(MnovaException.errorExpiredCache));
			document.setfErrorCodeInternal(MnovaException.errorExpiredCache);

		}
		return document;
	}	
	
	@RequestMapping(value = "/uploadBinary", method = RequestMethod.POST)
	@CrossOrigin(origins="*")
	@ResponseBody
	public MnovaDocument handleUpload(@RequestBody FileVO file) {
		MnovaDocumentMetadata metadata = new MnovaDocumentMetadata(UUID.randomUUID().toString(),file.getNameFile(),null, new MnovaException(MnovaException.noError));
		MnovaDocument document = new MnovaDocument(Base64.decodeBase64(file.getContent()), metadata);
		
		// Unlike uploadJQ, a missing structure falls back to the document returned by save instead
		// of an error placeholder.
		MnovaDocument saved = getArchiveService().save(document);

		MnovaDocument structure = getArchiveService().getDocumentStructure(document.getKey());
		return structure == null ? saved : structure;
	}
	
	@RequestMapping(value = "/uploadURL/{nameFile}", method = RequestMethod.POST)
    @CrossOrigin(origins="*")
	@ResponseBody
	public MnovaDocument handleUploadURL(@RequestBody String urlLocation, @PathVariable String nameFile) {
		MnovaDocument result = new MnovaDocument();
		try {
			// The header hash below is computed over the address with its first https: changed to
			// http:. The connection itself uses the address exactly as given.
			String urlLocationFiltered = urlLocation.replaceFirst("https:", "http:");
			LOG.info(urlLocationFiltered);
			URL url = new URL(urlLocation);
			// Only hosts listed in settings are fetched. Any other host becomes a
			// MalformedURLException and lands in the errorInternal branch below.
			if (!settings.getUrlHosts().contains(url.getHost()))
				throw new MalformedURLException("not a document host: " + url.getHost());
			URLConnection connection = url.openConnection();
			// The download sends, as a request header, a SHA-256 hash of a fixed prefix joined to
			// the http: form of the address.
			connection.setRequestProperty ("x-mnovaweah-key", HashGeneratorUtils.generateSHA256("SECRET_PLACEHOLDER:"+urlLocationFiltered));
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The whole body is buffered in memory, and try-with-resources closes the stream even
			// when copying fails.
			try (InputStream input = connection.getInputStream()) {
				IOUtils.copy(input, output);
			}
			// The stored name is the path segment plus .mnova, so /uploadURL/sample stores
			// sample.mnova. Unlike the other uploads, the third metadata value is a second random
			// UUID.
			MnovaDocumentMetadata metadata = new MnovaDocumentMetadata(UUID.randomUUID().toString(),nameFile+".mnova",UUID.randomUUID().toString(), new MnovaException(MnovaException.noError));
			MnovaDocument document = new MnovaDocument(output.toByteArray(), metadata);
			document = getArchiveService().save(document);
			
			MnovaDocument structure = getArchiveService().getDocumentStructure(document.getKey());
			return structure == null ? document : structure;
		} catch (MalformedURLException e) {
			LOG.error(e);
			result.setError(new MnovaException(MnovaException.errorInternal));
			result.setfErrorCodeInternal(MnovaException.errorInternal);
		} catch (IOException e) {
			LOG.error(e);
			result.setError(new MnovaException(MnovaException.errorInternal));
			result.setfErrorCodeInternal(MnovaException.errorInternal);
		} 
		
		
			
		return result;
	}

	@RequestMapping(value = "/document/{id}/info", method = RequestMethod.GET)
	@CrossOrigin(origins="*")
	@ResponseBody
	public MnovaDocumentMetadata getDocumentInfo(@PathVariable String id) {
		// The service result is returned as is; there is no null check here, unlike the structure
		// endpoints.
		return getArchiveService().getDocumentFile(id);

	}

	@RequestMapping(value = "/document/{id}/raw", method = RequestMethod.GET)
	@CrossOrigin(origins="*")	
	public HttpEntity<byte[]> getDocumentImage(@PathVariable String id) {
		MnovaDocument doc = getArchiveService().getDocumentStructure(id);
		// A missing document answers 404 here, while the JSON endpoints return a placeholder.
		if (doc == null)
			return new ResponseEntity<byte[]>(HttpStatus.NOT_FOUND);
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);
		// The stored file name sets the download name, so sample.mnova gives attachment;
		// filename=sample.mnova.
		httpHeaders.add("content-disposition", "attachment; filename=" + doc.getMetadata().getFileName());

		// The bytes come from a second lookup by the same id.
		return new ResponseEntity<byte[]>(getArchiveService().getMnovaDocument(id), httpHeaders, HttpStatus.OK);
	}

	@RequestMapping(value = "/document/{id}", method = RequestMethod.GET)
	@CrossOrigin(origins="*")
	@ResponseBody
	public MnovaDocument getDocumentStructure(@PathVariable String id) {
		MnovaDocument doc = getArchiveService().getDocumentStructure(id);
		if (doc == null) {
			doc = new MnovaDocument();
			doc.setError(new MnovaException(MnovaException.errorExpiredCache));
			doc.setfErrorCodeInternal(MnovaException.errorExpiredCache);
			return doc;
		}
		return doc;
	}

	@RequestMapping(value = "/documentRaw/{id}", method = RequestMethod.GET)
	@CrossOrigin(origins="*")
	@ResponseBody
	public MnovaDocument getDocumentRaw(@PathVariable String id) {
		// Same lookup as getDocumentStructure; the raw bytes are then attached, so structure and
		// content arrive in one response.
		MnovaDocument doc = getArchiveService().getDocumentStructure(id);
		if (doc == null) {
			doc = new MnovaDocument();
			doc.setError(new MnovaException(MnovaException.errorExpiredCache));
			doc.setfErrorCodeInternal(MnovaException.errorExpiredCache);
			return doc;
		}
		doc.setMnovaDocument(getArchiveService().getMnovaDocument(id));
		return doc;
	}

	@RequestMapping(value = "/documents", method = RequestMethod.GET)
	@CrossOrigin(origins="*")	
	public HttpEntity<List<MnovaDocumentMetadata>> findDocument() {

		HttpHeaders httpHeaders = new HttpHeaders();

		// Headers are empty, and the service's list goes out with status 200.
		return new ResponseEntity<List<MnovaDocumentMetadata>>(getArchiveService().findDocuments(), httpHeaders,
				HttpStatus.OK);
	}

	@RequestMapping(value = "/document/{id}/page/{pageIndex}/item/{item}/zoomImage/{fX}/{fY}/{fWidth}/{fHeight}", method = RequestMethod.GET)
	@CrossOrigin(origins="*")
	@ResponseBody
	public Page getZoomImage(@PathVariable String id, @PathVariable int pageIndex, @PathVariable String item,
			@PathVariable double fX, @PathVariable double fY, @PathVariable double fWidth,
			@PathVariable double fHeight) {

		// pageIndex is forwarded to the service with the id. A null page becomes an empty page
		// with errorExpiredCache.
		Page page = getArchiveService().getZoomImage(id, pageIndex, item, fX, fY, fWidth, fHeight);
		if (page == null) {
			page = new Page();
			page.setfErrorCodeInternal(MnovaException.errorExpiredCache);
		}
		return page;
	}

	@RequestMapping(value = "/document/{id}/page/{pageIndex}/item/{item}/intensityImage/{aOperation}", method = RequestMethod.GET)
    @CrossOrigin(origins="*")
	@ResponseBody
	public Page getIntensityImage(@PathVariable String id, @PathVariable int pageIndex, @PathVariable String item,
			@PathVariable int aOperation) {

		// The numeric path value is mapped to an IntesityOperation with findByValue before the
		// call.
		Page page = getArchiveService().getIntensityImage(id, pageIndex, item,
				IntesityOperation.findByValue(aOperation));
		if (page == null) {
			page = new Page();
			page.setfErrorCodeInternal(MnovaException.errorExpiredCache);
		}
		return page;
	}

	@RequestMapping(value = "/document/{id}/page/{pageIndex}/item/{item}/panImage/{fWidth}/{fHeight}", method = RequestMethod.GET)
    @CrossOrigin(origins="*")
	@ResponseBody
	public Page getPanImage(@PathVariable String id, @PathVariable int pageIndex, @PathVariable String item,
			@PathVariable double fWidth, @PathVariable double fHeight) {
		// fWidth and fHeight are the pan offsets, and a null result is handled as in getZoomImage.
		Page page = getArchiveService().getPanImage(id, pageIndex, item, fWidth, fHeight);
		if (page == null) {
			page = new Page();
			page.setfErrorCodeInternal(MnovaException.errorExpiredCache);
		}
		return page;
	}

	/**
	 * Every endpoint reaches the service through this getter rather than the field, so a service
	 * set through the setter is the one used.
	 */
	public IArchiveService getArchiveService() {
		return archiveService;
	}

	public void setArchiveService(IArchiveService archiveService) {
		this.archiveService = archiveService;
	}

	public IDocumentDao getDocumentDAO() {
		return documentDAO;
	}

	public void setDocumentDAO(IDocumentDao documentDAO) {
		this.documentDAO = documentDAO;
	}

}
