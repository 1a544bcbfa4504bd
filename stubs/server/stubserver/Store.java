// Stand-in for the driver backend: the in-memory state and the work behind each endpoint.
package stubserver;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the backend knows. {@link #handle} answers one request in the JSON envelope
 * {status, code, msg, data}; the public methods below are hooks for tests to read and change it.
 */
public final class Store {
    public static final String DEFAULT_MOBILE = "13800138000";
    static final int EXPIRED = 10000;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    private static final Map<String, String> NEXT_STAGE = Map.of("0", "27", "27", "28", "28", "29");
    /** Message types: system, wallet, and the trip ones the app opens (taken, driver cancelled, customer cancelled, done). */
    private static final Map<Integer, String> MESSAGE_TYPES = Map.of(2, "系统消息", 3, "钱包消息",
            10, "接单通知", 13, "取消通知", 14, "货主取消通知", 16, "完成通知");

    /** One driver account with what the driver screens read and change. */
    public static final class Driver {
        public String id, mobile, name, avatar = "", fleetId = "0", withdrawPassword, tripId;
        public BigDecimal money, inSettle, allowWithdraw;
        public int online, takeOpen = 1, homeOpen;
        public List<String> takeDates = new ArrayList<>();
        public final List<Map<String, Object>> cards = new ArrayList<>(), records = new ArrayList<>(),
                messages = new ArrayList<>(), packets = new ArrayList<>();
        /** Ids of the orders this driver took, newest first. */
        public final List<String> orders = new ArrayList<>();
        public final Set<String> pushed = new HashSet<>();
        String accountCode;
        boolean accountCodeChecked;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file sent in a multipart upload. */
    record Upload(String fileName, byte[] bytes) {
    }

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Driver> tokens = new HashMap<>();
    private final Map<String, String> loginCodes = new HashMap<>(), lastCodes = new HashMap<>(), oneKeyTokens = new HashMap<>();
    private final Map<String, Map<String, Object>> bankRequests = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> locations = new HashMap<>();
    private final List<Map<String, Object>> logEvents = new ArrayList<>(), feedback = new ArrayList<>();
    private final Map<String, Map<String, Object>> areas = new LinkedHashMap<>(), categories = new LinkedHashMap<>(), banks = new LinkedHashMap<>();
    private final Map<String, String[]> articles = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String version = "1.0.0", versionContent = "首个版本";
    private int versionForce = 1, nextId = 1000, orderCount;

    public Store() {
        String tree = "11,8,浙江省;1101,11,宁波市;110101,1101,北仑区;11010101,110101,新碶街道;11010102,110101,大碶街道;"
                + "110102,1101,鄞州区;11010201,110102,首南街道;1102,11,杭州市;110201,1102,西湖区;"
                + "12,8,上海市;1201,12,上海市;120101,1201,浦东新区;12010101,120101,洋山镇;12010102,120101,书院镇;120102,1201,宝山区;"
                + "13,8,江苏省;1301,13,苏州市;130101,1301,太仓市";
        for (String a : tree.split(";")) {
            String[] f = a.split(",");
            Map<String, Object> parent = areas.get(f[1]);
            int level = parent == null ? 1 : (int) parent.get("level") + 1;
            areas.put(f[0], map("id", f[0], "name", f[2], "pid", f[1], "level", level, "is_open_street", 0));
        }
        for (Map<String, Object> a : areas.values()) {
            if ((int) a.get("level") == 4) {
                for (Object up = a.get("pid"); areas.containsKey(up); up = areas.get(up).get("pid")) {
                    areas.get(up).put("is_open_street", 1);
                }
            }
        }
        String cats = "14,13,功能异常;15,13,体验建议;16,13,订单问题;17,13,其他;31,30,联系不上货主;32,30,车辆故障;33,30,货物信息有误;34,30,其他原因";
        for (String c : cats.split(";")) {
            String[] f = c.split(",");
            categories.put(f[0], map("id", f[0], "name", f[2], "pid", f[1]));
        }
        String[] bankNames = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行"};
        for (int i = 0; i < bankNames.length; i++) {
            banks.put(String.valueOf(i + 1), map("id", String.valueOf(i + 1), "name", bankNames[i], "logo", ""));
        }
        articles.put("1", new String[]{"用户服务协议", "欢迎使用司机端。注册或登录即表示您同意本协议。"
                + "您应保证注册信息真实有效，妥善保管账号与验证码；接单后应按约定时间提柜、封箱、落箱，并如实上传凭证照片；"
                + "运费在货主确认后进入结算，可提现金额以钱包显示为准。平台依法保护您的个人信息，仅在提供服务所必需的范围内使用定位等数据。"});
        files.put("files/banner_5.png", Png.gradient(360, 640, 0x1E88E5, 0x26C6DA));
        for (int i = 0; i < 5; i++) {
            publishOrder();
        }
        driver(DEFAULT_MOBILE);
    }

    // ---------------------------------------------------------------- test hooks

    /** The driver with this mobile, created with a new account's data when unknown. */
    public synchronized Driver driver(String mobile) {
        return drivers.computeIfAbsent(mobile, this::newDriver);
    }

    /** The last SMS code sent to this phone (login, withdraw password or bank card). */
    public synchronized String lastSmsCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** Signs the driver in as login/in would and answers the token. */
    public synchronized String login(String mobile) {
        return issueToken(driver(mobile));
    }

    /** A one-key token, as the carrier would hand it to the phone, for users/login/flash. */
    public synchronized String issueOneKeyToken(String mobile) {
        String token = hex(16);
        oneKeyTokens.put(token, mobile);
        return token;
    }

    public synchronized Map<String, Object> order(String id) {
        return orders.get(id);
    }

    /** Opens one more order to the hall; answers its id. */
    public synchronized String publishOrder() {
        String[][] starts = {{"浙江省", "宁波市", "北仑区", "新碶街道", "明州路88号"}, {"浙江省", "宁波市", "鄞州区", "", "天童南路566号"},
                {"上海市", "上海市", "浦东新区", "洋山镇", "同盛大道1号"}, {"江苏省", "苏州市", "太仓市", "", "港城大道100号"},
                {"浙江省", "杭州市", "西湖区", "", "文三路200号"}};
        String[][] yards = {{"宁波港", "北仑港区", "北仑第三集装箱堆场", "浙江省", "宁波市", "北仑区", "港口路18号"},
                {"上海港", "洋山港区", "洋山深水港集装箱堆场", "上海市", "上海市", "浦东新区", "沪芦高速洋山段2号"}};
        String[] ships = {"远航天秤座", "东方汉堡号", "海星伊琳娜号"};
        int i = orderCount++;
        String[] s = starts[i % starts.length], y = yards[i % yards.length];
        long loading = LocalDate.now().plusDays(1 + i % 4).atTime(9 + i % 6, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        String id = String.valueOf(20001 + i);
        orders.put(id, map("id", id, "start_province_name", s[0], "start_city_name", s[1], "start_dist_name", s[2],
                "start_street_name", s[3], "start_address", s[4], "port_name", y[0], "port_area_name", y[1],
                "container_yard_name", y[2], "container_yard_province_name", y[3], "container_yard_city_name", y[4],
                "container_yard_dist_name", y[5], "container_yard_address", y[6], "shipping_no", "SO" + (880000 + i * 137),
                "avatar", "", "truename", "甬达货运代理", "telephone", "0574-8686" + (1000 + i),
                "name", new String[]{"王建华", "李秀英", "张志强", "陈海涛", "刘晓燕"}[i % 5], "end_port_at", String.valueOf(loading + 2 * 86400), "ship_name", ships[i % 3],
                "voyage_number", "0" + (31 + i) + "E", "user_telephone", "1390000" + (1000 + i), "goods_img", "", "container_img", "",
                "loading_at", String.valueOf(loading), "weight", (18 + 2.5 * i) + "吨", "remark", i % 2 == 0 ? "请准时提柜" : "",
                "driver_total_price", money(new BigDecimal(800 + 50 * i)), "redress_price", "0.00", "status", 1,
                "cancel_status", 0, "logistics_category_id", "0", "logistics_category_name", "待提箱", "logistics_status", 0,
                "created_at", now()));
        return id;
    }

    /** The driver's current trip is cancelled by its customer: status 4, the trip ends. */
    public synchronized void cancelTripByCustomer(String mobile) {
        Driver d = driver(mobile);
        Map<String, Object> o = orders.get(d.tripId);
        if (o == null) throw new IllegalStateException("no current trip for " + mobile);
        BigDecimal redress = "0".equals(o.get("logistics_category_id")) ? BigDecimal.ZERO
                : new BigDecimal((String) o.get("driver_total_price")).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
        o.put("status", 4);
        o.put("cancel_status", 1);
        o.put("redress_price", money(redress));
        d.tripId = null;
        if (redress.signum() > 0) {
            d.inSettle = d.inSettle.add(redress);
            record(d, "取消赔偿", 10, 1, 1, redress, "订单" + o.get("id"));
        }
        message(d, 14, "订单" + o.get("id") + "已被货主取消", o);
    }

    /** The customer confirms the trip's current stage; confirming drop-off (29) completes it. */
    public synchronized void confirmStage(String orderId) {
        Map<String, Object> o = orders.get(orderId);
        o.put("logistics_status", 2);
        Driver d = drivers.get((String) o.get("driver_mobile"));
        if ("29".equals(o.get("logistics_category_id")) && d != null) {
            o.put("status", 3);
            if (orderId.equals(d.tripId)) d.tripId = null;
            BigDecimal price = new BigDecimal((String) o.get("driver_total_price"));
            d.inSettle = d.inSettle.add(price);
            record(d, "运费收入", 9, 1, 1, price, "订单" + orderId);
            message(d, 16, "订单" + orderId + "已完成，运费进入结算", o);
        }
    }

    /** Raises the current app version (force: the update can't be skipped). */
    public synchronized void setAppVersion(String version, boolean force, String content) {
        this.version = version;
        this.versionForce = force ? 2 : 1;
        this.versionContent = content;
        files.put("files/driver_v" + version.replace('.', '_') + ".apk", ("stand-in apk " + version).getBytes());
    }

    public synchronized void removeBanners() {
        files.keySet().removeIf(name -> name.startsWith("files/banner_"));
    }

    public synchronized List<Map<String, Object>> locations(String orderId) {
        return new ArrayList<>(locations.getOrDefault(orderId, List.of()));
    }

    public synchronized List<Map<String, Object>> logEvents() {
        return new ArrayList<>(logEvents);
    }

    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** The HTML page of an article, or null. */
    public synchronized String article(String id) {
        String[] a = articles.get(id);
        return a == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + a[0] + "</title></head><body style=\"padding:12px;line-height:1.6\">"
                + "<h3>" + a[0] + "</h3><p>" + a[1] + "</p></body></html>";
    }

    // ---------------------------------------------------------------- requests

    /** Answers one API call: path without the leading '/', params, the token header, base URL. */
    synchronized String handle(String path, Map<String, String> p, String token, Upload up, String base) {
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            Object data = switch (path) {
                case "login/send-tel" -> sendLoginCode(p);
                case "login/in" -> loginIn(p);
                case "users/login/flash" -> flash(p);
                case "ad/banner" -> banners(p, base);
                case "category/check-version" -> version(p, base);
                default -> {
                    Driver d = tokens.get(token);
                    if (d == null) throw new Fail(EXPIRED, "登录已失效，请重新登录");
                    yield call(path, d, p, up, base);
                }
            };
            env.put("status", "succ");
            env.put("code", 200);
            env.put("msg", data instanceof String ? data : "请求成功");
            env.put("data", data);
        } catch (Fail f) {
            env.put("status", "fail");
            env.put("code", f.code);
            env.put("msg", f.getMessage());
            env.put("data", null);
        }
        return gson.toJson(env);
    }

    private Object call(String path, Driver d, Map<String, String> p, Upload up, String base) {
        switch (path) {
            case "drivers/users/info": return user(d);
            case "drivers/set/online": return online(d, p);
            case "drivers/set/offline": return offline(d);
            case "drivers/set/operation": return operation(d, p);
            case "drivers/orders/list": return orderList(d, p, base);
            case "drivers/orders/order-info": return view(openOrder(p.get("id")), base);
            case "drivers/orders/create": return grab(d, p);
            case "drivers/orders/in-order":
                if (d.tripId == null) throw new Fail(400, "暂无进行中的行程");
                return view(orders.get(d.tripId), base);
            case "drivers/orders/update-in-order": return updateTrip(d, p);
            case "drivers/orders/status": return map("status", own(d, p.get("id")).get("status"));
            case "drivers/orders/cancel": return cancel(d, p);
            case "drivers/orders/index": return page(d.orders.stream().map(orders::get).toList(), p, o -> view(o, base));
            case "drivers/orders/info": return view(own(d, p.get("id")), base);
            case "users/index": return page(d.records, p, null);
            case "users/index/withdraw": return withdraw(d, p);
            case "users/set/create-account-pwd": return createPassword(d, p);
            case "users/set/update-account-pwd": return updatePassword(d, p);
            case "users/set/send-tel":
                d.accountCode = sendCode(d.mobile, "提现密码验证码");
                d.accountCodeChecked = false;
                return "验证码已发送";
            case "users/set/check-code":
                if (d.accountCode == null || !d.accountCode.equals(p.get("code"))) throw new Fail(400, "验证码错误");
                d.accountCode = null;
                d.accountCodeChecked = true;
                return "验证成功";
            case "users/set/forget-account-pwd":
                if (!d.accountCodeChecked) throw new Fail(400, "请先验证手机号");
                d.withdrawPassword = need(p, "password", "请输入新提现密码");
                d.accountCodeChecked = false;
                return "提现密码已重置";
            case "users/bank/index": return page(d.cards, p, null);
            case "users/bank/send-code": return bankCode(d, p);
            case "users/bank/check-code": {
                Map<String, Object> r = bankRequests.get(p.get("req_sn"));
                if (r == null || r.get("driver") != d || !r.get("code").equals(p.get("code"))) throw new Fail(400, "验证码错误");
                r.put("checked", true);
                return "验证成功";
            }
            case "users/bank/create": return createCard(d, p);
            case "users/bank/update": return updateCard(d, p);
            case "users/bank/del":
                d.cards.remove(card(d, p.get("id")));
                return "删除成功";
            case "category/banklist": return page(new ArrayList<>(banks.values()), Map.of(), null);
            case "category/getlist": return children(categories, p.get("pid"));
            case "area/getlist": return children(areas, p.get("pid"));
            case "users/set/message": {
                Map<String, Object> answer = page(d.messages, p, m -> new LinkedHashMap<>(m));
                ((List<?>) answer.get("list")).forEach(m -> d.messages.stream().filter(x -> x.get("id").equals(((Map<?, ?>) m).get("id")))
                        .forEach(x -> x.put("is_read", 1)));
                return answer;
            }
            case "drivers/users/envelope": return page(d.packets, p, null);
            case "set/feedback/create": {
                Map<String, Object> c = categories.get(p.get("category_id"));
                if (c == null || !"13".equals(c.get("pid"))) throw new Fail(400, "请选择反馈类型");
                feedback.add(map("mobile", d.mobile, "category_id", c.get("id"), "category_name", str(p, "category_name"),
                        "content", need(p, "content", "请输入反馈内容"), "type", str(p, "type"), "created_at", now()));
                return "感谢您的反馈";
            }
            case "upload": {
                if (up == null || up.bytes().length == 0) throw new Fail(400, "请选择文件");
                String name = up.fileName() == null ? "" : up.fileName();
                String url = "uploads/" + hex(8) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
                files.put(url, up.bytes());
                return map("state", "SUCCESS", "url", url, "show_url", base + url, "original", name);
            }
            case "v1/driver/location": {
                Map<String, Object> fix = map("latitude", dbl(p, "latitude"), "longitude", dbl(p, "longitude"),
                        "speed", dbl(p, "speed"), "bearing", dbl(p, "bearing"), "time", str(p, "time"),
                        "driver_id", str(p, "driverId"), "stage", str(p, "stage"), "topic", str(p, "topic"));
                locations.computeIfAbsent(str(p, "orderId"), k -> new ArrayList<>()).add(fix);
                return map("order_id", str(p, "orderId"), "count", locations.get(str(p, "orderId")).size());
            }
            case "v1/driver/locations/orderid":
                return page(locations.getOrDefault(str(p, "id"), List.of()), Map.of("page_size", "100000"),
                        f -> map("latitude", f.get("latitude"), "longitude", f.get("longitude")));
            default:
                if (path.startsWith("v1/log/event/")) {
                    Map<String, Object> e = map("stage", path.substring("v1/log/event/".length()), "mobile", d.mobile, "created_at", now());
                    for (String k : new String[]{"Who", "Latitude", "Longitude", "Source", "Tag", "Title", "SubTitle", "Desc"}) {
                        e.put(k, str(p, k));
                    }
                    logEvents.add(e);
                    return "记录成功";
                }
                throw new Fail(404, "接口不存在: " + path);
        }
    }

    private String sendLoginCode(Map<String, String> p) {
        String mobile = str(p, "telephone");
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        loginCodes.put(mobile, sendCode(mobile, "登录验证码"));
        return "验证码已发送";
    }

    private Object loginIn(Map<String, String> p) {
        String mobile = str(p, "telephone"), code = loginCodes.get(mobile);
        if (code == null || !code.equals(p.get("code"))) throw new Fail(400, "验证码错误");
        loginCodes.remove(mobile);
        return loginData(driver(mobile));
    }

    private Object flash(Map<String, String> p) {
        String mobile = oneKeyTokens.remove(str(p, "code"));
        if (mobile == null) throw new Fail(400, "一键登录失败，请使用验证码登录");
        return loginData(driver(mobile));
    }

    private Object loginData(Driver d) {
        return map("token", issueToken(d), "telephone", d.mobile, "name", d.name, "avatar", d.avatar);
    }

    private Object banners(Map<String, String> p, String base) {
        List<Object> list = new ArrayList<>();
        String image = "files/banner_" + str(p, "ad_id") + ".png";
        if (files.containsKey(image) && num(p, "page_size", 10) > 0) list.add(map("image", base + image, "ad_id", str(p, "ad_id")));
        return list;
    }

    private Object version(Map<String, String> p, String base) {
        if (!"2".equals(p.get("type"))) throw new Fail(400, "暂无版本信息");
        return map("version", version, "url", base + "files/driver_v" + version.replace('.', '_') + ".apk",
                "content", versionContent, "is_force", versionForce);
    }

    private Object user(Driver d) {
        return map("id", d.id, "name", d.name, "avatar", d.avatar, "telephone", d.mobile, "is_online", d.online,
                "home_open", d.homeOpen, "take_open", d.takeOpen, "fleet_id", d.fleetId, "money", money(d.money),
                "in_settle_money", money(d.inSettle), "allow_withdraw_money", money(d.allowWithdraw),
                "is_account_password", d.withdrawPassword == null ? 0 : 1, "take_dates", new ArrayList<>(d.takeDates));
    }

    private String online(Driver d, Map<String, String> p) {
        List<String> dates = new ArrayList<>();
        for (String s : str(p, "dates").split("_")) {
            if (!s.isBlank()) {
                try {
                    dates.add(String.valueOf(Long.parseLong(s.trim())));
                } catch (NumberFormatException e) {
                    throw new Fail(400, "日期格式错误");
                }
            }
        }
        if (dates.isEmpty()) throw new Fail(400, "请选择接单日期");
        d.takeDates = dates;
        d.online = 1;
        return "上线成功";
    }

    private String offline(Driver d) {
        if (d.tripId != null) throw new Fail(400, "行程进行中，暂不能下线");
        d.online = 0;
        return "下线成功";
    }

    private String operation(Driver d, Map<String, String> p) {
        int type = num(p, "type", 0), status = num(p, "status", -1);
        if (status != 0 && status != 1) throw new Fail(400, "参数错误");
        if (type == 1) d.takeOpen = status;
        else if (type == 2) d.homeOpen = status;
        else throw new Fail(400, "参数错误");
        return "设置成功";
    }

    private Object orderList(Driver d, Map<String, String> p, String base) {
        boolean push = "0".equals(p.get("is_push"));
        List<Map<String, Object>> open = orders.values().stream().filter(o -> (int) o.get("status") == 1
                && !(push && (d.online != 1 || d.pushed.contains(o.get("id"))))).toList();
        Map<String, Object> answer = page(open, p, o -> view(o, base));
        if (push) ((List<?>) answer.get("list")).forEach(o -> d.pushed.add((String) ((Map<?, ?>) o).get("id")));
        return answer;
    }

    private String grab(Driver d, Map<String, String> p) {
        Map<String, Object> o = orders.get(str(p, "id"));
        if (o == null) throw new Fail(400, "订单不存在");
        if (d.online != 1) throw new Fail(400, "请先上线");
        if (d.tripId != null) throw new Fail(400, "您有进行中的行程，完成后再接单");
        if ((int) o.get("status") != 1) throw new Fail(400, "手慢了，订单已被抢");
        o.put("status", 2);
        o.put("driver_mobile", d.mobile);
        d.tripId = (String) o.get("id");
        d.orders.add(0, d.tripId);
        message(d, 10, "接单成功，请于" + Instant.ofEpochSecond(Long.parseLong((String) o.get("loading_at")))
                .atZone(ZoneId.systemDefault()).format(TIME) + "前往" + o.get("start_address") + "提柜", o);
        return "抢单成功";
    }

    private String updateTrip(Driver d, Map<String, String> p) {
        Map<String, Object> o = orders.get(d.tripId);
        if (o == null || !o.get("id").equals(p.get("id"))) throw new Fail(400, "该订单不是当前行程");
        String stage = (String) o.get("logistics_category_id");
        if (!str(p, "category_id").equals(NEXT_STAGE.get(stage))) throw new Fail(400, "订单状态已变化，请刷新");
        String image = str(p, "image");
        o.put("logistics_category_id", p.get("category_id"));
        o.put("logistics_category_name", str(p, "category_name"));
        o.put("logistics_status", 1);
        if (!image.isEmpty()) o.put("27".equals(p.get("category_id")) ? "goods_img" : "container_img", image);
        if (!str(p, "remark").isEmpty()) o.put("remark", p.get("remark"));
        try {
            locations.computeIfAbsent(d.tripId, k -> new ArrayList<>()).add(map("latitude", Double.parseDouble(str(p, "latitude")),
                    "longitude", Double.parseDouble(str(p, "longitude")), "time", String.valueOf(Instant.now().getEpochSecond()),
                    "driver_id", d.id, "stage", p.get("category_id")));
        } catch (NumberFormatException ignored) {
            // a stage report without a usable position adds no point to the track
        }
        return "提交成功，等待确认";
    }

    private String cancel(Driver d, Map<String, String> p) {
        Map<String, Object> o = own(d, p.get("id"));
        if ((int) o.get("status") != 2 || "29".equals(o.get("logistics_category_id"))) throw new Fail(400, "当前订单不能取消");
        Map<String, Object> c = categories.get(p.get("category_id"));
        if (c == null || !"30".equals(c.get("pid"))) throw new Fail(400, "请选择取消原因");
        o.put("status", 5);
        o.put("cancel_status", 1);
        o.put("cancel_reason", c.get("name"));
        o.put("cancel_images", str(p, "images"));
        o.put("cancel_remark", str(p, "remark"));
        if (o.get("id").equals(d.tripId)) d.tripId = null;
        message(d, 13, "您已取消订单" + o.get("id") + "：" + c.get("name"), o);
        return "取消成功";
    }

    private String withdraw(Driver d, Map<String, String> p) {
        Map<String, Object> card = card(d, p.get("users_bank_id"));
        if (d.withdrawPassword == null) throw new Fail(400, "请先设置提现密码");
        if (!d.withdrawPassword.equals(p.get("password"))) throw new Fail(400, "提现密码错误");
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(p, "money")).setScale(2, RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            throw new Fail(400, "请输入正确的金额");
        }
        if (amount.signum() <= 0) throw new Fail(400, "请输入提现金额");
        if (amount.compareTo(d.allowWithdraw) > 0) throw new Fail(400, "超出可提现金额");
        d.money = d.money.subtract(amount);
        d.allowWithdraw = d.allowWithdraw.subtract(amount);
        String cardNo = (String) card.get("bank_card");
        String to = card.get("bank") + " 尾号" + cardNo.substring(Math.max(0, cardNo.length() - 4));
        record(d, "提现", 3, 0, 1, amount, "提现至" + to);
        message(d, 3, "提现" + money(amount) + "元申请已提交，到账银行卡：" + to, null);
        return "提现申请已提交";
    }

    private String createPassword(Driver d, Map<String, String> p) {
        if (d.withdrawPassword != null) throw new Fail(400, "已设置提现密码");
        d.withdrawPassword = need(p, "password", "请输入提现密码");
        return "设置成功";
    }

    private String updatePassword(Driver d, Map<String, String> p) {
        if (d.withdrawPassword == null) throw new Fail(400, "请先设置提现密码");
        if (!d.withdrawPassword.equals(p.get("password"))) throw new Fail(400, "原提现密码错误");
        d.withdrawPassword = need(p, "new_password", "请输入新提现密码");
        return "修改成功";
    }

    private Object bankCode(Driver d, Map<String, String> p) {
        if (!banks.containsKey(p.get("bank_id"))) throw new Fail(400, "请选择银行");
        String cardNo = str(p, "bank_card").replace(" ", ""), mobile = str(p, "telephone");
        if (!cardNo.matches("\\d{12,19}")) throw new Fail(400, "请输入正确的银行卡号");
        need(p, "truename", "请输入姓名");
        need(p, "idcard", "请输入身份证号");
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        String sn = hex(10);
        bankRequests.put(sn, map("driver", d, "bank_card", cardNo, "code", sendCode(mobile, "银行卡验证码"), "checked", false));
        return map("req_sn", sn);
    }

    private Object createCard(Driver d, Map<String, String> p) {
        int type = num(p, "type", 0);
        String cardNo = str(p, "bank_card").replace(" ", "");
        if (type != 1 && type != 2) throw new Fail(400, "请选择账户类型");
        if (!cardNo.matches("\\d{8,30}")) throw new Fail(400, "请输入正确的银行卡号");
        if (d.cards.stream().anyMatch(c -> c.get("bank_card").equals(cardNo))) throw new Fail(400, "该银行卡已添加");
        if (type == 1) {
            Map<String, Object> req = bankRequests.values().stream().filter(r -> r.get("driver") == d
                    && cardNo.equals(r.get("bank_card")) && (boolean) r.get("checked")).findFirst()
                    .orElseThrow(() -> new Fail(400, "请先完成银行卡验证"));
            bankRequests.values().remove(req);
        }
        Map<String, Object> card = map("id", String.valueOf(++nextId), "truename", need(p, "truename", "请输入姓名"),
                "idcard", type == 1 ? need(p, "idcard", "请输入身份证号") : str(p, "idcard"), "type", type);
        fillCard(card, p, cardNo);
        d.cards.add(card);
        return map("id", card.get("id"));
    }

    private String updateCard(Driver d, Map<String, String> p) {
        String cardNo = str(p, "bank_card").replace(" ", "");
        if (!cardNo.matches("\\d{8,30}")) throw new Fail(400, "请输入正确的银行卡号");
        Map<String, Object> card = card(d, p.get("id"));
        card.put("type", num(p, "type", (int) card.get("type")));
        card.put("truename", need(p, "truename", "请输入姓名"));
        card.put("idcard", (int) card.get("type") == 1 ? need(p, "idcard", "请输入身份证号") : str(p, "idcard"));
        fillCard(card, p, cardNo);
        return "修改成功";
    }

    private void fillCard(Map<String, Object> card, Map<String, String> p, String cardNo) {
        Map<String, Object> bank = banks.get(p.get("bank_id"));
        if (bank == null) throw new Fail(400, "请选择银行");
        String[] names = {"", "", ""};
        Map<String, Object> area = areas.get(str(p, "area_id"));
        if (area == null && !str(p, "area_id").isEmpty()) throw new Fail(400, "开户地区不存在");
        for (Map<String, Object> a = area; a != null; a = areas.get(a.get("pid"))) {
            if ((int) a.get("level") <= 2) names[(int) a.get("level") - 1] = (String) a.get("name");
        }
        card.putAll(map("bank", str(p, "bank").isEmpty() ? bank.get("name") : p.get("bank"), "bank_id", bank.get("id"),
                "open_bank", str(p, "open_bank"), "bank_card", cardNo, "area_id", area == null ? "" : area.get("id"),
                "area_name", area == null ? "" : area.get("name"), "province_name", names[0], "city_name", names[1]));
    }

    // ---------------------------------------------------------------- helpers

    private Driver newDriver(String mobile) {
        Driver d = new Driver();
        d.id = String.valueOf(++nextId);
        d.mobile = mobile;
        d.name = "司机" + mobile.substring(Math.max(0, mobile.length() - 4));
        d.money = new BigDecimal("1280.50");
        d.inSettle = new BigDecimal("300.00");
        d.allowWithdraw = new BigDecimal("1280.50");
        String[] names = {"运费收入", "运费收入", "提现", "平台奖励"};
        int[][] kinds = {{9, 1, 2}, {10, 1, 2}, {3, 0, 2}, {1, 1, 2}};
        for (int i = 0; i < 12; i++) {
            int k = i % 4;
            record(d, names[k], kinds[k][0], kinds[k][1], kinds[k][2], new BigDecimal(k == 2 ? 500 : 120 + 40 * i),
                    k == 3 ? "区域任务红包" : "");
            d.records.get(0).put("finish_at", LocalDate.now().minusDays(12 - i).atTime(10, 30).format(TIME));
        }
        record(d, "运费收入", 9, 1, 1, d.inSettle, "结算中的运费");
        String[] texts = {"欢迎加入，上线后即可在订单大厅接单", "新的区域任务红包已发放，完成指定港口订单即可领取",
                "您的运费已结算到钱包", "系统将于本周日凌晨 2:00 维护 30 分钟"};
        int[] textTypes = {2, 2, 3, 2};
        for (int i = 0; i < 12; i++) {
            message(d, textTypes[i % texts.length], texts[i % texts.length], null);
        }
        String[][] packets = {{"1", "50", "1", "宁波港", "5"}, {"0", "80", "2", "", "10"}, {"1", "30", "2", "", "3"}, {"0", "100", "1", "上海港", "8"}};
        for (String[] k : packets) {
            d.packets.add(map("id", String.valueOf(++nextId), "is_get", Integer.parseInt(k[0]), "price", k[1],
                    "type", Integer.parseInt(k[2]), "port_name", k[3], "num", k[4], "start_at", LocalDate.now().minusDays(3).format(DAY),
                    "end_at", LocalDate.now().plusDays(27).format(DAY)));
        }
        return d;
    }

    private String issueToken(Driver d) {
        String token = hex(16);
        tokens.put(token, d);
        return token;
    }

    private String sendCode(String mobile, String what) {
        int digits = 4 + random.nextInt(3);
        String code = String.valueOf((int) Math.pow(10, digits - 1) + random.nextInt(9 * (int) Math.pow(10, digits - 1)));
        lastCodes.put(mobile, code);
        System.out.println("[stub-server] SMS to " + mobile + ": " + what + " " + code);
        return code;
    }

    private void record(Driver d, String name, int type, int plus, int status, BigDecimal amount, String remark) {
        d.records.add(0, map("id", String.valueOf(++nextId), "name", name, "type", type, "plus", plus, "status", status,
                "money", money(amount), "remark", remark, "finish_at", now()));
    }

    private void message(Driver d, int type, String content, Map<String, Object> order) {
        d.messages.add(0, map("id", String.valueOf(++nextId), "type", type, "type_name", MESSAGE_TYPES.get(type),
                "content", content, "relation_id", order == null ? "" : order.get("id"),
                "relation_name", order == null ? "" : order.get("container_yard_name"), "is_read", 0, "created_at", now()));
    }

    private Map<String, Object> openOrder(String id) {
        Map<String, Object> o = orders.get(id);
        if (o == null) throw new Fail(400, "订单不存在");
        return o;
    }

    private Map<String, Object> own(Driver d, String id) {
        if (!d.orders.contains(id)) throw new Fail(400, "订单不存在");
        return orders.get(id);
    }

    private Map<String, Object> card(Driver d, String id) {
        return d.cards.stream().filter(c -> c.get("id").equals(id)).findFirst().orElseThrow(() -> new Fail(400, "银行卡不存在"));
    }

    /** An order as sent: a copy whose uploaded image paths are full URLs. */
    private Map<String, Object> view(Map<String, Object> o, String base) {
        Map<String, Object> v = new LinkedHashMap<>(o);
        v.remove("driver_mobile");
        for (String k : new String[]{"goods_img", "container_img"}) {
            if (!((String) v.get(k)).isEmpty()) v.put(k, base + v.get(k));
        }
        return v;
    }

    private Object children(Map<String, Map<String, Object>> all, String pid) {
        return page(all.values().stream().filter(a -> a.get("pid").equals(pid)).toList(), Map.of("page_size", "100000"), null);
    }

    private Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p,
                                     java.util.function.Function<Map<String, Object>, Object> mapper) {
        int size = Math.max(1, num(p, "page_size", 10)), page = Math.max(1, num(p, "page", 1));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(mapper == null ? new LinkedHashMap<>(all.get(i)) : mapper.apply(all.get(i)));
        }
        return map("list", list, "page_count", Math.max(1, (all.size() + size - 1) / size), "total", all.size());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> p, String k, String msg) {
        if (str(p, k).isEmpty()) throw new Fail(400, msg);
        return str(p, k);
    }

    private static int num(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(str(p, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double dbl(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(str(p, k));
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数错误: " + k);
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return java.time.LocalDateTime.now().format(TIME);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }
}
