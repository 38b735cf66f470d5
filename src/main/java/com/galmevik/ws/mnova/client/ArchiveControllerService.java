/*
 * Declares the REST calls the GWT client makes to the archive server. RestyGWT generates the
 * implementation, so each method sends an HTTP request and hands the decoded JSON reply to its
 * MethodCallback asynchronously instead of returning it. Paths are relative to the service's
 * configured root.
 */
package com.galmevik.ws.mnova.client;

import com.galmevik.ws.mnova.shared.FileVO;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaDocumentMetadata;
import com.galmevik.ws.mnova.shared.Page;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.fusesource.restygwt.client.MethodCallback;
import org.fusesource.restygwt.client.RestService;

/**
 * The client side stub for the MNova Archive Service.
 */
public interface ArchiveControllerService extends RestService {

	/**
	 * Lists metadata for the documents the server holds, and getDocumentStructure fetches the full
	 * document for one id.
	 */
	@GET
	@Path("mnova/documents")
	void getDocuments(MethodCallback<List<MnovaDocumentMetadata>> callback);

	@GET
	@Path("mnova/document/{id}/info")
	void getDocumentInfo(@PathParam("id") String id,  MethodCallback<MnovaDocumentMetadata> callback);

	@GET
	@Path("mnova/document/{id}")
	void getDocumentStructure(@PathParam("id") String id, MethodCallback<MnovaDocument> callback);

	/**
	 * The FileVO is sent as the JSON request body, and the reply is the resulting document.
	 */
	@POST
    @Path("mnova/uploadBinary")
    void uploadBinary(FileVO file, MethodCallback<MnovaDocument> callback);

	/**
	 * The url travels in the request body rather than the path, so its slashes and query
	 * characters need no path escaping, while name is a path segment.
	 */
	@POST
	@Path("mnova/uploadURL/{name}")
	void uploadURL(String url, @PathParam("name") String name, MethodCallback<MnovaDocument> callback);

	/**
	 * The id, page index and item pick one page item, and the four doubles, written into the path
	 * as text, give the region to render.
	 */
	@GET
	@Path("mnova/document/{id}/page/{pageIndex}/item/{item}/zoomImage/{fX}/{fY}/{fWidth}/{fHeight}")
	void getZoomImage(@PathParam("id") String id, @PathParam("pageIndex")  int pageIndex,  @PathParam("item") String item, @PathParam("fX") double x,  @PathParam("fY")
			double y, @PathParam("fWidth") double width, @PathParam("fHeight") double height, MethodCallback<Page> callback);

	@GET
	@Path("mnova/document/{id}/page/{pageIndex}/item/{item}/panImage/{fWidth}/{fHeight}")
	void getPanImage(@PathParam("id") String id, @PathParam("pageIndex") int pageIndex, @PathParam("item") String item,
			@PathParam("fWidth") double width, @PathParam("fHeight") double height, MethodCallback<Page> callback);

	/**
	 * operation is an int code passed to the server unchanged.
	 */
	@GET
	@Path("mnova//document/{id}/page/{pageIndex}/item/{item}/intensityImage/{aOperation}")
	void getIntensityImage(@PathParam("id") String id, @PathParam("pageIndex") int pageIndex, @PathParam("item") String item,
			@PathParam("aOperation") int operation, MethodCallback<Page> callback);

}
