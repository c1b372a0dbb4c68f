// Stands in for the SDK backend's sign-in answers (in memory): register, email login with a password check,
// a guest account per device, token (auto) login with expiry, third-party login, verify codes, password reset,
// the pending-deletion flag (set and cleared through the trash request), and session tips.
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LoginBackend {
    private static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;

    private static Map<String, Map<String, String>> accounts() { return StubServer.table("login.accounts"); } // by sign-in name

    private static Map<String, Map<String, String>> tokens() { return StubServer.table("login.tokens"); }     // uid, expires

    static void register() {
        for (final String op : new String[]{"register", "login", "guestLogin", "thirdLogin", "autoLogin",
                "sendCode", "resetPassword"}) {
            StubServer.handle("/alphaplay/v1/user/" + op, req -> {
                synchronized (LoginBackend.class) {
                    return route(op, req);
                }
            });
        }
    }

    private static Object route(String op, Map<String, String> req) throws Exception {
        Map<String, String> product = SdkBackend.product(req.get("productCode"));
        if (product == null || !SdkBackend.sign(req, product.get("key")).equals(req.get("sign"))) {
            return StubServer.fail("2002", "Bad signature.");
        }
        String name = req.get("username");
        Map<String, String> acc = name == null ? null : accounts().get(name);
        switch (op) {
            case "register":
                if (acc != null) return StubServer.fail("1001", "This account already exists.");
                if (name == null || name.isEmpty() || req.get("password") == null) return StubServer.fail("1007", "Account and password are required.");
                return session(create(name, req.get("password"), false, null));
            case "login":
                if (acc == null || acc.get("password") == null) return StubServer.fail("1002", "This account does not exist.");
                if (!acc.get("password").equals(req.get("password"))) return StubServer.fail("1003", "Wrong password.");
                return session(acc);
            case "guestLogin":
                acc = accounts().get("guest:" + req.get("deviceId"));
                return session(acc != null ? acc : create("guest:" + req.get("deviceId"), null, true, null));
            case "thirdLogin":
                String key = req.get("platform") + ":" + req.get("openId");
                acc = accounts().get(key);
                return session(acc != null ? acc : create(key, null, false, req.get("platform")));
            case "autoLogin":
                Map<String, String> t = tokens().get(req.get("token"));
                if (t == null) return StubServer.fail("1004", "Please sign in again.");
                if (Long.parseLong(t.get("expires")) < System.currentTimeMillis()) return StubServer.fail("1005", "Your sign-in has expired, please sign in again.");
                return session(byUid(t.get("uid")));
            case "sendCode":
                if (acc == null || acc.get("password") == null) return StubServer.fail("1002", "This account does not exist.");
                acc.put("code", String.format("%06d", new Random().nextInt(1000000)));
                return StubServer.ok(null);
            case "resetPassword":
                if (acc == null || acc.get("code") == null || !acc.get("code").equals(req.get("code"))) {
                    return StubServer.fail("1006", "Wrong verification code.");
                }
                acc.remove("code");
                acc.put("password", req.get("password"));
                return StubServer.ok(null);
            default:
                return null;
        }
    }

    private static Map<String, String> create(String username, String password, boolean guest, String platform) {
        Map<String, String> acc = new ConcurrentHashMap<String, String>();
        acc.put("uid", String.valueOf(100001 + accounts().size()));
        acc.put("username", guest ? "Guest" + acc.get("uid") : username);
        if (password != null) acc.put("password", password);
        acc.put("isGuest", guest ? "1" : "0");
        acc.put("isTrash", "0");
        if (platform != null) acc.put("platform", platform);
        accounts().put(username, acc);
        return acc;
    }

    private static Map<String, String> byUid(String uid) {
        for (Map<String, String> acc : accounts().values()) {
            if (acc.get("uid").equals(uid)) return acc;
        }
        return null;
    }

    /** The account whose token the request carries (authToken), as a copy, or null. */
    public static Map<String, Object> signedIn(Map<String, String> req) {
        String token = req.get("authToken");
        Map<String, String> t = token == null ? null : tokens().get(token);
        Map<String, String> acc = t == null ? null : byUid(t.get("uid"));
        return acc == null ? null : new HashMap<String, Object>(acc);
    }

    /** A new token for the account, and the session answer LoginSession reads. */
    private static String session(Map<String, String> acc) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> t = new ConcurrentHashMap<String, String>();
        t.put("uid", acc.get("uid"));
        t.put("expires", String.valueOf(System.currentTimeMillis() + TOKEN_LIFE_MS));
        tokens().put(token, t);
        JSONObject user = new JSONObject().put("uid", acc.get("uid")).put("username", acc.get("username"))
                .put("token", token).put("isGuest", Integer.parseInt(acc.get("isGuest"))).put("isTrash", Integer.parseInt(acc.get("isTrash")));
        JSONObject data = new JSONObject().put("token", token).put("userData", user)
                .put("bindInfo", new JSONObject().put("uid", acc.get("uid"))
                        .put("facebook", "facebook".equals(acc.get("platform")) ? 1 : 0)
                        .put("google", "google".equals(acc.get("platform")) ? 1 : 0));
        String tips = settings().get("tips");
        if (tips != null) data.put("tips", tips);
        return StubServer.ok(data);
    }

    private static Map<String, String> settings() {
        Map<String, Map<String, String>> t = StubServer.table("login.settings");
        t.putIfAbsent("settings", new ConcurrentHashMap<String, String>());
        return t.get("settings");
    }

    /** Marks the account pending deletion (1) or not (0), as the account's trash request does. */
    public static synchronized boolean setTrash(String uid, int status) {
        Map<String, String> acc = byUid(uid);
        if (acc != null) acc.put("isTrash", String.valueOf(status));
        return acc != null;
    }

    /** The verify code last sent to the account (what its mailbox would show), or null. */
    public static synchronized String sentCode(String username) {
        Map<String, String> acc = accounts().get(username);
        return acc == null ? null : acc.get("code");
    }

    /** Lets the token run out, as time passing would. */
    public static synchronized void expireToken(String token) {
        Map<String, String> t = tokens().get(token);
        if (t != null) t.put("expires", "0");
    }

    /** The operator's notice sent with each session from now on (null: none). */
    public static synchronized void setTips(String tips) {
        if (tips == null) settings().remove("tips"); else settings().put("tips", tips);
    }
}
