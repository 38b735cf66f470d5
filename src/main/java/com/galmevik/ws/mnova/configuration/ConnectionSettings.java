/*
 * Holds the settings bound from properties under the prefix connection, which other beans read to
 * reach the archive service and the program at mnovahost and mnovaport, to set the multipart
 * limits and to check URL hosts. Spring fills each field through its setter when the context
 * starts. Any setter can still change a value later, and the tests use this to swap urlHosts for a
 * while. Until a property is set its field stays null, including port, which is an Integer rather
 * than an int.
 */
package com.galmevik.ws.mnova.configuration;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Spring Boot also binds system properties, so connection.mnovaport set with System.setProperty
 * before the context starts replaces the configured port.
 */
@Component
@ConfigurationProperties(prefix="connection")
public class ConnectionSettings {
    /**
     * protocol, hostname, port and baseUrl make the archive service URL; mnovahost and mnovaport
     * address the Mnova program; maxFileSize and maxRequestSize are the multipart limits; urlHosts
     * are the hosts that uploadURL fetches documents from.
     */
    private String protocol;
    private String hostname;
    /**
     * A boxed Integer, so an unset connection.port leaves null here instead of 0.
     */
    private Integer port;
    private String baseUrl;
    private String mnovahost;
    /**
     * Kept as text, unlike port, so callers that need a number have to parse it.
     */
    private String mnovaport;
    private String maxFileSize;
    private String maxRequestSize;
    /**
     * This field is replaced, not copied, by setUrlHosts, so a caller that keeps the old list can
     * restore it later.
     */
    private List<String> urlHosts;

    public String getProtocol() { return protocol; }

    public void setProtocol(String protocol) { this.protocol = protocol; }

    public String getHostname() { return hostname; }

    public void setHostname(String hostname) { this.hostname = hostname; }

    public Integer getPort() { return port; }

    public void setPort(Integer port) { this.port = port; }

    public String getBaseUrl() { return baseUrl; }

    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }

    public String getMnovahost() { return mnovahost; }

    public void setMnovahost(String mnovahost) { this.mnovahost = mnovahost; }

    public String getMnovaport() { return mnovaport; }

    public void setMnovaport(String mnovaport) { this.mnovaport = mnovaport; }

    public String getMaxFileSize() { return maxFileSize; }

    public void setMaxFileSize(String maxFileSize) { this.maxFileSize = maxFileSize; }

    public String getMaxRequestSize() { return maxRequestSize; }

    public void setMaxRequestSize(String maxRequestSize) { this.maxRequestSize = maxRequestSize; }

    public List<String> getUrlHosts() { return urlHosts; }

    public void setUrlHosts(List<String> urlHosts) { this.urlHosts = urlHosts; }
}
