package com.evrirex.xinridemo.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for Cloopen's SMS REST service (app.cloopen.com:8883), which the Cloopen SDK posts
 * template messages to and which can't be had here. HTTPS on 127.0.0.1:8883 with the keystore the
 * build makes (system property sms.keystore, PKCS12, password "standin"); the JVM reaches it through
 * -Djdk.net.hosts.file. It answers as that service does ("000000" is success) and delivers each
 * message to the outbox instead of a phone. Its failure codes are its own.
 */
public class SmsServiceStandin {
	static HttpsServer server;
	/** Delivered messages, oldest first: {to, datas[0], datas[1], ...}. */
	public static final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] pass = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("sms.keystore"));
		ks.load(in, pass);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Sets up the JDK's TLS tables now, before Robolectric puts Conscrypt first among the
		// providers (they can't be built from Conscrypt's EC parameters), and keeps key exchange
		// to P-256, which Conscrypt's key generator serves.
		System.setProperty("jdk.tls.namedGroups", "secp256r1");
		ssl.createSSLEngine();
		// Another run on this machine may hold the port for a while.
		for (long end = System.currentTimeMillis() + 30000; server == null;) {
			try {
				server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8883), 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/2013-12-26/Accounts/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		});
		server.start();
	}

	/** The code (first template datum) last sent to phone, or null. */
	public static String lastCode(String phone) {
		synchronized (outbox) {
			for (int i = outbox.size() - 1; i >= 0; i--) {
				if (outbox.get(i)[0].equals(phone)) {
					return outbox.get(i)[1];
				}
			}
		}
		return null;
	}

	static void serve(HttpExchange ex) {
		try {
			String reply = send(ex.getRequestURI().getPath(), ex.getRequestURI().getQuery(),
					ex.getRequestHeaders().getFirst("Authorization"), new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] out = reply.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static String send(String path, String query, String auth, String body) {
		if (!path.matches("/2013-12-26/Accounts/[^/]+/SMS/TemplateSMS") || query == null || !query.startsWith("sig=")
				|| auth == null) {
			return status("111000", "鉴权失败");
		}
		JsonObject req;
		try {
			req = JsonParser.parseString(body).getAsJsonObject();
		} catch (Exception e) {
			return status("111001", "包体格式错误");
		}
		if (!req.has("appId") || !req.has("to") || !req.has("templateId")) {
			return status("111002", "缺少必选参数");
		}
		List<String> datas = new ArrayList<String>();
		if (req.has("datas")) {
			for (JsonElement d : req.getAsJsonArray("datas")) {
				datas.add(d.getAsString());
			}
		}
		for (String to : req.get("to").getAsString().split(",")) {
			List<String> msg = new ArrayList<String>(datas);
			msg.add(0, to.trim());
			outbox.add(msg.toArray(new String[0]));
		}
		JsonObject sms = new JsonObject();
		sms.addProperty("smsMessageSid", UUID.randomUUID().toString().replace("-", ""));
		sms.addProperty("dateCreated", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		JsonObject reply = new JsonObject();
		reply.addProperty("statusCode", "000000");
		reply.add("templateSMS", sms);
		return reply.toString();
	}

	static String status(String code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("statusCode", code);
		reply.addProperty("statusMsg", msg);
		return reply.toString();
	}
}
