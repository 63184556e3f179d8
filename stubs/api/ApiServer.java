/*
 * Stand-in for the survey API server that the app talks to (the real one can't be had here).
 * A small working replacement on the JDK's HTTP server: it serves stubs/data.json, logs users in
 * with issued tokens, refuses other requests without one (HTTP 401), serves facilities and SIMS
 * to the company that the request's companyId names when it is the user's own, and keeps what the
 * app uploads (answers, locations, time trackers) in memory.
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final JSONArray timeTrackers = new JSONArray();
    private int nextId = 100000;

    private ApiServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the server on a free port of 127.0.0.1 and returns its API root. */
    public static String start(String dataFile) throws IOException, JSONException {
        ApiServer api = new ApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", api::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + "&" + (query == null ? "" : query));
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (path.equals("login")) {
                reply = login(form.get("email"), form.get("password"));
            } else if (user == null) {
                status = 401;
                reply = new JSONObject().put("message", "Unauthenticated.");
            } else {
                reply = route(path, form, user.getInt("companyId"));
                if (reply == null) {
                    status = 404;
                    reply = new JSONObject().put("message", "Not found: " + path);
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject login(String email, String password) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("email").equals(email) && user.getString("password").equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                JSONObject company = find("companies", user.getInt("companyId"), 0);
                JSONObject reply = new JSONObject().put("id", user.getInt("id")).put("username", user.getString("username"))
                        .put("email", email).put("company", company.getString("name"))
                        .put("companyId", user.getInt("companyId")).put("token", token);
                return new JSONObject().put("error", false).put("message", "Login successful").put("user", reply);
            }
        }
        return new JSONObject().put("error", true).put("message", "Invalid email or password");
    }

    private JSONObject route(String path, Map<String, String> form, int companyId) throws JSONException {
        switch (path) {
            case "revisions":
                return new JSONObject().put("revisionId", data.getInt("revisionId"));
            case "categories":
            case "periods":
                return new JSONObject().put(path, data.getJSONArray(path));
            case "facilities":
            case "sims":
                // the company that the request names, which must be the user's own
                if (Integer.parseInt(form.get("companyId")) != companyId) {
                    return new JSONObject().put(path, new JSONArray());
                }
                return new JSONObject().put(path, companyRows(path, companyId));
            case "sims/get/answers":
                JSONArray answers = new JSONArray();
                JSONArray stored = data.getJSONArray("answers");
                for (int i = 0; i < stored.length(); i++) {
                    if (find("sims", stored.getJSONObject(i).getInt("simId"), companyId) != null) {
                        answers.put(stored.getJSONObject(i));
                    }
                }
                return new JSONObject().put("answers", answers);
            case "sims/store/answers":
                return storeAnswers(form);
            case "sims/gis":
                JSONObject sims = find("sims", Integer.parseInt(form.get("simsId")), companyId);
                if (sims == null) {
                    return new JSONObject().put("status", "error").put("message", "SIMS " + form.get("simsId") + " not found");
                }
                sims.put("latitude", form.get("latitude")).put("longitude", form.get("longitude"));
                return new JSONObject().put("status", "success").put("message", "Location of SIMS " + form.get("simsId") + " saved");
            case "sims/time":
                JSONObject tracker = new JSONObject().put("id", nextId++).put("simsId", form.get("simsId"))
                        .put("start_at", form.get("start_at")).put("end_at", form.get("end_at"));
                timeTrackers.put(tracker);
                return new JSONObject().put("status", "success").put("message", "Time tracker saved")
                        .put("apiId", tracker.getInt("id")).put("simsId", form.get("simsId")).put("timeTrackerId", form.get("id"));
            default:
                return null;
        }
    }

    /** Keeps each answer of the form's answers ([{"questionId":"score"}]), one per SIMS and question. */
    private JSONObject storeAnswers(Map<String, String> form) throws JSONException {
        String simId = form.get("simId");
        JSONObject answer = new JSONArray(form.get("answers")).getJSONObject(0);
        String questionId = answer.keys().next();
        JSONArray responses = new JSONArray(form.get("answerResponses"));
        JSONArray stored = data.getJSONArray("answers");
        JSONObject row = null;
        for (int i = 0; i < stored.length(); i++) {
            JSONObject old = stored.getJSONObject(i);
            if (old.getString("simId").equals(simId) && old.getString("questionId").equals(questionId)) {
                row = old;
            }
        }
        if (row == null) {
            row = new JSONObject().put("id", nextId++).put("simId", simId).put("questionId", questionId);
            stored.put(row);
        }
        row.put("scoringId", answer.getString(questionId))
                .put("answerJson", responses.length() > 0 ? responses.get(0).toString() : "")
                .put("indicatorId", form.get("indicatorId")).put("action", form.get("action"))
                .put("responsiblePerson", form.get("responsiblePerson"));
        return new JSONObject().put("status", "success").put("message", "Answer to question " + questionId + " saved")
                .put("apiId", row.getInt("id")).put("questionId", questionId).put("simsId", simId);
    }

    private JSONArray companyRows(String table, int companyId) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray all = data.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("companyId") == companyId) {
                rows.put(all.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The row of the table with this id, limited to the company's rows unless companyId is 0. */
    private JSONObject find(String table, int id, int companyId) throws JSONException {
        JSONArray all = data.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.getInt("id") == id && (companyId == 0 || row.getInt("companyId") == companyId)) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
