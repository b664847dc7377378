/*
 * Data of the stand-in platform server (see PlatformServer): users, companies, cars, track points,
 * alarms, reminders, pay items, fault texts and areas, read at start from the plain text files in
 * the data folder. Every change (a new reminder, a deleted car, a new password, a car's state) is
 * kept in memory for the life of the process only.
 */
package platformstub;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class Store {

    static final class User {
        String[] f; // UID|UserName|Password|CompanyID|Mobile|MType|IsAll|Rule|MessageLevel|MTypeMaxValue|Permissions|EndDate|DataHander|IPAddressPrefix
        final Set<String> deleted = new HashSet<String>(); // BusIDs this user deleted from the list
        int uid() { return Integer.parseInt(f[0]); }
    }

    static final class Car {
        String busId, busNo, companyId, sim, masterTel, terminalPwd, serviceEnd;
        int statusId, speed, direction, fuel, gpsCount, gps, gsm, displacement;
        long mileage;
        Date statusTime;
        double lon, lat;
        String[] address; // area, road, address name
        Set<String> flags = new HashSet<String>();
        double[] obd; // null for a plain GPS terminal
        List<String> faults = new ArrayList<String>();
        String[] service; // last km, interval km, last date, interval months
        final Map<Integer, byte[]> params = new HashMap<Integer, byte[]>();

        boolean obdType() { return busId.matches("88[4-9].*"); }
    }

    static final class Tip {
        int id, type, mileage;
        String busId, name, content, time;
    }

    final Path dir;
    final Properties server = new Properties();
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final List<String[]> companies, track, messages, payItems, faultTexts, regions;
    final Map<String, Car> cars = new LinkedHashMap<String, Car>();
    final List<Tip> tips = new ArrayList<Tip>();
    final Map<String, Integer> mobiles = new HashMap<String, Integer>(); // MobileCode -> UID (0 = not logged in)
    final Map<String, int[]> pushFlags = new HashMap<String, int[]>();  // MobileCode|BusID -> {alarm, auto diagnosis}
    final List<String> orders = new ArrayList<String>();
    int lastTipId, lastMobile, lastOrder;
    final Date started = new Date();

    Store(Path dir) throws IOException {
        this.dir = dir;
        try (Reader r = Files.newBufferedReader(dir.resolve("server.properties"), StandardCharsets.UTF_8)) {
            server.load(r);
        }
        for (String[] f : rows("users.txt")) {
            User u = new User();
            u.f = f;
            users.put(f[1], u);
        }
        companies = rows("companies.txt");
        track = rows("track.txt");
        messages = rows("messages.txt");
        payItems = rows("payitems.txt");
        faultTexts = rows("faultcodes.txt");
        regions = rows("regions.txt");
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve("cars.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        for (String id : p.getProperty("cars").split(",")) {
            Car c = new Car();
            c.busId = id;
            c.busNo = p.getProperty(id + ".busNo");
            c.companyId = p.getProperty(id + ".company");
            c.sim = p.getProperty(id + ".sim");
            c.masterTel = p.getProperty(id + ".masterTel");
            c.terminalPwd = p.getProperty(id + ".terminalPwd");
            c.serviceEnd = p.getProperty(id + ".serviceEnd");
            c.statusId = Integer.parseInt(p.getProperty(id + ".status"));
            c.statusTime = minutesAgo(Integer.parseInt(p.getProperty(id + ".statusAge")));
            c.lon = Double.parseDouble(p.getProperty(id + ".lon"));
            c.lat = Double.parseDouble(p.getProperty(id + ".lat"));
            c.speed = Integer.parseInt(p.getProperty(id + ".speed"));
            c.direction = Integer.parseInt(p.getProperty(id + ".direction"));
            c.fuel = Integer.parseInt(p.getProperty(id + ".fuel"));
            String[] gps = p.getProperty(id + ".gps").split(",");
            c.gpsCount = Integer.parseInt(gps[0]);
            c.gps = Integer.parseInt(gps[1]);
            c.gsm = Integer.parseInt(gps[2]);
            c.address = p.getProperty(id + ".address").split(",", -1);
            c.flags.addAll(list(p.getProperty(id + ".flags")));
            c.mileage = Long.parseLong(p.getProperty(id + ".mileage"));
            c.displacement = Integer.parseInt(p.getProperty(id + ".displacement"));
            String obd = p.getProperty(id + ".obd");
            if (obd != null) {
                c.obd = Arrays.stream(obd.split(",")).mapToDouble(Double::parseDouble).toArray();
            }
            c.faults.addAll(list(p.getProperty(id + ".faults")));
            c.service = p.getProperty(id + ".service").split(",");
            cars.put(id, c);
        }
        for (String[] f : rows("tips.txt")) {
            Tip t = new Tip();
            t.id = ++lastTipId;
            t.busId = f[0];
            t.type = Integer.parseInt(f[1]);
            t.name = f[2];
            t.content = f[3];
            t.time = format(new Date(started.getTime() + Long.parseLong(f[4]) * 86400000L)).substring(0, 10) + " 00:00:00";
            t.mileage = Integer.parseInt(f[5]);
            tips.add(t);
        }
    }

    List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line.split("\\|", -1));
            }
        }
        return out;
    }

    static List<String> list(String commaList) {
        List<String> out = new ArrayList<String>();
        for (String s : (commaList == null ? "" : commaList).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    Date minutesAgo(long minutes) {
        return new Date(started.getTime() - minutes * 60000L);
    }

    static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    User user(int uid) {
        for (User u : users.values()) {
            if (u.uid() == uid) {
                return u;
            }
        }
        return null;
    }

    /** The user a device is logged in as, or null. */
    User userOfMobile(String mobileCode) {
        Integer uid = mobiles.get(mobileCode);
        return uid == null ? null : user(uid);
    }

    /** The company and every company under it, the given one first. */
    List<String[]> subtree(String companyId) {
        List<String[]> out = new ArrayList<String[]>();
        for (String[] c : companies) {
            if (c[0].equals(companyId)) {
                out.add(c);
            }
        }
        for (int i = 0; i < out.size(); i++) {
            for (String[] c : companies) {
                if (c[2].equals(out.get(i)[0]) && !out.contains(c)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    String companyName(String companyId) {
        for (String[] c : companies) {
            if (c[0].equals(companyId)) {
                return c[1];
            }
        }
        return "";
    }

    /** The cars of a company tree that the user has not deleted from his list. */
    List<Car> carsOf(String companyId, User user) {
        List<Car> out = new ArrayList<Car>();
        for (String[] company : subtree(companyId)) {
            for (Car c : cars.values()) {
                if (c.companyId.equals(company[0]) && (user == null || !user.deleted.contains(c.busId))) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    List<Car> carsOf(User user) {
        return carsOf(user.f[3], user);
    }

    /** The area row (province, city, weather) that holds a position, or null. */
    String[] region(double lon, double lat) {
        for (String[] r : regions) {
            if (lon >= Double.parseDouble(r[2]) && lat >= Double.parseDouble(r[3])
                    && lon <= Double.parseDouble(r[4]) && lat <= Double.parseDouble(r[5])) {
                return r;
            }
        }
        return null;
    }
}
