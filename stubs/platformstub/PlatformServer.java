/*
 * Stand-in for the vehicle-tracking platform's server: its SOAP web service (IPhoneService.asmx,
 * over HTTP) and its TCP terminal gateway (the binary link of Socket_TCPClient / ByteCls). The real
 * platform commands the cars' terminals and is not rebuilt; this is a plain stand-in that lets the
 * app's own code run on this machine. It listens on 127.0.0.1 only and answers every call from the
 * small data set in stubs/platformstub/data (see Store) and from the request, never with a fixed
 * reply. Start: java platformstub.PlatformServer [httpPort [tcpPort]] (defaults 8801 / 8802).
 */
package platformstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PlatformServer {

    private static final String HOST = "127.0.0.1";

    final Store store;
    private final HttpServer http;
    private final ExecutorService httpThreads = Executors.newCachedThreadPool();
    private final TerminalGateway gateway;

    private PlatformServer(Store store, int httpPort, int tcpPort) throws IOException {
        this.store = store;
        gateway = new TerminalGateway(this, HOST, tcpPort);
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/IPhoneService.asmx", this::soap);
        http.createContext("/download/", this::download);
        http.setExecutor(httpThreads);
        http.start();
    }

    /** Starts both listeners on 127.0.0.1; a port of 0 takes any free port. */
    public static PlatformServer start(int httpPort, int tcpPort) throws IOException {
        Store store = new Store(Paths.get(System.getProperty("platformstub.data", "stubs/platformstub/data")));
        return new PlatformServer(store, httpPort, tcpPort);
    }

    public String webServiceUrl() {
        return baseUrl() + "IPhoneService.asmx";
    }

    public int tcpPort() {
        return gateway.port();
    }

    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        gateway.close();
    }

    /** Sends a status change of a car to every connected app: 0x82 (BusID, StatusID, time) and then 0x83 (its status record). */
    public void pushStatus(String busId, int statusId) {
        synchronized (store) {
            Store.Car car = store.cars.get(busId);
            car.statusId = statusId;
            car.statusTime = new Date();
            gateway.push(car);
        }
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8801,
                args.length > 1 ? Integer.parseInt(args[1]) : 8802);
        System.out.println("platform stand-in: " + server.webServiceUrl() + " , TCP " + HOST + ":" + server.tcpPort());
    }

    private String baseUrl() {
        return "http://" + HOST + ":" + http.getAddress().getPort() + "/";
    }

    // ---------------------------------------------------------------- HTTP

    private void download(HttpExchange ex) throws IOException {
        String file = store.server.getProperty("update.file");
        if (!ex.getRequestURI().getPath().equals("/download/" + file)) {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The update package is generated: update.size bytes naming the version they stand for.
        byte[] line = ("platformstub update " + file + " version " + store.server.getProperty("server.version") + "\n")
                .getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[Integer.parseInt(store.server.getProperty("update.size"))];
        for (int i = 0; i < body.length; i++) {
            body[i] = line[i % line.length];
        }
        reply(ex, 200, "application/vnd.android.package-archive", body);
    }

    private void soap(HttpExchange ex) throws IOException {
        String method = "", ns = "http://service.example/", result;
        Map<String, String> p = new HashMap<String, String>();
        try {
            byte[] request = ex.getRequestBody().readAllBytes();
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(request))
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            method = call.getLocalName();
            ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
                p.put(e.getLocalName(), e.getTextContent());
            }
            synchronized (store) {
                result = call(method, p);
            }
        } catch (Exception e) {
            result = null;
        }
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
        String tail = "</soap:Body></soap:Envelope>";
        if (result == null) {
            String fault = head + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + escape("cannot answer " + method) + "</faultstring></soap:Fault>" + tail;
            reply(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
            return;
        }
        // An empty result is typed as a string so that a SOAP client reads "" and not an empty object.
        String xml = head + "<" + method + "Response xmlns=\"" + escape(ns) + "\"><" + method + "Result"
                + (result.isEmpty() ? " xsi:type=\"xsd:string\"" : "") + ">" + escape(result) + "</" + method + "Result></"
                + method + "Response>" + tail;
        reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- SOAP methods

    /** The Result text of one call; null for a method this server does not have (answered with a SOAP fault). */
    private String call(String method, Map<String, String> p) throws Exception {
        String now = Store.format(new Date());
        String lang = p.getOrDefault("LanguageStr", "Chinese");
        Store.User user;
        Store.Car car = store.cars.get(p.getOrDefault("BusID", ""));
        StringBuilder out = new StringBuilder();
        switch (method) {
            case "GetMobileCode":
                if (p.getOrDefault("MobileType", "").isEmpty()) {
                    return "Err|MobileType";
                }
                String code = String.format("MC%06d", ++store.lastMobile);
                store.mobiles.put(code, 0);
                return "OK|" + code;
            case "GetServerInfo":
                user = login(p.get("UserName"), p.get("UserPwd"));
                if (user == null) {
                    return "Err|用户名或密码错误";
                }
                return "OK|" + HOST + ":" + tcpPort() + "|" + baseUrl() + "|" + now + "|" + store.server.getProperty("server.version");
            case "CheckUserLoginMobile":
                user = login(p.get("UserName"), p.get("UserPwd"));
                if (user == null) {
                    return "Err|" + text(lang, "用户名或密码错误", "Wrong user name or password");
                }
                if (!p.getOrDefault("MobileCode", "").isEmpty()) {
                    store.mobiles.put(p.get("MobileCode"), user.uid());
                }
                return "OK|" + String.join("|", user.f[0], user.f[12], user.f[11], user.f[3], user.f[4], user.f[5], user.f[6],
                        user.f[7], user.f[8], user.f[9], user.f[10], user.f[13]);
            case "CheckUserLogoutMobile":
                store.mobiles.replace(p.getOrDefault("MobileCode", ""), 0);
                return "OK";
            case "GetGPSCenterUpdateURL":
                if (!store.server.getProperty("update.mobiletype").equals(p.get("MobileType"))) {
                    return "Err|" + text(lang, "没有该类型的更新", "No update for this MobileType");
                }
                return baseUrl() + "download/" + store.server.getProperty("update.file");
            case "ModifyPassword":
                user = store.user(Integer.parseInt(p.get("UID").trim()));
                if (user == null || !user.f[2].equals(p.get("OldPassword"))) {
                    return "Err|原密码错误";
                }
                if (p.getOrDefault("NewPassword", "").isEmpty()) {
                    return "Err|新密码不能为空";
                }
                user.f[2] = p.get("NewPassword");
                return "OK";
            case "GetCompanyAndCatalogListString_Lite3":
                for (String[] c : store.subtree(p.get("CompanyID"))) {
                    out.append(out.length() > 0 ? "\n" : "").append(String.join("|", c));
                }
                return out.toString();
            case "GetCompanyBusListString_Lite3":
                out.append("OK");
                for (Store.Car c : store.carsOf(p.get("CompanyID"), store.user(Integer.parseInt(p.get("UID").trim())))) {
                    out.append("\n").append(String.join("|", c.busId, c.busNo, store.companyName(c.companyId), c.companyId));
                }
                return out.toString();
            case "GetCompanyBusStatusUpdateListString": {
                Date since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.get("StatusUpdateTime"));
                List<Store.Car> list = store.carsOf(p.get("CompanyID"), store.user(Integer.parseInt(p.get("UID").trim())));
                list.sort((a, b) -> a.statusTime.compareTo(b.statusTime));
                out.append("OK");
                for (Store.Car c : list) {
                    if (c.statusTime.getTime() / 1000 > since.getTime() / 1000) {
                        out.append("\n").append(c.busId).append("|").append(c.statusId).append("|").append(Store.format(c.statusTime));
                    }
                }
                return out.toString();
            }
            case "GetXServerInfoByString": {
                String china = car == null ? store.server.getProperty("ischina")
                        : store.region(car.lon, car.lat) != null ? "1" : "0";
                return "OK|" + store.server.getProperty("xserver.version") + "|" + now + "|"
                        + store.server.getProperty("announcement") + "|" + china;
            }
            case "GetServerDateTime":
                return now;
            case "GetBusPeriod": {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
                String busId = p.get("BusInfoStr").split("\\|")[0];
                Date begin = f.parse(p.get("BeginTime")), end = f.parse(p.get("EndTime"));
                out.append("OK");
                for (String[] t : store.track) { // the file lists each car's points oldest first
                    Date time = store.minutesAgo(Long.parseLong(t[1]));
                    if (t[0].equals(busId) && !time.before(begin) && !time.after(end)) {
                        out.append("\n").append(String.join("|", Store.format(time), t[2], t[3], t[4], t[5], t[6]));
                    }
                }
                return out.toString();
            }
            case "GetProvince": {
                String[] r = store.region(Double.parseDouble(p.get("Lon")), Double.parseDouble(p.get("Lat")));
                return r == null ? "OK" : "OK|" + r[0];
            }
            case "GetWeather": {
                String[] r = store.region(Double.parseDouble(p.get("Lon")), Double.parseDouble(p.get("Lat")));
                if (r == null) {
                    return "Err|暂无该地区天气";
                }
                // Line 1 the date, 2 the city, 3-14 the weather of the area, 15 the time of the report.
                return "OK\n" + now.substring(0, 10) + "\n" + r[1] + "\n" + String.join("\n", Arrays.copyOfRange(r, 6, 18))
                        + "\n" + now.substring(11, 16);
            }
            case "GetOBDBadCodeInfoLanguage":
                out.append("OK");
                for (String badCode : Store.list(p.get("BadCodeList"))) {
                    for (String[] t : store.faultTexts) {
                        if (t[0].equalsIgnoreCase(badCode) && t[1].equals(lang)) {
                            out.append("\n").append(String.join("|", t[0], t[2], t[3], t[4], t[5]));
                        }
                    }
                }
                return out.toString();
            case "GetBusBasicInfo":
                if (car == null) {
                    return "Err|" + text(lang, "车辆不存在", "No such car");
                }
                // OK|BusID|BusNo|BusTel|MasterTel|CompanyID|CompanyName|TerminalType|StatusID|StatusTime|Lon|Lat|ServiceEndTime|Mileage|Displacement|ServiceState
                return String.join("|", "OK", car.busId, car.busNo, car.sim, car.masterTel, car.companyId, store.companyName(car.companyId),
                        car.obdType() ? "OBD" : "GPS", "" + car.statusId, Store.format(car.statusTime), "" + car.lon, "" + car.lat,
                        car.serviceEnd, "" + car.mileage, "" + car.displacement / 10.0,
                        car.serviceEnd.compareTo(now) < 0 ? "0" : "1");
            case "GetPushInfo":
                user = store.userOfMobile(p.getOrDefault("MobileCode", ""));
                if (user == null) {
                    return "ERR";
                }
                out.append("OK");
                List<Store.Car> mine = store.carsOf(user);
                for (String[] m : store.messages) {
                    Store.Car c = store.cars.get(m[1]);
                    if (mine.contains(c)) {
                        out.append("\n").append(Store.format(store.minutesAgo(Long.parseLong(m[0])))).append("|").append(m[2]).append("|")
                                .append(String.join("$", c.busId, "" + c.statusId, "" + c.speed, "" + c.direction,
                                        "" + TerminalGateway.statusByte(c), "" + TerminalGateway.checkLineByte(c), m[3]))
                                .append(m[4].isEmpty() ? "" : "$" + m[4]);
                    }
                }
                return out.toString();
            case "DelMobileBusInfo":
                user = store.userOfMobile(p.getOrDefault("MobileCode", ""));
                if (user == null || car == null) {
                    return "Err|" + text(lang, "删除失败", "Delete failed");
                }
                user.deleted.add(car.busId);
                store.pushFlags.remove(p.get("MobileCode") + "|" + car.busId);
                return "OK";
            case "UpdateMobilePushStatus":
            case "UpdateMobileAutoZDPushStatus":
            case "GetMobilePushStatus":
            case "GetMobileAutoZDPushStatus": {
                user = store.userOfMobile(p.getOrDefault("MobileCode", ""));
                if (user == null || car == null || !store.carsOf(user).contains(car)) { // the app reads the switches' error as the plain answer
                    return method.startsWith("Update") ? "Err" : "Err|" + text(lang, "车辆不存在", "No such car");
                }
                int[] flags = store.pushFlags.computeIfAbsent(p.get("MobileCode") + "|" + car.busId, k -> new int[] {1, 1});
                int which = method.contains("AutoZD") ? 1 : 0;
                if (method.startsWith("Get")) {
                    return "OK|" + flags[which];
                }
                flags[which] = Integer.parseInt(p.get("IsPush").trim()) == 0 ? 0 : 1;
                return "OK";
            }
            case "GetPayItem":
                if (car == null) {
                    return "Err|" + text(lang, "车辆不存在", "No such car");
                }
                out.append("OK");
                for (String[] item : store.payItems) {
                    out.append("\n").append(item[0]).append("|").append(item[1]);
                }
                return out.toString();
            case "AddOrder":
                return addOrder(p, store.cars.get(p.getOrDefault("SN", "")));
            case "GetBaoYang": {
                if (car == null) {
                    return "Err|" + text(lang, "车辆不存在", "No such car");
                }
                // Lines: mileage, last maintenance km, interval km, last date, next date, next km, km left.
                long lastKm = Long.parseLong(car.service[0]), nextKm = lastKm + Long.parseLong(car.service[1]);
                Calendar next = Calendar.getInstance();
                next.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(car.service[2]));
                next.add(Calendar.MONTH, Integer.parseInt(car.service[3]));
                return String.join("\n", "OK", "" + car.mileage, "" + lastKm, car.service[1], car.service[2],
                        new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()), "" + nextKm, "" + (nextKm - car.mileage));
            }
            case "GetTipList":
                if (car == null) {
                    return "Err|" + text(lang, "车辆不存在", "No such car");
                }
                out.append("OK");
                boolean[] has = new boolean[5];
                for (Store.Tip t : store.tips) {
                    if (t.busId.equals(car.busId)) {
                        out.append("\n").append(t.id).append("|").append(t.name).append("|").append(t.type).append("|")
                                .append(t.content).append("|").append(t.time).append("|").append(t.mileage);
                        has[t.type < 5 ? t.type : 0] = true;
                    }
                }
                // A kind of reminder (1-4) not yet set is listed with AutoID 0, which its screen creates.
                for (int type = 1; type <= 4; type++) {
                    if (!has[type]) {
                        out.append("\n0|").append(new String[] {"", "保养提醒", "保险提醒", "年审提醒", "驾驶证提醒"}[type])
                                .append("|").append(type).append("||").append(now.substring(0, 10)).append(" 00:00:00|0");
                    }
                }
                return out.toString();
            case "SetTipInfo": {
                if (car == null) {
                    return "Err|" + text(lang, "车辆不存在", "No such car");
                }
                int id = Integer.parseInt(p.get("TipID").trim());
                Store.Tip t = null;
                for (Store.Tip x : store.tips) {
                    if (x.id == id && x.busId.equals(car.busId)) {
                        t = x;
                    }
                }
                if (t == null && id != 0) {
                    return "Err|" + text(lang, "提醒不存在", "No such reminder");
                }
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.get("TipTime")); // must be a date
                if (t == null) {
                    t = new Store.Tip();
                    t.id = ++store.lastTipId;
                    t.busId = car.busId;
                    store.tips.add(t);
                }
                t.name = clean(p.get("TipName"));
                t.type = Integer.parseInt(p.get("TipType").trim());
                t.content = clean(p.getOrDefault("TipContent", ""));
                t.time = p.get("TipTime");
                t.mileage = Integer.parseInt(p.get("TipMileage").trim());
                return "OK";
            }
            case "DelTipInfo": {
                int id = Integer.parseInt(p.get("TipID").trim());
                boolean removed = car != null && store.tips.removeIf(t -> t.id == id && t.busId.equals(car.busId));
                return removed ? "OK" : "Err|" + text(lang, "提醒不存在", "No such reminder");
            }
            default:
                return null;
        }
    }

    private Store.User login(String name, String password) {
        Store.User user = store.users.get(name == null ? "" : name);
        return user != null && user.f[2].equals(password) ? user : null;
    }

    private static String text(String lang, String chinese, String english) {
        return "English".equals(lang) ? english : chinese;
    }

    /** Free text goes into "|" and line separated records: those characters are taken out. */
    private static String clean(String s) {
        return s == null ? "" : s.replaceAll("[|\\r\\n]", " ");
    }

    /** AddOrder: records an unpaid order and answers what the chosen payment app is handed. Nothing here marks it paid. */
    private String addOrder(Map<String, String> p, Store.Car car) throws Exception {
        int payType = Integer.parseInt(p.get("PayType").trim());
        String years = p.get("Year").trim(), money = null;
        for (String[] item : store.payItems) {
            if (item[0].equals(years)) {
                money = item[1];
            }
        }
        if (car == null || money == null || (payType != 1 && payType != 2)) {
            return "Err|订单参数错误";
        }
        String orderId = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++store.lastOrder);
        store.orders.add(String.join("|", orderId, p.getOrDefault("MobileCode", ""), car.busId, "" + payType, years, money, "UNPAID"));
        String partner = store.server.getProperty("pay.partner");
        if (payType == 2) {
            return "OK|" + orderId + "|2|partner='" + partner + "'&out_trade_no='" + orderId + "'&subject='" + car.busId
                    + "'&total_fee='" + money + "'&sign='" + sign(partner + orderId + money) + "'";
        }
        String nonce = sign(orderId + System.nanoTime()).substring(0, 16), time = "" + System.currentTimeMillis() / 1000;
        String appId = store.server.getProperty("pay.appid");
        return String.join("|", "OK", orderId, "1", appId, partner, "wx" + orderId, "Sign=WXPay", nonce, time,
                sign(appId + partner + orderId + nonce + time));
    }

    private static String sign(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
