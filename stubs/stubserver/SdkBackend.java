// Stands in for the SDK backend's product answers (in memory): init config, notice, agreement, backup domain,
// connection end, role submit, account trash, pay way, orders and Google Play / OneStore purchase verification,
// plus the download host's placeholder OBB. Every request must name a known product and carry its sign.
package stubserver;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Answers the SDK's backend requests from in-memory tables. register maps each path to a handler.
 * The signed /alphaplay/v1/ calls go through route under the class lock, which checks the product
 * and its md5 sign, answers the config calls without a user, and needs a signed-in user for the
 * rest. A Google Play purchase is checked against the RSA key pair PlayBillingService keeps in the
 * system properties, not against an app licence key as Google Play's own signatures are. A
 * verified purchase credits the order named by its developerPayload.
 */
public class SdkBackend {

    /** The placeholder expansion file served at /obb/<any name> (over 1000 bytes: ExpansionActivity goes on only then). */
    public static final byte[] OBB = "Croods placeholder expansion file (OBB) served by the download host stand-in.\n".repeat(16).getBytes();

    static void register() {
        StubServer.handle("/obb/", req -> OBB);
        StubServer.handle("/download/", req -> "placeholder game update package\n".getBytes());
        StubServer.handle("/api/serverlist", SdkBackend::serverList);
        for (final String path : new String[]{"system/init", "system/getExtraInfo", "system/getAgreement", "system/connectEnd",
                "user/updateRoleInfo", "user/cUserTrash", "payment/getPayType", "payment/orderPay",
                "payment/postGooglePlayVerify", "payment/postOnestoreVerify"}) {
            StubServer.handle("/alphaplay/v1/" + path, req -> {
                synchronized (SdkBackend.class) {
                    return route(path, req);
                }
            });
        }
    }

    /** A product's settings (editable by tests); the default product is the one the app names. */
    public static Map<String, String> product(String code) {
        Map<String, Map<String, String>> products = StubServer.table("products");
        if (products.isEmpty()) {
            Map<String, String> p = new ConcurrentHashMap<String, String>();
            p.put("key", "YOUR_QUICKGAME_PRODUCT_KEY");
            p.put("payWay", "2");
            p.put("payFast", "0");
            p.put("regionCode", "KR");
            p.put("versionCode", "0");
            p.put("forceUpdate", "0");
            p.put("google", "1");
            p.put("facebook", "1");
            p.put("guest", "1");
            p.put("showNotice", "0");
            p.put("notice", "Welcome!");
            p.put("agreement", "Terms of service of the game.");
            products.put("YOUR_QUICKGAME_PRODUCT_CODE", p);
        }
        return code == null ? null : products.get(code);
    }

    private static Object route(String path, Map<String, String> req) throws Exception {
        Map<String, String> product = product(req.get("productCode"));
        if (product == null) return StubServer.fail("2001", "Unknown product.");
        if (!sign(req, product.get("key")).equals(req.get("sign"))) return StubServer.fail("2002", "Bad signature.");
        switch (path) {
            case "system/init":
                JSONObject login = new JSONObject();
                for (String k : new String[]{"google", "facebook", "line", "vk", "twitter", "naver", "guest", "hideEmail"}) {
                    login.put(k, Integer.parseInt(product.getOrDefault(k, "0")));
                }
                return StubServer.ok(new JSONObject().put("loginConfig", login).put("regionCode", product.get("regionCode"))
                        .put("payWay", product.get("payWay")).put("payFast", product.get("payFast"))
                        .put("version", new JSONObject().put("versionCode", Integer.parseInt(product.get("versionCode")))
                                .put("forceUpdate", Integer.parseInt(product.get("forceUpdate")))
                                .put("downloadUrl", StubServer.base() + "download/game.apk"))
                        .put("customerService", new JSONObject().put("enabled", Integer.parseInt(product.getOrDefault("customerService", "0")))));
            case "system/getExtraInfo":
                return StubServer.ok(new JSONObject().put("showNotice", Integer.parseInt(product.get("showNotice")))
                        .put("notice", product.get("notice")));
            case "system/getAgreement":
                return StubServer.ok(new JSONObject().put("agreement", product.get("agreement")));
            case "system/connectEnd":
                Map<String, String> c = new ConcurrentHashMap<String, String>();
                c.put("uid", req.getOrDefault("uid", ""));
                c.put("ended", String.valueOf(System.currentTimeMillis()));
                StubServer.table("connections").put(req.get("deviceId"), c);
                return StubServer.ok(null);
            default:
                break;
        }
        Map<String, Object> user;
        synchronized (LoginBackend.class) {
            user = LoginBackend.signedIn(req);
        }
        if (user == null) return StubServer.fail("1004", "Please sign in again.");
        String uid = (String) user.get("uid");
        switch (path) {
            case "user/updateRoleInfo":
                if (empty(req.get("roleId")) || empty(req.get("serverId"))) return StubServer.fail("3001", "Role or server missing.");
                Map<String, String> role = new ConcurrentHashMap<String, String>(req);
                role.put("uid", uid);
                StubServer.table("roles").put(uid + ":" + req.get("serverId") + ":" + req.get("roleId"), role);
                return StubServer.ok(null);
            case "user/cUserTrash":
                if (!uid.equals(req.get("uid"))) return StubServer.fail("3002", "Not your account.");
                if (!"0".equals(req.get("tStatus")) && !"1".equals(req.get("tStatus"))) return StubServer.fail("3003", "Bad status.");
                synchronized (LoginBackend.class) {
                    LoginBackend.setTrash(uid, Integer.parseInt(req.get("tStatus")));
                }
                return StubServer.ok(null);
            case "payment/getPayType":
                if (empty(req.get("goodsId")) || !(parse(req.get("amount")) > 0)) return StubServer.fail("4001", "Goods or amount missing.");
                JSONObject pay = new JSONObject().put("payWay", product.get("payWay")).put("payFast", product.get("payFast"))
                        .put("url", StubServer.base() + "recharge?uid=" + uid + "&goodsId=" + req.get("goodsId"));
                if (!empty(product.get("walletPackage"))) pay.put("wallet", new JSONObject().put("packageName", product.get("walletPackage")));
                return StubServer.ok(pay);
            case "payment/orderPay":
                if (empty(req.get("goodsId"))) return StubServer.fail("4001", "Goods missing.");
                Map<String, Map<String, String>> orders = StubServer.table("orders");
                String orderNo = "QG" + (100000 + orders.size() + 1);
                Map<String, String> order = new ConcurrentHashMap<String, String>();
                order.put("uid", uid);
                order.put("goodsId", req.get("goodsId"));
                order.put("productOrderNo", req.getOrDefault("productOrderNo", ""));
                order.put("status", "created");
                orders.put(orderNo, order);
                return StubServer.ok(new JSONObject().put("orderNo", orderNo));
            case "payment/postGooglePlayVerify":
                return verifyGooglePlay(uid, req.get("purchaseData"), req.get("signature"));
            case "payment/postOnestoreVerify":
                Map<String, String> purchase = StubServer.table("onestore").get(req.getOrDefault("purchaseId", ""));
                if (purchase == null || !purchase.get("packageName").equals(req.get("packageName"))
                        || !purchase.get("productId").equals(req.get("goodsId"))) {
                    return StubServer.fail("4003", "Purchase not found.");
                }
                if (purchase.containsKey("uid") && !uid.equals(purchase.get("uid"))) return StubServer.fail("4004", "Purchase already used.");
                purchase.put("uid", uid);
                return StubServer.ok(new JSONObject().put("purchaseId", req.get("purchaseId")).put("goodsId", req.get("goodsId")));
            default:
                return null;
        }
    }

    /** A paid Play purchase is credited once, to the open order named by its developerPayload. */
    private static Object verifyGooglePlay(String uid, String purchaseData, String signature) throws Exception {
        KeyPair keys = (KeyPair) System.getProperties().get("playbilling.keys");
        if (keys == null || empty(purchaseData) || empty(signature)) return StubServer.fail("4002", "Purchase not verified.");
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initVerify(keys.getPublic());
        s.update(purchaseData.getBytes("UTF-8"));
        boolean valid;
        try {
            valid = s.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) return StubServer.fail("4002", "Purchase not verified.");
        JSONObject data = new JSONObject(purchaseData);
        String orderNo = data.optString("developerPayload");
        Map<String, String> order = StubServer.table("orders").get(orderNo);
        if (order == null || !uid.equals(order.get("uid"))) return StubServer.fail("4003", "Order not found.");
        if (!order.get("goodsId").equals(data.optString("productId"))) return StubServer.fail("4005", "Goods do not match the order.");
        String token = data.optString("purchaseToken");
        if ("paid".equals(order.get("status")) && !token.equals(order.get("purchaseToken"))) {
            return StubServer.fail("4004", "Order already paid.");
        }
        order.put("status", "paid");
        order.put("purchaseToken", token);
        return StubServer.ok(new JSONObject().put("orderNo", orderNo).put("productOrderNo", order.get("productOrderNo"))
                .put("goodsId", order.get("goodsId")));
    }

    private static Object serverList(Map<String, String> req) throws Exception {
        String host;
        try {
            host = new String(Base64.getMimeDecoder().decode(req.getOrDefault("host", "")), "UTF-8");
        } catch (IllegalArgumentException e) {
            host = "";
        }
        if (!host.startsWith("http")) return StubServer.fail("5001", "Unknown host.");
        return StubServer.ok(new JSONObject().put("domain", StubServer.base() + "alphaplay/"));
    }

    /** md5 of the sorted non-empty "key=value&" request fields followed by the product key (as the SDK signs). */
    static String sign(Map<String, String> req, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(req).entrySet()) {
            if (!e.getKey().startsWith("_") && !"sign".equals(e.getKey()) && !empty(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append(key);
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
