/*
 * Drives the widget in headless Chromium on the host page that the running server serves at its
 * root. Each test gets a fresh browser in openHostPage and loses it in closeBrowser, and every
 * wait goes through until, which polls a JavaScript condition. Most steps are wrapped in redraws.
 * It snapshots the canvas pixels before an action and waits until they change, so a step that
 * draws nothing new fails after about ten seconds. uploaded and fileName call the REST endpoints
 * directly, next to the widget, to put documents in the cache and to check what it holds.
 */
package com.galmevik.ws.mnova.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmevik.ws.mnova.RunningServer;
import com.galmevik.ws.mnova.shared.FileVO;
import com.galmevik.ws.mnova.shared.MnovaDocument;
import com.galmevik.ws.mnova.shared.MnovaDocumentMetadata;
import com.galmevik.ws.mnova.shared.MnovaException;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.springframework.boot.test.TestRestTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * The widget in headless Chromium, on the host page that the running server serves.
 */
public class MnovaWidgetTest extends RunningServer {

	/**
	 * Three lines, and the tests expect three tabs, one per line, after setData.
	 */
	static final String TEXT = "1D Spectrum 3 1 4 1 5 9 2 6\n2D Spectrum 1 2 3 4\nMS Mass 2 7 1 8\n";
	/**
	 * setData takes the content in Base64, the same form that uploaded posts to /uploadBinary.
	 */
	static final String BASE64 = Base64.encodeBase64String(TEXT.getBytes(StandardCharsets.UTF_8));
	/**
	 * A JavaScript expression for the widget's canvas. It is used both to read its pixels and to
	 * dispatch drop events at it.
	 */
	static final String CANVAS = "document.querySelector('#mnova canvas')";

	final RestTemplate rest = new TestRestTemplate();

	ChromeDriver browser;

	@Before
	public void openHostPage() throws InterruptedException {
		// The test needs chromedriver and Chromium at these exact paths on the machine that runs
		// it.
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
				"--window-size=1000,1000", "--disable-background-networking", "--disable-component-update",
				"--disable-sync", "--no-first-run");
		browser = new ChromeDriver(options);
		// The host page sits at the root of port 9091, while the REST endpoints sit under /mnova.
		browser.get("http://localhost:9091/");
		// Every test calls window.widget, so none may start before the page has created it.
		until("window.widget");
	}

	@After
	public void closeBrowser() {
		browser.quit();
	}

	Object js(String script, Object... args) {
		// Script arguments are reachable as arguments[0] onwards. Whole numbers come back as Long,
		// which is why counts are compared with 1L.
		return ((JavascriptExecutor) browser).executeScript(script, args);
	}

	/** Waits up to ten seconds for the JavaScript condition to hold. */
	void until(String condition, Object... args) throws InterruptedException {
		// The condition is wrapped in !!, so any truthy value ends the wait. Each try sleeps 100
		// ms, and the assert fails on the hundredth try, so a wait lasts at most about ten seconds
		// plus script time.
		for (int tries = 0; !Boolean.TRUE.equals(js("return !!(" + condition + ")", args)); tries++) {
			assertTrue("waited for " + condition, tries < 100);
			Thread.sleep(100);
		}
	}

	String canvas() {
		// The canvas pixels as a PNG data URL. Two snapshots compare equal only when the drawing
		// is identical.
		return (String) js("return " + CANVAS + ".toDataURL()");
	}

	/** Runs the action and waits until the widget has drawn something else. */
	void redraws(Runnable action) throws InterruptedException {
		// The snapshot must be taken before the action runs. Taken later, a fast redraw would
		// already be in it and the wait would never end.
		String before = canvas();
		action.run();
		until(CANVAS + ".toDataURL() != arguments[0]", before);
	}

	String setData() throws InterruptedException {
		redraws(() -> js("widget.setData(arguments[0], 'spectra.txt')", BASE64));
		// The id is read only after the canvas has changed. The first test still waits separately
		// for the id after a drop.
		return (String) js("return widget.getDocumentId()");
	}

	String uploaded() {
		FileVO file = new FileVO();
		file.setNameFile("cached.txt");
		file.setContent(BASE64);
		// The document is cached by the server only, under the name cached.txt, without the widget
		// knowing it.
		return rest.postForObject(SERVER + "/uploadBinary", file, MnovaDocument.class).getUuid();
	}

	String fileName(String id) {
		return rest.getForObject(SERVER + "/document/{id}/info", MnovaDocumentMetadata.class, id).getFileName();
	}

	String selectedTab() {
		// Assumes a single selected tab. findElement gives the first match.
		return browser.findElement(By.className("gwt-TabBarItem-selected")).getText();
	}

	WebElement button(String style) {
		return browser.findElement(By.className(style));
	}

	/**
	 * Checks that setData and a dropped file each upload a document, that the widget shows one tab
	 * per page with the first page selected, and that a file with no page shows the server's error
	 * text.
	 */
	@Test
	public void setDataAndADroppedFileUploadAndDrawTheFirstPage() throws InterruptedException {
		String id = setData();
		assertEquals("spectra.txt", fileName(id));
		assertEquals(3, browser.findElements(By.className("gwt-TabBarItem")).size());
		assertEquals("Page 1", selectedTab());
		// page moves by an offset from the page shown: from Page 1, page(2) selects Page 3.
		redraws(() -> js("widget.page(2)"));
		assertEquals("Page 3", selectedTab());

		// Builds a DataTransfer holding a File made from the text and dispatches a bubbling drop
		// event on the canvas, as a browser does for a dropped file.
		String drop = "var files = new DataTransfer(); files.items.add(new File([arguments[0]], arguments[1]));"
				+ CANVAS + ".dispatchEvent(new DragEvent('drop', {dataTransfer: files, bubbles: true}))";
		redraws(() -> js(drop, "1D Single 4 4 8 1 2\n", "dropped.txt"));
		// The canvas can change before getDocumentId reports the new document, so the test waits
		// for the id to differ from the first one.
		until("widget.getDocumentId() && widget.getDocumentId() != arguments[0]", id);
		assertEquals("dropped.txt", fileName((String) js("return widget.getDocumentId()")));
		// The dropped text has a single line, so one tab.
		assertEquals(1, browser.findElements(By.className("gwt-TabBarItem")).size());
		assertEquals("Page 1", selectedTab());

		// No redraws here, since content with no page draws nothing. The test waits for the error
		// message instead.
		js(drop, "no pages", "empty.txt");
		until("document.body.textContent.indexOf(arguments[0]) >= 0", MnovaException.ERROR_500_message);
	}

	@Test
	public void pagesAndTabsChangeThePageDrawn() throws InterruptedException {
		setData();
		redraws(() -> js("widget.page(1)"));
		assertEquals("Page 2", selectedTab());
		// Clicks the tab whose text is exactly Page 3.
		redraws(() -> browser.findElement(By.xpath("//div[contains(@class,'gwt-TabBarItem')][.='Page 3']")).click());
		assertEquals("Page 3", selectedTab());
		// fullButton is hidden while Page 3 is shown and displayed on Page 2, below.
		assertFalse(button("fullButton").isDisplayed());
		// Wraps drawImage to count only <img> images drawn on any canvas. The assert below expects
		// exactly one, the page image, for one page change.
		js("window.drawn = 0; var draw = CanvasRenderingContext2D.prototype.drawImage;"
				+ "CanvasRenderingContext2D.prototype.drawImage = function(image) {"
				+ " if (image instanceof HTMLImageElement) drawn++; return draw.apply(this, arguments); }");
		// From Page 3, an offset of -1 selects Page 2.
		redraws(() -> js("widget.page(-1)"));
		until("window.drawn > 0");
		assertEquals(1L, js("return drawn"));
		assertEquals("Page 2", selectedTab());
		assertTrue(button("fullButton").isDisplayed());
	}

	@Test
	public void getDocumentByUuidLoadsACachedDocumentOrShowsTheError() throws InterruptedException {
		String id = uploaded();
		redraws(() -> js("widget.getDocumentByUuid(arguments[0])", id));
		assertEquals(id, js("return widget.getDocumentId()"));
		// A click on the canvas selects an item, which the buttons need before they act.
		new Actions(browser).moveToElement(browser.findElement(By.cssSelector("#mnova canvas"))).click().perform();

		// An id the cache doesn't hold makes the widget show the expired-cache text.
		js("widget.getDocumentByUuid('unknown')");
		until("document.body.textContent.indexOf('Document expired in Cache.') >= 0");
		button("IncreaseIntensityButton").click();
		// After the failed load no item is selected, so the button only raises this alert.
		// switchTo().alert() throws if no alert is open.
		assertEquals("You should select an item", browser.switchTo().alert().getText());
	}

	@Test
	public void setDocumentFromURLLoadsTheDocument() throws InterruptedException {
		String url = SERVER + "/document/" + uploaded() + "/raw";
		// The URL points at this server's raw download of the cached document. Its host,
		// localhost, has to pass the urlHosts check.
		redraws(() -> js("widget.setDocumentFromURL(arguments[0], 'remote')", url));
		// The name given, remote, comes back with .mnova appended.
		assertEquals("remote.mnova", fileName((String) js("return widget.getDocumentId()")));
	}

	@Test
	public void buttonsAndDragsRedrawTheSelectedItem() throws InterruptedException {
		setData();
		// Collects error events from the page and from every iframe's window. The assert at the
		// end requires that none was raised by any button or drag.
		js("window.errors = []; [window].concat([].map.call(document.querySelectorAll('iframe'), f => f.contentWindow))"
				+ ".forEach(w => w.addEventListener('error', e => errors.push(e.message)))");
		WebElement canvas = browser.findElement(By.cssSelector("#mnova canvas"));
		new Actions(browser).moveToElement(canvas).click().perform();

		redraws(() -> button("IncreaseIntensityButton").click());
		redraws(() -> button("FitIntensityButton").click());
		redraws(() -> button("DecreaseIntensityButton").click());
		// Zoom mode is turned on, then a plain click is made on the canvas.
		button("ZoomButton").click();
		new Actions(browser).moveToElement(canvas).click().perform();
		// Counts XMLHttpRequest sends from this point on.
		js("window.sent = 0; var send = XMLHttpRequest.prototype.send;"
				+ "XMLHttpRequest.prototype.send = function() { sent++; return send.apply(this, arguments); }");
		// Drags from 100 px left of the canvas centre to 50 px right of it, a zoom rectangle 150
		// px wide.
		redraws(() -> new Actions(browser).moveToElement(canvas, -100, 0).clickAndHold().moveByOffset(150, 0)
				.release().perform());
		new Actions(browser).moveToElement(canvas).click().perform();
		// The drag and the click after it together send exactly one request.
		assertEquals(1L, js("return sent"));
		redraws(() -> button("fullButton").click());
		button("PanButton").click();
		// Pan mode, then a drag 60 px left and 20 px down.
		redraws(() -> new Actions(browser).moveToElement(canvas).clickAndHold().moveByOffset(-60, 20).release()
				.perform());
		assertEquals("[]", js("return JSON.stringify(errors)"));
	}

	@Test
	public void aboutShowsNameVersionAndYears() {
		browser.findElement(By.xpath("//td[contains(@class,'gwt-MenuItem')][.='Help']")).click();
		browser.findElement(By.xpath("//td[contains(@class,'gwt-MenuItem')][.='About']")).click();
		String about = browser.findElement(By.className("gwt-DialogBox")).getText();
		assertTrue(about, about.contains("Examplesoft Mnova Web Service"));
		assertTrue(about, about.contains("Version:1.0.0"));
		// The end year is computed when the test runs, so the dialog must show the current year.
		assertTrue(about, about.contains("2016 - " + Calendar.getInstance().get(Calendar.YEAR)));

		browser.findElement(By.xpath("//button[.='Close']")).click();
		// Close must remove the dialog from the page, not just hide it.
		assertTrue(browser.findElements(By.className("gwt-DialogBox")).isEmpty());
	}

	@Test
	public void styleSheetAndAViewerThatShowsThePageImageOnly() throws InterruptedException {
		// setStyleSheet must add a link to /widget.css in the head.
		js("widget.setStyleSheet('/widget.css'); widget.setEditable(false)");
		until("document.querySelector(\"head link[href='/widget.css']\")");

		// A second widget, built in a new div with false as its fourth argument.
		js("var div = document.createElement('div'); div.id = 'viewer'; document.body.appendChild(div);"
				+ "window.viewer = new galmevik.JsMnovaWidget('viewer', '300', '200', false);"
				+ "viewer.setData(arguments[0], 'viewed.txt')", BASE64);
		// The viewer shows its page as an <img> with a PNG data URL.
		until("document.querySelector('#viewer img').src.indexOf('data:image/png') == 0");
		// It must have no canvas and no menu bar.
		assertTrue(browser.findElements(By.cssSelector("#viewer canvas, #viewer .gwt-MenuBar")).isEmpty());
	}
}
