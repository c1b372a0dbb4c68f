// Stands in for the SDK backend's web payment: the order's recharge page (/recharge?...&orderNo=), the page's pay
// link (/recharge/pay?orderNo=, which only a test's own request or call follows) and the order status the SDK asks
// for when the page is closed (v1/payment/getOrderStatus). Orders are SdkBackend's "orders" table.
package stubserver;

import java.util.Map;

import org.json.JSONObject;

public class PaymentBackend {

    static void register() {
        StubServer.handle("/recharge", req -> {
            Map<String, String> order = StubServer.table("orders").get(req.getOrDefault("orderNo", ""));
            if (order == null) return "<html><body>Order not found.</body></html>";
            return "<html><body><p>Order " + req.get("orderNo") + ": " + order.get("goodsId") + "</p><p>"
                    + ("paid".equals(order.get("status")) ? "Paid." : "<a href=\"/recharge/pay?orderNo=" + req.get("orderNo") + "\">Pay</a>")
                    + "</p></body></html>";
        });
        StubServer.handle("/recharge/pay", req -> pay(req.getOrDefault("orderNo", ""))
                ? "<html><body>Paid.</body></html>" : "<html><body>This order can't be paid.</body></html>");
        StubServer.handle("/alphaplay/v1/payment/getOrderStatus", req -> {
            Map<String, String> product = SdkBackend.product(req.get("productCode"));
            if (product == null || !SdkBackend.sign(req, product.get("key")).equals(req.get("sign"))) {
                return StubServer.fail("2002", "Bad signature.");
            }
            Map<String, Object> user;
            synchronized (LoginBackend.class) {
                user = LoginBackend.signedIn(req);
            }
            if (user == null) return StubServer.fail("1004", "Please sign in again.");
            Map<String, String> order = StubServer.table("orders").get(req.getOrDefault("orderNo", ""));
            if (order == null || !user.get("uid").equals(order.get("uid"))) return StubServer.fail("4003", "Order not found.");
            return StubServer.ok(new JSONObject().put("orderNo", req.get("orderNo"))
                    .put("status", "paid".equals(order.get("status")) ? "paid" : "unpaid"));
        });
    }

    /** The user pays an open order on its web page; false when there is no such open order. */
    public static boolean pay(String orderNo) {
        synchronized (SdkBackend.class) {
            Map<String, String> order = StubServer.table("orders").get(orderNo);
            if (order == null || "paid".equals(order.get("status"))) return false;
            order.put("status", "paid");
            return true;
        }
    }
}
