package com.galmevik.ws.mnova;

import com.galmevik.ws.stub.MnovaStandIn;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.thrift.TException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.SpringApplicationConfiguration;
import org.springframework.boot.test.WebIntegrationTest;
import org.springframework.cache.CacheManager;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The application as it is started, on its own port 9091, talking to the Mnova stand-in, which
 * runs in this process on a free port; every test starts with an empty document cache.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@SpringApplicationConfiguration(Application.class)
@WebIntegrationTest
public abstract class RunningServer {

	/**
	 * For these URLs to reach the application, it must listen on 9091 with context path /mnova.
	 */
	protected static final String SERVER = "http://localhost:9091/mnova";

	protected static final MnovaStandIn MNOVA = new MnovaStandIn();

	static {
		try (ServerSocket free = new ServerSocket(0)) {
			int port = free.getLocalPort();
			free.close();
			MnovaStandIn.serve(MNOVA, "127.0.0.1", port);
			// This is set in the static block so it is in place before Spring builds the context
			// and binds connection.mnovaport.
			System.setProperty("connection.mnovaport", String.valueOf(port));
			System.setProperty("java.awt.headless", "true");
		} catch (IOException | TException e) {
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	protected CacheManager cacheManager;

	@Before
	public void emptyCache() {
		// Documents left by an earlier test would change counts, such as the empty list /documents
		// must return.
		cacheManager.getCache("documents").clear();
	}
}
