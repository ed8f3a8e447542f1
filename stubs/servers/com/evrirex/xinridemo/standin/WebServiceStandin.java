package com.evrirex.xinridemo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the maker's web service that server.Urlserver posts to (UTF-8 form fields in,
 * JSON out, under /app/ and /App/), which can't be had here. A small working replacement on
 * 127.0.0.1: users, devices bound to a phone, e-key grants, ride records, system messages,
 * about-us, suggestions and the latest app version live in memory while it runs.
 */
public class WebServiceStandin {
	static HttpServer server;
	static String base;
	static final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	/** eq_code -> {owner phone, Factory_code, eq_name} */
	static final Map<String, String[]> devices = new LinkedHashMap<String, String[]>();
	/** {owner phone, granted phone, eq_code} */
	static final List<String[]> grants = new ArrayList<String[]>();
	/** {eq_code, phone, nickName, record_time, status} */
	static final List<String[]> records = new ArrayList<String[]>();
	/** {msg_id, title, content, create_time} */
	static final List<String[]> messages = new ArrayList<String[]>();
	/** {phone, text} */
	public static final List<String[]> suggestions = new ArrayList<String[]>();
	static final Map<String, String> aboutUs = new LinkedHashMap<String, String>();
	static int latestVersion = 1;
	static byte[] apk;

	/** Starts the service once per JVM and returns its base address, e.g. http://127.0.0.1:40123. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) {
					serve(ex);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "web-standin");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			aboutUs.put("ApplicationName", "云途出行");
			aboutUs.put("Web_url", base);
			aboutUs.put("Phone_num", "0000-0000000");
			aboutUs.put("Comany_email", "service@example.com");
			aboutUs.put("Introduction", "本地替身服务");
			publish(1);
		}
		return base;
	}

	/** Posts a system message the app will poll through getSystemMessage; returns its msg_id. */
	public static synchronized String postMessage(String title, String content) {
		String id = String.valueOf(messages.size() + 1);
		messages.add(new String[] { id, title, content, now() });
		return id;
	}

	/** Makes versionCode the latest version, served as a freshly built apk. */
	public static synchronized void publish(int versionCode) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(String.valueOf(versionCode).getBytes("UTF-8"));
		zip.close();
		latestVersion = versionCode;
		apk = bytes.toByteArray();
	}

	static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			String type = "application/json; charset=utf-8";
			if (path.equals("/app/xinridemo.apk")) {
				synchronized (WebServiceStandin.class) {
					out = apk;
				}
				type = "application/vnd.android.package-archive";
			} else {
				String reply = handle(path, form(ex.getRequestBody()));
				if (reply == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				out = reply.getBytes("UTF-8");
			}
			ex.getResponseHeaders().set("Content-Type", type);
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

	static Map<String, String> form(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : b.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return f;
	}

	/** Does one request's work on the state; returns the JSON reply, or null for an unknown path. */
	static synchronized String handle(String path, Map<String, String> f) {
		String phone = f.containsKey("mobile_num") ? f.get("mobile_num") : "";
		String eq = f.containsKey("eq_code") ? f.get("eq_code") : "";
		Map<String, String> user = users.get(phone);
		String[] device = devices.get(eq);
		List<Object> list = new ArrayList<Object>();
		switch (path) {
		case "/app/iosReg.aspx":
			if (phone.length() != 11) {
				return error("手机号码错误");
			}
			if (user != null) {
				return error("该手机号已注册");
			}
			user = new HashMap<String, String>();
			for (String k : new String[] { "nick_name", "email", "name", "sex", "age", "current_city", "image" }) {
				user.put(k, "");
			}
			user.put("user_password", f.get("user_password"));
			users.put(phone, user);
			return ok("注册成功");
		case "/app/iosLogin.aspx":
			if (user == null) {
				return error("该手机号未注册");
			}
			return user.get("user_password").equals(f.get("user_password")) ? ok("登录成功") : error("密码错误");
		case "/app/updatepassword.aspx":
			if (user == null) {
				return error("该手机号未注册");
			}
			user.put("user_password", f.get("user_password"));
			return ok("密码修改成功");
		case "/app/UpdateUser.aspx":
			if (user == null) {
				return error("该手机号未注册");
			}
			for (String k : new String[] { "nick_name", "email", "name", "sex", "age", "current_city" }) {
				if (f.containsKey(k)) {
					user.put(k, f.get(k));
				}
			}
			return ok("修改成功");
		case "/app/getUserInfo.aspx":
			if (user == null) {
				return error("该手机号未注册");
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>(user);
			info.remove("user_password");
			info.put("mobile_num", phone);
			return json(info);
		case "/app/connectCar.aspx":
			if (user == null) {
				return error("该手机号未注册");
			}
			if (eq.equals("")) {
				return error("设备号为空");
			}
			if (device != null && !device[0].equals(phone)) {
				return error("该设备已被其他手机绑定");
			}
			if (device == null) {
				devices.put(eq, new String[] { phone, f.get("Factory_code"), eq });
			}
			return ok("绑定设备成功");
		case "/app/closeCarConnection.aspx":
			if (device == null || !device[0].equals(phone)) {
				return error("您没有绑定该设备");
			}
			devices.remove(eq);
			return ok("取消绑定设备成功");
		case "/app/closeAllCarConnection.aspx":
			if (user == null) {
				return error("该手机号未注册");
			}
			for (Iterator<String[]> it = devices.values().iterator(); it.hasNext();) {
				if (it.next()[0].equals(phone)) {
					it.remove();
				}
			}
			return ok("取消所有绑定设备成功");
		case "/app/getMobileEquickment.aspx":
			for (Map.Entry<String, String[]> d : devices.entrySet()) {
				if (d.getValue()[0].equals(phone)) {
					list.add(obj("eq_code", d.getKey(), "Factory_code", d.getValue()[1], "eq_name", d.getValue()[2]));
				}
			}
			return json(list);
		case "/app/UpdateEqName.aspx":
			if (device == null || !device[0].equals(phone)) {
				return error("您没有绑定该设备");
			}
			device[2] = f.get("newEq_Name");
			return ok("修改设备名称成功");
		case "/app/AddAuthorize.aspx":
			String to = f.containsKey("AuthorizeMobile_Num") ? f.get("AuthorizeMobile_Num") : "";
			if (device == null || !device[0].equals(phone)) {
				return error("只有设备的拥有者才能授权");
			}
			if (to.length() != 11 || to.equals(phone)) {
				return error("被授权的手机号码错误");
			}
			for (String[] g : grants) {
				if (g[1].equals(to) && g[2].equals(eq)) {
					return error("该设备已授权给此手机");
				}
			}
			grants.add(new String[] { phone, to, eq });
			return ok("授权成功");
		case "/app/getAuthorList.aspx":
			for (String[] g : grants) {
				if (g[0].equals(phone)) {
					list.add(obj("AuthorizeMobile_Num", g[1], "Car_name", name(g[2]), "Eq_code", g[2]));
				}
			}
			return json(list);
		case "/app/getOtherGivemeEquickment.aspx":
			for (String[] g : grants) {
				if (g[1].equals(phone)) {
					String factory = devices.containsKey(g[2]) ? devices.get(g[2])[1] : "";
					list.add(obj("Eq_code", g[2], "Factory_code", factory, "Car_name", name(g[2]), "AuthorizeMobile_Num", g[1], "Mobile_Num", g[0]));
				}
			}
			return json(list);
		case "/app/CancelAuthorize.aspx":
			return cancel(phone, f.get("AuthorizeMobile_Num"), eq);
		case "/App/CancelAuthorizeBymobile.aspx":
			return cancel(phone, null, eq);
		case "/app/CancelAllAuthorize.aspx":
			if (user == null) {
				return error("取消授权失败！");
			}
			for (Iterator<String[]> it = grants.iterator(); it.hasNext();) {
				if (it.next()[0].equals(phone)) {
					it.remove();
				}
			}
			return ok("取消授权成功");
		case "/app/OpenCarRecord.aspx":
			String code = f.containsKey("Eq_code") ? f.get("Eq_code") : "";
			if (code.equals("")) {
				return error("设备号为空");
			}
			records.add(new String[] { code, phone, f.containsKey("nickName") ? f.get("nickName") : "", f.get("record_time"), f.get("status") });
			return ok("上传成功");
		case "/app/getCarRecord.aspx":
			for (String[] r : records) {
				if (r[0].equals(eq)) {
					list.add(obj("Mobile_Num", r[1], "nickName", r[2], "Record_time", r[3], "Status", r[4]));
				}
			}
			return json(list);
		case "/app/deleteEquipmentRecord.aspx":
			for (Iterator<String[]> it = records.iterator(); it.hasNext();) {
				if (it.next()[0].equals(eq)) {
					it.remove();
				}
			}
			return ok("删除成功");
		case "/app/getSystemMessage.aspx":
			for (String[] m : messages) {
				list.add(obj("msg_id", m[0], "title", m[1], "content", m[2], "create_time", m[3]));
			}
			return json(list);
		case "/app/getAboutUs.aspx":
			return json(aboutUs);
		case "/app/suggest.aspx":
			String text = f.containsKey("suggestContent") ? f.get("suggestContent") : "";
			if (text.trim().equals("")) {
				return error("内容不能为空");
			}
			suggestions.add(new String[] { phone, text });
			return ok("提交成功，感谢您的反馈");
		case "/app/version.aspx":
			return json(obj("version", String.valueOf(latestVersion), "url", base + "/app/xinridemo.apk"));
		default:
			return null;
		}
	}

	/**
	 * Drops the grants of eq_code that phone made (to granted, or to anyone when granted is null)
	 * and, when granted is null, also the grant phone itself holds.
	 */
	static String cancel(String phone, String granted, String eq) {
		boolean found = false;
		for (Iterator<String[]> it = grants.iterator(); it.hasNext();) {
			String[] g = it.next();
			boolean mine = g[0].equals(phone) && (granted == null || g[1].equals(granted));
			if (g[2].equals(eq) && (mine || (granted == null && g[1].equals(phone)))) {
				it.remove();
				found = true;
			}
		}
		return found ? ok("取消授权成功") : error("没有该授权记录");
	}

	static String name(String eq) {
		return devices.containsKey(eq) ? devices.get(eq)[2] : eq;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> obj(String... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static String ok(String text) {
		return json(obj("succeed", text));
	}

	static String error(String reason) {
		return json(obj("Error", reason));
	}

	static String json(Object o) {
		StringBuilder s = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				s.append(s.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return s.length() == 0 ? "{}" : s.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o) {
				s.append(s.length() == 0 ? "[" : ",").append(json(e));
			}
			return s.length() == 0 ? "[]" : s.append(']').toString();
		}
		s.append('"');
		for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
			if (c == '"' || c == '\\') {
				s.append('\\').append(c);
			} else if (c < 0x20) {
				s.append(String.format("\\u%04x", (int) c));
			} else {
				s.append(c);
			}
		}
		return s.append('"').toString();
	}
}
