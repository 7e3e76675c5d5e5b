/*
 * Stand-in for the ride backend (webservice.php), which can't be had here. A NanoHTTPD server
 * that answers "?method=M&data=JSON" (data in the query or in a form body) for any host name.
 * The app's https URLs reach it through the JVM's https.proxyHost / https.proxyPort settings,
 * which start() points at a tunnel on 127.0.0.1 that serves each CONNECT with TLS under a
 * self-signed "*.example" certificate, made once with the JDK's keytool and trusted by this JVM;
 * plain http (the seed data's images) comes through http.proxyHost / http.proxyPort. It keeps an
 * access log of the request lines it gets. State lives in memory, seeded from stubs/backend-data.json.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class RideBackend extends NanoHTTPD {

    private static final Path KEY_STORE = Paths.get("target", "backend-tls.p12");
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private final JSONObject state;
    private final SecureRandom random = new SecureRandom();
    private final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket tunnel;

    public RideBackend(String dataFile) throws IOException, JSONException {
        super("127.0.0.1", 0);
        state = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** Starts a backend seeded from the data file and points the JVM's HTTP and HTTPS proxies at it. */
    public static RideBackend start(String dataFile) throws Exception {
        RideBackend backend = new RideBackend(dataFile);
        backend.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getListeningPort()));
        SSLContext tls = tls();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        backend.tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> backend.acceptTunnels(tls), "backend-tls");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.tunnel.getLocalPort()));
        return backend;
    }

    /** The server's key and certificate, which this JVM also trusts, as a device trusts an installed CA. */
    private static SSLContext tls() throws Exception {
        if (!Files.exists(KEY_STORE)) {
            Files.createDirectories(KEY_STORE.getParent());
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=backend stand-in", "-ext", "SAN=dns:*.example", "-storetype", "PKCS12",
                    "-keystore", KEY_STORE.toString(), "-storepass", new String(STORE_PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + KEY_STORE);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return tls;
    }

    /** Answers each CONNECT on the tunnel port, then serves the connection with TLS like any other. */
    private void acceptTunnels(SSLContext tls) {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // The CONNECT request's head ends with an empty line; the client sends nothing more until answered.
                for (int matched = 0; matched < 4; ) {
                    int b = in.read();
                    if (b < 0) {
                        throw new IOException("tunnel closed");
                    }
                    matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
                }
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                secure.setUseClientMode(false);
                asyncRunner.exec(createClientHandler(secure, secure.getInputStream()));
            } catch (IOException e) {
                // A closed tunnel port ends the loop; a broken connection only ends itself.
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        try {
            tunnel.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    /** The request lines this server got, as an access log has them: method, then path or proxied URL and query. */
    public List<String> accessLog() {
        synchronized (accessLog) {
            return new ArrayList<>(accessLog);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String query = session.getQueryParameterString();
        accessLog.add(session.getMethod() + " " + session.getUri() + (query == null ? "" : "?" + query));
        if (session.getUri().endsWith(".png")) {
            // Every driver, vehicle and category image of the seed data is this one picture.
            try {
                byte[] png = Files.readAllBytes(Paths.get("stubs/vehicle.png"));
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", e.getMessage());
            }
        }
        try {
            // A form body's fields join those of the query.
            session.parseBody(new HashMap<String, String>());
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.getMessage());
        }
        String method = session.getParms().get("method");
        String data = session.getParms().get("data");
        JSONObject answer;
        synchronized (state) {
            try {
                answer = answer(method, new JSONObject(data == null ? "{}" : data));
            } catch (JSONException e) {
                answer = error("Invalid data: " + e.getMessage());
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
    }

    JSONObject answer(String method, JSONObject in) throws JSONException {
        if (method == null) {
            return error("No method");
        }
        switch (method) {
            case "getDriverLoginDetails": return login(in);
            case "getDriverProfile": return profile(in);
            case "changeDriverPassword": return changePassword(in);
            case "editDriverProfile": return editProfile(in);
            case "driverChangeVehicleType": return changeCategory(in);
            case "setDriverOnline": return setStatus(in, true);
            case "setDriverOffline": return setStatus(in, false);
            case "vehicleWalletBalance":
                return ok().put("wallet_balance", money(walletBalance(in.optString("vehicle_id"))));
            case "vehicleAmountReceiveByWallet":
                return ok().put("amountReceiveInWallet", money(received(in.optString("vehicle_id"), "paymentby_wallet")));
            case "vehicleAmountReceiveByCash":
                return ok().put("amountReceiveInCash", money(received(in.optString("vehicle_id"), "paymentby_cash")));
            case "driverWalletList": return walletList(in);
            case "driverBookingList": return bookingList(in);
            case "acceptBookingRequest": return accept(in);
            case "journeySetasComplete": return complete(in);
            case "ratingByDriver": return rate(in);
            default: return error("Unknown method " + method);
        }
    }

    private JSONObject login(JSONObject in) throws JSONException {
        for (JSONObject d : list("drivers")) {
            if (d.getString("user_id").equals(in.optString("user_id")) && d.getString("password").equals(in.optString("password"))) {
                d.put("fcm_id", in.optString("fcm_id"));
                return ok().put("driver_id", d.get("driver_id")).put("vehicle_id", d.get("vehicle_id"))
                        .put("vehicle_category_id", d.get("vehicle_category_id"))
                        .put("ridein_category", d.get("ridein_category"))
                        .put("vehicle_category_img", d.get("vehicle_category_img"));
            }
        }
        return error("Invalid username or password");
    }

    private JSONObject profile(JSONObject in) throws JSONException {
        JSONObject d = find("drivers", "driver_id", in.optString("driver_id"));
        if (d == null) {
            return error("Driver not found");
        }
        JSONObject prof = new JSONObject();
        for (String key : new String[]{"name", "driver_image", "email", "mobile", "address", "driving_licence_no",
                "driving_licence_exp_date", "vehicle_id", "vehicle_name", "vehicle_type", "vehicle_image", "vehicle_no",
                "vehicle_category_id"}) {
            prof.put(key, d.get(key));
        }
        return ok().put("driverProf", prof);
    }

    private JSONObject changePassword(JSONObject in) throws JSONException {
        JSONObject d = find("drivers", "driver_id", in.optString("driver_id"));
        if (d == null || !d.getString("password").equals(in.optString("old_password"))) {
            return error("Current password is wrong");
        }
        String next = in.optString("new_password");
        if (next.isEmpty() || !next.equals(in.optString("confirm_password"))) {
            return error("New password and confirm password do not match");
        }
        d.put("password", next);
        return ok().put("success_msg", "Password changed successfully");
    }

    private JSONObject editProfile(JSONObject in) throws JSONException {
        JSONObject d = find("drivers", "driver_id", in.optString("driver_id"));
        if (d == null) {
            return error("Driver not found");
        }
        String[] fields = {"name", "mobile", "email", "address"};
        for (String key : fields) {
            if (in.optString(key).trim().isEmpty()) {
                return error("Enter " + key);
            }
        }
        for (String key : fields) {
            d.put(key, in.getString(key));
        }
        return ok().put("success_msg", "Profile updated successfully");
    }

    private JSONObject changeCategory(JSONObject in) throws JSONException {
        JSONObject d = find("drivers", "driver_id", in.optString("driver_id"));
        if (d == null) {
            return error("Driver not found");
        }
        if (in.has("ridein_category")) {
            String categories = in.getString("ridein_category");
            if (!categories.matches("[123](,[123])*")) {
                return error("Select atleast 1 riding category");
            }
            d.put("ridein_category", categories);
        } else {
            String category = in.optString("vehicle_category_id");
            if (!state.getJSONObject("categories").has(category)) {
                return error("Unknown vehicle category");
            }
            d.put("vehicle_category_id", category);
        }
        return ok().put("success_msg", "Riding category updated");
    }

    private JSONObject setStatus(JSONObject in, boolean online) throws JSONException {
        JSONObject d = find("drivers", "driver_id", in.optString("driver_id"));
        if (d == null) {
            return error("Driver not found");
        }
        if (online && walletBalance(d.getString("vehicle_id")) < state.getDouble("min_wallet_balance")) {
            return error("Recharge your wallet to go online");
        }
        d.put("status", online ? "Online" : "Offline");
        return ok().put("driverStatus", d.getString("status"));
    }

    private double walletBalance(String vehicleId) throws JSONException {
        double balance = 0;
        for (JSONObject w : list("wallet")) {
            if (w.getString("vehicle_id").equals(vehicleId)) {
                balance += w.getDouble("credit_amount") - w.getDouble("debit_amount");
            }
        }
        return balance;
    }

    private double received(String vehicleId, String field) throws JSONException {
        double sum = 0;
        for (JSONObject b : list("bookings")) {
            if (vehicleId.equals(b.optString("vehicle_id")) && "Completed".equals(b.getString("status"))) {
                sum += b.getDouble(field);
            }
        }
        return sum;
    }

    private JSONObject walletList(JSONObject in) throws JSONException {
        String vehicleId = in.optString("vehicle_id");
        JSONObject vehicle = find("drivers", "vehicle_id", vehicleId);
        if (vehicle == null) {
            return error("Vehicle not found");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject w : list("wallet")) {
            if (!w.getString("vehicle_id").equals(vehicleId)) {
                continue;
            }
            JSONObject trip = find("bookings", "booking_id", w.getString("booking_id"));
            JSONObject row = new JSONObject(w.toString()).put("vehicle_name", vehicle.get("vehicle_name"))
                    .put("vehicle_no", vehicle.get("vehicle_no"));
            for (String key : new String[]{"from_location_lat", "from_location_long", "to_location_lat", "to_location_long"}) {
                row.put(key, trip == null ? JSONObject.NULL : trip.get(key));
            }
            rows.put(row);
        }
        return ok().put("driverWalletList", rows);
    }

    private JSONObject bookingList(JSONObject in) throws JSONException {
        JSONObject d = find("drivers", "driver_id", in.optString("driver_id"));
        if (d == null) {
            return error("Driver not found");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject b : list("bookings")) {
            if (d.getString("driver_id").equals(b.optString("driver_id"))) {
                JSONObject customer = find("customers", "customer_id", b.getString("customer_id"));
                rows.put(new JSONObject(b.toString()).put("customer_name", customer.get("name"))
                        .put("customer_phone", customer.get("phone")).put("vehicle_name", d.get("vehicle_name"))
                        .put("vehicle_no", d.get("vehicle_no")).put("rating", b.opt("rating"))
                        .put("pick_time", b.optString("pick_time")).put("drop_time", b.optString("drop_time")));
            }
        }
        return ok().put("bookingList", rows);
    }

    private JSONObject accept(JSONObject in) throws JSONException {
        JSONObject d = find("drivers", "driver_id", in.optString("driver_id"));
        JSONObject b = find("bookings", "booking_id", in.optString("booking_id"));
        if (d == null || b == null || !"Pending".equals(b.getString("status"))) {
            return error("This ride is no longer available");
        }
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        b.put("status", "Accepted").put("driver_id", d.get("driver_id")).put("vehicle_id", d.get("vehicle_id"))
                .put("confirm_code", code).put("accepted_at", System.currentTimeMillis()).put("pick_time", now());
        return ok().put("success_msg", "Ride accepted").put("confirm_code", code);
    }

    private JSONObject complete(JSONObject in) throws JSONException {
        JSONObject b = find("bookings", "booking_id", in.optString("booking_id"));
        if (b == null || !"Accepted".equals(b.getString("status")) || !in.optString("driver_id").equals(b.optString("driver_id"))) {
            return error("No ride in progress with this booking");
        }
        double km;
        try {
            km = Double.parseDouble(in.optString("distance"));
        } catch (NumberFormatException e) {
            return error("Invalid distance");
        }
        JSONObject driver = find("drivers", "driver_id", b.getString("driver_id"));
        JSONObject rates = state.getJSONObject("categories").getJSONObject(driver.getString("vehicle_category_id"));
        long minutes = Math.max(1, (System.currentTimeMillis() - b.getLong("accepted_at") + 59999) / 60000);
        double cost = rates.getDouble("base_fare") + km * rates.getDouble("per_km_rate") + minutes * rates.getDouble("per_minute_rate");
        double allowance = b.getString("ride_type").startsWith("Outstation") ? rates.getDouble("driver_allowance") : 0;
        double gst = round((cost + allowance) * state.getDouble("gst_percent") / 100);
        double total = round(cost + allowance) + gst;
        JSONObject customer = find("customers", "customer_id", b.getString("customer_id"));
        double byWallet = Math.min(customer.getDouble("wallet"), total);
        customer.put("wallet", round(customer.getDouble("wallet") - byWallet));
        double commission = round(cost * state.getDouble("commission_percent") / 100);
        double tds = round((cost - commission) * state.getDouble("tds_percent") / 100);
        double driverAmount = total - gst - commission - tds;

        b.put("status", "Completed").put("to_location_lat", in.optString("drop_location_lat"))
                .put("to_location_long", in.optString("drop_location_long")).put("drop_time", now())
                .put("pick_location", in.optString("pick_location")).put("drop_location", in.optString("drop_location"))
                .put("waypoints", in.optString("waypoints")).put("travel_distance", money(km))
                .put("base_fare", money(rates.getDouble("base_fare"))).put("total_travel_cost", money(cost))
                .put("paymentby_wallet", money(byWallet)).put("paymentby_cash", money(total - byWallet));
        // The company holds the wallet part for the driver and takes GST, commission and TDS.
        book(b, byWallet, 0);
        book(b, 0, gst + commission + tds);

        JSONObject bill = new JSONObject().put("booking_id", b.get("booking_id"))
                .put("from_location_lat", b.get("from_location_lat")).put("from_location_long", b.get("from_location_long"))
                .put("to_location_lat", b.get("to_location_lat")).put("to_location_long", b.get("to_location_long"))
                .put("total_distance", money(km)).put("total_journey_time", String.valueOf(minutes))
                .put("base_fare", money(rates.getDouble("base_fare"))).put("per_minute_rate", money(rates.getDouble("per_minute_rate")))
                .put("per_km_rate", money(rates.getDouble("per_km_rate"))).put("total_travel_cost", money(cost))
                .put("paymentby_wallet", money(byWallet)).put("paymentby_cash", money(total - byWallet))
                .put("gst_amount", money(gst)).put("grand_total", money(total)).put("driver_allowences", money(allowance))
                .put("driver_received_amount", money(driverAmount)).put("admin_commission_amt", money(commission))
                .put("tds_amount", money(tds));
        return ok().put("$bookingDetailList", new JSONArray().put(bill));
    }

    private void book(JSONObject booking, double credit, double debit) throws JSONException {
        if (credit > 0 || debit > 0) {
            JSONArray wallet = state.getJSONArray("wallet");
            wallet.put(new JSONObject().put("wallet_id", String.valueOf(wallet.length() + 1))
                    .put("vehicle_id", booking.get("vehicle_id")).put("booking_id", booking.get("booking_id"))
                    .put("credit_amount", money(credit)).put("debit_amount", money(debit)).put("date", now().substring(0, 10)));
        }
    }

    private JSONObject rate(JSONObject in) throws JSONException {
        JSONObject b = find("bookings", "booking_id", in.optString("booking_id"));
        if (b == null || !"Completed".equals(b.getString("status")) || !in.optString("driver_id").equals(b.optString("driver_id"))) {
            return error("No completed ride with this booking");
        }
        if (!b.isNull("rating")) {
            return error("This ride is rated already");
        }
        if (!in.optString("rating_value").matches("[1-5]")) {
            return error("Choose a rating from 1 to 5");
        }
        b.put("rating", in.getString("rating_value"));
        return ok().put("success_msg", "Thanks for rating the ride");
    }

    private Iterable<JSONObject> list(String name) throws JSONException {
        JSONArray array = state.getJSONArray(name);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private JSONObject find(String name, String key, String value) throws JSONException {
        for (JSONObject item : list(name)) {
            if (value != null && value.equals(item.optString(key, null))) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", "true");
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("success", "false").put("err_msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
