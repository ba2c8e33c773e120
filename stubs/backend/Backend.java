// Stand-in for the app's backend, a server that can't be had here. It serves login.php,
// account_summary.php and fetch_billing.php over HTTPS on 127.0.0.1:443 with the key in
// stubs/keystore.p12, and computes each answer from the form-encoded request and the accounts and
// bills in stubs/backend/data.txt. Run by the JDK alone, from the project root:
//     java stubs/backend/Backend.java
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    record Account(String number, String lastName, String name, String plan) {}

    record Bill(String number, int month, int year, String amount, String dueDate, String paidAt, String paymentType) {}

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final List<Bill> bills = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of("stubs/backend/data.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("account")) accounts.put(f[1], new Account(f[1], f[2], f[3], f[4]));
            else bills.add(new Bill(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4], f[5], f[6], f[7]));
        }

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs/keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/login.php", exchange -> answer(exchange, Backend::login));
        server.createContext("/api/account_summary.php", exchange -> answer(exchange, Backend::summary));
        server.createContext("/api/fetch_billing.php", exchange -> answer(exchange, Backend::billing));
        server.start();
        System.out.println("Backend stand-in on https://127.0.0.1:443 for api.example and billing.example");
    }

    static void answer(HttpExchange exchange, Function<Map<String, String>, String> handler) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        byte[] body = handler.apply(form).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String login(Map<String, String> form) {
        Account account = accounts.get(form.getOrDefault("account_number", ""));
        if (account == null || !account.lastName().equalsIgnoreCase(form.getOrDefault("last_name", ""))) {
            return failure("Invalid account number or last name.");
        }
        return "{\"success\": true, \"account_number\": " + quote(account.number()) + "}";
    }

    /** The due date is the earliest of the unpaid bills' and the total is their sum. */
    static String summary(Map<String, String> form) {
        Account account = accounts.get(form.getOrDefault("account_number", ""));
        if (account == null) return failure("Account not found.");
        List<Bill> unpaid = bills(account, false);
        BigDecimal total = unpaid.stream().map(b -> new BigDecimal(b.amount())).reduce(BigDecimal.ZERO, BigDecimal::add);
        String due = unpaid.stream().map(Bill::dueDate).min(String::compareTo).orElse("");
        return "{\"success\": true, \"account_name\": " + quote(account.name()) + ", \"plan\": " + quote(account.plan())
            + ", \"due_date\": " + quote(due) + ", \"unpaid_total\": " + total + "}";
    }

    static String billing(Map<String, String> form) {
        Account account = accounts.get(form.getOrDefault("account_number", ""));
        if (account == null) return failure("Account not found.");
        String unpaid = bills(account, false).stream()
            .map(b -> "{\"billing_month\": %d, \"billing_year\": %d, \"amount\": %s, \"due_date\": %s}"
                .formatted(b.month(), b.year(), quote(b.amount()), quote(b.dueDate())))
            .collect(joining(", ", "[", "]"));
        String paid = bills(account, true).stream()
            .map(b -> "{\"billing_month\": %d, \"billing_year\": %d, \"amount\": %s, \"payment_datetime\": %s, \"payment_type\": %s}"
                .formatted(b.month(), b.year(), quote(b.amount()), quote(b.paidAt()), quote(b.paymentType())))
            .collect(joining(", ", "[", "]"));
        return "{\"success\": true, \"unpaid\": " + unpaid + ", \"paid\": " + paid + "}";
    }

    /** A bill is paid once it has a payment date and time. */
    static List<Bill> bills(Account account, boolean paid) {
        return bills.stream().filter(b -> b.number().equals(account.number()) && b.paidAt().isEmpty() != paid).toList();
    }

    static String failure(String message) {
        return "{\"success\": false, \"message\": " + quote(message) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
