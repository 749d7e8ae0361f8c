/*
 * Stand-in for the recharge server that ApiInterface talks to, which can't be had here: a small
 * working replacement on the JDK's own HTTP server that serves the app's two calls, cost and confirm.
 * Each token is one reseller, whose balance starts at the figure given at start; a recharge costs
 * its amount less the commission, at the rate given at start.
 *
 * Run: java stubs/RechargeServer.java [port] [starting balance] [commission percent]
 * (defaults 8080, 1000 and 2.5). It listens on localhost only.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class RechargeServer {

    private static final Map<String, String> OPERATORS = Map.of("017", "Grameenphone", "013", "Grameenphone",
            "018", "Robi", "014", "Banglalink", "019", "Banglalink", "016", "Airtel", "015", "Teletalk");

    private final BigDecimal startingBalance;
    private final BigDecimal commissionPercent;
    private final Map<String, BigDecimal> balances = new HashMap<>();
    /** Verified code -> token, phone number, amount, type and cost of the preview it was issued for. */
    private final Map<Integer, List<String>> previews = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    RechargeServer(BigDecimal startingBalance, BigDecimal commissionPercent) {
        this.startingBalance = startingBalance;
        this.commissionPercent = commissionPercent;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        RechargeServer recharge = new RechargeServer(new BigDecimal(args.length > 1 ? args[1] : "1000"),
                new BigDecimal(args.length > 2 ? args[2] : "2.5"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/transaction/cost", exchange -> recharge.answer(exchange, recharge::cost));
        server.createContext("/transaction/confirm", exchange -> recharge.answer(exchange, recharge::confirm));
        server.start();
        System.out.println("Recharge server stand-in on http://localhost:" + port + "/");
    }

    private synchronized void answer(HttpExchange exchange, Function<Map<String, String>, String> call) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = call.apply(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String cost(Map<String, String> form) {
        String token = form.get("token");
        String phone = form.getOrDefault("phone_number", "");
        if (token == null || token.isEmpty()) {
            return json(401, "message", "Please sign in first");
        }
        BigDecimal amount = positive(form.get("amount"));
        if (amount == null) {
            return json(422, "message", "The amount must be a positive number");
        }
        String operator = phone.length() == 11 ? OPERATORS.get(phone.substring(0, 3)) : null;
        if (operator == null) {
            return json(422, "message", "No operator serves " + phone);
        }
        BigDecimal commission = amount.multiply(commissionPercent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        BigDecimal cost = amount.subtract(commission);
        BigDecimal balance = balances.getOrDefault(token, startingBalance);
        if (balance.compareTo(cost) < 0) {
            return uncovered(balance, cost);
        }
        int verified = 100000 + random.nextInt(900000);
        previews.put(verified, Arrays.asList(token, phone, form.get("amount"), form.get("type"), cost.toPlainString()));
        return json(200, "message", "Please confirm", "phoneNumber", phone, "amount", form.get("amount"),
                "cost", cost.toPlainString(), "commission", commission.toPlainString(),
                "currentBalance", balance.subtract(cost).toPlainString(), "operator", operator,
                "type", form.get("type"), "verified", verified);
    }

    private String confirm(Map<String, String> form) {
        Integer verified = null;
        try {
            verified = Integer.valueOf(form.get("verified"));
        } catch (NumberFormatException e) {
            // no code at all is refused below like a wrong one
        }
        List<String> preview = previews.get(verified);
        List<String> asked = Arrays.asList(form.get("token"), form.get("phone_number"), form.get("amount"), form.get("type"));
        if (preview == null || !preview.subList(0, 4).equals(asked)) {
            return json(403, "message", "This recharge was not verified");
        }
        String token = preview.get(0);
        BigDecimal cost = new BigDecimal(preview.get(4));
        BigDecimal balance = balances.getOrDefault(token, startingBalance);
        if (balance.compareTo(cost) < 0) {
            return uncovered(balance, cost);
        }
        BigDecimal newBalance = balance.subtract(cost);
        previews.remove(verified);
        balances.put(token, newBalance);
        return json(200, "message", "Recharged " + preview.get(2) + " Tk. to " + preview.get(1)
                + ". Your balance is " + newBalance.toPlainString() + " Tk.");
    }

    private static String uncovered(BigDecimal balance, BigDecimal cost) {
        return json(402, "message", "Your balance of " + balance.toPlainString() + " Tk. can't cover " + cost.toPlainString() + " Tk.");
    }

    private static BigDecimal positive(String amount) {
        try {
            BigDecimal value = new BigDecimal(amount);
            return value.signum() > 0 ? value : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** A JSON object of the status and the given names and values; strings are quoted and escaped. */
    private static String json(int status, Object... namesAndValues) {
        StringBuilder json = new StringBuilder("{\"status\":").append(status);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            json.append(",\"").append(namesAndValues[i]).append("\":");
            json.append(value instanceof String
                    ? "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(value));
        }
        return json.append('}').toString();
    }
}
