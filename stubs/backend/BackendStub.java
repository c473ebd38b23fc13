// Stand-in for the freight agent app's backend, which cannot be had here: serves the /201 API and the rule pages from memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendStub {
	private static final String LOGIN = "请先登录", CERT = "福佑认证";
	private static final long HOUR = 3600_000L, DAY_MS = 24 * HOUR, REOPEN_WINDOW = DAY_MS;
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
			MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), WEEK = DateTimeFormatter.ofPattern("MM.dd");
	private static final Set<String> OPEN = Set.of("/common/code", "/user/login", "/user/apply", "/user/logout", "/common/about",
			"/common/carInfo", "/common/areas", "/common/config", "/common/feedback", "/order/resendCode");
	private static final String[] USER_FIELDS = {"id", "name", "allow_pay", "market", "sex", "mobile", "bank", "credit_card",
			"credit_point", "photo", "bank_open", "region", "photoStatus"};
	private static final String[] DRIVER_FIELDS = {"id", "name", "route", "plate", "idCard", "bankCard", "bank", "depositBank", "mobile", "status"};
	private static final String[] SHIP_FIELDS = {"transType", "goodsWeight", "gift", "vip", "flag", "name", "volume", "invoice", "receipt",
			"payType", "tag", "occupyLength", "remark", "debangsn", "customerName", "customerMobile", "senderName", "senderMobile",
			"senderMobile2", "receiverName", "receiverMobile", "receiverMobile2"};

	static class City {
		String id, name, prov;
		double lat, lng;
	}

	static class Agent {
		JsonObject d;
		Set<String> drivers = new LinkedHashSet<>(), read = new HashSet<>(), ignored = new HashSet<>();
		String gt = "";
	}

	static class Driver {
		JsonObject d;
		List<Loc> locs = new ArrayList<>();
		boolean asked;
	}

	static class Loc {
		double lat, lng;
		long at;
		String place;
	}

	static class Quote {
		String agent, unit = "", remark = "";
		double price;
		long at, deadline, urged;
	}

	static class Ship {
		JsonObject d;
		String id, oid, state = "open", winner = "", st = "", extra = "", driver;
		long asked, accepted, done, payAt;
		Map<String, Quote> quotes = new LinkedHashMap<>();
		JsonArray pay = new JsonArray();
		JsonObject cmt = new JsonObject();
	}

	static class Point {
		String agent, sn, desc;
		long at;
		int p;
	}

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final JsonObject data;
	private final HttpServer server;
	private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
	private final Map<String, City> cities = new LinkedHashMap<>();
	private final Map<String, Agent> agents = new LinkedHashMap<>();
	private final Map<String, Driver> drivers = new LinkedHashMap<>();
	private final Map<String, Ship> ships = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>(), verify = new HashMap<>(), tokens = new HashMap<>();
	private final Map<String, JsonObject> applications = new HashMap<>();
	private final List<Point> points = new ArrayList<>();
	private final List<JsonObject> feedback = new ArrayList<>();
	private int seq = 100;

	private BackendStub(int port) throws IOException {
		try (Reader in = new InputStreamReader(BackendStub.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		load(System.currentTimeMillis());
		route();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BackendStub start(int port) {
		try {
			return new BackendStub(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[backend] " + stub.baseUrl() + " (API under " + stub.baseUrl() + "/201)");
	}

	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** The push client id that /user/bindGt tied to the agent with this mobile. */
	public synchronized String pushId(String mobile) {
		return agents.values().stream().filter(x -> s(x.d, "mobile").equals(mobile)).findFirst().map(x -> x.gt).orElse(null);
	}

	public synchronized String verifyCode(String orderId) {
		Ship sh = find(orderId);
		return sh == null ? null : verify.get(sh.oid);
	}

	/** The back office sets a field of the driver with this id, e.g. the bank card he hands in. */
	public synchronized void driverField(String id, String key, String value) {
		drivers.get(id).d.addProperty(key, value);
	}

	/** The shipper takes the cheapest live quote of an open inquiry (id or order_id); it becomes that agent's order. */
	public synchronized boolean acceptQuote(String id) {
		Ship sh = find(id);
		long now = System.currentTimeMillis();
		Quote best = sh == null || !sh.state.equals("open") ? null : sh.quotes.values().stream()
				.filter(q -> q.deadline > now).min(Comparator.comparingDouble(q -> q.price)).orElse(null);
		if (best == null)
			return false;
		sh.state = "won";
		sh.winner = best.agent;
		sh.st = "10";
		sh.accepted = now;
		return true;
	}

	// ---- loading

	private void load(long now) {
		for (JsonElement p : data.getAsJsonArray("areas"))
			for (JsonElement e : p.getAsJsonObject().getAsJsonArray("city")) {
				JsonObject o = e.getAsJsonObject();
				City c = new City();
				c.id = s(o, "id");
				c.name = s(o, "name");
				c.prov = s(p.getAsJsonObject(), "id");
				c.lat = o.get("lat").getAsDouble();
				c.lng = o.get("lng").getAsDouble();
				cities.put(c.id, c);
			}
		for (JsonElement e : data.getAsJsonArray("agents")) {
			Agent a = new Agent();
			a.d = e.getAsJsonObject();
			a.d.getAsJsonArray("drivers").forEach(x -> a.drivers.add(x.getAsString()));
			agents.put(s(a.d, "id"), a);
		}
		for (JsonElement e : data.getAsJsonArray("drivers")) {
			Driver dr = new Driver();
			dr.d = e.getAsJsonObject();
			City c = cities.get(s(dr.d, "at"));
			if (c != null)
				dr.locs.add(loc(c.lat, c.lng, now - hours(dr.d, "h")));
			drivers.put(s(dr.d, "id"), dr);
		}
		for (JsonElement e : data.getAsJsonArray("points")) {
			JsonArray a = e.getAsJsonArray();
			addPoint(a.get(0).getAsString(), now - a.get(1).getAsLong() * DAY_MS, a.get(2).getAsString(), a.get(3).getAsString(), a.get(4).getAsInt());
		}
		for (JsonElement e : data.getAsJsonArray("orders")) {
			Ship sh = new Ship();
			sh.d = data.getAsJsonObject("defaults").deepCopy();
			e.getAsJsonObject().entrySet().forEach(en -> sh.d.add(en.getKey(), en.getValue()));
			sh.oid = s(sh.d, "oid");
			sh.id = "Q" + sh.oid;
			sh.asked = now - hours(sh.d, "ask");
			for (JsonElement x : sh.d.getAsJsonArray("quotes")) {
				JsonObject o = x.getAsJsonObject();
				Quote q = new Quote();
				q.agent = s(o, "a");
				q.price = o.get("p").getAsDouble();
				q.remark = s(o, "remark");
				q.at = now - hours(o, "ago");
				q.deadline = now + o.get("left").getAsLong() * 1000;
				sh.quotes.put(q.agent, q);
			}
			sh.d.getAsJsonArray("ign").forEach(x -> agents.get(x.getAsString()).ignored.add(sh.id));
			if (sh.d.has("state"))
				sh.state = s(sh.d, "state");
			if (sh.d.has("won")) {
				sh.state = "won";
				sh.winner = s(sh.d, "won");
				sh.st = s(sh.d, "st");
				sh.extra = s(sh.d, "ex");
				sh.driver = sh.d.has("drv") ? s(sh.d, "drv") : null;
				sh.accepted = now - hours(sh.d, "acc");
				sh.done = now - hours(sh.d, "done");
			}
			for (JsonElement x : sh.d.getAsJsonArray("pay")) {
				JsonObject o = x.getAsJsonObject();
				sh.pay.add(obj("type", s(o, "type"), "price", s(o, "price"), "payTime", fmt(now - o.get("d").getAsLong() * DAY_MS)));
			}
			sh.cmt = sh.d.getAsJsonObject("cmt");
			for (String p : new String[] {"c2a", "c2d"})
				if (sh.cmt.has(p + "_level"))
					sh.cmt.addProperty(p + "_time", fmt(sh.done));
			if (sh.st.equals("11"))
				issue(sh);
			ships.put(sh.oid, sh);
		}
	}

	private void route() {
		routes.put("/common/code", this::sendCode);
		routes.put("/user/login", this::login);
		routes.put("/user/apply", this::apply);
		routes.put("/user/logout", r -> {
			tokens.remove(r.token);
			return ok("退出成功");
		});
		routes.put("/user/bindGt", r -> {
			if (r.get("gt_id").isEmpty())
				return fail("缺少推送ID");
			r.agent.gt = r.get("gt_id");
			return ok("绑定成功");
		});
		routes.put("/user/rank", this::rank);
		routes.put("/user/pointDetail", r -> {
			List<JsonObject> list = points.stream().filter(p -> p.agent.equals(id(r.agent))).sorted(Comparator.comparingLong((Point p) -> -p.at))
					.map(p -> obj("date", day(p.at), "ordersn", p.sn, "desc", p.desc, "point", "+" + p.p)).collect(Collectors.toList());
			JsonObject page = page(list, r);
			page.addProperty("page", "" + r.num("page", 1));
			return with(ok(""), "data", page);
		});
		routes.put("/common/about", r -> with(ok(""), "data", obj("about", s(data, "about"))));
		routes.put("/common/carInfo", r -> with(ok(""), "data", data.get("carInfo")));
		routes.put("/common/areas", r -> with(ok(""), "data", data.get("areas")));
		routes.put("/common/config", r -> with(ok(""), "data", data.get("config")));
		routes.put("/common/feedback", r -> {
			if (r.get("content").isEmpty())
				return fail("请填写反馈内容");
			feedback.add(obj("agent", r.agent == null ? "" : id(r.agent), "type", r.get("type"), "order_id", r.get("order_id"), "content", r.get("content")));
			return ok("反馈已提交");
		});
		routes.put("/driver/create", this::driverCreate);
		routes.put("/driver/update", this::driverUpdate);
		routes.put("/driver/detail", this::driverDetail);
		routes.put("/driver/delete", r -> {
			Driver dr = drivers.get(r.get("id"));
			if (dr == null || !r.agent.drivers.remove(id(dr)))
				return fail("司机不存在");
			return ok("删除成功");
		});
		routes.put("/driver/list", r -> {
			List<JsonObject> list = r.agent.drivers.stream().map(x -> driverJson(drivers.get(x))).collect(Collectors.toList());
			return with(ok(""), "data", obj("total", "" + list.size(), "list", list));
		});
		routes.put("/driver/locate", r -> {
			Driver dr = driverByMobile(r.get("mobile"));
			if (dr == null || !r.agent.drivers.contains(id(dr)))
				return fail("司机不存在");
			dr.asked = true;
			return ok("已向司机发送开启定位通知");
		});
		routes.put("/order/map", this::map);
		routes.put("/order/quoteList", this::quoteList);
		routes.put("/order/ignore", this::ignore);
		routes.put("/order/quoteDetail", r -> {
			Ship sh = find(r.get("id"));
			if (sh == null)
				return fail("询价不存在");
			r.agent.read.add(sh.id);
			return with(ok(""), "data", view(sh, r.agent));
		});
		routes.put("/order/quote", this::quote);
		routes.put("/order/urge", this::urge);
		routes.put("/order/hasQuoteList", this::hasQuoteList);
		routes.put("/order/reopenList", r -> {
			long now = System.currentTimeMillis();
			List<JsonObject> list = ships.values().stream().filter(sh -> reopen(sh, sh.quotes.get(id(r.agent)), now))
					.sorted(Comparator.comparingLong((Ship sh) -> -sh.quotes.get(id(r.agent)).deadline)).map(sh -> {
						JsonObject o = view(sh, r.agent);
						o.addProperty("flag", o.get("driverNum").getAsString().equals("0") ? "0" : "1");
						return o;
					}).collect(Collectors.toList());
			return with(ok(""), "data", page(list, r));
		});
		routes.put("/order/index", this::index);
		routes.put("/order/match", r -> arrangeList(r, true));
		routes.put("/order/arrangeList", r -> arrangeList(r, false));
		routes.put("/order/arrange", this::arrange);
		routes.put("/order/list", this::orderList);
		routes.put("/order/detail", r -> {
			Ship sh = own(r);
			if (sh == null)
				return fail("运单不存在");
			JsonObject o = view(sh, r.agent);
			o.addProperty("notifyArrange", o.get("notifyArrange").getAsString().equals("1") ? "装货时间临近，请尽快安排司机" : "");
			return with(ok(""), "data", o);
		});
		routes.put("/order/verifyCode", this::verifyCode);
		routes.put("/order/resendCode", r -> {
			Ship sh = find(r.get("order_id"));
			if (sh == null || !sh.st.equals("11"))
				return fail("该运单当前无需验证码");
			issue(sh);
			return ok("验证码已重新发送");
		});
		routes.put("/order/withdraw", this::withdraw);
		routes.put("/order/comment", r -> {
			Ship sh = own(r);
			if (sh == null)
				return fail("运单不存在");
			JsonObject o = obj("order_sn", "FY" + sh.oid, "start_place", city(sh, "from").name, "end_place", city(sh, "to").name);
			for (String p : new String[] {"a2c", "c2d", "c2a"})
				for (String k : new String[] {"_id", "_comment", "_time", "_level"})
					o.addProperty(p + k, s(sh.cmt, p + k));
			return with(ok(""), "data", o);
		});
		routes.put("/order/evaluate", this::evaluate);
	}

	// ---- http

	private class Req {
		final Map<String, String> p = new HashMap<>();
		final String token, host;
		final Agent agent;

		Req(HttpExchange ex) throws IOException {
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
				int i = part.indexOf('=');
				if (!part.isEmpty())
					p.put(dec(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : dec(part.substring(i + 1)));
			}
			token = ex.getRequestHeaders().getFirst("token");
			agent = token == null ? null : agents.get(tokens.get(token));
			host = ex.getRequestHeaders().getFirst("Host");
		}

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int num(String k, int def) {
			try {
				return Math.max(1, Integer.parseInt(get(k)));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		int code = 200;
		String out;
		synchronized (this) {
			if (path.startsWith("/201/")) {
				JsonObject res;
				try {
					Req r = new Req(ex);
					Function<Req, JsonObject> f = routes.get(path.substring(4));
					res = f == null ? fail("接口不存在") : r.agent == null && !OPEN.contains(path.substring(4)) ? fail(LOGIN) : f.apply(r);
				} catch (RuntimeException e) {
					e.printStackTrace();
					res = fail("服务器内部错误");
				}
				out = gson.toJson(res);
			} else {
				JsonArray page = data.getAsJsonObject("pages").getAsJsonArray(path);
				type = "text/html; charset=utf-8";
				String rate = new BigDecimal(s(data.getAsJsonObject("config"), "withdraw_rate")).movePointRight(2).stripTrailingZeros().toPlainString() + "%";
				out = page == null ? "<html><body>404</body></html>" : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get(0).getAsString()
						+ "</title></head><body><h3>" + page.get(0).getAsString() + "</h3>" + page.get(1).getAsString().replace("{rate}", rate) + "</body></html>";
				code = page == null ? 404 : 200;
			}
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	// ---- user

	private JsonObject sendCode(Req r) {
		String m = r.get("mobile"), type = r.get("type");
		if (!m.matches("1\\d{10}"))
			return fail("请输入正确的手机号");
		if (!type.equals("text") && !type.equals("voice"))
			return fail("验证码类型错误");
		String c = sixDigits();
		codes.put(m, c);
		System.out.println("[backend] 验证码 " + m + ": " + c + (type.equals("voice") ? " (语音)" : ""));
		return ok("验证码已发送");
	}

	private JsonObject login(Req r) {
		String m = r.get("mobile");
		if (r.get("code").isEmpty() || !r.get("code").equals(codes.get(m)))
			return with(fail("验证码错误"), "type", "0");
		Agent a = agents.values().stream().filter(x -> s(x.d, "mobile").equals(m)).findFirst().orElse(null);
		if (a == null) {
			boolean applied = applications.containsKey(m);
			JsonObject res = fail(applied ? "您的加入申请正在审核中，如有疑问请拨打客服电话400-0000-000" : "您还不是经纪人，是否申请加入？");
			return with(with(res, "type", "1"), "flag", applied ? "1" : "0");
		}
		codes.remove(m);
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, id(a));
		JsonObject info = new JsonObject();
		for (String k : USER_FIELDS)
			info.addProperty(k, s(a.d, k));
		info.addProperty("week_point", "" + sum(id(a), 0));
		info.addProperty("week_rank", "" + rankOf(a, 0));
		return with(with(with(with(ok("登录成功"), "type", "0"), "flag", ""), "token", t), "info", info);
	}

	private JsonObject apply(Req r) {
		String m = r.get("mobile");
		if (!m.matches("1\\d{10}"))
			return fail("请输入正确的手机号");
		for (String[] f : new String[][] {{"name", "请填写姓名"}, {"company", "请填写公司名称"}, {"city", "请填写所在城市"}})
			if (r.get(f[0]).isEmpty())
				return fail(f[1]);
		if (agents.values().stream().anyMatch(x -> s(x.d, "mobile").equals(m)))
			return fail("该手机号已是经纪人，请直接登录");
		applications.put(m, obj("mobile", m, "name", r.get("name"), "company", r.get("company"), "city", r.get("city")));
		return ok("申请已提交");
	}

	private void addPoint(String agent, long at, String sn, String desc, int p) {
		Point x = new Point();
		x.agent = agent;
		x.at = at;
		x.sn = sn;
		x.desc = desc;
		x.p = p;
		points.add(x);
	}

	/** Weeks (Monday to Sunday) between the point and this week: 0 this week, 1 last week. */
	private static int weeksAgo(long at) {
		return (int) (ChronoUnit.DAYS.between(date(at).with(DayOfWeek.MONDAY), LocalDate.now().with(DayOfWeek.MONDAY)) / 7);
	}

	private int sum(String agent, int week) {
		return points.stream().filter(p -> p.agent.equals(agent) && (week < 0 || weeksAgo(p.at) == week)).mapToInt(p -> p.p).sum();
	}

	private List<Agent> ranking(String region, int week) {
		return agents.values().stream().filter(a -> s(a.d, "region").equals(region))
				.sorted(Comparator.comparingInt((Agent a) -> -sum(id(a), week))).collect(Collectors.toList());
	}

	private int rankOf(Agent a, int week) {
		return ranking(s(a.d, "region"), week).indexOf(a) + 1;
	}

	private JsonObject rank(Req r) {
		Agent a = r.agent;
		int now = rankOf(a, 0), up = rankOf(a, 1) - now;
		String base = (r.host == null ? baseUrl() : "http://" + r.host) + "/rule/";
		JsonObject res = obj("totalPoint", "" + sum(id(a), -1), "weekPoint", "" + sum(id(a), 0), "rank", "" + now, "up", up == 0 ? "" : "" + up,
				"weekRankList", rankList(a, 0, r), "lastWeekRankList", rankList(a, 1, r),
				"rules", obj("reward", base + "reward.html", "punish", base + "punish.html", "redPackets", base + "redPackets.html"));
		res.addProperty("status", "Y");
		res.addProperty("msg", "");
		return res;
	}

	/** rankdesc: places gained since the week before ("-N" lost); progress: place among those who rose. */
	private JsonObject rankList(Agent a, int week, Req r) {
		List<Agent> list = ranking(s(a.d, "region"), week), before = ranking(s(a.d, "region"), week + 1);
		int[] rise = new int[list.size()];
		for (int i = 0; i < rise.length; i++)
			rise[i] = before.indexOf(list.get(i)) - i;
		List<JsonObject> items = new ArrayList<>();
		for (int i = 0; i < rise.length; i++) {
			int better = 0;
			for (int x : rise)
				better += x > rise[i] ? 1 : 0;
			items.add(obj("rank", "" + (i + 1), "name", s(list.get(i).d, "name"), "point", "" + sum(id(list.get(i)), week),
					"rankdesc", rise[i] == 0 ? "" : "" + rise[i], "progress", rise[i] > 0 ? "" + (better + 1) : ""));
		}
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(week);
		return obj("team", s(a.d, "region"), "desc", monday.format(WEEK) + "-" + monday.plusDays(6).format(WEEK), "data", page(items, r).get("list"));
	}

	// ---- drivers

	private Driver driverByMobile(String m) {
		return drivers.values().stream().filter(d -> s(d.d, "mobile").equals(m)).findFirst().orElse(null);
	}

	private JsonObject driverJson(Driver dr) {
		JsonObject o = new JsonObject();
		for (String k : DRIVER_FIELDS)
			o.addProperty(k, s(dr.d, k));
		o.add("carLength", kv("car_length", s(dr.d, "len")));
		o.add("carModel", kv("car_model", s(dr.d, "model")));
		o.addProperty("locate", dr.locs.isEmpty() && !dr.asked ? "0" : "1");
		return o;
	}

	private JsonObject kv(String list, String key) {
		for (JsonElement e : data.getAsJsonObject("carInfo").getAsJsonArray(list))
			if (s(e.getAsJsonObject(), "key").equals(key))
				return e.getAsJsonObject().deepCopy();
		return obj("key", key, "value", "");
	}

	private String checkDriver(Req r) {
		if (!r.get("mobile").matches("1\\d{10}"))
			return "请输入正确的手机号";
		if (r.get("name").isEmpty() || r.get("idCard").isEmpty() || r.get("plate").isEmpty())
			return "请填写完整的司机信息";
		String[] car = r.get("carType").split("\\|");
		return car.length != 2 || kv("car_length", car[0]).get("value").getAsString().isEmpty()
				|| kv("car_model", car[1]).get("value").getAsString().isEmpty() ? "请选择车长和车型" : null;
	}

	private void fill(Driver dr, Req r) {
		for (String k : new String[] {"name", "idCard", "plate"})
			dr.d.addProperty(k, r.get(k));
		dr.d.addProperty("len", r.get("carType").split("\\|")[0]);
		dr.d.addProperty("model", r.get("carType").split("\\|")[1]);
	}

	private JsonObject driverCreate(Req r) {
		String bad = checkDriver(r);
		if (bad != null)
			return fail(bad);
		Driver dr = driverByMobile(r.get("mobile"));
		if (dr != null && r.agent.drivers.contains(id(dr)))
			return fail("该司机已在您的司机列表中");
		if (dr == null) {
			dr = new Driver();
			dr.d = obj("id", "D" + ++seq, "mobile", r.get("mobile"), "route", "");
			drivers.put(id(dr), dr);
		}
		if (!s(dr.d, "status").equals(CERT))
			fill(dr, r);
		r.agent.drivers.add(id(dr));
		return with(ok("添加成功"), "data", driverJson(dr));
	}

	private JsonObject driverUpdate(Req r) {
		Driver dr = drivers.get(r.get("id"));
		if (dr == null || !r.agent.drivers.contains(id(dr)))
			return fail("司机不存在");
		if (s(dr.d, "status").equals(CERT))
			return fail("该司机已认证，如需修改请拨打400-0000-000");
		String bad = checkDriver(r);
		if (bad != null)
			return fail(bad);
		fill(dr, r);
		return with(ok("修改成功"), "data", driverJson(dr));
	}

	/** By id: one of the agent's drivers. By mobile alone: any known driver, so the add form can prefill. */
	private JsonObject driverDetail(Req r) {
		Driver dr;
		if (!r.get("id").isEmpty()) {
			dr = drivers.get(r.get("id"));
			if (dr != null && !r.agent.drivers.contains(id(dr)))
				dr = null;
		} else
			dr = driverByMobile(r.get("mobile"));
		return dr == null ? fail("未找到该司机") : with(ok(""), "data", driverJson(dr));
	}

	private Ship transporting(Driver dr) {
		return ships.values().stream().filter(sh -> id(dr).equals(sh.driver) && sh.st.equals("11")).findFirst().orElse(null);
	}

	private City cityByName(String n) {
		return cities.values().stream().filter(c -> !n.isEmpty() && n.startsWith(c.name)).findFirst().orElse(null);
	}

	/** A driver asked to share his location reports one: 30% further from his last point toward his goal (order or first route). */
	private void locate(Driver dr) {
		Ship sh = transporting(dr);
		String[] way = s(dr.d, "route").split("\\|")[0].split("-");
		City from = sh != null ? city(sh, "from") : cityByName(way[0]), to = sh != null ? city(sh, "to") : cityByName(way[way.length - 1]);
		Loc last = dr.locs.isEmpty() ? null : dr.locs.get(dr.locs.size() - 1);
		double lat, lng;
		if (last == null) {
			City c = from != null ? from : cities.values().iterator().next();
			lat = c.lat;
			lng = c.lng;
		} else {
			lat = last.lat + (to == null ? 0 : (to.lat - last.lat) * 0.3);
			lng = last.lng + (to == null ? 0 : (to.lng - last.lng) * 0.3);
		}
		dr.locs.add(loc(lat, lng, System.currentTimeMillis()));
		dr.asked = false;
	}

	private Loc loc(double lat, double lng, long at) {
		Loc l = new Loc();
		l.lat = lat;
		l.lng = lng;
		l.at = at;
		City near = cities.values().stream().min(Comparator.comparingDouble(c -> km(c.lat, c.lng, lat, lng))).get();
		l.place = near.name + "附近";
		return l;
	}

	private JsonObject map(Req r) {
		Driver dr;
		if (!r.get("order_id").isEmpty()) {
			Ship sh = own(r);
			if (sh == null)
				return fail("运单不存在");
			if (sh.driver == null)
				return fail("该运单还未安排司机");
			dr = drivers.get(sh.driver);
		} else {
			dr = drivers.get(r.get("driver_id"));
			if (dr == null || !r.agent.drivers.contains(id(dr)))
				return fail("司机不存在");
		}
		if (dr.asked)
			locate(dr);
		JsonArray list = new JsonArray();
		for (Loc l : dr.locs)
			list.add(obj("lat", String.format("%.6f", l.lat), "lng", String.format("%.6f", l.lng), "time", fmt(l.at), "location", l.place));
		return with(ok(""), "data", list);
	}

	// ---- quoting

	private String statusOf(Ship sh, Agent a, long now) {
		Quote q = sh.quotes.get(id(a));
		if (sh.state.equals("cancelled"))
			return "3";
		if (sh.state.equals("won"))
			return sh.winner.equals(id(a)) ? "5" : "4";
		return q == null ? "1" : q.deadline > now ? "2" : "0";
	}

	/** An expired quote on a still open inquiry comes back as the shipper's request to reactivate it for a day. */
	private static boolean reopen(Ship sh, Quote q, long now) {
		return q != null && sh.state.equals("open") && q.deadline <= now && now - q.deadline < REOPEN_WINDOW;
	}

	private static String action(Ship sh, Quote q, long now) {
		return q == null ? "quote" : q.deadline > now ? "reduce" : reopen(sh, q, now) ? "reopen" : "requote";
	}

	private boolean fits(Driver dr, Ship sh) {
		return s(dr.d, "model").equals(s(sh.d, "model"))
				&& Double.parseDouble(kv("car_length", s(dr.d, "len")).get("value").getAsString()) >= Double.parseDouble(kv("car_length", s(sh.d, "len")).get("value").getAsString());
	}

	/** Every field any list or detail of an inquiry/order reads, seen by the agent a; entities ignore the rest. */
	private JsonObject view(Ship sh, Agent a) {
		long now = System.currentTimeMillis();
		Quote q = sh.quotes.get(id(a));
		City from = city(sh, "from"), to = city(sh, "to");
		Driver dr = sh.driver == null ? null : drivers.get(sh.driver);
		Loc last = dr == null || dr.locs.isEmpty() ? null : dr.locs.get(dr.locs.size() - 1);
		Quote won = sh.state.equals("won") ? sh.quotes.get(sh.winner) : null;
		int km = (int) Math.round(km(from.lat, from.lng, to.lat, to.lng) * 1.2);
		LocalDate load = LocalDate.now().plusDays(sh.d.get("load").getAsLong());
		boolean done = sh.st.equals("15");
		double back = Double.parseDouble(s(sh.d, "back"));
		JsonObject o = new JsonObject();
		for (String k : SHIP_FIELDS)
			o.addProperty(k, s(sh.d, k));
		put(o, "id", sh.id, "order_id", sh.oid, "ordersn", "FY" + sh.oid, "from", from.name, "to", to.name, "weight", s(sh.d, "goodsWeight") + "吨",
				"carLength", kv("car_length", s(sh.d, "len")).get("value").getAsString(), "carModel", kv("car_model", s(sh.d, "model")).get("value").getAsString(),
				"loadTime", load.format(DAY) + "  " + s(sh.d, "hours"), "arrivalTime", load.plusDays((km + 599) / 600).format(DAY),
				"distance", "" + km, "startAddress", from.name + s(sh.d, "sa"), "endAddress", to.name + s(sh.d, "ea"), "quoteTime", fmt(sh.asked),
				"billDate", load.plusDays(30).format(DAY), "readStatus", a.read.contains(sh.id) ? "1" : "0",
				"driverNum", "" + a.drivers.stream().filter(x -> fits(drivers.get(x), sh)).count(),
				"status", statusOf(sh, a, now), "action", action(sh, q, now),
				"price", q == null ? "" : money(q.price), "unitPrice", q == null ? "" : q.unit, "QuoteRemark", q == null ? "" : q.remark,
				"priceRemark", q == null ? "" : q.remark, "expireTime", q == null ? "" : "" + Math.max(0, (q.deadline - now) / 1000),
				"reopenTime", q == null ? "" : fmt(q.deadline), "orderPrice", won == null ? "" : money(won.price),
				"orderStatus", sh.st, "extraStatus", extra(sh, now), "needBackPrice", s(sh.d, "back"),
				"needPayPrice", done && won != null ? money(won.price - back) : "", "driverUrgeTime", done ? s(sh.d, "urge") : "",
				"confirmTime", done ? fmt(sh.done) : sh.accepted > 0 ? fmt(sh.accepted) : "", "unloadTime", done ? fmt(sh.done) : "",
				"notifyArrange", sh.st.equals("10") && !load.isAfter(LocalDate.now().plusDays(1)) ? "1" : "0",
				"notifyArrangeUrge", sh.st.equals("10") && now - sh.accepted > 2 * HOUR ? "货主催促您尽快安排司机" : "",
				"driverLocate", dr == null ? "" : driverJson(dr).get("locate").getAsString(), "driverLastLocate", last == null ? "" : last.place + " " + fmt(last.at));
		for (String k : DRIVER_FIELDS)
			if (!k.equals("id") && !k.equals("route") && !k.equals("status"))
				o.addProperty("driver" + Character.toUpperCase(k.charAt(0)) + k.substring(1), dr == null ? "" : s(dr.d, k));
		o.add("payHistory", sh.pay);
		return o;
	}

	private String extra(Ship sh, long now) {
		return sh.extra.equals("2") && now >= sh.payAt ? "3" : sh.extra;
	}

	private JsonObject quoteList(Req r) {
		String type = r.get("type"), dest = r.get("dest"), trans = r.get("transType");
		if (!type.equals("1") && !type.equals("2"))
			return fail("列表类型错误");
		String[] d = dest.split("\\|");
		List<JsonObject> list = ships.values().stream().filter(sh -> sh.state.equals("open") && !sh.quotes.containsKey(id(r.agent))
				&& r.agent.ignored.contains(sh.id) == type.equals("2")
				&& (trans.isEmpty() || s(sh.d, "transType").equals(trans.equals("1") ? "整车" : "拼车"))
				&& (dest.isEmpty() || city(sh, "to").prov.equals(d[0]) && (d.length < 2 || s(sh.d, "to").equals(d[1])))
				&& (r.get("carLength").isEmpty() || s(sh.d, "len").equals(r.get("carLength")))
				&& (r.get("carModel").isEmpty() || s(sh.d, "model").equals(r.get("carModel"))))
				.sorted(Comparator.comparingLong((Ship sh) -> -sh.asked)).map(sh -> view(sh, r.agent)).collect(Collectors.toList());
		return with(ok(""), "data", page(list, r));
	}

	private JsonObject ignore(Req r) {
		Ship sh = find(r.get("id"));
		if (sh == null || !sh.state.equals("open"))
			return fail("询价不存在或已关闭");
		if (sh.quotes.containsKey(id(r.agent)))
			return fail("已报价的询价不能忽略");
		if (!r.agent.ignored.add(sh.id))
			return fail("该询价已忽略");
		return ok("已忽略");
	}

	/** One call for every quoting step; the action sent must be the one the inquiry allows now (see action()). */
	private JsonObject quote(Req r) {
		long now = System.currentTimeMillis();
		Ship sh = find(r.get("id"));
		if (sh == null)
			return fail("询价不存在");
		if (!sh.state.equals("open"))
			return with(with(fail(sh.state.equals("cancelled") ? "货主已取消该询价" : "货主已选择其他报价"), "type", 1), "flag", "0");
		Quote q = sh.quotes.get(id(r.agent));
		String act = action(sh, q, now);
		if (!r.get("action").equals(act))
			return fail("报价状态已变化，请刷新后重试");
		double price;
		try {
			price = Double.parseDouble(r.get("price"));
		} catch (NumberFormatException e) {
			price = 0;
		}
		if (price <= 0)
			return fail("请输入正确的报价");
		if (!r.get("quoteType").equals("1") && !r.get("quoteType").equals("2"))
			return fail("报价方式错误");
		long sec = 0;
		for (JsonElement e : data.getAsJsonObject("config").getAsJsonArray("expire"))
			if (s(e.getAsJsonObject(), "key").equals(r.get("expiry")))
				sec = e.getAsJsonObject().get("sec").getAsLong();
		if (sec == 0)
			return fail("请选择报价时效");
		boolean perTon = r.get("quoteType").equals("2");
		double total = perTon ? Math.round(price * Double.parseDouble(s(sh.d, "goodsWeight")) * 100) / 100.0 : price;
		if (act.equals("reduce") && total >= q.price)
			return fail("下调后的报价须低于上次报价¥" + money(q.price));
		if (q == null) {
			q = new Quote();
			q.agent = id(r.agent);
			sh.quotes.put(q.agent, q);
		}
		q.price = total;
		q.unit = perTon ? money(price) : "";
		q.remark = r.get("remark");
		q.at = now;
		q.deadline = now + sec * 1000;
		r.agent.ignored.remove(sh.id);
		return with(ok(Map.of("quote", "报价成功", "reduce", "下调报价成功", "requote", "重新报价成功", "reopen", "报价已激活").get(act)), "flag", "");
	}

	private JsonObject urge(Req r) {
		long now = System.currentTimeMillis();
		Ship sh = find(r.get("id"));
		Quote q = sh == null ? null : sh.quotes.get(id(r.agent));
		if (q == null || !sh.state.equals("open") || q.deadline <= now)
			return fail("报价已失效，无法催单");
		if (now - q.urged < HOUR / 2)
			return fail("您已催过单，请30分钟后再试");
		q.urged = now;
		return ok("催单成功，已提醒货主尽快确认");
	}

	private JsonObject hasQuoteList(Req r) {
		String type = r.get("type");
		if (!type.equals("1") && !type.equals("2"))
			return fail("列表类型错误");
		List<JsonObject> list = ships.values().stream().filter(sh -> sh.quotes.containsKey(id(r.agent)) && !sh.winner.equals(id(r.agent))
				&& s(sh.d, "reverse").equals(type.equals("2") ? "1" : "0"))
				.sorted(Comparator.comparingLong((Ship sh) -> -sh.quotes.get(id(r.agent)).at)).map(sh -> view(sh, r.agent)).collect(Collectors.toList());
		return with(ok(""), "data", page(list, r));
	}

	private JsonObject index(Req r) {
		long now = System.currentTimeMillis();
		String me = id(r.agent);
		Function<Predicate<Ship>, String> count = p -> "" + ships.values().stream().filter(p).count();
		return with(ok(""), "data", obj(
				"needQuote", count.apply(sh -> sh.state.equals("open") && !sh.quotes.containsKey(me) && !r.agent.ignored.contains(sh.id)),
				"backQuote", count.apply(sh -> sh.state.equals("open") && sh.quotes.containsKey(me) && sh.quotes.get(me).deadline > now),
				"reopen", count.apply(sh -> reopen(sh, sh.quotes.get(me), now)),
				"hasOrder", count.apply(sh -> sh.winner.equals(me) && sh.st.equals("10")),
				"canPay", count.apply(sh -> sh.winner.equals(me) && sh.st.equals("15") && extra(sh, now).equals("1"))));
	}

	// ---- orders

	private Ship own(Req r) {
		Ship sh = find(r.get("order_id"));
		return sh != null && sh.winner.equals(id(r.agent)) ? sh : null;
	}

	/** status "1" = the driver is on an order in transit; flag "1" = his car fits the order (same model, at least as long). */
	private JsonObject arrangeList(Req r, boolean fitting) {
		Ship sh = fitting ? find(r.get("order_id")) : own(r);
		if (sh == null)
			return fail("运单不存在");
		List<JsonObject> list = new ArrayList<>();
		for (String x : r.agent.drivers) {
			Driver dr = drivers.get(x);
			Loc last = dr.locs.isEmpty() ? null : dr.locs.get(dr.locs.size() - 1);
			if (!fitting || fits(dr, sh))
				list.add(obj("id", x, "name", s(dr.d, "name"), "mobile", s(dr.d, "mobile"), "plate", s(dr.d, "plate"),
						"carLength", kv("car_length", s(dr.d, "len")).get("value").getAsString(), "carModel", kv("car_model", s(dr.d, "model")).get("value").getAsString(),
						"lastLocation", last == null ? "" : last.place, "lastTime", last == null ? "" : fmt(last.at),
						"status", transporting(dr) == null ? "0" : "1", "flag", fits(dr, sh) ? "1" : "0"));
		}
		return with(ok(""), "data", page(list, r));
	}

	private JsonObject arrange(Req r) {
		Ship sh = own(r);
		if (sh == null)
			return fail("运单不存在");
		if (!sh.st.equals("10"))
			return fail("该运单无需安排司机");
		if (!r.agent.drivers.contains(r.get("driver_id")))
			return fail("司机不存在");
		sh.driver = r.get("driver_id");
		sh.st = "11";
		issue(sh);
		return ok("安排成功");
	}

	private void issue(Ship sh) {
		String c = sixDigits();
		verify.put(sh.oid, c);
		System.out.println("[backend] 卸货验证码 " + sh.oid + ": " + c);
	}

	private JsonObject orderList(Req r) {
		String type = r.get("type");
		Predicate<Ship> p;
		if (type.equals("1"))
			p = sh -> sh.st.equals("10") || sh.st.equals("0") && sh.driver == null;
		else if (type.equals("2"))
			p = sh -> sh.st.equals("11") || sh.st.equals("0") && sh.driver != null;
		else if (type.equals("3") || type.equals("4"))
			p = sh -> sh.st.equals("15");
		else
			return fail("运单类型错误");
		List<JsonObject> list = ships.values().stream().filter(sh -> sh.winner.equals(id(r.agent)) && p.test(sh))
				.sorted(Comparator.comparingLong((Ship sh) -> -Math.max(sh.accepted, sh.st.equals("15") ? sh.done : 0))).map(sh -> {
					JsonObject o = view(sh, r.agent);
					o.addProperty("id", sh.oid);
					return o;
				}).collect(Collectors.toList());
		return with(ok(""), "data", page(list, r));
	}

	private JsonObject verifyCode(Req r) {
		Ship sh = own(r);
		if (sh == null || !sh.st.equals("11"))
			return fail("该运单当前无需验证");
		if (!r.get("code").equals(verify.get(sh.oid)))
			return fail("验证码错误");
		verify.remove(sh.oid);
		sh.st = "15";
		sh.extra = "1";
		sh.done = System.currentTimeMillis();
		addPoint(sh.winner, sh.done, "FY" + sh.oid, "运单完成", 10);
		return ok("验证成功，运单已完成");
	}

	/** type 1: asked outside finance hours, paid the next workday; 2: paid within two hours. Fee per day up to billDate as the app shows it. */
	private JsonObject withdraw(Req r) {
		long now = System.currentTimeMillis();
		Ship sh = own(r);
		if (sh == null)
			return fail("运单不存在");
		if (!sh.st.equals("15") || !extra(sh, now).equals("1"))
			return fail("该运单当前不可提款");
		if (!r.get("type").equals("1") && !r.get("type").equals("2"))
			return fail("提款类型错误");
		long payAt = now + 2 * HOUR;
		if (r.get("type").equals("1")) {
			LocalDate d = LocalDate.now().plusDays(1);
			while (d.getDayOfWeek().getValue() > 5)
				d = d.plusDays(1);
			payAt = d.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		}
		JsonObject v = view(sh, r.agent);
		double amount = Double.parseDouble(v.get("needPayPrice").getAsString());
		long bill = LocalDate.parse(v.get("billDate").getAsString(), DAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		long days = Math.max(0, (bill - payAt) / DAY_MS + 1);
		double fee = Math.round(amount * days * Double.parseDouble(s(data.getAsJsonObject("config"), "withdraw_rate")) * 100) / 100.0;
		sh.extra = "2";
		sh.payAt = payAt;
		sh.pay.add(obj("type", "1", "price", money(amount - fee), "payTime", fmt(payAt)));
		return ok("提款申请已提交，手续费" + money(fee) + "元，预计" + fmt(payAt) + "到账");
	}

	private JsonObject evaluate(Req r) {
		Ship sh = own(r);
		if (sh == null)
			return fail("运单不存在");
		if (!sh.st.equals("15"))
			return fail("运单完成后才能评价");
		if (!r.get("level").matches("[1-5]"))
			return fail("请选择评价等级");
		if (sh.cmt.has("a2c_level"))
			return fail("您已评价过该货主");
		long now = System.currentTimeMillis();
		put(sh.cmt, "a2c_id", "C" + ++seq, "a2c_comment", r.get("content"), "a2c_time", fmt(now), "a2c_level", r.get("level"));
		addPoint(sh.winner, now, "FY" + sh.oid, "评价货主", 2);
		return ok("评价成功");
	}

	// ---- helpers

	private Ship find(String key) {
		return ships.values().stream().filter(sh -> sh.id.equals(key) || sh.oid.equals(key)).findFirst().orElse(null);
	}

	private City city(Ship sh, String k) {
		return cities.get(s(sh.d, k));
	}

	private String sixDigits() {
		return String.format("%06d", random.nextInt(1_000_000));
	}

	private static String id(Agent a) {
		return s(a.d, "id");
	}

	private static String id(Driver d) {
		return s(d.d, "id");
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static long hours(JsonObject o, String k) {
		return o.has(k) ? (long) (o.get(k).getAsDouble() * HOUR) : 0;
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static LocalDate date(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static String day(long ms) {
		return date(ms).format(DAY);
	}

	private static String fmt(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(MIN);
	}

	private static String money(double v) {
		return BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros().toPlainString();
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	private JsonObject page(List<JsonObject> all, Req r) {
		int page = r.num("page", 1), size = r.num("pagesize", 10);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			list.add(all.get(i));
		return obj("total", "" + all.size(), "list", list);
	}

	private JsonObject obj(Object... kv) {
		return put(new JsonObject(), kv);
	}

	private JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			with(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	private JsonObject with(JsonObject o, String k, Object v) {
		if (v instanceof String)
			o.addProperty(k, (String) v);
		else if (v instanceof Number)
			o.addProperty(k, (Number) v);
		else
			o.add(k, v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
		return o;
	}

	private JsonObject ok(String msg) {
		return obj("status", "Y", "msg", msg);
	}

	private JsonObject fail(String msg) {
		return obj("status", "N", "msg", msg);
	}
}
