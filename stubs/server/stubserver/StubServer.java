/*
 * Stand-in server on this machine for the sites jSMS talks to: the update site (updates.example)
 * and the sites of the stand-in operators in stubs/operators. jSMS reaches it as its HTTP proxy
 * (Proxy.server, Proxy.port), so every request carries an absolute URL and is answered by its
 * host. It is not part of the program's jar.
 */
package stubserver;

import jSMS.JSMS;
import jSMS.operator.AbstractOperator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	/** Messages a sender may send through one operator each day. */
	public static final int DAILY_LIMIT = 5;
	/** The first digits, after the DDD, of the numbers each operator serves unless ported. */
	private static final String[][] PREFIXES = { { "Livre", "89" }, { "Conecta", "7" } };

	private final Properties accounts = new Properties();
	/** session id -> image code */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> classFiles = new HashMap<String, byte[]>();
	private final File logFile;
	private final Properties ported = new Properties();
	private final Random random = new Random();
	/** operator, sender and day -> messages sent */
	private final Map<String, Integer> sent = new HashMap<String, Integer>();
	private final HttpServer server;
	private final Hashtable<String, String> versions = new Hashtable<String, String>();

	/**
	 * Compiles the operators in stubsDir/operators against the program's classes, reads the data
	 * files in stubsDir/server and starts serving on port (0 takes a free one).
	 */
	public StubServer(File stubsDir, int port, File logFile) throws Exception {
		this.logFile = logFile;
		load(accounts, new File(stubsDir, "server/contas.properties"));
		load(ported, new File(stubsDir, "server/portabilidade.properties"));
		compileOperators(new File(stubsDir, "operators/operator"));

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", e.toString().getBytes());
			}
		});
		server.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File logFile = new File(args.length > 1 ? args[1] : "stub-sms.log");
		StubServer stubServer = new StubServer(new File("stubs"), port, logFile);
		System.out.println("Servidor em 127.0.0.1:" + stubServer.getPort() + ", registro em " + logFile.getAbsolutePath());
	}

	private static String classPathOf(Class<?> c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private void compileOperators(File sourceDir) throws Exception {
		File outputDir = Files.createTempDirectory("stub-operators").toFile();
		List<String> arguments = new ArrayList<String>();
		arguments.add("-nowarn");
		arguments.add("-d");
		arguments.add(outputDir.getPath());
		arguments.add("-cp");
		arguments.add(classPathOf(AbstractOperator.class) + File.pathSeparator
				+ classPathOf(org.apache.http.impl.client.DefaultHttpClient.class) + File.pathSeparator
				+ classPathOf(org.apache.http.HttpHost.class));
		for (File source : sourceDir.listFiles())
			arguments.add(source.getPath());
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler.run(null, null, null, arguments.toArray(new String[0])) != 0)
			throw new IOException("operators did not compile");

		File classDir = new File(outputDir, "operator");
		for (File classFile : classDir.listFiles())
			classFiles.put(classFile.getName(), Files.readAllBytes(classFile.toPath()));

		// The version of each operator is the one its own class gives.
		versions.put("jSMS", JSMS.VERSION);
		URLClassLoader loader = new URLClassLoader(new java.net.URL[] { outputDir.toURI().toURL() },
				AbstractOperator.class.getClassLoader());
		for (String fileName : classFiles.keySet()) {
			if (fileName.contains("$"))
				continue;
			String className = "operator." + fileName.replace(".class", "");
			AbstractOperator operator = (AbstractOperator) loader.loadClass(className).getDeclaredConstructor().newInstance();
			versions.put(className, String.valueOf(operator.getVersionNumber()));
		}
		loader.close();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws Exception {
		String host = exchange.getRequestURI().getHost();
		if (host == null)
			host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = readForm(exchange);

		if (host.equals("updates.example"))
			handleUpdateSite(exchange, path);
		else if (host.equals("portabilidade.example") && path.equals("/consulta"))
			replyText(exchange, "Operadora: " + operatorOf(form.get("numero")));
		else if (host.equals("sms.livre.example") && path.equals("/enviar"))
			replyText(exchange, send("Livre", form));
		else if (host.equals("sms.conecta.example"))
			handleConecta(exchange, path, form);
		else
			reply(exchange, 404, "text/plain", "nao encontrado".getBytes());
	}

	/**
	 * Login, then an image with a fresh code for the session, then the message with that code.
	 */
	private void handleConecta(HttpExchange exchange, String path, Map<String, String> form) throws Exception {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String session = cookie == null ? null : cookie.replaceFirst(".*sessao=([0-9]+).*", "$1");

		if (path.equals("/login")) {
			String password = accounts.getProperty(form.get("usuario"));
			if (password == null || !password.equals(form.get("senha"))) {
				replyText(exchange, "login invalido");
				return;
			}
			session = String.valueOf(random.nextInt(1000000));
			exchange.getResponseHeaders().add("Set-Cookie", "sessao=" + session + "; Path=/");
			replyText(exchange, "<html><body>Digite o codigo: <img src=\"/imagem/" + session + ".png\"></body></html>");
		} else if (path.startsWith("/imagem/")) {
			String code = String.valueOf(10000 + random.nextInt(90000));
			synchronized (this) {
				codes.put(path.substring("/imagem/".length()).replace(".png", ""), code);
			}
			log("codigo " + code);

			BufferedImage image = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, 100, 30);
			graphics.setColor(Color.BLACK);
			graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
			graphics.drawString(code, 12, 22);
			graphics.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			reply(exchange, 200, "image/png", png.toByteArray());
		} else if (path.equals("/enviar")) {
			String code;
			synchronized (this) {
				code = codes.remove(session);
			}
			if (code == null || !code.equals(form.get("codigo")))
				replyText(exchange, "codigo invalido");
			else
				replyText(exchange, send("Conecta", form));
		} else
			reply(exchange, 404, "text/plain", "nao encontrado".getBytes());
	}

	private void handleUpdateSite(HttpExchange exchange, String path) throws IOException {
		if (path.equals("/jSMS.version")) {
			replyText(exchange, "stable=" + JSMS.VERSION + "\nunstable=v3.12\n");
		} else if (path.equals("/jSMS_operators.version")) {
			reply(exchange, 200, "application/octet-stream", serialize(versions));
		} else if (path.startsWith("/download/operators/operator.")) {
			// The class file and its inner classes, by file name.
			String simpleName = path.substring("/download/operators/operator.".length());
			Hashtable<String, byte[]> files = new Hashtable<String, byte[]>();
			for (Map.Entry<String, byte[]> entry : classFiles.entrySet())
				if (entry.getKey().equals(simpleName + ".class") || entry.getKey().startsWith(simpleName + "$"))
					files.put(entry.getKey(), entry.getValue());
			if (files.isEmpty())
				reply(exchange, 404, "text/plain", "nao encontrado".getBytes());
			else
				reply(exchange, 200, "application/octet-stream", serialize(files));
		} else
			reply(exchange, 404, "text/plain", "nao encontrado".getBytes());
	}

	private static void load(Properties properties, File file) throws IOException {
		FileReader reader = new FileReader(file);
		properties.load(reader);
		reader.close();
	}

	private synchronized void log(String line) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(logFile, true));
		out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + line);
		out.close();
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int index = pair.indexOf('=');
			if (index > 0)
				form.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "ISO-8859-1"));
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	private static void replyText(HttpExchange exchange, String text) throws IOException {
		reply(exchange, 200, "text/html; charset=ISO-8859-1", text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * The operator a number was ported to, else the one whose prefixes it starts with.
	 */
	private String operatorOf(String number) {
		if (number == null || number.length() != 10)
			return "desconhecida";
		if (ported.containsKey(number))
			return ported.getProperty(number);
		for (String[] prefixes : PREFIXES)
			if (prefixes[1].indexOf(number.charAt(2)) != -1)
				return prefixes[0];
		return "desconhecida";
	}

	/**
	 * Accepts a message to a number the operator serves, up to DAILY_LIMIT per sender and day, and
	 * records it in the log.
	 */
	private synchronized String send(String operator, Map<String, String> form) throws IOException {
		String to = form.get("para");
		if (!operator.equals(operatorOf(to)))
			return "numero nao atendido";
		String key = operator + "|" + form.get("de") + "|" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		int count = sent.containsKey(key) ? sent.get(key) : 0;
		if (count >= DAILY_LIMIT)
			return "limite excedido";
		sent.put(key, count + 1);
		log(operator + " de " + form.get("de") + " para " + to + ": " + form.get("mensagem"));
		return "mensagem enviada";
	}

	private static byte[] serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return bytes.toByteArray();
	}

	public void stop() {
		server.stop(0);
	}
}
