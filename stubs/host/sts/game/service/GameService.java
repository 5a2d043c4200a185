/*
 * Stand-in for the game's own purchasing and sign-in web service, whose URLs the engine hands to
 * GameActivity.Renderer (enablePurchasingSystem, the providers' action data, authenticate).
 * JDK HTTP server on 127.0.0.1, any free port. Requests are form POSTs; replies are lines of
 * URL-encoded k=v pairs joined by '&', as GameActivityPurchasingServiceInterface and
 * AuthenticationManager parse them. Answers come from what it was sent and what it stored.
 */
package sts.game.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameService
{
	/** Transaction creation: productId (+ metadata) -> transactionId, none for a product it doesn't keep. */
	public static final String TRANSACTION = "/transaction";
	/** U8 prices: every product it keeps as sku=price,crc. */
	public static final String PRICES = "/prices";
	/** U8 order creation: extension {"transactionId":..} -> code=0&orderID=..&extension=.. */
	public static final String ORDER = "/order";
	/** U8 result query: cpOrderId -> result=success once an order was made for it, else failure. */
	public static final String QUERY = "/query";
	/** Amazon transaction registration: requestId, transactionId. */
	public static final String REGISTER = "/register";
	/** Receipt validation: HTTP 200 for a registered Amazon request or a Play receipt whose payload is a transaction, else 403. */
	public static final String VALIDATE = "/validate";
	/** Refund report: stored. */
	public static final String REFUND = "/refund";
	/** Sign-in: a known account's userId with the SDK's login token -> authenticationToken=<uuid>, else resultMessage=<id>. */
	public static final String SIGN_IN = "/signin";

	public static final String INVALID_LOGIN_MESSAGE = "R_failure_invalid_login";

	private final HttpServer m_server;
	private final Map<String, String> m_products = new LinkedHashMap<String, String>();
	private final Map<String, String> m_transactions = new HashMap<String, String>();
	private final Map<String, String> m_registrations = new HashMap<String, String>();
	private final Map<String, String> m_orders = new HashMap<String, String>();
	private final List<String> m_accounts = new ArrayList<String>();
	private final List<String[]> m_requests = new ArrayList<String[]>();

	public GameService() throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	public URL url(String path)
	{
		try
		{
			return new URL("http://127.0.0.1:" + m_server.getAddress().getPort() + path);
		}
		catch (MalformedURLException exception)
		{
			throw new IllegalStateException(exception);
		}
	}

	public synchronized void addProduct(String sku, int price, String crc)
	{
		m_products.put(sku, price + "," + crc);
	}

	/**
	 * Adds the account of an SDK user id; its login tokens come from the SDK.
	 */
	public synchronized void addAccount(String userId)
	{
		m_accounts.add(userId);
	}

	/**
	 * The parameters of every request sent to path so far, oldest first.
	 */
	public synchronized List<Map<String, String>> requests(String path)
	{
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (String[] request : m_requests)
		{
			if (request[0].equals(path))
			{
				found.add(parse(request[1]));
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> reply = new LinkedHashMap<String, String>();
		int status;
		synchronized (this)
		{
			m_requests.add(new String[] { path, body });
			status = answer(path, parse(body), reply);
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : reply.entrySet())
		{
			text.append(text.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
				.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		byte[] bytes = text.append('\n').toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private int answer(String path, Map<String, String> request, Map<String, String> reply)
	{
		switch (path)
		{
			case TRANSACTION:
				if (!m_products.containsKey(request.get("productId")))
				{
					reply.put("error", "unknown_product");
					return 200;
				}
				String transactionId = Integer.toString(m_transactions.size() + 1);
				m_transactions.put(transactionId, request.get("productId"));
				reply.put("transactionId", transactionId);
				return 200;
			case PRICES:
				reply.putAll(m_products);
				return 200;
			case ORDER:
				String orderTransaction = transactionOf(request.get("extension"));
				if (orderTransaction == null || !m_transactions.get(orderTransaction).equals(request.get("productID")))
				{
					reply.put("code", "1");
					return 200;
				}
				String orderId = "order" + (m_orders.size() + 1);
				m_orders.put(orderTransaction, orderId);
				reply.put("code", "0");
				reply.put("orderID", orderId);
				reply.put("extension", request.get("extension"));
				return 200;
			case QUERY:
				reply.put("result", m_orders.containsKey(request.get("cpOrderId")) ? "success" : "failure");
				return 200;
			case REGISTER:
				if (m_transactions.containsKey(request.get("transactionId")))
				{
					m_registrations.put(request.get("requestId"), request.get("transactionId"));
				}
				return 200;
			case VALIDATE:
				boolean valid = m_registrations.containsKey(String.valueOf(request.get("requestId")));
				if (request.containsKey("transactionReceipt"))
				{
					try
					{
						valid = m_transactions.containsKey(new JSONObject(request.get("transactionReceipt")).optString("developerPayload"));
					}
					catch (JSONException exception)
					{
						valid = false;
					}
				}
				return valid ? 200 : 403;
			case REFUND:
				return 200;
			case SIGN_IN:
				String userId = request.get("userId");
				String token = request.get("token");
				if (m_accounts.contains(userId) && token != null && !token.isEmpty())
				{
					reply.put("authenticationToken", UUID.nameUUIDFromBytes(userId.getBytes(StandardCharsets.UTF_8)).toString());
				}
				else
				{
					reply.put("resultMessage", INVALID_LOGIN_MESSAGE);
				}
				return 200;
			default:
				return 404;
		}
	}

	private String transactionOf(String extension)
	{
		try
		{
			String transactionId = new JSONObject(String.valueOf(extension)).optString("transactionId", null);
			return m_transactions.containsKey(transactionId) ? transactionId : null;
		}
		catch (JSONException exception)
		{
			return null;
		}
	}

	private static Map<String, String> parse(String body)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String pair : body.split("&"))
		{
			int split = pair.indexOf('=');
			if (split > 0)
			{
				values.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}
}
