// Stands in for the ad-tracking backend (/adtrack/init, register, login, role, pay): decrypts each report's
// "data", checks its "sign" and records the decoded params (plus _report, _signOk) in memory.
package stubserver;

import com.adsdk.tracking.core.net.ParamEncoder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AdTrackingBackend {
    private static final String KEY = "stubserver.adtrack";

    // Kept in the system properties, like StubServer's log, so every class loader of the JVM sees the same reports.
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> log() {
        System.getProperties().putIfAbsent(KEY, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        return (List<Map<String, String>>) System.getProperties().get(KEY);
    }

    static void register() {
        StubServer.handle("/adtrack/", new StubServer.Route() {
            public Object answer(Map<String, String> req) throws Exception {
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ParamEncoder.AES_KEY.getBytes("UTF-8"), "AES"));
                JSONObject data = new JSONObject(new String(c.doFinal(Base64.getMimeDecoder().decode(req.get("data"))), "UTF-8"));
                TreeMap<String, String> params = new TreeMap<String, String>();
                StringBuilder signed = new StringBuilder();
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.put(k, String.valueOf(data.get(k)));
                }
                for (Map.Entry<String, String> e : params.entrySet()) {
                    signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                signed.append("YOUR_SIGN_SALT");
                String md5 = String.format("%032x", new BigInteger(1,
                        MessageDigest.getInstance("MD5").digest(signed.toString().getBytes("UTF-8"))));
                boolean signOk = md5.equals(req.get("sign"));
                params.put("_report", req.get("_path").substring("/adtrack/".length()));
                params.put("_signOk", String.valueOf(signOk));
                log().add(params);
                return signOk ? StubServer.ok(null) : StubServer.fail("sign", "bad signature");
            }
        });
    }

    /** Reports received so far under the given name (init, register, login, role, pay). */
    public static List<Map<String, String>> reports(String report) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        List<Map<String, String>> log = log();
        synchronized (log) {
            for (Map<String, String> r : log) {
                if (r.get("_report").equals(report)) out.add(r);
            }
        }
        return out;
    }
}
