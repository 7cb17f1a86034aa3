/*
 * Stands in for the app's backend server (the API under /index.php/), which can't be had.
 * A plain HTTP server on 127.0.0.1 that keeps its state in memory, starts from the seed file
 * /backend/seed.json on the class path and answers the addresses the app calls, each from the
 * stored state and the request. Under the img_url base (http://127.0.0.1:<port>/) it serves the
 * seeded pictures (/files/...), the uploads (/upload/...) and the update package.
 * The masters' side is another program (their own app); it reaches the state only through the
 * public methods below, which tests call in-process.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** 订单推送给附近师傅的半径（米） */
	private static final double OFFER_RADIUS = 5000;

	private interface Route {
		JsonObject answer(Req q) throws Refused;
	}

	/** 拒绝请求，message 回给 app */
	private static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	/** 请求参数：查询串、表单、multipart 的文字参数与文件 */
	private static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> names = new HashMap<String, String>();

		String s(String key) {
			return p.get(key);
		}

		String s(String key, String def) {
			String v = p.get(key);
			return v == null ? def : v;
		}

		double d(String key) throws Refused {
			try {
				return Double.parseDouble(p.get(key).trim());
			} catch (Exception e) {
				throw new Refused("参数错误: " + key);
			}
		}

		int i(String key) throws Refused {
			return (int) d(key);
		}

		int i(String key, int def) throws Refused {
			return p.containsKey(key) ? i(key) : def;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String base;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private final JsonArray provinces, cities, towns, skills, masters, ads, privileges, trends, notices, phones, courses, users;
	private final JsonObject statement, version;
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final List<JsonObject> answers = new ArrayList<JsonObject>();
	private final List<JsonObject> appraisals = new ArrayList<JsonObject>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	/** 有变化、发布人还没看过的订单 */
	private final Set<Integer> unreadOrders = new HashSet<Integer>();
	private final Map<String, Set<String>> trendsRead = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> privilegesRead = new HashMap<String, Set<String>>();
	private int lastOrder, lastAnswer, lastMessage, lastUser, lastAddress;

	private Server(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		InputStream in = Server.class.getResourceAsStream("/backend/seed.json");
		String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
		JsonObject seed = GSON.fromJson(text, JsonObject.class);
		provinces = seed.getAsJsonArray("provinces");
		cities = seed.getAsJsonArray("cities");
		towns = seed.getAsJsonArray("towns");
		skills = seed.getAsJsonArray("skills");
		masters = seed.getAsJsonArray("masters");
		ads = seed.getAsJsonArray("ads");
		privileges = seed.getAsJsonArray("privileges");
		trends = seed.getAsJsonArray("trends");
		notices = seed.getAsJsonArray("notices");
		phones = seed.getAsJsonArray("phones");
		courses = seed.getAsJsonArray("courses");
		users = seed.getAsJsonArray("users");
		statement = seed.getAsJsonObject("statement");
		version = seed.getAsJsonObject("version");
		for (JsonElement u : users) {
			lastUser = Math.max(lastUser, Integer.parseInt(str(u.getAsJsonObject(), "clientID")));
			for (JsonElement a : u.getAsJsonObject().getAsJsonArray("addressList"))
				lastAddress = Math.max(lastAddress, a.getAsJsonObject().get("addressID").getAsInt());
		}
		routes();
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					String path = ex.getRequestURI().getPath();
					if (path.startsWith("/index.php/"))
						api(ex, path.substring("/index.php/".length()));
					else
						file(ex, path.substring(1));
				} finally {
					ex.close();
				}
			}
		});
		http.start();
	}

	// ------------------------------------------------------------ program and Java API

	public static void main(String[] args) throws IOException {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("backend stand-in at " + server.base + "index.php/");
	}

	/** 在本机 127.0.0.1:port 上启动（port 0 取空闲端口） */
	public static Server start(int port) throws IOException {
		return new Server(port);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** 师傅端：师傅响应（抢）订单，报价 makePrice；返回 ForestallID */
	public synchronized int masterAnswer(int subscribeID, String masterPhone, double makePrice) {
		JsonObject o = find(orders, "subscribeID", String.valueOf(subscribeID));
		JsonObject m = find(masters, "masterPhone", masterPhone);
		if (o == null || m == null)
			throw new IllegalArgumentException("no order " + subscribeID + " or master " + masterPhone);
		JsonObject a = new JsonObject();
		a.addProperty("ForestallID", ++lastAnswer);
		a.addProperty("subscribeID", subscribeID);
		a.addProperty("masterPhone", masterPhone);
		a.addProperty("MakePrice", makePrice);
		a.addProperty("MakeTime", now());
		answers.add(a);
		if (o.get("StatusType").getAsInt() == 1)
			o.addProperty("StatusType", 2);
		unreadOrders.add(subscribeID);
		tell(1, str(o, "publishUserId"), masterPhone, o, str(m, "masterName") + "响应了您的订单");
		return lastAnswer;
	}

	/** 师傅端：开始服务 */
	public synchronized void masterStartService(int subscribeID) {
		JsonObject o = find(orders, "subscribeID", String.valueOf(subscribeID));
		if (o == null)
			throw new IllegalArgumentException("no order " + subscribeID);
		o.addProperty("StatusType", 5);
		unreadOrders.add(subscribeID);
	}

	/** 存着的订单（副本，含付款、评价、推送等记录），没有时为 null */
	public synchronized JsonObject order(int subscribeID) {
		JsonObject o = find(orders, "subscribeID", String.valueOf(subscribeID));
		return o == null ? null : o.deepCopy();
	}

	/** 上传的文件，path 如 "upload/1_SubscribeImg1.jpg"（订单里存的相对路径） */
	public synchronized byte[] file(String path) {
		return uploads.get(path);
	}

	/** 服务器上的最新版本号 */
	public synchronized void setVersion(String lastest) {
		version.addProperty("lastest", lastest);
	}

	// ------------------------------------------------------------ addresses

	private void on(String path, Route route) {
		routes.put(path, route);
	}

	private void routes() {
		// ---- 用户
		on("Authentication/Loging/index", q -> {
			String phone = need(q, "clientPhone");
			JsonObject u = find(users, "clientPhone", phone);
			String msg = "登录成功";
			if (u == null) {
				u = new JsonObject();
				u.addProperty("clientID", String.valueOf(++lastUser));
				u.addProperty("clientName", "");
				u.addProperty("clientPhone", phone);
				u.addProperty("default_address", "");
				u.addProperty("IsMerchant", 1);
				u.add("addressList", new JsonArray());
				users.add(u);
				msg = "注册成功";
			}
			return ok(msg, u);
		});
		on("System/Tclient/update_info", q -> {
			JsonObject u = find(users, "clientID", need(q, "clientID"));
			if (u == null)
				throw new Refused("没有该用户");
			if (q.s("clientName") != null)
				u.addProperty("clientName", q.s("clientName"));
			String def = q.s("de_add", "");
			JsonArray list = new JsonArray();
			for (int i = 1; i <= 5; i++) {
				String address = q.s("address" + i, "");
				if (address.length() == 0)
					continue;
				JsonObject a = new JsonObject();
				a.addProperty("addressID", ++lastAddress);
				a.addProperty("address", address);
				a.addProperty("isDefault", address.equals(def) ? 1 : 0);
				list.add(a);
			}
			u.add("addressList", list);
			u.addProperty("default_address", def);
			return ok("修改成功", null);
		});

		// ---- 系统资料
		on("System/Statement/index", q -> ok("ok", statement));
		on("System/Notice/index", q -> {
			List<JsonObject> list = sorted(all(notices), "date_time", "id");
			if (list.isEmpty())
				throw new Refused("没有公告");
			return ok("ok", list.get(0));
		});
		on("BusinessCenter/Hotelupapp/upDateApp", q -> ok("ok", version));
		on("System/Course/index", q -> ok("ok", courses));
		on("System/Phone/index", q -> ok("ok", phones));
		on("System/Skill/index", q -> ok("ok", skills));

		// ---- 地区
		on("System/Agency/province", q -> ok("ok", provinces));
		on("System/Agency/city", q -> ok("ok", where(all(cities), "ProvinceID", need(q, "ProvinceID"))));
		on("System/Agency/town", q -> ok("ok", where(all(towns), "CityId", need(q, "CityID"))));
		on("System/Agency/CityId", q -> ok("ok", where(all(provinces), "ProvinceName", need(q, "ProvinceName"))));
		on("System/Agency/CitysId", q -> ok("ok", where(where(all(cities), "CityName", need(q, "CityName")),
				"ProvinceID", need(q, "ProvinceID"))));
		on("System/Agency/CitysoneId", q -> ok("ok", where(where(all(towns), "TownName", need(q, "TownName")),
				"CityId", need(q, "CityID"))));

		// ---- 师傅
		on("Master/Position/near", q -> {
			JsonArray list = new JsonArray();
			for (JsonObject m : near(q.d("lat"), q.d("lng"), q.d("lang"))) {
				JsonObject p = new JsonObject();
				for (String k : new String[] { "lng", "lat", "masterName", "head_portrait", "masterID", "masterType" })
					p.add(k, m.get(k));
				list.add(p);
			}
			return ok("ok", list);
		});
		on("Master/Info/detail", q -> {
			JsonObject m = master(need(q, "masterPhone"));
			JsonObject d = new JsonObject();
			for (String k : new String[] { "masterName", "masterPhone", "masterType", "head_portrait", "Integral" })
				d.add(k, m.get(k));
			JsonObject skill = new JsonObject();
			int n = 0;
			for (JsonObject s : skillsOf(m)) {
				skill.add(str(s, "skillID"), s.get("skillName"));
				if (++n <= 3)
					d.add("Skill" + n, s.get("skillName"));
			}
			d.add("skill", skill);
			d.addProperty("Skillcount", String.valueOf(n));
			return ok("ok", d);
		});

		// ---- 广告
		on("BusinessCenter/Advert/index", q -> {
			String key = new String[] { null, "ProvinceID", "CityID", "TownID" }[q.i("PrivateLocalType")];
			return ok("ok", where(all(ads), key, need(q, key)));
		});
		on("BusinessCenter/Advert/detail", q -> {
			JsonObject a = find(ads, "identity", need(q, "identity"));
			if (a == null)
				throw new Refused("没有该广告");
			return ok("ok", a);
		});

		// ---- 订单
		on("Subscribe/Yuyue/add", q -> {
			JsonObject skill = find(skills, "skillID", need(q, "SubsribeKindID"));
			if (skill == null)
				throw new Refused("没有该服务类型");
			int id = ++lastOrder;
			JsonObject o = new JsonObject();
			for (Map.Entry<String, String> e : q.p.entrySet())
				o.addProperty(e.getKey(), e.getValue());
			JsonObject u = find(users, "clientPhone", need(q, "publishUserId"));
			o.addProperty("subscribeID", id);
			o.addProperty("StatusType", 1);
			o.addProperty("subscribeType", q.i("subscribeType", 2));
			o.addProperty("price", q.p.containsKey("price") ? q.d("price") : 0);
			o.add("publishPrice", o.get("price"));
			o.addProperty("Recordingtime", q.i("Recordingtime", 0));
			o.add("skillName", skill.get("skillName"));
			o.addProperty("username", q.s("username", ""));
			o.addProperty("clientName", u == null ? "" : str(u, "clientName"));
			o.addProperty("UnusualDesrible", "");
			o.addProperty("publishTime", now());
			for (String name : new String[] { "SubscribeImg1", "SubscribeImg2", "SubscribeImg3", "recording" }) {
				if (q.files.containsKey(name)) {
					String file = q.names.get(name);
					String path = "upload/" + id + "_" + name + (file.lastIndexOf('.') < 0 ? "" : file.substring(file.lastIndexOf('.')));
					uploads.put(path, q.files.get(name));
					o.addProperty(name, path);
				}
			}
			orders.add(o);
			JsonObject show = new JsonObject();
			show.addProperty("subscribeID", id);
			return ok("发布成功", show);
		});
		on("Subscribe/Yuyue/clientcount", q -> count(where(orders, "publishUserId", need(q, "clientPhone")).size()));
		on("Subscribe/Yuyue/clientlist", q -> ok("ok", page(grouped(where(orders, "publishUserId", need(q, "clientPhone"))), q)));
		on("Subscribe/Yuyue/sendcount", q -> count(where(orders, "sendid", need(q, "sendid")).size()));
		on("Subscribe/Yuyue/sendlist", q -> ok("ok", page(grouped(where(orders, "sendid", need(q, "sendid"))), q)));
		on("Subscribe/Yuyue/listalldetail", q -> {
			JsonArray list = new JsonArray();
			list.add(order(q));
			return ok("ok", list);
		});
		on("Subscribe/Yuyue/detail", q -> ok("ok", order(q)));
		on("Subscribe/Read/count", q -> {
			int n = 0;
			for (JsonObject o : where(orders, "publishUserId", q.s("userphone")))
				if (unreadOrders.contains(o.get("subscribeID").getAsInt()))
					n++;
			return count(n);
		});
		on("Subscribe/Read/index", q -> {
			JsonObject o = find(orders, "subscribeID", String.valueOf(q.i("SubscribeID")));
			if (o != null && str(o, "publishUserId").equals(q.s("userphone")))
				unreadOrders.remove(q.i("SubscribeID"));
			return ok("ok", null);
		});

		// ---- 师傅响应与订单操作
		Route respond = q -> {
			JsonObject o = mine(order(q), q, "这不是您的订单");
			JsonArray list = new JsonArray();
			for (JsonObject a : where(answers, "subscribeID", str(o, "subscribeID"))) {
				JsonObject m = master(str(a, "masterPhone"));
				JsonObject r = a.deepCopy();
				for (String k : new String[] { "masterID", "masterName", "masterType", "head_portrait", "Integral",
						"serverPleased", "serverPrice", "serverOntime" })
					r.add(k, m.get(k));
				JsonArray skilllist = new JsonArray();
				for (JsonObject s : skillsOf(m))
					skilllist.add(s);
				r.add("skilllist", skilllist);
				list.add(r);
			}
			return ok("ok", list);
		};
		on("Subscribe/Forestall/client", respond);
		on("Subscribe/Forestall/send", respond);
		on("Subscribe/Forestall/openphone", q -> {
			JsonObject a = find(answers, "ForestallID", need(q, "ForestallID"));
			if (a == null)
				throw new Refused("没有该响应");
			JsonObject o = find(orders, "subscribeID", str(a, "subscribeID"));
			a.addProperty("opened", true);
			if (o.get("StatusType").getAsInt() == 2)
				o.addProperty("StatusType", 3);
			tell(2, str(a, "masterPhone"), str(o, "publishUserId"), o, "客户查看了您的电话");
			return ok("ok", null);
		});
		Route choice = q -> {
			JsonObject o = mine(order(q), q, "这不是您的订单");
			String phone = need(q, "Masterphone");
			JsonObject a = null;
			for (JsonObject x : where(answers, "subscribeID", str(o, "subscribeID")))
				if (phone.equals(str(x, "masterPhone")))
					a = x;
			if (a == null)
				throw new Refused("该师傅没有响应这个订单");
			o.addProperty("StatusType", 4);
			o.addProperty("Masterphone", phone);
			o.add("MasterID", master(phone).get("masterID"));
			o.add("price", a.get("MakePrice"));
			tell(3, str(o, "publishUserId"), phone, o, "您选择了" + str(master(phone), "masterName"));
			tell(4, phone, str(o, "publishUserId"), o, "您已接单成功");
			return ok("选择成功", null);
		};
		on("Subscribe/Order/choice", choice);
		on("Subscribe/Order/sendchoice", choice);
		Route cancel = q -> {
			JsonObject o = mine(order(q), q, "对不起，您不能撤单！");
			if (o.get("StatusType").getAsInt() == 5)
				throw new Refused("任务进行中,您不能撤单！");
			o.addProperty("StatusType", 11);
			for (JsonObject a : where(answers, "subscribeID", str(o, "subscribeID")))
				tell(20, str(a, "masterPhone"), str(o, "publishUserId"), o, "客户取消了订单");
			return ok("撤单成功", null);
		};
		on("Subscribe/Order/cancel", cancel);
		on("Subscribe/Order/sendcancel", cancel);
		on("Subscribe/Order/refresh", q -> {
			JsonObject o = order(q);
			answers.removeAll(where(answers, "subscribeID", str(o, "subscribeID")));
			for (String k : new String[] { "Masterphone", "MasterID", "appraisal", "payment" })
				o.remove(k);
			o.add("price", o.get("publishPrice"));
			o.addProperty("StatusType", 1);
			o.addProperty("publishTime", now());
			return ok("重新发布成功", null);
		});
		on("Subscribe/Order/ok", q -> {
			JsonObject o = publisher(order(q), q);
			int status = o.get("StatusType").getAsInt();
			if (status == 6 || status == 10)
				return ok("订单已完成", null);
			o.addProperty("StatusType", 6);
			tell(6, str(o, "publishUserId"), str(o, "Masterphone"), o, "您的订单已完成");
			tell(5, str(o, "Masterphone"), str(o, "publishUserId"), o, "订单已完成");
			return ok("订单已完成", null);
		});
		on("Subscribe/Order/unok", q -> {
			publisher(order(q), q).addProperty("StatusType", 7);
			return ok("订单未验收", null);
		});
		on("Subscribe/Evalute/add", q -> {
			JsonObject o = find(orders, "subscribeID", String.valueOf(q.i("orderFormID")));
			if (o == null)
				throw new Refused("没有该订单");
			if (o.has("appraisal"))
				throw new Refused("该订单已评价");
			JsonObject e = new JsonObject();
			e.add("subscribeID", o.get("subscribeID"));
			for (String k : new String[] { "EvaluteContent", "Clientphone", "masterPhone" })
				e.addProperty(k, q.s(k));
			for (String k : new String[] { "serverPrice", "serverOntime", "serverPleased" })
				e.addProperty(k, q.i(k));
			e.addProperty("Time", now());
			o.add("appraisal", e);
			appraisals.add(e);
			JsonObject m = master(need(q, "masterPhone"));
			List<JsonObject> mine = where(appraisals, "masterPhone", str(m, "masterPhone"));
			for (String k : new String[] { "serverPrice", "serverOntime", "serverPleased" }) {
				double sum = 0;
				for (JsonObject x : mine)
					sum += x.get(k).getAsInt();
				m.addProperty(k, sum / mine.size());
			}
			return ok("评价成功", null);
		});
		on("Subscribe/Pay/index", q -> {
			JsonObject o = find(orders, "subscribeID", String.valueOf(q.i("subscribeid")));
			if (o == null)
				throw new Refused("没有该订单");
			JsonObject pay = new JsonObject();
			for (String k : new String[] { "type", "paymoney", "clientphone", "masterphone" })
				pay.addProperty(k, q.s(k));
			pay.addProperty("Time", now());
			o.add("payment", pay);
			o.addProperty("StatusType", 10);
			return ok("支付成功", null);
		});
		on("System/Userjie/unshowlaunch", q -> {
			order(q).addProperty("unshowlaunch", now());
			return ok("ok", null);
		});
		on("System/Userjie/slaunch", q -> {
			JsonObject o = order(q);
			if (o.get("StatusType").getAsInt() != 1)
				throw new Refused("订单已有师傅响应");
			JsonObject platform = new JsonObject();
			for (String k : new String[] { "PrivateLocalType", "cname", "publishUserId" })
				platform.addProperty(k, q.s(k));
			platform.addProperty("Time", now());
			o.add("platform", platform);
			return ok("已转交平台", null);
		});
		Route offer = q -> {
			JsonObject o = order(q);
			if (!o.has("offered"))
				o.add("offered", new JsonArray());
			JsonArray offered = o.getAsJsonArray("offered");
			int n = 0;
			for (JsonObject m : near(q.d("latitude"), q.d("longitude"), OFFER_RADIUS)) {
				if (!offered.contains(m.get("masterPhone")))
					offered.add(m.get("masterPhone"));
				n++;
			}
			return ok("已推送给附近师傅", n);
		};
		on("Need/Require/send5mv5", offer);
		on("Need/Require/send5mv4", offer);

		// ---- 生活动态
		on("System/Trends/count", q -> count(trends.size()));
		on("System/Trends/index", q -> ok("ok", page(sorted(all(trends), "lastedtTime", "TrendsID"), q)));
		on("System/Trends/detail", q -> {
			JsonObject t = find(trends, "TrendsID", need(q, "identity"));
			if (t == null)
				throw new Refused("没有该动态");
			return ok("ok", t);
		});
		on("System/Trends/read", q -> {
			read(trendsRead, need(q, "userphone")).add(need(q, "TrendsID"));
			return ok("ok", null);
		});
		on("System/Trends/readcount", q -> {
			int n = 0;
			for (JsonObject t : all(trends))
				if (!read(trendsRead, q.s("userphone")).contains(str(t, "TrendsID")))
					n++;
			return count(n);
		});

		// ---- 优惠
		on("BusinessCenter/Point/count", q -> count(privileges.size()));
		on("BusinessCenter/Point/index", q -> ok("ok", page(sorted(all(privileges), "edtTime", "privilegeID"), q)));
		on("BusinessCenter/Point/detail", q -> ok("ok", privilege(q)));
		on("BusinessCenter/Point/read", q -> {
			read(privilegesRead, need(q, "userphone")).add(need(q, "msgid"));
			return ok("ok", null);
		});
		on("BusinessCenter/Point/numbershow", q -> {
			JsonObject list = new JsonObject();
			list.add("privnumber", privilege(q).get("PrivilegeNumber"));
			JsonObject show = new JsonObject();
			show.add("list", list);
			return ok("ok", show);
		});
		on("BusinessCenter/Point/scanning", q -> {
			JsonObject p = privilege(q);
			master(need(q, "masterPhone"));
			int left = p.get("PrivilegeNumber").getAsInt();
			if (left <= 0)
				throw new Refused("优惠已领完");
			p.addProperty("PrivilegeNumber", left - 1);
			return ok("领取成功", null);
		});

		// ---- 消息
		on("System/Message/count", q -> count(where(messages, "ReceivePhone", q.s("userphone")).size()));
		on("System/Message/index", q -> {
			List<JsonObject> list = where(messages, "ReceivePhone", q.s("userphone"));
			List<JsonObject> newest = new ArrayList<JsonObject>();
			for (int i = list.size() - 1; i >= 0; i--)
				newest.add(list.get(i));
			return ok("ok", page(newest, q));
		});
		on("System/Message/read", q -> {
			for (String id : q.s("MessageID", "").split(",")) {
				JsonObject m = find(messages, "MessageID", id.trim());
				if (m != null)
					m.addProperty("readstatus", 1);
			}
			return ok("ok", null);
		});
	}

	// ------------------------------------------------------------ state helpers

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String need(Req q, String key) throws Refused {
		String v = q.s(key);
		if (v == null)
			throw new Refused("缺少参数: " + key);
		// 数字参数可能带着 ".0"（app 从 gson 的 HashMap 取到的是 Double）
		return v.endsWith(".0") && v.matches("-?\\d+\\.0") ? v.substring(0, v.length() - 2) : v;
	}

	private static List<JsonObject> all(JsonArray array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array)
			list.add(e.getAsJsonObject());
		return list;
	}

	private static List<JsonObject> where(List<JsonObject> list, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list)
			if (value != null && value.equals(str(o, key)))
				out.add(o);
		return out;
	}

	private static JsonObject find(List<JsonObject> list, String key, String value) {
		List<JsonObject> found = where(list, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static JsonObject find(JsonArray array, String key, String value) {
		return find(all(array), key, value);
	}

	/** 新的在前：按时间，再按编号 */
	private static List<JsonObject> sorted(List<JsonObject> list, final String time, final String id) {
		list.sort(Comparator.comparing((JsonObject o) -> str(o, time))
				.thenComparing(o -> o.get(id).getAsInt()).reversed());
		return list;
	}

	/** 未完成的在前，已完成（6、8、10）在后，各自新的在前 */
	private static List<JsonObject> grouped(List<JsonObject> list) {
		list.sort(Comparator.comparing((JsonObject o) -> Arrays.asList(6, 8, 10).contains(o.get("StatusType").getAsInt()))
				.thenComparing(o -> -o.get("subscribeID").getAsInt()));
		return list;
	}

	/** page 从 0 起；没有分页参数时给全部 */
	private static JsonArray page(List<JsonObject> list, Req q) throws Refused {
		int from = 0, to = list.size();
		if (q.p.containsKey("page") && q.p.containsKey("page_size")) {
			int size = q.i("page_size");
			from = Math.min(list.size(), q.i("page") * size);
			to = Math.min(list.size(), from + size);
		}
		JsonArray out = new JsonArray();
		for (JsonObject o : list.subList(from, to))
			out.add(o);
		return out;
	}

	private JsonObject order(Req q) throws Refused {
		JsonObject o = find(orders, "subscribeID", need(q, "subscribeID"));
		if (o == null)
			throw new Refused("没有该订单");
		return o;
	}

	/** 只有发布人（publishUserId 是电话，商家用 sendid）能操作 */
	private static JsonObject mine(JsonObject o, Req q, String refusal) throws Refused {
		boolean mine = q.s("publishUserId") != null ? q.s("publishUserId").equals(str(o, "publishUserId"))
				: q.s("sendid") != null && q.s("sendid").equals(str(o, "sendid"));
		if (!mine)
			throw new Refused(refusal);
		return o;
	}

	private static JsonObject publisher(JsonObject o, Req q) throws Refused {
		if (!str(o, "publishUserId").equals(q.s("Phone")))
			throw new Refused("对不起，您不能进行操作");
		return o;
	}

	private JsonObject master(String phone) throws Refused {
		JsonObject m = find(masters, "masterPhone", phone);
		if (m == null)
			throw new Refused("没有该师傅");
		return m;
	}

	private List<JsonObject> skillsOf(JsonObject master) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement id : master.getAsJsonArray("skills"))
			list.add(find(skills, "skillID", id.getAsString()));
		return list;
	}

	private JsonObject privilege(Req q) throws Refused {
		JsonObject p = find(privileges, "privilegeID", need(q, "identity"));
		if (p == null)
			throw new Refused("没有该优惠");
		return p;
	}

	private static Set<String> read(Map<String, Set<String>> reads, String phone) {
		Set<String> set = reads.get(phone);
		if (set == null)
			reads.put(phone, set = new HashSet<String>());
		return set;
	}

	/** 半径 radius 米内的师傅，近的在前 */
	private List<JsonObject> near(final double lat, final double lng, double radius) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : all(masters))
			if (metres(lat, lng, m) <= radius)
				list.add(m);
		list.sort(Comparator.comparingDouble(m -> metres(lat, lng, m)));
		return list;
	}

	private static double metres(double lat, double lng, JsonObject m) {
		double lat2 = m.get("lat").getAsDouble(), lng2 = m.get("lng").getAsDouble();
		double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** 订单事件给用户（或师傅）的消息，messageType 见 ClientMessage */
	private void tell(int type, String to, String from, JsonObject order, String text) {
		JsonObject m = new JsonObject();
		m.addProperty("MessageID", ++lastMessage);
		m.addProperty("messageType", type);
		m.addProperty("messageDetail", text);
		m.addProperty("readstatus", 2);
		m.addProperty("Time", now());
		m.add("RelevanceID", order.get("subscribeID"));
		m.addProperty("SendPhone", from);
		m.addProperty("ReceivePhone", to);
		for (int i = 1; i <= 3; i++)
			m.add("img" + i, order.get("SubscribeImg" + i));
		messages.add(m);
	}

	// ------------------------------------------------------------ HTTP

	private static JsonObject ok(String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 200);
		o.addProperty("message", message);
		o.add("show_data", GSON.toJsonTree(data));
		return o;
	}

	/** UtilJson.getCount 读 show_data.show_data */
	private static JsonObject count(int n) {
		JsonObject show = new JsonObject();
		show.addProperty("show_data", n);
		return ok("ok", show);
	}

	private void api(HttpExchange ex, String path) throws IOException {
		while (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		if (path.endsWith("/alt/json"))
			path = path.substring(0, path.length() - "/alt/json".length());
		Route route = routes.get(path);
		JsonObject answer;
		int code = 200;
		if (route == null) {
			code = 404;
			answer = fail(404, "没有该接口: " + path);
		} else {
			try {
				Req q = request(ex);
				synchronized (this) {
					answer = route.answer(q);
				}
			} catch (Refused e) {
				answer = fail(400, e.getMessage());
			} catch (Exception e) {
				answer = fail(500, "服务器错误: " + e);
			}
		}
		send(ex, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject fail(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		return o;
	}

	private void file(HttpExchange ex, String path) throws IOException {
		byte[] data = null;
		if (path.startsWith("upload/")) {
			synchronized (this) {
				data = uploads.get(path);
			}
		} else if (path.startsWith("files/") && !path.contains("..")) {
			InputStream in = Server.class.getResourceAsStream("/backend/" + path);
			if (in != null)
				data = readAll(in);
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".html") ? "text/html; charset=utf-8"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static Req request(HttpExchange ex) throws IOException {
		Req q = new Req();
		form(ex.getRequestURI().getRawQuery(), q);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find())
				multipart(body, m.group(1), q);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), q);
		}
		return q;
	}

	private static void form(String text, Req q) throws IOException {
		if (text == null || text.length() == 0)
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] b, String boundary, Req q) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(b, delimiter, start);
			int head = indexOf(b, blank, start);
			if (next < 0 || head < 0)
				break;
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, head + 4, next - 2);
			String name = attribute(headers, "name"), file = attribute(headers, "filename");
			if (file != null) {
				q.files.put(name, content);
				q.names.put(name, file);
			} else if (name != null) {
				q.p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] part, int from) {
		outer: for (int i = from; i <= b.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (b[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
		in.close();
		return out.toByteArray();
	}
}
