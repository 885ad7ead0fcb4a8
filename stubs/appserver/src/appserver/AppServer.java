/*
 * Requests go through handle, which parses the body as multipart (uploaded files keyed by part
 * name) or as a URL-encoded form, and a repeated field keeps its first value in both cases. It
 * then runs dispatch while holding the server's lock, so handlers never interleave on the shared
 * in-memory Data. dispatch checks the time-based AUTH_KEY for every type except GETNOW. It then
 * checks member id and password, except for WITHOUT_LOGIN types and a crash report with no member,
 * and hands API_TYPE to one handler. A RuntimeException becomes a status-4 answer, and answers go
 * out as HTTP 200 JSON.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app server, which cannot be had here. It answers the app's API (a POST of
 * form fields, multipart for uploads, to /CCFAPI.aspx) on 127.0.0.1 only, doing the work on the
 * members, companies, cases, notifications and messages it loads from stubs/appserver/data.json
 * and keeps in memory. Every answer holds STATUS (1 done, 2 logon failure, 3 not authorised, 4
 * other cause), ERROR_MSG and ALERT_MSG.
 */
public class AppServer {
	public static final String DATA_FILE = "stubs/appserver/data.json";
	/** The auth key is the MD5 of this pattern with the server's time in hundreds of seconds. */
	private static final String CODE_PATTERN = "@@CT@@YOUR_AUTH_SALT";
	private static final List<String> WITHOUT_LOGIN = Arrays.asList("GETNOW", "LOGIN", "FORGET_PWD");
	private static final int STATUS_STANDBY = 1, STATUS_REJECTED = 2;
	private static final String[] STATUS_TEXT = { "建檔中", "審核中", "退件", "核准" };

	private static AppServer instance;

	/** The server's clock runs this many seconds ahead of this machine's. */
	public long clockSkewSeconds = 0;
	public Data data;
	private HttpServer http;

	public static class Data {
		public int appVersion;
		public String appUrl, updMsg, policy;
		public List<Member> members;
		public List<Company> companies;
		public List<Case> cases;
		public List<Notification> notifications;
		public List<Announcement> announcements;
		public List<ServiceMessage> services;
		public List<ErrorLog> errorLogs = new ArrayList<ErrorLog>();
	}

	public static class Member {
		public int memberId, type, approvePolicy;
		public String vendno, mobile, pwd, name, pushKey, phoneDesc;
	}

	public static class Company {
		public String vendno, name;
		public List<Store> stores;
	}

	public static class Store {
		public String vno, vno2, name, status;
	}

	public static class Case {
		public String caseId, appNo, custIdNo, custName, applDt, vendno, vno, vno2;
		public int memberId, status;
		public List<CaseRecord> records = new ArrayList<CaseRecord>();
		public List<CaseFile> files = new ArrayList<CaseFile>();
	}

	public static class CaseRecord {
		public int id, isRead, type;
		public String content, updDt;
	}

	public static class CaseFile {
		public String appFilePath;
		public byte[] content;
	}

	public static class Notification {
		public int id, memberId, type, recordId, adtId, serviceId, isRead;
		public String caseId, content, dt;
	}

	public static class Announcement {
		public int id;
		public String dt, content;
	}

	public static class ServiceMessage {
		public int id, memberId, isRead;
		public String message, messageDt, reply, replyDt;
	}

	public static class ErrorLog {
		public String memberId, content, dt;
	}

	/**
	 * The one server of this process, started on a free port on first use.
	 */
	public static synchronized AppServer get() throws IOException {
		if (instance == null) {
			instance = new AppServer();
			instance.reset();
			instance.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			instance.http.createContext("/CCFAPI.aspx", exchange -> instance.handle(exchange));
			instance.http.start();
		}
		return instance;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/**
	 * Loads the data file again, dropping every change made since.
	 */
	public synchronized void reset() throws IOException {
		data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), Data.class);
		clockSkewSeconds = 0;
	}

	public synchronized Member member(int memberId) {
		for (Member m : data.members) {
			if (m.memberId == memberId) {
				return m;
			}
		}
		return null;
	}

	public synchronized Case findCase(String caseId) {
		for (Case c : data.cases) {
			if (c.caseId.equals(caseId)) {
				return c;
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Map<String, String> fields = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), fields, files);
			} else {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), fields);
			}
			synchronized (this) {
				answer = dispatch(fields, files).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			JsonObject failure = result(4, "伺服器處理失敗：" + e, "");
			answer = failure.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private JsonObject dispatch(Map<String, String> f, Map<String, byte[]> files) {
		String type = value(f, "API_TYPE");
		if (!"GETNOW".equals(type) && !authKeyValid(value(f, "AUTH_KEY"))) {
			return result(3, "授權碼錯誤", "授權碼錯誤，請確認手機時間後重新開啟程式");
		}
		Member m = null;
		if (!WITHOUT_LOGIN.contains(type)) {
			m = login(value(f, "MEMBER_ID"), value(f, "PWD"));
			// a crash report may come before anyone has logged in
			if (m == null && !("APP_EXCEPTION_LOG".equals(type) && value(f, "MEMBER_ID").isEmpty())) {
				return result(2, "登入資訊錯誤", "請重新登入");
			}
		}
		JsonObject rs = result(1, "", "");
		switch (type) {
		case "GETNOW":
			rs.addProperty("time", now());
			break;
		case "LOGIN":
			return doLogin(f, rs);
		case "FORGET_PWD":
			return forgetPwd(f);
		case "CHANGEPWD":
			if (!m.pwd.equals(value(f, "ORI_PWD"))) {
				return result(4, "原密碼錯誤", "");
			}
			m.pwd = value(f, "NEW_PWD");
			rs.addProperty("ALERT_MSG", "密碼已變更");
			break;
		case "GET_UPDATE":
			return getUpdate(f, m, rs);
		case "GET_POLICY_CNT":
			JsonObject policy = new JsonObject();
			policy.addProperty("POLICY_CNT", data.policy);
			rs.add("POLICY", policy);
			break;
		case "SET_POLICY":
			m.approvePolicy = 1;
			break;
		case "GET_VENDNO":
			return getVendno(f, m, rs);
		case "GET_VNO":
			return getVno(f, rs);
		case "CASE_STEP1":
			return newCase(f, m, rs);
		case "CASE_STEP2":
			return upload(f, files, m, rs);
		case "CASE_STEP3":
		case "CASE_RESEND":
			return submitCase(type, f, m, rs);
		case "CASE_LIST":
			return caseList(f, m, rs);
		case "CASE_DETAIL":
			return caseDetail(f, m, rs);
		case "SEND_CASE_RECORD":
			return sendRecord(f, m, rs);
		case "NOTI_LIST":
			return notiList(m, rs);
		case "ADT_DETAIL":
			return adtDetail(f, m, rs);
		case "SERVICE_LIST":
			return serviceList(m, rs);
		case "SERVICE_SUBMIT":
			return serviceSubmit(f, m, rs);
		case "APP_EXCEPTION_LOG":
			ErrorLog log = new ErrorLog();
			log.memberId = value(f, "MEMBER_ID");
			log.content = value(f, "LOG_CNT");
			log.dt = today();
			data.errorLogs.add(log);
			break;
		default:
			return result(4, "不支援的 API_TYPE：" + type, "");
		}
		return rs;
	}

	private JsonObject doLogin(Map<String, String> f, JsonObject rs) {
		for (Member m : data.members) {
			if (m.vendno.equals(value(f, "VENDNO")) && m.mobile.equals(value(f, "MOBILE_NO")) && m.pwd.equals(value(f, "PWD"))) {
				m.pushKey = value(f, "PUSH_KEY");
				m.phoneDesc = value(f, "PHONE_DESC");
				JsonObject login = new JsonObject();
				login.addProperty("MEMBER_ID", String.valueOf(m.memberId));
				login.addProperty("CUSTNAME", m.name);
				login.addProperty("APPROVE_POLICY", String.valueOf(m.approvePolicy));
				login.addProperty("MEMBER_TYPE", String.valueOf(m.type));
				rs.add("LOGIN", login);
				return rs;
			}
		}
		return result(2, "登入失敗", "經銷商代號、手機號碼或密碼錯誤");
	}

	/**
	 * Gives the member a new password. The SMS that would carry it is printed on this server's
	 * output, so that the user can log in with it.
	 */
	private JsonObject forgetPwd(Map<String, String> f) {
		for (Member m : data.members) {
			if (m.vendno.equals(value(f, "VENDNO")) && m.mobile.equals(value(f, "MOBILE_NO"))) {
				m.pwd = String.format("%08d", Math.abs(new java.util.Random().nextInt()) % 100000000);
				System.out.println("SMS to " + m.mobile + ": 您的新密碼為 " + m.pwd);
				return result(1, "", "新密碼已發送至手機 " + m.mobile);
			}
		}
		return result(4, "查無帳號", "查無此經銷商代號與手機號碼");
	}

	private JsonObject getUpdate(Map<String, String> f, Member m, JsonObject rs) {
		int unread = 0;
		for (Notification n : data.notifications) {
			if (n.memberId == m.memberId && n.isRead == 2) {
				unread++;
			}
		}
		JsonObject noti = new JsonObject();
		noti.addProperty("NOTI_NOS", unread);
		rs.add("NOTI", noti);
		if (data.appVersion > Integer.parseInt(value(f, "APP_VERSION"))) {
			rs.addProperty("APP_URL", data.appUrl);
			rs.addProperty("UPD_MSG", data.updMsg);
		}
		return rs;
	}

	/**
	 * Companies whose number starts with the text or whose name holds it; an HQ member finds only
	 * its own company.
	 */
	private JsonObject getVendno(Map<String, String> f, Member m, JsonObject rs) {
		String query = value(f, "VENDNO");
		JsonArray list = new JsonArray();
		for (Company c : data.companies) {
			boolean found = !query.isEmpty() && (c.vendno.startsWith(query) || c.name.contains(query));
			if (found && (m.type != 3 || c.vendno.equals(m.vendno))) {
				JsonObject item = new JsonObject();
				item.addProperty("VENDNO", c.vendno);
				item.addProperty("VENDNAME", c.name);
				list.add(item);
			}
		}
		rs.add("VENDNO_LIST", list);
		return rs;
	}

	private JsonObject getVno(Map<String, String> f, JsonObject rs) {
		for (Company c : data.companies) {
			if (c.vendno.equals(value(f, "VENDNO"))) {
				rs.addProperty("VENDNAME", c.name);
				JsonArray list = new JsonArray();
				for (Store s : c.stores) {
					JsonObject item = new JsonObject();
					item.addProperty("VNO", s.vno);
					item.addProperty("VNO2", s.vno2);
					item.addProperty("VNAME", s.name);
					item.addProperty("STATUS", s.status);
					list.add(item);
				}
				rs.add("VNO_LIST", list);
			}
		}
		return rs;
	}

	/**
	 * Opens a draft case; it shows in the lists once it is sent (CASE_STEP3).
	 */
	private JsonObject newCase(Map<String, String> f, Member m, JsonObject rs) {
		Case c = new Case();
		c.caseId = String.format("N%04d", data.cases.size() + 1);
		c.appNo = new SimpleDateFormat("yyyyMMdd").format(serverDate()) + "-" + String.format("%04d", data.cases.size() + 1);
		c.memberId = m.memberId;
		c.custIdNo = value(f, "CUSTIDNO");
		c.custName = "";
		c.vendno = value(f, "VENDNO");
		c.vno = value(f, "VNO");
		c.vno2 = value(f, "VNO2");
		c.applDt = today();
		c.status = 0;
		data.cases.add(c);
		JsonObject caseInfo = new JsonObject();
		caseInfo.addProperty("CASE_ID", c.caseId);
		rs.add("CASE", caseInfo);
		return rs;
	}

	/**
	 * Keeps the uploaded picture under the path it has on the phone; the same path again replaces
	 * it.
	 */
	private JsonObject upload(Map<String, String> f, Map<String, byte[]> files, Member m, JsonObject rs) {
		Case c = ownCase(f, m);
		if (c == null) {
			return result(4, "查無案件", "");
		}
		byte[] content = files.get("UPLOAD_ITEM");
		if (content == null || content.length == 0) {
			return result(4, "未收到檔案", "");
		}
		String path = value(f, "APP_FILE_PATH");
		for (CaseFile file : c.files) {
			if (file.appFilePath.equals(path)) {
				file.content = content;
				return rs;
			}
		}
		CaseFile file = new CaseFile();
		file.appFilePath = path;
		file.content = content;
		c.files.add(file);
		return rs;
	}

	/**
	 * CASE_STEP3 sends a new case for review; CASE_RESEND sends a case again with its added
	 * pictures. Either way the case waits for review again.
	 */
	private JsonObject submitCase(String type, Map<String, String> f, Member m, JsonObject rs) {
		Case c = ownCase(f, m);
		if (c == null) {
			return result(4, "查無案件", "");
		}
		c.status = STATUS_STANDBY;
		if ("CASE_RESEND".equals(type)) {
			addRecord(c, "已補件");
			rs.addProperty("ALERT_MSG", "補件已送出");
		} else {
			rs.addProperty("ALERT_MSG", "案件已送出，案件編號 " + c.appNo);
		}
		return rs;
	}

	private JsonObject caseList(Map<String, String> f, Member m, JsonObject rs) {
		int query = Integer.parseInt(value(f, "QUERY_STATUS"));
		int standby = 0, rejected = 0, all = 0;
		JsonArray list = new JsonArray();
		for (Case c : data.cases) {
			if (c.memberId != m.memberId || c.status == 0) {
				continue;
			}
			all++;
			standby += (c.status == STATUS_STANDBY) ? 1 : 0;
			rejected += (c.status == STATUS_REJECTED) ? 1 : 0;
			if (query == 0 || query == c.status) {
				JsonObject item = caseFields(c);
				int unread = 0;
				for (CaseRecord r : c.records) {
					unread += (r.isRead == 2) ? 1 : 0;
				}
				item.addProperty("NOTI_NOS", unread);
				item.addProperty("IS_READ", unread > 0 ? 2 : 1);
				list.add(item);
			}
		}
		rs.add("CASE_LIST", list);
		rs.addProperty("CASE_STANDBY_NOS", standby);
		rs.addProperty("CASE_REJECT_NOS", rejected);
		rs.addProperty("CASE_ALL_NOS", all);
		return rs;
	}

	/**
	 * The case with its records and pictures; what it shows counts as read from then on.
	 */
	private JsonObject caseDetail(Map<String, String> f, Member m, JsonObject rs) {
		Case c = ownCase(f, m);
		if (c == null) {
			return result(4, "查無案件", "查無此案件");
		}
		JsonObject item = caseFields(c);
		JsonArray records = new JsonArray();
		for (CaseRecord r : c.records) {
			JsonObject record = new JsonObject();
			record.addProperty("CASE_RECORD_ID", String.valueOf(r.id));
			record.addProperty("RECORD_CNT", r.content);
			record.addProperty("UPD_DT", r.updDt);
			record.addProperty("IS_READ", r.isRead);
			record.addProperty("RECORD_TYPE", r.type);
			records.add(record);
			r.isRead = 1;
		}
		item.add("CASE_RECORD", records);
		JsonArray files = new JsonArray();
		for (CaseFile file : c.files) {
			JsonObject entry = new JsonObject();
			entry.addProperty("APP_FILE_PATH", file.appFilePath);
			files.add(entry);
		}
		item.add("CASE_FILE", files);
		rs.add("CASE", item);
		markRead(m, 1, n -> c.caseId.equals(n.caseId));
		return rs;
	}

	private JsonObject sendRecord(Map<String, String> f, Member m, JsonObject rs) {
		Case c = ownCase(f, m);
		if (c == null) {
			return result(4, "查無案件", "");
		}
		addRecord(c, value(f, "RECORD_CNT"));
		return rs;
	}

	/**
	 * Adds a message of the member to the case.
	 */
	private void addRecord(Case c, String content) {
		CaseRecord record = new CaseRecord();
		record.id = nextRecordId();
		record.content = content;
		record.updDt = today();
		record.isRead = 1;
		record.type = 1;
		c.records.add(record);
	}

	/**
	 * Marks the member's notifications of that type read where the test holds.
	 */
	private void markRead(Member m, int type, Predicate<Notification> which) {
		for (Notification n : data.notifications) {
			if (n.memberId == m.memberId && n.type == type && which.test(n)) {
				n.isRead = 1;
			}
		}
	}

	private JsonObject notiList(Member m, JsonObject rs) {
		JsonArray list = new JsonArray();
		for (Notification n : data.notifications) {
			if (n.memberId != m.memberId) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("MAJ_SEQ_ID", String.valueOf(n.id));
			item.addProperty("NOTI_TYPE", n.type);
			item.addProperty("NOTI_CASE_RECORD_ID", n.recordId);
			item.addProperty("NOTI_CASE_ID", n.caseId);
			Case c = findCase(n.caseId);
			item.addProperty("NOTI_CASE_CUSTIDNO", c != null ? mask(c.custIdNo) : "");
			item.addProperty("NOTI_ADT_ID", n.adtId);
			item.addProperty("NOTI_SERVICE_ID", n.serviceId);
			item.addProperty("NOTI_CNT", n.content);
			item.addProperty("NOTI_DT", n.dt);
			item.addProperty("IS_READ", n.isRead);
			list.add(item);
		}
		rs.add("NOTI_LIST", list);
		return rs;
	}

	private JsonObject adtDetail(Map<String, String> f, Member m, JsonObject rs) {
		int id = Integer.parseInt(value(f, "ADT_MAJ_SEQ_ID"));
		for (Announcement a : data.announcements) {
			if (a.id == id) {
				JsonObject adt = new JsonObject();
				adt.addProperty("ADT_DT", a.dt);
				adt.addProperty("ADT_CNT", a.content);
				rs.add("ADT", adt);
				markRead(m, 2, n -> n.adtId == id);
				return rs;
			}
		}
		return result(4, "查無公告", "查無此公告");
	}

	private JsonObject serviceList(Member m, JsonObject rs) {
		JsonArray list = new JsonArray();
		for (ServiceMessage s : data.services) {
			if (s.memberId != m.memberId) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("MESSAGE", s.message);
			item.addProperty("MESSAGE_DT", s.messageDt);
			item.addProperty("REPLY_MESSAGE", s.reply);
			item.addProperty("REPLY_DT", s.replyDt);
			item.addProperty("IS_READ", s.isRead);
			list.add(item);
			s.isRead = 1;
		}
		rs.add("SERVICE_LIST", list);
		markRead(m, 3, n -> true);
		return rs;
	}

	private JsonObject serviceSubmit(Map<String, String> f, Member m, JsonObject rs) {
		ServiceMessage s = new ServiceMessage();
		s.id = data.services.size() + 1;
		s.memberId = m.memberId;
		s.message = value(f, "MESSAGE");
		s.messageDt = today();
		s.reply = "";
		s.replyDt = "";
		s.isRead = 1;
		data.services.add(s);
		rs.addProperty("ALERT_MSG", "留言已送出，客服將盡快回覆");
		return rs;
	}

	private JsonObject caseFields(Case c) {
		JsonObject item = new JsonObject();
		item.addProperty("CASE_ID", c.caseId);
		item.addProperty("APP_NO", c.appNo);
		item.addProperty("CUSTIDNO", mask(c.custIdNo));
		item.addProperty("CUSTNAME", c.custName);
		item.addProperty("CASE_STATUS", STATUS_TEXT[c.status]);
		item.addProperty("APPL_DT", c.applDt);
		item.addProperty("VENDNO", c.vendno);
		item.addProperty("VNO", c.vno);
		return item;
	}

	private Case ownCase(Map<String, String> f, Member m) {
		Case c = findCase(value(f, "CASE_ID"));
		return (c != null && c.memberId == m.memberId) ? c : null;
	}

	private int nextRecordId() {
		int id = 0;
		for (Case c : data.cases) {
			for (CaseRecord r : c.records) {
				id = Math.max(id, r.id);
			}
		}
		return id + 1;
	}

	private Member login(String memberId, String pwd) {
		for (Member m : data.members) {
			if (String.valueOf(m.memberId).equals(memberId) && m.pwd.equals(pwd)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Accepts the key of the current hundred seconds and of the one on either side of it.
	 */
	private boolean authKeyValid(String authKey) {
		long code = now() / 100;
		for (long c = code - 1; c <= code + 1; c++) {
			if (md5(CODE_PATTERN.replaceAll("@@CT@@", new DecimalFormat("######").format(c))).equals(authKey)) {
				return true;
			}
		}
		return false;
	}

	private long now() {
		return System.currentTimeMillis() / 1000 + clockSkewSeconds;
	}

	private Date serverDate() {
		return new Date(now() * 1000);
	}

	private String today() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(serverDate());
	}

	private static String mask(String idNo) {
		return idNo.length() > 6 ? idNo.substring(0, 3) + "****" + idNo.substring(idNo.length() - 3) : idNo;
	}

	private static JsonObject result(int status, String errorMsg, String alertMsg) {
		JsonObject rs = new JsonObject();
		rs.addProperty("STATUS", status);
		rs.addProperty("ERROR_MSG", errorMsg);
		rs.addProperty("ALERT_MSG", alertMsg);
		return rs;
	}

	private static String value(Map<String, String> fields, String key) {
		String value = fields.get(key);
		return value != null ? value : "";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String body, Map<String, String> fields) throws IOException {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, headerEnd + 4);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Matcher name = PART_NAME.matcher(headers);
			if (name.find()) {
				if (headers.contains("filename=")) {
					files.put(name.group(1), content);
				} else {
					fields.putIfAbsent(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
