// Stands in for the SDK backend's Facebook gift answers (in memory): the gift list of a signed-in user's role
// (invite gifts with invited/target counts, like gifts), an invite or a like recorded per role, and claiming a
// gift's reward once its invite target is reached or its page is liked. Requests must be signed like the others.
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookBackend {

    static void register() {
        StubServer.handle("/facebook/page", req -> "Like our page");
        for (final String op : new String[]{"getGiftList", "invite", "like", "claimReward"}) {
            StubServer.handle("/alphaplay/v1/facebook/" + op, req -> {
                synchronized (FacebookBackend.class) {
                    return route(op, req);
                }
            });
        }
    }

    /** The gift catalogue (editable by tests): id -> type (invite/like), title, description, text, inviteTarget, url. */
    public static Map<String, Map<String, String>> gifts() {
        Map<String, Map<String, String>> gifts = StubServer.table("facebookGifts");
        if (gifts.isEmpty()) {
            gifts.put("invite1", gift("invite", "Invite 3 friends", "100 gems", "Come and play with me!", "3", ""));
            gifts.put("like1", gift("like", "Like our page", "50 gems", "Thanks for your like!", "0",
                    StubServer.base() + "facebook/page"));
        }
        return gifts;
    }

    private static Map<String, String> gift(String type, String title, String description, String text, String target, String url) {
        Map<String, String> g = new ConcurrentHashMap<String, String>();
        g.put("type", type);
        g.put("title", title);
        g.put("description", description);
        g.put("text", text);
        g.put("inviteTarget", target);
        g.put("url", url);
        return g;
    }

    private static Object route(String op, Map<String, String> req) throws Exception {
        Map<String, String> product = SdkBackend.product(req.get("productCode"));
        if (product == null) return StubServer.fail("2001", "Unknown product.");
        if (!SdkBackend.sign(req, product.get("key")).equals(req.get("sign"))) return StubServer.fail("2002", "Bad signature.");
        Map<String, Object> user;
        synchronized (LoginBackend.class) {
            user = LoginBackend.signedIn(req);
        }
        if (user == null) return StubServer.fail("1004", "Please sign in again.");
        if (empty(req.get("serverId")) || empty(req.get("roleId"))) return StubServer.fail("3001", "Role or server missing.");
        String role = user.get("uid") + ":" + req.get("serverId") + ":" + req.get("roleId") + ":";
        if (op.equals("getGiftList")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Map<String, String>> e : gifts().entrySet()) {
                list.put(toJson(e.getKey(), e.getValue(), state(role + e.getKey())));
            }
            return StubServer.ok(new JSONObject().put("gifts", list));
        }
        Map<String, String> gift = gifts().get(req.getOrDefault("giftId", ""));
        if (gift == null) return StubServer.fail("6001", "Unknown gift.");
        Map<String, String> s = state(role + req.get("giftId"));
        boolean invite = gift.get("type").equals("invite");
        int invited = Integer.parseInt(s.get("invited"));
        boolean reached = invite ? invited >= Integer.parseInt(gift.get("inviteTarget")) : s.get("liked").equals("1");
        switch (op) {
            case "invite":
                if (!invite) return StubServer.fail("6002", "Not an invite gift.");
                if (reached) return StubServer.fail("6003", "Invite target already reached.");
                s.put("invited", String.valueOf(invited + 1));
                return StubServer.ok(new JSONObject().put("invitedCount", invited + 1));
            case "like":
                if (invite) return StubServer.fail("6002", "Not a like gift.");
                if (reached) return StubServer.fail("6004", "Already liked.");
                s.put("liked", "1");
                return StubServer.ok(null);
            default:
                if (!reached || s.get("claimed").equals("1")) return StubServer.fail("6005", "No reward to claim.");
                s.put("claimed", "1");
                return StubServer.ok(new JSONObject().put("message", "Reward sent: " + gift.get("description")));
        }
    }

    private static Map<String, String> state(String key) {
        Map<String, Map<String, String>> states = StubServer.table("facebookGiftStates");
        Map<String, String> s = states.get(key);
        if (s == null) {
            s = new ConcurrentHashMap<String, String>();
            s.put("invited", "0");
            s.put("liked", "0");
            s.put("claimed", "0");
            states.put(key, s);
        }
        return s;
    }

    private static JSONObject toJson(String id, Map<String, String> g, Map<String, String> s) throws Exception {
        int target = Integer.parseInt(g.get("inviteTarget"));
        int invited = Integer.parseInt(s.get("invited"));
        boolean claimed = s.get("claimed").equals("1");
        boolean liked = s.get("liked").equals("1");
        return new JSONObject().put("id", id).put("type", g.get("type")).put("title", g.get("title"))
                .put("description", g.get("description")).put("inviteText", g.get("text")).put("likeText", g.get("text"))
                .put("url", g.get("url")).put("invitedCount", invited).put("inviteTarget", target)
                .put("inviteRewarded", g.get("type").equals("invite") && invited >= target && !claimed)
                .put("likeRewarded", liked && !claimed).put("likeClaimed", liked && claimed);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
