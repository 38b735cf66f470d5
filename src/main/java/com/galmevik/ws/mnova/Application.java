/*
 * Bootstraps the Spring Boot server, either from main or through configure when deployed as a WAR
 * in a servlet container, with caching and scheduled tasks switched on. The multipart upload
 * limits come from the injected ConnectionSettings. A scheduled task calls the archive service's
 * findDocuments at a fixed rate.
 */
package com.galmevik.ws.mnova;

import com.galmevik.ws.mnova.configuration.ConnectionSettings;
import com.galmevik.ws.mnova.server.service.IArchiveService;

import javax.servlet.MultipartConfigElement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.embedded.MultipartConfigFactory;
import org.springframework.boot.context.web.SpringBootServletInitializer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@SpringBootApplication
@EnableCaching
@EnableScheduling
public class Application extends SpringBootServletInitializer{

	@Autowired
	private ConnectionSettings settings;

	@Bean
	public MultipartConfigElement multipartConfigElement() {
		MultipartConfigFactory factory = new MultipartConfigFactory();

		// maxFileSize caps each uploaded file, and the next line caps the whole multipart request.
		factory.setMaxFileSize(getSettings().getMaxFileSize());
		factory.setMaxRequestSize(getSettings().getMaxRequestSize());

		return factory.createMultipartConfig();
	}


	@Autowired
	IArchiveService archiveService;
	
	/**
	 * fixedRate is in milliseconds, so 600000 ms is ten minutes, counted from the start of each
	 * run rather than its end.
	 */
	@Scheduled(
		fixedRate = 600000)
	public void cleanCache(){
		this.getArchiveService().findDocuments();
	}

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }


    /**
     * Used when the app runs inside an external servlet container, where main is not called, so
     * sources must name this class for its beans to be picked up.
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(Application.class);
    }

	public ConnectionSettings getSettings() {
		return settings;
	}

	public void setSettings(ConnectionSettings settings) {
		this.settings = settings;
	}

	public IArchiveService getArchiveService() {
		return archiveService;
	}
}
