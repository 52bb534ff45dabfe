/*
 * Stand-in network: the time-card shop of the app's server (wificp). A request is JSON that the client's Capi.zc
 * encrypted (opened here with Capi.de); an answer is JSON, 3DES-CBC under CryptoConfig.desKey and Base64, as
 * DesDecryptor reads it. AuthenService knows a client by its id and hands it a token; GetCardsForClientService lists
 * the cards with their prices to a known client (7006 to others); with a token, CreateOrderNumberForClientService
 * makes an order for a card, SignForClientService signs it for a payment (0 UnionPay, 1 Alipay, 2 WeChat) and
 * GetCardForClientService hands out the order's card once it is paid: no payment provider reports one paid here, so
 * it answers 3006 (not paid). State: the clients, tokens and orders.
 */
package standin;

import com.nordetra.wifi.crypto.CryptoUtil;
import com.nordetra.wlandialer.Capi;
import com.nordetra.wlandialer.CryptoConfig;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TimeCardShop implements StandInNetwork.Handler {
	private static final String SHOP = "http://203.0.113.10/wificp/";
	private static final String SIGN_KEY = "standin-shop-key";
	/** id|name|price in yuan|minutes|valid for|unit|image colour */
	private static final String[] CARDS = { "1|1-hour card|3|60|30| days|1E88E5", "2|5-hour card|10|300|90| days|43A047",
			"3|20-hour card|29.9|1200|180| days|FB8C00", "4|50-hour card|60|3000|365| days|8E24AA" };
	private static final String[] PAYS = { "0|UnionPay", "1|Alipay", "2|WeChat Pay" };

	private static final class Order {
		final String id;
		final String[] card;
		final String phone;
		final String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

		Order(String id, String[] card, String phone) {
			this.id = id;
			this.card = card;
			this.phone = phone;
		}
	}

	private static final Set<String> clients = ConcurrentHashMap.newKeySet();
	private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private static final Map<String, Order> orders = new ConcurrentHashMap<>();
	private static final AtomicLong orderNumbers = new AtomicLong(880000);
	private static final Random random = new Random();

	private TimeCardShop() {
	}

	static void register() {
		StandInNetwork.route(SHOP, new TimeCardShop());
	}

	@Override
	public StandInNetwork.Reply handle(StandInNetwork.Call call) throws Exception {
		String op = call.url.getPath().substring("/wificp/".length());
		if (op.startsWith("img/")) {
			String[] card = card(op.substring(4).replace(".png", ""));
			return card == null ? StandInNetwork.Reply.status(404, "no such card")
					: StandInNetwork.Reply.png(Integer.parseInt(card[6], 16));
		}
		byte[] plain = new Capi().de(call.body);
		if (plain == null) {
			return StandInNetwork.Reply.status(400, "not a client request");
		}
		JSONObject request = new JSONObject(new String(plain, StandardCharsets.UTF_8));
		JSONObject answer;
		if (op.equals("AuthenService")) {
			clients.add(request.optString("clientid"));
			String token = new BigInteger(64, random).toString(16);
			tokens.add(token);
			answer = result(200, "").put("token", token);
		} else if (op.equals("GetCardsForClientService")) {
			answer = clients.contains(request.optString("clientid")) ? cards() : result(7006, "Not authenticated");
		} else if (!tokens.contains(request.optString("token"))) {
			answer = result(7006, "Not authenticated");
		} else if (op.equals("CreateOrderNumberForClientService")) {
			answer = createOrder(request);
		} else if (op.equals("SignForClientService")) {
			answer = sign(request);
		} else if (op.equals("GetCardForClientService")) {
			answer = handOutCard(request);
		} else {
			return null;
		}
		return StandInNetwork.Reply.text(encrypt(answer.toString()));
	}

	private static String[] card(String id) {
		for (String c : CARDS) {
			if (c.startsWith(id + "|")) {
				return c.split("\\|");
			}
		}
		return null;
	}

	private static JSONObject result(int code, String description) throws Exception {
		return new JSONObject().put("result", code).put("errorDescription", description);
	}

	private static JSONObject cards() throws Exception {
		JSONArray list = new JSONArray();
		for (String c : CARDS) {
			String[] card = c.split("\\|");
			list.put(new JSONObject().put("id", Integer.parseInt(card[0])).put("name", card[1])
					.put("price", new BigDecimal(card[2])).put("lifetime", Integer.parseInt(card[3]))
					.put("validtime", card[4]).put("validtimeunit", card[5]).put("indexNo", card[0])
					.put("description", card[3] + " minutes of ChinaNet Wi-Fi, valid for " + card[4] + card[5])
					.put("monthsale", "0 sold").put("isSoldout", 0)
					.put("cimgfile", SHOP + "img/" + card[0] + ".png"));
		}
		JSONArray pays = new JSONArray();
		for (String p : PAYS) {
			pays.put(new JSONObject().put("id", p.split("\\|")[0]).put("name", p.split("\\|")[1]).put("implement", true));
		}
		return result(200, "").put("cards", list).put("pays", pays);
	}

	private static JSONObject createOrder(JSONObject request) throws Exception {
		String[] card = card(request.optString("cardId"));
		if (card == null) {
			return result(3001, "No such card");
		}
		Order order = new Order(String.valueOf(orderNumbers.incrementAndGet()), card, request.optString("phoneNumber"));
		orders.put(order.id, order);
		return result(200, "").put("orderID", order.id).put("phoneNumber", order.phone).put("standby", request.optString("standby"));
	}

	/** The order's payment details for the chosen payment, with the shop's signature over them. */
	private static JSONObject sign(JSONObject request) throws Exception {
		Order order = orders.get(request.optString("orderID"));
		String payType = request.optString("payType");
		if (order == null) {
			return result(3004, "No such order");
		}
		if (!payType.matches("[012]")) {
			return result(3005, "No such payment");
		}
		String fee = new BigDecimal(order.card[2]).setScale(2).toPlainString();
		JSONObject standby = new JSONObject().put("orderTime", order.time).put("productno", order.card[0]).put("code", 0)
				.put("supplyorgcode1", "").put("supplyorgcode2", "").put("supplyorgcode3", "").put("goodscount", "1")
				.put("partnerorderid", order.id).put("orderid", order.id).put("message", "").put("rating", "")
				.put("goodsname", order.card[1]).put("partnerid", "standin-shop").put("partnername", "Time card shop")
				.put("txnamount", new BigDecimal(order.card[2]).movePointRight(2).toBigInteger().toString()).put("partner", "standin-shop")
				.put("seller", "shop@standin.example").put("out_trade_no", order.id).put("subject", order.card[1])
				.put("body", order.card[1]).put("total_fee", fee).put("notify_url", SHOP + "PayNotify");
		if (payType.equals("0")) {
			standby.put("tn", order.time + order.id);
		} else if (payType.equals("2")) {
			standby.put("appid", "standin-wx").put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("noncestr", new BigInteger(64, random).toString(16)).put("package", "Sign=WXPay")
					.put("prepayid", "wx" + order.id);
		}
		standby.put("sign", CryptoUtil.hashText(order.id + "&" + fee + "&" + payType + "&key=" + SIGN_KEY));
		return result(200, "").put("payType", payType).put("phoneNumber", order.phone).put("standby", standby.toString());
	}

	private static JSONObject handOutCard(JSONObject request) throws Exception {
		return orders.containsKey(request.optString("orderID")) ? result(3006, "The order is not paid")
				: result(3004, "No such order");
	}

	private static String encrypt(String json) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoConfig.desKey.getBytes(StandardCharsets.UTF_8), "DESede"),
				new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
	}
}
