package stub.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import fi.iki.elonen.NanoWSD;
import stub.video.VideoHost;

/**
 * Stands in for the alarm platform's server the app talks to: its HTTP API (form posts answered in JSON), the
 * session cookie set at sign-in, the push socket (/web/webSocket), the SMS step of the forgotten password (codes are
 * printed), and the photo storage the qiniu SDK uploads to (served back under /files/). The alarm centre's side is a
 * few calls of its own under /operator/. All state is in memory, seeded from stubs/seed.json.
 */
public class StubServer {
	private static final String AES_KEY = "YOUR_AES_KEY_16B";
	private static final String CODE_PATH = "/account/accountManager/sendCode.json";
	private static final String LOGIN_PATH = "/account/accountManager/loginNew.json";
	private static final String JSON = "application/json;charset=UTF-8";

	private final Http http;
	/** Everything the stand-in keeps (seed plus what the calls change); /operator/state shows it. */
	private final JSONObject db;
	private final Map<String, Integer> sessions = new HashMap<>();
	/** Failures set by the operator call "fail", until off=1: path -> body to answer (empty: HTTP 500). */
	private final Map<String, String> failures = new ConcurrentHashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<Integer, Set<Push>> sockets = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final byte[] secret = new byte[20];
	private VideoHost video;
	private int videoPort;
	private int nextAlarm = 1001;

	private StubServer(int port, JSONObject seed) throws JSONException {
		http = new Http(port);
		db = seed;
		random.nextBytes(secret);
		long now = now();
		for (JSONObject a : all("alarms")) {
			a.put("createDate", ago(a.remove("ago")));
			for (JSONObject e : list(a.getJSONArray("events"))) {
				e.put("time", ago(e.remove("ago")));
			}
			JSONObject r = a.optJSONObject("result");
			if (r != null) {
				r.put("handleDate", ago(r.remove("handleAgo")));
				if (r.optString("arrivalTime").isEmpty()) {
					r.put("arrivalTime", format("yyyy-MM-dd HH:mm:ss", r.getLong("handleDate") - 600000));
				}
			}
			// An id such as "S1005" gives 1005, so nextAlarm ends at least one past the highest
			// seeded id. Every seeded id must be one character followed by digits, or parseInt
			// throws here.
			nextAlarm = Math.max(nextAlarm, Integer.parseInt(a.getString("alarmSendId").substring(1)) + 1);
		}
		for (JSONObject n : all("notices")) {
			n.put("createDate", String.valueOf(ago(n.remove("ago"))));
		}
		for (JSONObject v : all("visits")) {
			v.put("patrolTime", format("yyyy-MM-dd HH:mm:ss", ago(v.remove("ago")))).put("out", 0);
		}
		for (JSONObject x : all("extraPatrols")) {
			window(x, (String) x.remove("start"), (String) x.remove("end"));
		}
		for (String name : new String[] { "paths", "patrolPhotos", "repairs", "audits", "pushes" }) {
			db.put(name, new JSONArray());
		}
	}

	/** Loads stubs/seed.json, starts the video host when target/video/clip.h264 exists, listens on 127.0.0.1 (0 = free port). */
	public static StubServer start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer(port, new JSONObject(
				new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8)));
		File clip = new File("target/video/clip.h264");
		if (clip.exists()) {
			s.video = new VideoHost(clip);
			s.videoPort = s.video.start();
		}
		// no read timeout: push sockets stay open while idle
		s.http.start(0, true);
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getListeningPort();
	}

	public void stop() {
		http.stop();
		if (video != null) {
			video.stop();
		}
	}

	/** The last SMS code sent to a phone and not used yet, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Push sockets of a guard open right now. */
	public int pushSockets(int handlerId) {
		return sockets.getOrDefault(handlerId, Collections.emptySet()).size();
	}

	/** Streams the video host is sending right now (0 without a host). */
	public int videoStreams() {
		return video == null ? 0 : video.openStreams();
	}

	/** A copy of the whole state, as GET /operator/state gives it. */
	public synchronized JSONObject state() throws JSONException {
		JSONObject s = new JSONObject(db.toString());
		s.put("sessions", new JSONObject(sessions)).put("smsCodes", new JSONObject(smsCodes));
		JSONObject f = new JSONObject();
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			f.put(e.getKey(), e.getValue().length);
		}
		s.put("files", f);
		JSONObject open = new JSONObject();
		for (Integer id : sockets.keySet()) {
			open.put(id.toString(), pushSockets(id));
		}
		s.put("pushSockets", open);
		return s;
	}

	/** The alarm centre's side; the same as POST/GET /operator/&lt;action&gt; with these parameters. */
	public synchronized JSONObject operator(String action, Map<String, String> p) throws JSONException {
		if ("state".equals(action)) {
			return state();
		}
		JSONObject guard = find("accounts", "id", p.get("handlerId"));
		switch (action) {
		case "dispatch": {
			JSONObject shop = find("shops", "shopId", p.get("shopId"));
			if (guard == null || shop == null) {
				return fail("保安或店铺不存在");
			}
			boolean local = "1".equals(p.get("local"));
			// Reuses the shop's pending (3) or in-progress (0) alarm, so a second dispatch adds an
			// event to it rather than making a new alarm. The pushed eventSendId is then, for
			// example, "S1001-1" for the second event.
			JSONObject a = first(all("alarms"), x -> x.optInt("shopId") == shop.optInt("shopId") && open(x));
			if (a == null) {
				a = new JSONObject().put("alarmSendId", "S" + nextAlarm++).put("handlerId", guard.getInt("id"))
						.put("shopId", shop.getInt("shopId")).put("state", 3)
						.put("sendReason", p.getOrDefault("sendReason", "0")).put("isTurn", 0).put("turnReason", "")
						.put("createDate", now()).put("events", new JSONArray());
				db.getJSONArray("alarms").put(a);
			}
			JSONArray zones = shop.getJSONArray("zones");
			a.getJSONArray("events").put(new JSONObject().put("alarmStyle", p.getOrDefault("alarmStyle", "入侵报警"))
					.put("protectedName", p.getOrDefault("protectedName", zones.length() > 0 ? zones.getString(0) : ""))
					.put("time", now()));
			if (local) {
				accept(a);
			}
			push(a.getInt("handlerId"), message("dispatch", a, shop).put("shopId", shop.getInt("shopId"))
					.put("local", local ? 1 : 0)
					.put("eventSendId", a.get("alarmSendId") + "-" + (a.getJSONArray("events").length() - 1)));
			return ok().put("alarm", a);
		}
		case "cancel":
		case "transfer": {
			JSONObject a = find("alarms", "alarmSendId", p.get("alarmSendId"));
			if (a == null || !open(a)) {
				return fail("只有待处理或处理中的警情可以" + ("cancel".equals(action) ? "取消" : "转派"));
			}
			JSONObject shop = find("shops", "shopId", a.get("shopId"));
			if ("cancel".equals(action)) {
				a.put("state", 2);
				push(a.getInt("handlerId"), message("cancel", a, shop));
				return ok().put("alarm", a);
			}
			if (guard == null || guard.getInt("id") == a.getInt("handlerId")) {
				return fail("请指定另一个保安");
			}
			push(a.getInt("handlerId"), message("transfer", a, shop));
			a.put("handlerId", guard.getInt("id")).put("state", 3).put("isTurn", 1)
					.put("turnReason", p.getOrDefault("turnReason", "警情转派"));
			push(guard.getInt("id"), message("dispatch", a, shop).put("shopId", shop.getInt("shopId")).put("local", 0));
			return ok().put("alarm", a);
		}
		case "areaChange": {
			JSONObject area = find("patrolAreas", "patrolAreaId", p.get("patrolAreaId"));
			if (guard == null || area == null) {
				return fail("保安或巡更区域不存在");
			}
			guard.put("patrolAreaId", area.getInt("patrolAreaId"));
			push(guard.getInt("id"), new JSONObject().put("type", "areaChange"));
			return ok().put("account", guard);
		}
		case "patrolArea": {
			// an area's settings; the app reads them at its next sign-in
			JSONObject area = find("patrolAreas", "patrolAreaId", p.get("patrolAreaId"));
			if (area == null) {
				return fail("巡更区域不存在");
			}
			for (String k : new String[] { "effectiveDistance", "isPhotograph" }) {
				if (p.containsKey(k)) {
					area.put(k, Integer.parseInt(p.get(k)));
				}
			}
			if (p.containsKey("resetTimes")) {
				area.put("resetTimes", p.get("resetTimes"));
			}
			return ok().put("patrolArea", area);
		}
		case "addPatrol": {
			JSONObject shop = find("shops", "shopId", p.get("shopId"));
			if (guard == null || shop == null) {
				return fail("保安或店铺不存在");
			}
			boolean add = !"0".equals(p.get("add"));
			JSONArray extras = db.getJSONArray("extraPatrols");
			boolean removed = false;
			for (int i = extras.length() - 1; i >= 0; i--) {
				JSONObject x = extras.getJSONObject(i);
				if (x.getInt("handlerId") == guard.getInt("id") && x.getInt("shopId") == shop.getInt("shopId")) {
					extras.remove(i);
					removed = true;
				}
			}
			if (!add && !removed) {
				return fail("该保安没有这个加巡店铺");
			}
			JSONObject x = null;
			if (add) {
				int type = "1".equals(p.get("type")) ? 1 : 2;
				x = new JSONObject().put("handlerId", guard.getInt("id")).put("shopId", shop.getInt("shopId"))
						.put("type", type);
				window(x, p.getOrDefault("start", type == 1 ? "18:00" : "00:00"),
						p.getOrDefault("end", type == 1 ? "08:30" : "23:59"));
				extras.put(x);
			}
			push(guard.getInt("id"), new JSONObject().put("type", "addPatrol").put("add", add ? 1 : 0)
					.put("shopId", shop.getInt("shopId")).put("shopNo", shop.getString("shopNo"))
					.put("shopName", shop.getString("shopName")));
			return ok().put("extraPatrol", x);
		}
		case "shop": {
			// a shop's fields as the server sends them; an empty value leaves the field out
			JSONObject shop = find("shops", "shopId", p.get("shopId"));
			if (shop == null) {
				return fail("店铺不存在");
			}
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (!e.getKey().equals("shopId")) {
					shop.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue());
				}
			}
			return ok().put("shop", shop);
		}
		case "fail":// the app's calls of that path fail until off=1: HTTP 500, or HTTP 200 with the given body
			if ("1".equals(p.get("off"))) {
				failures.remove(p.get("path"));
			} else {
				failures.put(p.get("path"), p.getOrDefault("body", ""));
			}
			return ok();
		default:
			return fail("没有这个操作: " + action);
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("服务器替身 " + s.url() + "  (app: -Djx.server=" + s.url() + ")");
		for (JSONObject a : s.all("accounts")) {
			System.out.println("  保安 " + a.getString("nickName") + " id " + a.getInt("id") + " 手机 "
					+ a.getString("phone") + " (密码见 stubs/README.md)");
		}
		System.out.println(s.video != null ? "  视频主机 127.0.0.1:" + s.videoPort
				: "  没有 target/video/clip.h264: 通道的视频地址为空");
		System.out.println("  状态: curl " + s.url() + "/operator/state");
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession s) {
		Map<String, String> uploads = new HashMap<>();
		Map<String, String> p = new HashMap<>();
		String path = s.getUri();
		try {
			if (s.getMethod() == NanoHTTPD.Method.POST) {
				s.parseBody(uploads);
			}
			for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) {
				p.put(e.getKey(), e.getValue().get(0));
			}
			String failure = failures.get(path);
			if (failure != null) {
				return failure.isEmpty() ? NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "fail")
						: NanoHTTPD.newFixedLengthResponse(Status.OK, JSON, failure);
			}
			if (path.startsWith("/files/")) {
				return file(path.substring(7));
			}
			if (path.equals("/") && s.getMethod() == NanoHTTPD.Method.POST) {
				return upload(p, uploads.get("file"));
			}
			if (path.startsWith("/operator/")) {
				return json(operator(path.substring(10), p));
			}
			String session = s.getCookies().read("JSESSIONID");
			JSONObject reply;
			synchronized (this) {
				if (path.equals(LOGIN_PATH)) {
					JSONObject a = find("accounts", "phone", p.get("phone"));
					if (a == null || !a.getString("password").equals(p.get("password"))) {
						return json(fail("密码错误"));
					}
					session = UUID.randomUUID().toString().replace("-", "");
					sessions.put(session, a.getInt("id"));
					NanoHTTPD.Response r = json(login(a));
					r.addHeader("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
					return r;
				}
				reply = app(path, p, session);
			}
			return reply == null ? NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no " + path)
					: json(reply);
		} catch (Exception e) {
			e.printStackTrace();
			return NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	/** The app's calls (path as the app writes it, host ignored); null for an unknown path. */
	private JSONObject app(String path, Map<String, String> p, String session) throws Exception {
		switch (path) {
		case "/account/accountManager/getCodeUrl.json":
			return ok().put("url", CODE_PATH);
		case CODE_PATH:
			return sendCode(p);
		case "/account/accountManager/forgetPassword.json": {
			JSONObject a = find("accounts", "phone", p.get("phone"));
			String code = smsCodes.get(p.get("phone"));
			if (a == null || code == null || !code.equals(p.get("code"))) {
				return fail("验证码错误");
			}
			if (p.getOrDefault("newPassword", "").isEmpty()) {
				return fail("新密码不能为空");
			}
			smsCodes.remove(p.get("phone"));
			a.put("password", p.get("newPassword"));
			return ok();
		}
		}
		JSONObject guard = session == null ? null : find("accounts", "id", sessions.get(session));
		if (guard == null) {
			return fail("请先登录");
		}
		int me = guard.getInt("id");
		switch (path) {
		case "/account/accountManager/logout.do":
			sessions.remove(session);
			return ok();
		case "/account/accountManager/changePassword.do":
			if (!guard.getString("password").equals(p.get("password"))) {
				return fail("原密码错误");
			}
			if (p.getOrDefault("newPassword", "").isEmpty()) {
				return fail("新密码不能为空");
			}
			guard.put("password", p.get("newPassword"));
			return ok();
		case "/company/noticeManage/queryNotice.do": {
			JSONArray notices = new JSONArray();
			for (JSONObject n : sorted(all("notices"), "createDate")) {
				notices.put(pick(n, "createDate", "title", "content"));
			}
			return ok().put("notices", notices);
		}
		case "/company/alarmManage/queryAlarmSends.do": {
			List<JSONObject> mine = sorted(filter(all("alarms"), a -> a.optInt("handlerId") == me), "createDate");
			String state = p.getOrDefault("state", "");
			JSONArray rows = new JSONArray();
			for (JSONObject a : page(state.isEmpty() ? mine : filter(mine, a -> state.equals(a.optString("state"))), p)) {
				rows.put(alarmRow(a));
			}
			return ok().put("allCount", mine.size()).put("waitCount", filter(mine, a -> a.optInt("state") == 3).size())
					.put("doingCount", filter(mine, a -> a.optInt("state") == 0).size())
					.put("endCount", filter(mine, a -> a.optInt("state") == 1).size()).put("list", rows);
		}
		case "/company/alarmManage/queryAlarmSendDetails.do": {
			// Without a dash, id has length 1 and every event is listed, newest first.
			String[] id = String.valueOf(p.get("alarmSendId")).split("-");// S2002-1: that alarm's event 1 alone
			JSONObject a = find("alarms", "alarmSendId", id[0]);
			if (a == null) {
				return fail("警情不存在");
			}
			JSONObject shop = find("shops", "shopId", a.get("shopId"));
			JSONObject d = alarmRow(a);
			JSONArray events = a.getJSONArray("events");
			d.put("areaName", events.getJSONObject(events.length() - 1).optString("protectedName"))
					.put("longitude", String.valueOf(shop.get("longitude")))
					.put("latitude", String.valueOf(shop.get("latitude"))).put("shopNfc", shop.optString("shopNfc"))
					.put("boss", shop.get("boss")).put("accounts", contacts(shop, "nickName", "phone"));
			JSONArray list = new JSONArray();
			for (int i = events.length() - 1; i >= 0; i--) {
				if (id.length == 1 || i == Integer.parseInt(id[1])) {
					list.put(pick(events.getJSONObject(i), "alarmStyle", "time", "protectedName"));
				}
			}
			d.put("list", list);
			JSONObject r = a.optJSONObject("result");
			for (String k : new String[] { "resultType", "resultRemark", "image", "cardType", "arrivalTime" }) {
				d.put(k, r == null ? JSONObject.NULL : r.get(k));
			}
			return ok().put("details", d).put("haveVideo", shop.optInt("haveVideo"));
		}
		case "/company/alarmManage/modifyAlarmSend.do": {
			JSONObject a = find("alarms", "alarmSendId", p.get("alarmSendId"));
			if (a == null) {
				return fail("警情不存在");
			}
			if (!"0".equals(p.get("state"))) {
				return fail("不支持的状态");
			}
			if (a.getInt("handlerId") != me) {
				return fail("该警情不是派给您的");
			}
			// Indexed by state: 1 handled, 2 cancelled, 4 timed out. States 0 and 3 count as open
			// and are stopped by the check below before they could index a null.
			String[] refused = { null, "该警情已处理", "该警情已取消", null, "该警情已超时" };
			if (!open(a)) {
				return fail(refused[a.getInt("state")]);
			}
			accept(a);
			return ok();
		}
		case "/company/alarmManage/createAlarmSendResult.do": {
			JSONObject a = first(all("alarms"), x -> x.optInt("handlerId") == me && x.optInt("state") == 0
					&& x.optString("shopId").equals(p.get("shopId")));
			if (a == null) {
				return fail("该店铺没有您处理中的警情");
			}
			a.put("state", 1).put("result", new JSONObject().put("resultType", p.getOrDefault("resultType", ""))
					.put("resultRemark", p.getOrDefault("remark", "")).put("image", p.getOrDefault("image", ""))
					.put("cardType", p.getOrDefault("cardType", "")).put("arrivalTime", p.getOrDefault("arrivalTime", ""))
					.put("handleDate", now()));
			return ok();
		}
		case "/company/alarmManage/queryAlarmByShopIdApp.do": {
			long from = parse(p.get("sTime")), to = parse(p.get("eTime"));
			List<JSONObject> events = new ArrayList<>();
			for (JSONObject a : filter(all("alarms"), x -> x.optString("shopId").equals(p.get("shopId")))) {
				for (JSONObject e : list(a.getJSONArray("events"))) {
					if (e.getLong("time") >= from && e.getLong("time") <= to) {
						events.add(pick(e, "alarmStyle", "time", "protectedName").put("alarmSendId", a.get("alarmSendId")));
					}
				}
			}
			return ok().put("list", new JSONArray(page(sorted(events, "time"), p)));
		}
		case "/guard/alarm/createAlarmAudit.do":
			db.getJSONArray("audits").put(new JSONObject().put("alarmGuid", p.get("alarmGuid"))
					.put("handlerStyle", p.get("handlerStyle")).put("handlerId", me).put("time", now()));
			return ok();
		case "/company/repairManage/queryRepairType.do":
			return ok().put("list", db.getJSONArray("repairTypes"));
		case "/company/repairManage/createRepair.do":
			if (find("shops", "shopId", p.get("shopId")) == null) {
				return fail("店铺不存在");
			}
			db.getJSONArray("repairs").put(new JSONObject().put("shopId", Integer.parseInt(p.get("shopId")))
					.put("problemDescription", p.getOrDefault("problemDescription", ""))
					.put("rank", p.getOrDefault("rank", "")).put("problemSupplementary", p.getOrDefault("problemSupplementary", ""))
					.put("handlerId", me).put("createDate", now()));
			return ok();
		case "/web/cloudManage/getToken.do": {
			String policy = b64(new JSONObject().put("scope", "jx-photos").put("deadline", now() / 1000 + 3600).toString()
					.getBytes(StandardCharsets.UTF_8));
			return ok().put("token", "jx-stub:" + b64(hmac(policy)) + ":" + policy);
		}
		case "/web/cloudManage/getQiniuUrl.do": {
			StringBuilder urls = new StringBuilder();
			for (String u : p.getOrDefault("url", "").split(",")) {
				if (!u.trim().isEmpty()) {
					urls.append(urls.length() == 0 ? "" : ",").append(url()).append("/files/")
							.append(u.contains("/files/") ? u.substring(u.indexOf("/files/") + 7) : u.trim());
				}
			}
			return ok().put("downloadUrl", urls.toString());
		}
		case "/customer/deviceManage/getProtectedImageByShopId.do": {
			JSONObject shop = find("shops", "shopId", p.get("shopId"));
			if (shop == null) {
				return fail("店铺不存在");
			}
			return ok().put("protectedImage", shop.getJSONArray("zones").length() == 0 ? JSONObject.NULL
					: new JSONObject().put("shopId", shop.getInt("shopId")).put("imageUrl", zoneMap(shop)));
		}
		case "/customer/deviceManage/queryDeviceCountByOnlineState2.do":
			return ok().put("count", new JSONObject().put("onLineCount", shops("3").size())
					.put("unLineCount", shops("4").size()).put("defenceCount", shops("1").size())
					.put("unDefenceCount", shops("2").size()).put("unKnowCount", shops("5").size()));
		case "/company/shopManage/queryShopListByState2.do":
			return shopPage(shops(p.getOrDefault("type", "")), p, "没有更多的店铺");
		case "/company/shopManage/queryShopListByShopNo2.do": {
			String q = p.getOrDefault("search", "").trim();
			if (q.isEmpty()) {
				return fail("请输入搜索内容");
			}
			return shopPage(filter(all("shops"), s -> s.optString("shopNo").contains(q) || s.optString("shopName").contains(q)),
					p, "没有搜到店铺");
		}
		case "/customer/deviceManage/queryShopDetails.do": {
			JSONObject shop = find("shops", "shopId", p.get("shopId"));
			if (shop == null) {
				return fail("店铺不存在");
			}
			return ok().put("haveVideo", shop.optInt("haveVideo")).put("boss", shop.get("boss"))
					.put("list", contacts(shop, "name", "nickName", "phone"));
		}
		case "/company/shopManage/modifyShop.do": {
			JSONObject shop = find("shops", "shopId", p.get("shopId"));
			if (shop == null) {
				return fail("店铺不存在");
			}
			shop.put("longitude", Double.parseDouble(p.get("longitude"))).put("latitude", Double.parseDouble(p.get("latitude")));
			return ok();
		}
		case "/customer/businessManage/channelList.do": {
			JSONArray rows = new JSONArray();
			for (JSONObject c : filter(all("channels"), c -> c.optString("shopId").equals(p.get("shopId")))) {
				boolean host = video != null && c.optBoolean("host");
				rows.put(pick(c, "installationSite", "protectedZoneName", "hostId", "channelIndex", "productId")
						.put("videoAddress", host ? "127.0.0.1" : JSONObject.NULL)
						.put("videoPort", host ? c.optString("videoPort", String.valueOf(videoPort)) : JSONObject.NULL));
			}
			return rows.length() == 0 ? fail("目前通道列表为空") : ok().put("list", rows);
		}
		case "/guard/patrol/queryAllPatrolShop.do": {
			List<JSONObject> extras = extras(me);
			JSONArray rows = new JSONArray();
			int over = 0, add = 0;
			for (JSONObject s : all("shops")) {
				JSONObject x = first(extras, e -> e.optInt("shopId") == s.optInt("shopId"));
				if (x == null && s.optInt("patrolAreaId") != guard.getInt("patrolAreaId")) {
					continue;
				}
				// A shop counts as patrolled when a visit by this guard carries today's date
				// prefix, for example "2024-05-01 …" matched against format("yyyy-MM-dd", now()).
				boolean visited = !filter(all("visits"), v -> v.optInt("handlerId") == me && v.optInt("shopId") == s.optInt("shopId")
						&& v.optString("patrolTime").startsWith(format("yyyy-MM-dd", now()))).isEmpty();
				over += visited ? 1 : 0;
				add += x != null ? 1 : 0;
				rows.put(pick(s, "shopId", "shopNo", "shopName", "shopAddress", "patrolAreaId")
						.put("longitude", String.valueOf(s.get("longitude"))).put("latitude", String.valueOf(s.get("latitude")))
						.put("isPatrol", visited ? 1 : 0).put("isAdd", x != null ? 1 : 0)
						.put("endTime", x != null ? String.valueOf(x.getLong("endDate")) : ""));
			}
			return ok().put("overCount", over).put("unOverCount", rows.length() - over).put("addCount", add).put("list", rows);
		}
		case "/guard/patrol/queryAddPatrolShop.do": {
			JSONArray rows = new JSONArray();
			for (JSONObject x : extras(me)) {
				rows.put(pick(find("shops", "shopId", x.get("shopId")), "shopId", "shopNo", "shopName"));
			}
			return ok().put("list", rows);
		}
		case "/company/shopManage/queryPatrolAddShopListForPatrol.do": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject x : extras(me)) {
				int visits = filter(all("visits"), v -> v.optInt("handlerId") == me && v.optInt("shopId") == x.optInt("shopId")
						&& parse(v.optString("patrolTime")) >= x.optLong("startDate")).size();
				rows.add(shopRow(find("shops", "shopId", x.get("shopId"))).put("patrolNumber", visits)
						.put("type", x.get("type")).put("startDate", x.get("startDate")).put("endDate", x.get("endDate")));
			}
			return shopPage(rows, p, "没有加巡店铺了");
		}
		case "/guard/patrol/createPatrolPath.do":
			db.getJSONArray("paths").put(new JSONObject().put("handlerId", me).put("longitude", p.get("longitude"))
					.put("latitude", p.get("latitude")).put("distance", p.get("distance")).put("time", now()));
			return ok();
		case "/guard/patrol/createPatrolRecordsBatch.do": {
			JSONObject batch = new JSONObject(p.getOrDefault("params", "{}"));
			for (JSONObject d : list(batch.optJSONArray("data"))) {
				db.getJSONArray("visits").put(new JSONObject().put("handlerId", me).put("shopId", d.getInt("shopId"))
						.put("patrolTime", d.getString("patrolTime")).put("out", batch.optInt("out")));
			}
			for (JSONObject d : list(batch.optJSONArray("details"))) {
				db.getJSONArray("patrolPhotos").put(d.put("handlerId", me));
			}
			return ok();
		}
		default:
			return null;
		}
	}

	private JSONObject login(JSONObject a) throws JSONException {
		JSONObject settings = db.getJSONObject("settings");
		return ok().put("account", pick(a, "id", "nickName", "phone", "companyId"))
				.put("patrolGps", settings.getInt("patrolGps")).put("doCardGps", settings.getInt("doCardGps"))
				.put("patrolUploadTime", settings.getInt("patrolUploadTime")).put("qiniuUrl", url() + "/files/")
				// every area of the company: extra-patrol shops may lie in another area than the guard's
				.put("patrolAreas", db.getJSONArray("patrolAreas"));
	}

	/** The SMS step: the token must hold the reversed phone and today's date; the code is printed. */
	private JSONObject sendCode(Map<String, String> p) throws JSONException {
		String phone = p.getOrDefault("phone", "");
		String plain;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			plain = new String(c.doFinal(Base64.getDecoder().decode(p.getOrDefault("token", ""))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return fail("验证失败");
		}
		String expected = new StringBuilder(phone).reverse() + format("yyyyMMdd", now());
		// The decrypted text must be 4 characters, then the reversed phone and today's yyyyMMdd,
		// then 6 more. An 11-digit phone gives an expected part of 19 characters and a required
		// length of 29.
		if (phone.isEmpty() || plain.length() != expected.length() + 10 || !plain.startsWith(expected, 4)) {
			return fail("验证失败");
		}
		if (find("accounts", "phone", phone) == null) {
			return fail("该手机号未注册");
		}
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		System.out.println("短信验证码 " + phone + ": " + code);
		return ok();
	}

	/** A qiniu form upload (fields token, key, crc32, file): token signature and crc32 checked, file kept under key. */
	private NanoHTTPD.Response upload(Map<String, String> p, String tmp) throws Exception {
		String[] t = p.getOrDefault("token", "").split(":");
		// The token has three colon-separated parts: a fixed prefix, the URL-safe Base64 HMAC-SHA1
		// of the policy, and the policy itself. The HMAC key is drawn at random for each start, so
		// a token from an earlier run fails here, as does one past its deadline.
		if (t.length != 3 || !t[1].equals(b64(hmac(t[2]))) || new JSONObject(
				new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).optLong("deadline") < now() / 1000) {
			return qiniu(Status.UNAUTHORIZED, new JSONObject().put("error", "bad token"));
		}
		if (tmp == null) {
			return qiniu(Status.BAD_REQUEST, new JSONObject().put("error", "file is missing"));
		}
		byte[] data = Files.readAllBytes(Paths.get(tmp));
		CRC32 crc = new CRC32();
		crc.update(data);
		if (p.containsKey("crc32") && !p.get("crc32").equals(String.valueOf(crc.getValue()))) {
			return qiniu(Status.NOT_ACCEPTABLE, new JSONObject().put("error", "crc32 not match"));
		}
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
			hash.append(String.format("%02x", b & 0xff));
		}
		// Without a key field, the file is stored under its SHA-1 in lower-case hex.
		String key = p.getOrDefault("key", hash.toString());
		files.put(key, data);
		return qiniu(Status.OK, new JSONObject().put("hash", hash).put("key", key));
	}

	private NanoHTTPD.Response qiniu(Status status, JSONObject body) {
		NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(status, JSON, body.toString());
		r.addHeader("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
		return r;
	}

	private NanoHTTPD.Response file(String key) {
		byte[] data = files.get(key);
		if (data == null) {
			return NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no file " + key);
		}
		// The first two bytes pick the type: 0x89 'P' gives PNG, 0xFF 0xD8 gives JPEG.
		String mime = data.length > 2 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png"
				: data.length > 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8 ? "image/jpeg" : "application/octet-stream";
		return NanoHTTPD.newFixedLengthResponse(Status.OK, mime, new ByteArrayInputStream(data), data.length);
	}

	/** Draws the shop's zone map (a floor plan with one numbered room per zone) once and keeps it as a file. */
	private String zoneMap(JSONObject shop) throws Exception {
		String key = "zone/" + shop.getInt("shopId") + ".png";
		if (!files.containsKey(key)) {
			JSONArray zones = shop.getJSONArray("zones");
			// A grid at most two columns wide. With 3 zones: cols 2, rows 2, cells 280 by 190
			// pixels. A shop with no zones would divide by zero, but the only caller returns NULL
			// before drawing when there are none.
			int w = 640, h = 480, cols = Math.min(2, zones.length()), rows = (zones.length() + cols - 1) / cols;
			int cw = (w - 80) / cols, ch = (h - 100) / rows;
			Color[] fills = { new Color(0xCFE3FF), new Color(0xD6F5E3), new Color(0xFFE7C2), new Color(0xF9D3DA) };
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(new Color(0xF4F1E8));
			g.fillRect(0, 0, w, h);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
			for (int i = 0; i < zones.length(); i++) {
				int x = 40 + i % cols * cw, y = 60 + i / cols * ch;
				g.setColor(fills[i % fills.length]);
				g.fillRect(x, y, cw, ch);
				g.setColor(new Color(0x6B7280));
				g.setStroke(new BasicStroke(3));
				g.drawRect(x, y, cw, ch);
				g.setColor(new Color(0xE5484D));
				g.fillOval(x + cw / 2 - 22, y + ch / 2 - 22, 44, 44);
				g.setColor(Color.WHITE);
				g.drawString(String.valueOf(i + 1), x + cw / 2 - (i + 1 > 9 ? 15 : 8), y + ch / 2 + 9);
			}
			g.setColor(new Color(0x3A3F4B));
			g.setStroke(new BasicStroke(8));
			g.drawRect(40, 60, w - 80, h - 100);
			g.setColor(new Color(0xF4F1E8));
			g.fillRect(w / 2 - 40, h - 46, 80, 12);
			g.setColor(new Color(0x3A3F4B));
			g.drawString("No." + shop.getString("shopNo"), 40, 42);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			files.put(key, out.toByteArray());
		}
		return key;
	}

	// ---- state helpers ----

	private static boolean open(JSONObject alarm) {
		return alarm.optInt("state") == 0 || alarm.optInt("state") == 3;
	}

	/** In progress: a guard has at most one, so the one before goes back to pending. */
	private void accept(JSONObject a) throws JSONException {
		for (JSONObject x : all("alarms")) {
			// Before the new alarm becomes in progress, every other in-progress alarm of the same
			// guard drops back to pending.
			if (x != a && x.optInt("handlerId") == a.getInt("handlerId") && x.optInt("state") == 0) {
				x.put("state", 3);
			}
		}
		a.put("state", 0);
	}

	private JSONObject alarmRow(JSONObject a) throws JSONException {
		JSONObject shop = find("shops", "shopId", a.get("shopId"));
		JSONArray events = a.getJSONArray("events");
		return pick(a, "alarmSendId", "shopId", "state", "createDate", "sendReason", "isTurn", "turnReason")
				.put("shopNo", shop.get("shopNo")).put("shopName", shop.get("shopName")).put("shopAddress", shop.get("shopAddress"))
				.put("alarmStyle", events.getJSONObject(events.length() - 1).get("alarmStyle")).put("alarmCount", events.length());
	}

	private static JSONObject message(String type, JSONObject alarm, JSONObject shop) throws JSONException {
		return new JSONObject().put("type", type).put("alarmSendId", alarm.get("alarmSendId"))
				.put("shopNo", shop.get("shopNo")).put("shopName", shop.get("shopName"));
	}

	private void push(int handlerId, JSONObject msg) throws JSONException {
		int sent = 0;
		for (Push ws : sockets.getOrDefault(handlerId, Collections.emptySet())) {
			try {
				ws.send(msg.toString());
				sent++;
			} catch (IOException e) {
				// Removing while iterating is allowed here because each set comes from
				// ConcurrentHashMap.newKeySet. A failed send drops that socket and is not counted
				// in "sent".
				sockets.get(handlerId).remove(ws);
			}
		}
		db.getJSONArray("pushes").put(new JSONObject().put("handlerId", handlerId).put("message", msg)
				.put("sent", sent).put("time", now()));
	}

	/** Shops of a list type: 3 online, 4 offline, 1 armed, 2 disarmed, 5 unknown (either state unknown). */
	private List<JSONObject> shops(String type) {
		return filter(all("shops"), s -> {
			int on = s.optInt("onLineState", -1), de = s.optInt("defenceState", -1);
			boolean armed = de == 1 || de == 2, disarmed = de == 0 || de == 3;
			switch (type) {
			case "3": return on == 0;
			case "4": return on == 1;
			case "1": return armed;
			case "2": return disarmed;
			// Parsed as (on not 0 and not 1) or (neither armed nor disarmed), since && binds
			// tighter than ||.
			case "5": return on != 0 && on != 1 || !armed && !disarmed;
			default: return false;
			}
		});
	}

	private JSONObject shopRow(JSONObject s) throws JSONException {
		return pick(s, "shopId", "shopNo", "shopName", "shopAddress", "onLineState", "defenceState", "hostId", "latitude", "longitude");
	}

	/** A page of shops; past the last page (or none at all) the app expects a non-zero code. */
	private JSONObject shopPage(List<JSONObject> shops, Map<String, String> p, String none) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject s : page(shops, p)) {
			rows.put(s.has("patrolNumber") ? s : shopRow(s));
		}
		return rows.length() == 0 ? fail(none) : ok().put("list", rows);
	}

	private List<JSONObject> extras(int me) {
		return filter(all("extraPatrols"), x -> x.optInt("handlerId") == me && x.optLong("endDate") >= now());
	}

	private JSONArray contacts(JSONObject shop, String... keys) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : list(shop.getJSONArray("contacts"))) {
			out.put(pick(c, keys));
		}
		return out;
	}

	/** Start and end (HH:mm) today; an end not after the start is on the next day. */
	private static void window(JSONObject x, String start, String end) throws JSONException {
		long day = parse(format("yyyy-MM-dd", now()) + " 00:00:00");
		// Example: start 18:00 and end 08:30 give 1080 and 510 minutes. The end is not after the
		// start, so one day (86400000 ms) is added to it.
		long s = day + minutes(start) * 60000L, e = day + minutes(end) * 60000L;
		x.put("startDate", s).put("endDate", e > s ? e : e + 86400000L);
	}

	private static int minutes(String hhmm) {
		String[] t = hhmm.split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	// ---- small JSON and time helpers ----

	private List<JSONObject> all(String name) {
		return list(db.optJSONArray(name));
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	private JSONObject find(String name, String key, Object value) {
		return value == null ? null : first(all(name), o -> String.valueOf(value).equals(o.optString(key)));
	}

	private static JSONObject first(List<JSONObject> list, Predicate<JSONObject> p) {
		List<JSONObject> f = filter(list, p);
		return f.isEmpty() ? null : f.get(0);
	}

	private static List<JSONObject> filter(List<JSONObject> list, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : list) {
			if (p.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	/** Newest first by a millisecond field. */
	private static List<JSONObject> sorted(List<JSONObject> list, String key) {
		// Sorts the list it is given in place and returns that same list.
		list.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(key)).reversed());
		return list;
	}

	private static List<JSONObject> page(List<JSONObject> list, Map<String, String> p) {
		int size = Integer.parseInt(p.getOrDefault("pageSize", "10")), index = Integer.parseInt(p.getOrDefault("pageIndex", "1"));
		// pageIndex 2 with pageSize 10 gives items 10 to 19. An index of 0 or below clamps to the
		// first page, and a page past the end gives an empty list.
		int from = Math.max(0, (index - 1) * size);
		return from >= list.size() ? Collections.emptyList() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, o.opt(k));
		}
		return out;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 0);
	}

	private static JSONObject fail(String error) throws JSONException {
		return new JSONObject().put("code", -1).put("error", error);
	}

	private static NanoHTTPD.Response json(JSONObject o) {
		return NanoHTTPD.newFixedLengthResponse(Status.OK, JSON, o.toString());
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static long ago(Object minutes) {
		return now() - ((Number) minutes).longValue() * 60000L;
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	private static long parse(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}

	private byte[] hmac(String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret, "HmacSHA1"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String b64(byte[] data) {
		return Base64.getUrlEncoder().encodeToString(data);
	}

	// ---- server plumbing ----

	private class Http extends NanoWSD {
		Http(int port) {
			super("127.0.0.1", port);
		}

		@Override
		protected ClientHandler createClientHandler(Socket socket, InputStream in) {
			try {
				socket.setTcpNoDelay(true);
				// Wraps the socket input so that the Continue stream can write the interim answer
				// to that socket's output.
				return super.createClientHandler(socket, new Continue(in, socket.getOutputStream()));
			} catch (IOException e) {
				return super.createClientHandler(socket, in);
			}
		}

		@Override
		protected WebSocket openWebSocket(IHTTPSession session) {
			return new Push(session);
		}

		@Override
		protected Response serveHttp(IHTTPSession session) {
			return handle(session);
		}
	}

	/** A push socket of one guard (handlerId in the query); the app sends nothing on it. */
	private class Push extends NanoWSD.WebSocket {
		private final int handlerId;

		Push(NanoHTTPD.IHTTPSession session) {
			super(session);
			int id;
			try {
				// A socket opened without a numeric handlerId is filed under 0.
				id = Integer.parseInt(session.getParameters().get("handlerId").get(0));
			} catch (RuntimeException e) {
				id = 0;
			}
			handlerId = id;
		}

		@Override
		protected void onOpen() {
			sockets.computeIfAbsent(handlerId, k -> ConcurrentHashMap.newKeySet()).add(this);
		}

		@Override
		protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
			sockets.getOrDefault(handlerId, Collections.emptySet()).remove(this);
		}

		@Override
		protected void onMessage(NanoWSD.WebSocketFrame message) {
		}

		@Override
		protected void onPong(NanoWSD.WebSocketFrame pong) {
		}

		@Override
		protected void onException(IOException exception) {
			sockets.getOrDefault(handlerId, Collections.emptySet()).remove(this);
		}
	}

	/**
	 * The app's HTTP client sends "Expect: 100-continue" and waits 3 s for an interim answer before the body;
	 * NanoHTTPD never gives one, so this answers "100 Continue" at the end of each such request head.
	 */
	private static class Continue extends FilterInputStream {
		private final OutputStream out;
		private final StringBuilder head = new StringBuilder();

		Continue(InputStream in, OutputStream out) {
			super(in);
			this.out = out;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			for (int i = 0; i < n; i++) {
				head.append((char) (b[off + i] & 0xff));
				int l = head.length();
				// The request head ends at "\r\n\r\n". This checks the last three characters
				// "\n\r\n" of what has been read so far.
				if (l >= 4 && head.charAt(l - 1) == '\n' && head.charAt(l - 2) == '\r' && head.charAt(l - 3) == '\n') {
					if (head.toString().toLowerCase().contains("\nexpect: 100-continue")) {
						out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
					}
					head.setLength(0);
				} else if (l > 16384) {
					head.setLength(0);
				}
			}
			return n;
		}
	}
}
