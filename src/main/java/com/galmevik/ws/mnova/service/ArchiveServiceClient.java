/*
 * Calls the archive REST service over HTTP. Each call builds the base URL from the connection
 * settings and sends a RestTemplate request to a path under it. An upload first writes the
 * document bytes to a file in a new temporary directory, then posts that file as the multipart
 * part named "file" to /upload. The RestTemplate is created on first use unless one was set
 * through setRestTemplate.
 */
package com.galmevik.ws.mnova.service;

import com.galmevik.ws.mnova.configuration.ConnectionSettings;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaDocumentMetadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class ArchiveServiceClient {

    private static final Logger log =
            Logger.getLogger(ArchiveServiceClient.class);

    private ConnectionSettings settings = new ConnectionSettings();



    /**
     * I/O failures while writing the temporary file are logged and give a null result; REST client
     * errors are runtime exceptions and pass through.
     */
    public MnovaDocument save(MnovaDocument document) {
        try {
            return doSave(document);
        } catch (FileNotFoundException fe) {
            log.error(fe.getMessage());
        }catch (IOException io) {
            log.error(io.getMessage());
        }

        return null;
    }

    public MnovaDocumentMetadata getDocumentFile(String uuid){
        // RestTemplate expands the {id} placeholder from uuid.
        return getRestTemplate().getForObject(getServiceUrl() + "/document/{id}/info", MnovaDocumentMetadata.class, uuid);
    }

    public MnovaDocument getDocumentStructure(String uuid){
        return getRestTemplate().getForObject(getServiceUrl() + "/document/{id}", MnovaDocument.class, uuid);
    }

    public byte[] getMnovaDocument(String id){
        return getRestTemplate().getForObject(getServiceUrl() + "/document/{id}/raw", byte[].class, id);
    }

    public List<MnovaDocumentMetadata> findDocuments(){
        MnovaDocumentMetadata[] result = getRestTemplate().getForObject(getServiceUrl() + "/documents", MnovaDocumentMetadata[].class);
        // Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove
        // entries.
        return Arrays.asList(result);
    }

    private MnovaDocument doSave(MnovaDocument document) throws IOException, FileNotFoundException{
        String tempFilePath = writeDocumentToTempFile(document);
        MultiValueMap<String, Object> parts = createMultipartFileParam(tempFilePath);

        // The server answers the multipart post with the opened document, error status included.
        return getRestTemplate().postForObject(getServiceUrl() + "/upload",
                parts, MnovaDocument.class);
    }

    private MultiValueMap<String, Object> createMultipartFileParam(String tempFilePath)
    {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        // FileSystemResource makes RestTemplate send the file contents and its file name as the
        // "file" part.
        parts.add("file", new FileSystemResource(tempFilePath));

        return parts;
    }

    private String writeDocumentToTempFile(MnovaDocument document) throws IOException, FileNotFoundException{
        // The document uuid is used as the prefix of the temporary directory name, so each upload
        // gets its own directory and the file keeps its own name inside it.
        Path path = Files.createTempDirectory(document.getUuid());
        String tempDirPath = path.toString();
        File file = new File(tempDirPath, document.getFileName());
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream fo = new FileOutputStream(file)) {
            fo.write(document.getMnovaDocument());
        }

        return file.getPath();
    }

    public String getServiceUrl() {

        StringBuilder sb = new StringBuilder();

        sb.append(getProtocol()).append("://");
        sb.append(getHostname());

        if (getPort() != null) {
            sb.append(":").append(getPort());
        }

        sb.append("/").append(getBaseUrl());

        return sb.toString();
    }

    public String getProtocol() {
        return getSettings().getProtocol();
    }

    public String getHostname() {
        return getSettings().getHostname();
    }

    public Integer getPort() {
        return getSettings().getPort();
    }

    public String getBaseUrl() {
        return getSettings().getBaseUrl();
    }

    RestTemplate restTemplate;

    /**
     * Creates the template on first use and reuses it after that.
     */
    public RestTemplate getRestTemplate() {
        if (restTemplate == null) {
            restTemplate = createRestTemplate();
        }
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    private RestTemplate createRestTemplate() {
        restTemplate = new RestTemplate();
        return restTemplate;
    }

    public ConnectionSettings getSettings() {

        // Each call writes the connection values into the current settings object before returning
        // it, and every URL getter reads through here.
        settings.setProtocol("http");
        settings.setHostname("localhost");
        settings.setPort(9091);
        settings.setBaseUrl("mnova");
        settings.setMnovahost("192.168.2.30");
        settings.setMnovaport("9090");

        return settings;
    }

    public void setSettings(ConnectionSettings settings) {
        this.settings = settings;
    }


}
