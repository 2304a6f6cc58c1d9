/*
 * Runs an HTTP server on the loopback address and keeps all of its state in memory. The
 * constructor loads the region tree and the roster from the data directory. GET requests return a
 * file from that directory, named by the last path segment. POST bodies are parsed as URL-encoded
 * forms whose info field is JSON, and are dispatched by that segment while holding the server's
 * lock. A verification runs in order: idcardAndPhoto decrypts the name and ID number, checks the
 * ID's checksum, refuses a person who passed within the window, and then issues an sn. The first
 * getResultBySn poll for that sn answers wait, and a later poll decides once, caches the answer
 * and appends a record. latestRecord, saveAppealInfo and getPayInfoBySn then read or mark those
 * records, by ID number and name or by sn.
 */
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, the social-insurance "clientinterface" server, which can't be had
 * here. It listens on 127.0.0.1:80 (the app reaches it as api.example through stubs/hosts) and
 * answers the app's form posts from its data files (data/regions.json, data/roster.json,
 * data/version.json, the card photos) and from what it is sent; what it is sent is kept in memory.
 * The face comparison of the real service can't be rebuilt: this one accepts every still that
 * decodes as an image, and says so here.
 *
 * Start: mvn -q test-compile exec:java@server (see README.md).
 */
public class ApiServer {

	// The app's own keys and IV (MainActivity for phoneModelInfo, ResultActivity for idcardAndPhoto).
	private static final String MODEL_KEY = "REPLACE_WITH_24CHAR_KEY!";
	private static final String PHOTO_KEY = "REPLACE_WITH_3DES_KEY_24";
	private static final String IV = "12345678";
	// A person who passed within this time is refused with ERR1017.
	private static final long PASSED_RECENTLY_MS = TimeUnit.DAYS.toMillis(90);

	private final Path data;
	private final HttpServer server;
	private final Map<String, JSONObject> regions = new LinkedHashMap<>();
	private final Map<String, JSONObject> roster = new HashMap<>();
	private final Map<String, JSONObject> persons = new HashMap<>();
	private final Map<String, JSONObject> phones = new HashMap<>();
	private final Map<String, JSONObject> verifications = new HashMap<>();
	private final List<JSONObject> records = new ArrayList<>();
	private final AtomicLong snCounter = new AtomicLong();

	public static void main(String[] args) throws IOException {
		ApiServer s = start(Paths.get(args.length > 0 ? args[0] : "stubs/server/data"), 80);
		System.out.println("stand-in server on 127.0.0.1:" + s.port() + ", data " + s.data.toAbsolutePath());
	}

	public static ApiServer start(Path data, int port) throws IOException {
		return new ApiServer(data, port);
	}

	private ApiServer(Path data, int port) throws IOException {
		this.data = data;
		for (Object o : JSON.parseArray(read("regions.json"))) {
			JSONObject r = (JSONObject) o;
			regions.put(r.getString("regionid"), r);
		}
		for (Object o : JSON.parseArray(read("roster.json"))) {
			JSONObject p = (JSONObject) o;
			roster.put(p.getString("idnum"), p);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** What the app reported of the phone used by this ID number, decrypted; null when nothing came. */
	public synchronized JSONObject phone(String idnum) {
		return phones.get(idnum);
	}

	public void stop() {
		server.stop(0);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				serveFile(ex, name);
				return;
			}
			Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject info = form.containsKey("info") ? JSON.parseObject(form.get("info")) : new JSONObject();
			Object answer;
			synchronized (this) {
				switch (name) {
				case "getAreas.do": answer = getAreas(info); break;
				case "socialInsuranceInfoAdd.do": answer = socialInsuranceInfoAdd(info); break;
				case "phoneModelInfo.do": answer = phoneModelInfo(info); break;
				case "idcardAndPhoto.do": answer = idcardAndPhoto(info); break;
				case "getResultBySn.do": answer = getResultBySn(form); break;
				case "vLIByUserIdNumAndNuam.do": answer = latestRecord(info); break;
				case "saveAppealInfo.do": answer = saveAppealInfo(info); break;
				case "getPayInfoBySn.do": answer = getPayInfoBySn(info); break;
				default: send(ex, 404, "text/plain", "no such interface".getBytes(StandardCharsets.UTF_8)); return;
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Path file = data.resolve(name);
		if (name.isEmpty() || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, name.endsWith(".json") ? "application/json;charset=UTF-8" : "application/octet-stream",
					Files.readAllBytes(file));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** The services_type of the region or of its nearest ancestor that the data marks; null when not served. */
	private String servicesType(String regionId) {
		JSONObject r = regionId == null ? null : regions.get(regionId);
		while (r != null) {
			if (r.containsKey("services_type")) {
				return r.getString("services_type");
			}
			r = regions.get(r.getString("parent"));
		}
		return null;
	}

	private Object getAreas(JSONObject info) {
		int level = Integer.parseInt(info.getString("regionlevel"));
		String parent = level == 2 ? "" : info.getString("regionid");
		JSONArray list = new JSONArray();
		for (JSONObject r : regions.values()) {
			if (r.getIntValue("level") == level && r.getString("parent").equals(parent)) {
				list.add(obj("regionid", r.getString("regionid"), "regionname", r.getString("regionname")));
			}
		}
		return obj("data", list);
	}

	private Object socialInsuranceInfoAdd(JSONObject info) {
		String st = servicesType(info.getString("insurance_regionid"));
		if (st == null) {
			return obj("result", "no1");
		}
		persons.put(info.getString("user_idnum"), info);
		return obj("result", "yes", "services_type", st);
	}

	private Object phoneModelInfo(JSONObject info) {
		try {
			String idnum = decrypt(info.getString("user_idnum"), MODEL_KEY);
			info.put("user_idnum", idnum);
			info.put("user_name", decrypt(info.getString("user_name"), MODEL_KEY));
			phones.put(idnum, info);
			return obj("result", "yes");
		} catch (Exception e) {
			return obj("result", "no", "error", "ERR1009");
		}
	}

	private Object idcardAndPhoto(JSONObject info) {
		for (String f : new String[] { "user_name", "user_idnum", "insurence_region_id", "insurancetype", "p1", "p2", "p3" }) {
			if (blank(info.getString(f))) {
				return obj("status", 0, "error", "ERR1008");
			}
		}
		String name, idnum;
		try {
			name = decrypt(info.getString("user_name"), PHOTO_KEY);
			idnum = decrypt(info.getString("user_idnum"), PHOTO_KEY);
		} catch (Exception e) {
			return obj("status", 0, "error", "ERR1009");
		}
		if (!validIdnum(idnum)) {
			return obj("status", 0, "error", "ERR1014");
		}
		long now = System.currentTimeMillis();
		for (JSONObject r : records) {
			if (idnum.equals(r.getString("idnum")) && "RPCONSISTENT".equals(r.getString("verify_result"))
					&& now - r.getLongValue("time") < PASSED_RECENTLY_MS) {
				return obj("status", 0, "error", "ERR1017");
			}
		}
		String sn = "SN" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + snCounter.incrementAndGet();
		JSONObject v = obj("sn", sn, "name", name, "idnum", idnum, "regionid", info.getString("insurence_region_id"),
				"p1", info.getString("p1"), "p2", info.getString("p2"), "p3", info.getString("p3"));
		verifications.put(sn, v);
		return obj("status", 1, "sn", sn);
	}

	static boolean validIdnum(String idnum) {
		if (idnum == null || !idnum.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idnum.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == idnum.charAt(17);
	}

	private Object getResultBySn(Map<String, String> form) {
		JSONObject v = verifications.get(form.get("sn"));
		if (v == null) {
			return new JSONArray(List.of(obj("result", "FAIL")));
		}
		if (!v.getBooleanValue("polled")) {
			v.put("polled", true);
			return new JSONArray(List.of(obj("result", "wait")));
		}
		if (v.containsKey("answer")) {
			return new JSONArray(List.of(v.getJSONObject("answer")));
		}
		JSONObject answer = decide(v);
		v.put("answer", answer);
		String st = servicesType(form.get("insurance_regionid"));
		records.add(obj("sn", v.getString("sn"), "name", v.getString("name"), "idnum", v.getString("idnum"),
				"verify_result", answer.getString("result"),
				"create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				"services_type", st == null ? "" : st, "appeal_status", "0", "time", System.currentTimeMillis(),
				"fee", answer.getString("pay_money")));
		return new JSONArray(List.of(answer));
	}

	private JSONObject decide(JSONObject v) {
		JSONObject person = roster.get(v.getString("idnum"));
		if (person == null) {
			return obj("result", "NOLIB");
		}
		if (!person.getString("name").equals(v.getString("name"))) {
			return obj("result", "RNINCONSISTENT");
		}
		if (blank(person.getString("photo"))) {
			return obj("result", "IDPHOTONEXIST");
		}
		for (String p : new String[] { "p1", "p2", "p3" }) {
			if (!decodes(v.getString(p))) {
				return obj("result", "ERR1011");
			}
		}
		// Stand-in for the face comparison: a still that decodes is taken as the same person.
		String fee = person.getString("fee");
		boolean due = Double.parseDouble(fee) > 0;
		try {
			String card = Base64.getEncoder().encodeToString(Files.readAllBytes(data.resolve(person.getString("photo"))));
			return obj("result", "RPCONSISTENT", "p1", card, "ispay", due ? "1" : "0", "pay_money", due ? fee : "0");
		} catch (IOException e) {
			return obj("result", "IDPHOTONEXIST");
		}
	}

	private static boolean decodes(String base64) {
		try {
			return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) != null;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}

	private Object latestRecord(JSONObject info) {
		for (int i = records.size() - 1; i >= 0; i--) {
			JSONObject r = records.get(i);
			if (r.getString("idnum").equals(info.getString("user_idnum")) && r.getString("name").equals(info.getString("user_name"))) {
				return new JSONArray(List.of(obj("verify_result", r.getString("verify_result"),
						"create_time", r.getString("create_time"), "services_type", r.getString("services_type"),
						"appeal_status", r.getString("appeal_status"))));
			}
		}
		return new JSONArray();
	}

	private JSONObject recordOf(String sn) {
		for (JSONObject r : records) {
			if (r.getString("sn").equals(sn)) {
				return r;
			}
		}
		return null;
	}

	private Object saveAppealInfo(JSONObject info) {
		if (blank(info.getString("sn")) || blank(info.getString("insurance_regionid"))) {
			return obj("error", "err001");
		}
		JSONObject r = recordOf(info.getString("sn"));
		if (r == null) {
			return obj("result", "no");
		}
		r.put("appeal_status", "1");
		return obj("result", "yes");
	}

	private Object getPayInfoBySn(JSONObject info) {
		JSONObject r = recordOf(info.getString("sn"));
		if (r == null) {
			return obj("pay_sn", "", "error", "认证流水号不存在");
		}
		String fee = r.getString("fee");
		if (fee == null || Double.parseDouble(fee) <= 0) {
			return obj("pay_sn", "", "error", "该笔认证无需缴费");
		}
		String sn = r.getString("sn");
		if ("02".equals(info.getString("payment"))) {
			return obj("pay_sn", "out_trade_no=\"" + sn + "\"&subject=\"养老保险资格认证\"&total_fee=\"" + fee + "\"");
		}
		if ("03".equals(info.getString("payment"))) {
			JSONObject req = obj("partnerid", "1900000109", "prepayid", "wx" + sn, "noncestr", md5(sn + fee).substring(0, 16),
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
			StringBuilder signed = new StringBuilder();
			for (String k : new String[] { "noncestr", "package", "partnerid", "prepayid", "timestamp" }) {
				signed.append(k).append('=').append(req.getString(k)).append('&');
			}
			req.put("sign", md5(signed.append("total_fee=").append(fee).toString()).toUpperCase());
			return obj("pay_sn", req.toJSONString());
		}
		return obj("pay_sn", "", "error", "不支持的支付方式");
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decrypt(String hex, String key) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
	}
}
