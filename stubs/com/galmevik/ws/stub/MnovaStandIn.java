/*
 * Stand-in for the Mnova program, which is a host and renderer that can't be had here. It serves
 * the generated MnovaTCPService over Thrift's binary protocol and computes its answers from the
 * bytes it is sent: each non-empty line "<type> <name> <numbers...>" of a document is a page with
 * one item, drawn as a PNG of those points.
 */
package com.galmevik.ws.stub;

import com.galmevik.ws.wrapper.MnovaTCPService;
import com.galmevik.ws.wrapper.ThIntesityOperation;
import com.galmevik.ws.wrapper.ThItem;
import com.galmevik.ws.wrapper.ThMnovaDocument;
import com.galmevik.ws.wrapper.ThPage;
import com.galmevik.ws.wrapper.ThRect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.thrift.TException;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;

public class MnovaStandIn implements MnovaTCPService.Iface {

	static final int WIDTH = 600, HEIGHT = 400;
	static final double PLOT_X = 50, PLOT_Y = 30, PLOT_WIDTH = 520, PLOT_HEIGHT = 330;

	/** One page: its item's points and the part of them that is shown. */
	static class Plot {
		final String pageUuid = UUID.randomUUID().toString();
		final String itemUuid = UUID.randomUUID().toString();
		final String type, name;
		final double[] points;
		double x0, x1, y0, y1, scale = 1;

		Plot(String type, String name, double[] points) {
			this.type = type;
			this.name = name;
			this.points = points;
			fullRange();
		}

		void fullRange() {
			double min = 0, max = 0;
			for (double p : points) {
				min = Math.min(min, p);
				max = Math.max(max, p);
			}
			x0 = 0;
			x1 = points.length - 1;
			y0 = min;
			y1 = max;
		}
	}

	static class Document {
		final String fUuid = UUID.randomUUID().toString();
		final byte[] bytes;
		final List<Plot> plots;

		Document(byte[] bytes, List<Plot> plots) {
			this.bytes = bytes;
			this.plots = plots;
		}
	}

	private final Map<String, Document> documents = new ConcurrentHashMap<String, Document>();

	@Override
	public ThMnovaDocument open(ByteBuffer document, String uuid, String fileName, int page, int dpi)
			throws TException {
		byte[] bytes = new byte[document.remaining()];
		document.get(bytes);
		List<Plot> plots = new ArrayList<Plot>();
		for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
			String[] words = line.trim().split("\\s+");
			if (words.length < 3)
				continue;
			try {
				double[] points = new double[words.length - 2];
				for (int i = 0; i < points.length; i++)
					points[i] = Double.parseDouble(words[i + 2]);
				plots.add(new Plot(words[0], words[1], points));
			} catch (NumberFormatException notAPage) {
				// not a page line
			}
		}
		if (plots.isEmpty())
			throw new TException("No page in " + fileName);
		Document doc = new Document(bytes, plots);
		documents.put(uuid, doc);
		List<ThPage> pages = new ArrayList<ThPage>();
		for (Plot plot : plots)
			pages.add(draw(plot));
		return new ThMnovaDocument(doc.fUuid, fileName, pages,
				new ThRect(0, 0, WIDTH * 25.4 / dpi, HEIGHT * 25.4 / dpi));
	}

	@Override
	public ByteBuffer save(String fUuid, String uuid) throws TException {
		return ByteBuffer.wrap(document(uuid).bytes);
	}

	@Override
	public void close(String fUuid, String uuid) {
		documents.remove(uuid);
	}

	@Override
	public ThPage zoom(String fUuid, String uuid, String itemId, ThRect rect) throws TException {
		Plot plot = plot(uuid, itemId);
		if (rect.fX == 0 && rect.fY == 0 && rect.fWidth == 0 && rect.fHeight == 0) {
			plot.fullRange();
			return draw(plot);
		}
		double xSpan = plot.x1 - plot.x0;
		double x0 = plot.x0 + (rect.fX - PLOT_X) / PLOT_WIDTH * xSpan;
		plot.x1 = plot.x0 + (rect.fX + rect.fWidth - PLOT_X) / PLOT_WIDTH * xSpan;
		plot.x0 = x0;
		if ("2D".equals(plot.type)) {
			double ySpan = plot.y1 - plot.y0;
			double y0 = plot.y0 + (PLOT_Y + PLOT_HEIGHT - rect.fY - rect.fHeight) / PLOT_HEIGHT * ySpan;
			plot.y1 = plot.y0 + (PLOT_Y + PLOT_HEIGHT - rect.fY) / PLOT_HEIGHT * ySpan;
			plot.y0 = y0;
		}
		return draw(plot);
	}

	@Override
	public ThPage pan(String fUuid, String uuid, String itemId, double width, double height) throws TException {
		Plot plot = plot(uuid, itemId);
		double dx = width / PLOT_WIDTH * (plot.x1 - plot.x0);
		double dy = height / PLOT_HEIGHT * (plot.y1 - plot.y0);
		plot.x0 -= dx;
		plot.x1 -= dx;
		plot.y0 += dy;
		plot.y1 += dy;
		return draw(plot);
	}

	@Override
	public ThPage intensity(String fUuid, String uuid, String itemId, ThIntesityOperation operation, double factor)
			throws TException {
		Plot plot = plot(uuid, itemId);
		if (operation == ThIntesityOperation.INCREASE_INTENSITY)
			plot.scale *= factor;
		else if (operation == ThIntesityOperation.DECREASE_INTENSITY)
			plot.scale /= factor;
		else {
			plot.scale = 1;
			plot.fullRange();
		}
		return draw(plot);
	}

	private Document document(String uuid) throws TException {
		Document doc = documents.get(uuid);
		if (doc == null)
			throw new TException("Unknown document " + uuid);
		return doc;
	}

	private Plot plot(String uuid, String itemId) throws TException {
		for (Plot plot : document(uuid).plots)
			if (plot.itemUuid.equals(itemId))
				return plot;
		throw new TException("Unknown item " + itemId);
	}

	/** Draws the shown part of the points, scaled by the intensity, inside the plot rectangle. */
	static ThPage draw(Plot plot) throws TException {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.GRAY);
		g.drawRect((int) PLOT_X, (int) PLOT_Y, (int) PLOT_WIDTH, (int) PLOT_HEIGHT);
		g.drawString(plot.type + " " + plot.name, (int) PLOT_X, (int) PLOT_Y - 10);
		g.clipRect((int) PLOT_X, (int) PLOT_Y, (int) PLOT_WIDTH, (int) PLOT_HEIGHT);
		double xSpan = plot.x1 == plot.x0 ? 1 : plot.x1 - plot.x0;
		double ySpan = plot.y1 == plot.y0 ? 1 : plot.y1 - plot.y0;
		Path2D.Double line = new Path2D.Double();
		for (int i = 0; i < plot.points.length; i++) {
			double x = PLOT_X + (i - plot.x0) / xSpan * PLOT_WIDTH;
			double y = PLOT_Y + PLOT_HEIGHT - (plot.points[i] * plot.scale - plot.y0) / ySpan * PLOT_HEIGHT;
			if (i == 0)
				line.moveTo(x, y);
			else
				line.lineTo(x, y);
		}
		g.setColor(Color.BLUE);
		g.setStroke(new BasicStroke(2));
		g.draw(line);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new TException(e);
		}
		ThItem item = new ThItem(plot.itemUuid, plot.name, plot.type, "", new ThRect(10, 10, WIDTH - 20, HEIGHT - 20),
				new ThRect(PLOT_X, PLOT_Y, PLOT_WIDTH, PLOT_HEIGHT), 0);
		return new ThPage(plot.pageUuid, Collections.singletonList(item), ByteBuffer.wrap(png.toByteArray()));
	}

	/** Serves the handler on host:port from a thread of its own; stop() on the answer ends it. */
	public static TServer serve(MnovaTCPService.Iface handler, String host, int port) throws TException {
		TServerSocket socket = new TServerSocket(new InetSocketAddress(host, port));
		final TServer server = new TSimpleServer(
				new TServer.Args(socket).processor(new MnovaTCPService.Processor<MnovaTCPService.Iface>(handler)));
		Thread thread = new Thread(server::serve, "mnova-stand-in");
		thread.start();
		return server;
	}

	/** Arguments: host and port, 127.0.0.1 and 9090 as the server's settings have them. */
	public static void main(String[] args) throws TException {
		System.setProperty("java.awt.headless", "true");
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 9090;
		serve(new MnovaStandIn(), host, port);
		System.out.println("Mnova stand-in listening on " + host + ":" + port);
	}
}
