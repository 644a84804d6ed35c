/*
 * Stand-in for the visual-search web service (an ASMX SOAP service that this machine can't reach).
 * It answers the app's four SOAP actions from the data files beside it (settings.properties,
 * categories.txt, catalogue.txt) and serves the product images and the magazine app's download.
 *
 * Run from the project's root: java stubs/visualsearch/VisualSearchService.java [dataFolder]
 * It listens on 127.0.0.1 port 80; stubs/hosts points the app's host names there.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VisualSearchService
{
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String IMAGE_HOST = "http://visualsearch.example";
	static final String SHOP_HOST = "http://www.visualsearch.example";
	static final Pattern IMAGE_PATH = Pattern.compile(".*/img/(\\w+)_([ms])\\.png");
	static final int APK_SIZE = 600 * 1024;

	static class Category
	{
		int id, menuFlag;
		String name;
		Category parent;
		List<Category> subs = new ArrayList<>();
	}

	static class Product
	{
		String id, title, brand, listPrice, price, clientName;
		Color colour;
		Category type;

		String imageID()
		{
			return "IMG" + id;
		}
	}

	static final Properties settings = new Properties();
	static final List<Category> tops = new ArrayList<>();
	static final List<Product> catalogue = new ArrayList<>();

	public static void main(String[] args) throws Exception
	{
		Path dir = Path.of(args.length > 0 ? args[0] : "stubs/visualsearch");
		try (InputStream in = Files.newInputStream(dir.resolve("settings.properties")))
		{
			settings.load(in);
		}
		Map<Integer, Category> byId = readCategories(dir.resolve("categories.txt"));
		for (String line : dataLines(dir.resolve("catalogue.txt")))
		{
			String[] f = line.split("\\|");
			Product p = new Product();
			p.id = f[0]; p.title = f[1]; p.brand = f[2]; p.listPrice = f[3]; p.price = f[4];
			p.colour = Color.decode(f[5]);
			p.type = byId.get(Integer.parseInt(f[6]));
			p.clientName = f[7];
			catalogue.add(p);
		}

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", VisualSearchService::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("visual-search stand-in: " + catalogue.size() + " products, listening on 127.0.0.1:80");
	}

	static List<String> dataLines(Path file) throws IOException
	{
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				lines.add(line);
		return lines;
	}

	/** Each line is id|name|menuFlag, indented two spaces a level below its parent. */
	static Map<Integer, Category> readCategories(Path file) throws IOException
	{
		Map<Integer, Category> byId = new LinkedHashMap<>();
		List<Category> path = new ArrayList<>();
		for (String line : dataLines(file))
		{
			int level = (line.length() - line.stripLeading().length()) / 2;
			String[] f = line.strip().split("\\|");
			Category c = new Category();
			c.id = Integer.parseInt(f[0]); c.name = f[1]; c.menuFlag = Integer.parseInt(f[2]);
			while (path.size() > level)
				path.remove(path.size() - 1);
			if (level == 0)
				tops.add(c);
			else
			{
				c.parent = path.get(level - 1);
				c.parent.subs.add(c);
			}
			path.add(c);
			byId.put(c.id, c);
		}
		return byId;
	}

	static void handle(HttpExchange ex) throws IOException
	{
		try
		{
			// The app asks for //d/..., which URI would read as an authority: match the raw text.
			String path = ex.getRequestURI().toString();
			Matcher image = IMAGE_PATH.matcher(path);
			if (ex.getRequestMethod().equals("POST"))
				soap(ex);
			else if (path.endsWith("/d/MobileDressBooks.apk"))
			{
				// Unlike a real Android package, which is a ZIP archive, this download is only a
				// fixed run of patterned bytes. Its size and content type look right, but anything
				// that unzips or installs it will not find a valid archive.
				byte[] apk = new byte[APK_SIZE];
				for (int i = 0; i < apk.length; i++)
					apk[i] = (byte)(i * 31 >> 3);
				send(ex, 200, "application/vnd.android.package-archive", apk);
			}
			else if (image.matches() && product(image.group(1)) != null)
				// PNG bytes as a plain stream: a JVM host's URL.getContent turns image/png into an
				// image source, where Android's hands the app the stream it reads.
				send(ex, 200, "application/octet-stream", png(product(image.group(1)).colour, image.group(2).equals("m") ? 300 : 150));
			else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
				+ esc(String.valueOf(e)) + "</faultstring></soap:Fault>"));
		}
	}

	/** The product whose image id is given, or null. */
	static Product product(String imageID)
	{
		for (Product p : catalogue)
			if (p.imageID().equals(imageID))
				return p;
		return null;
	}

	static void soap(HttpExchange ex) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element body = (Element)dbf.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS(SOAP, "Body").item(0);
		Element request = firstElement(body);
		String action = request.getLocalName();
		Map<String, String> in = new LinkedHashMap<>();
		for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				in.put(n.getLocalName(), n.getTextContent());

		StringBuilder items = new StringBuilder();
		int result = 0;
		switch (action)
		{
			case "AppGetAppParams":
				for (String name : settings.stringPropertyNames())
					items.append("<AppParam><name>").append(esc(name)).append("</name><value>")
						.append(esc(settings.getProperty(name))).append("</value></AppParam>");
				break;
			case "AppGetCategoryLists":
				for (Category c : tops)
					appendCategory(items, c);
				break;
			case "AppCellPhoneVisualSearch":
			{
				Color colour = meanColour(in.get("InArrayImageData"));
				if (colour == null)
					result = 3;
				else
					appendRanking(items, colour, null, number(in, "InTopNum"), number(in, "InSubCategoryNo"), number(in, "InProductTypeNo"));
				break;
			}
			case "AppCellPhoneFindSimilar":
			{
				Product source = product(in.get("InImageID"));
				if (source == null)
					result = 2;
				else
					appendRanking(items, source.colour, source, number(in, "InTopNum"), -1, number(in, "InProductTypeNo"));
				break;
			}
			default:
				result = 1;
		}
		String reply = "<" + action + "Response xmlns=\"" + esc(request.getNamespaceURI()) + "\"><" + action + "Result>" + result
			+ "</" + action + "Result>" + (result == 0 ? "<OutArrayData>" + items + "</OutArrayData>" : "") + "</" + action + "Response>";
		send(ex, 200, "text/xml; charset=utf-8", envelope(reply));
	}

	static Element firstElement(Node parent)
	{
		Node n = parent.getFirstChild();
		while (!(n instanceof Element))
			n = n.getNextSibling();
		return (Element)n;
	}

	static int number(Map<String, String> in, String name)
	{
		String value = in.get(name);
		return value == null || value.isBlank() ? -1 : Integer.parseInt(value.trim());
	}

	static int recordCount(Category c)
	{
		int count = 0;
		for (Product p : catalogue)
			for (Category t = p.type; t != null; t = t.parent)
				if (t == c)
					count++;
		return c.id == 0 ? catalogue.size() : count;
	}

	static void appendCategory(StringBuilder out, Category c)
	{
		out.append("<CategoryInfo><name>").append(esc(c.name)).append("</name><id>").append(c.id)
			.append("</id><recordCount>").append(recordCount(c)).append("</recordCount><menuFlag>").append(c.menuFlag).append("</menuFlag>");
		if (!c.subs.isEmpty())
		{
			out.append("<arraySubItems>");
			for (Category sub : c.subs)
				appendCategory(out, sub);
			out.append("</arraySubItems>");
		}
		out.append("</CategoryInfo>");
	}

	/** The photo's mean colour, or null when it is not an image that ImageIO can decode. */
	static Color meanColour(String base64)
	{
		BufferedImage img;
		try
		{
			img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64 == null ? "" : base64)));
		}
		catch (IOException | IllegalArgumentException e)
		{
			return null;
		}
		if (img == null)
			return null;
		long r = 0, g = 0, b = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
			{
				int rgb = img.getRGB(x, y);
				r += rgb >> 16 & 0xFF;
				g += rgb >> 8 & 0xFF;
				b += rgb & 0xFF;
			}
		long n = (long)img.getWidth() * img.getHeight();
		return new Color((int)(r / n), (int)(g / n), (int)(b / n));
	}

	static int distance(Color a, Color b)
	{
		int dr = a.getRed() - b.getRed(), dg = a.getGreen() - b.getGreen(), db = a.getBlue() - b.getBlue();
		return dr * dr + dg * dg + db * db;
	}

	/** Up to topNum products nearest the colour, within the categories that are not -1, less one product. */
	static void appendRanking(StringBuilder out, Color colour, Product except, int topNum, int subCategory, int productType)
	{
		catalogue.stream()
			.filter(p -> p != except)
			.filter(p -> subCategory == -1 || p.type.parent.id == subCategory)
			.filter(p -> productType == -1 || p.type.id == productType)
			.sorted(Comparator.comparingInt(p -> distance(p.colour, colour)))
			.limit(topNum < 0 ? Long.MAX_VALUE : topNum)
			.forEach(p -> out.append("<ClientProductListForCellPhone>")
				.append(field("productID", p.id)).append(field("productTitle", p.title)).append(field("brand", p.brand))
				.append(field("listPrice", p.listPrice)).append(field("price", p.price)).append(field("imageID", p.imageID()))
				.append(field("mediumImageURL", IMAGE_HOST + "/img/" + p.imageID() + "_m.png"))
				.append(field("smallImageURL", IMAGE_HOST + "/img/" + p.imageID() + "_s.png"))
				.append(field("webURL", SHOP_HOST + "/shop/" + p.id)).append(field("comment", ""))
				.append(field("clientName", p.clientName)).append(field("displayFlag", "1"))
				.append("</ClientProductListForCellPhone>"));
	}

	static String field(String name, String value)
	{
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static byte[] png(Color colour, int size) throws IOException
	{
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				img.setRGB(x, y, colour.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static byte[] envelope(String body)
	{
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + body
			+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(data);
		}
	}
}
