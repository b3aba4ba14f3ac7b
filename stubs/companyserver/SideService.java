// Stand-in for the company's servers (properties, middleware, side REST, pushes); not the real servers.
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The side REST service of TaxifoneServiceClient under /rest/{companyId} (PA details, driver
 * details, driver sign-up) and the Places autocomplete under /places/autocomplete/json.
 */
class SideService {

    private static final int MAX_PREDICTIONS = 5;

    private final CompanyServer server;
    /** CPFs signed up through /driver/registration, per company. */
    private final Map<String, List<String>> registeredCpfs = new HashMap<>();

    SideService(CompanyServer server) {
        this.server = server;
    }

    /** GET {base}/pa/{paName}, GET {base}/driver/{prefix}, POST {base}/driver/registration; base = /rest/{companyId}. */
    void serveRest(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        JsonObject company = parts.length == 5 ? Middleware.obj(server.data.getAsJsonObject("companies"), decode(parts[2])) : null;
        if (company == null) {
            sendJson(exchange, 404, error("não encontrado"));
            return;
        }
        String companyId = decode(parts[2]);
        String resource = parts[3];
        String name = decode(parts[4]);
        String method = exchange.getRequestMethod();
        if ("pa".equals(resource) && "GET".equals(method)) {
            servePa(exchange, company, name);
        } else if ("driver".equals(resource) && "registration".equals(name) && "POST".equals(method)) {
            serveRegistration(exchange, companyId, company, parseForm(CompanyServer.readBody(exchange)));
        } else if ("driver".equals(resource) && "GET".equals(method)) {
            serveDriver(exchange, companyId, company, name);
        } else {
            sendJson(exchange, 404, error("não encontrado"));
        }
    }

    private void servePa(HttpExchange exchange, JsonObject company, String paName) throws IOException {
        for (JsonElement element : company.getAsJsonArray("pas")) {
            JsonObject pa = element.getAsJsonObject();
            if (pa.get("name").getAsString().equals(paName)) {
                JsonObject response = new JsonObject();
                response.add("radius", pa.get("radius"));
                response.add("latitude", pa.get("lat"));
                response.add("longitude", pa.get("lng"));
                response.add("color", pa.get("color"));
                sendJson(exchange, 200, response);
                return;
            }
        }
        sendJson(exchange, 404, error("PA não encontrado: " + paName));
    }

    private void serveDriver(HttpExchange exchange, String companyId, JsonObject company, String prefix) throws IOException {
        JsonObject driver = Middleware.obj(Middleware.obj(company, "drivers"), prefix);
        if (driver == null) {
            sendJson(exchange, 404, error("Motorista não encontrado: " + prefix));
            return;
        }
        String status = server.middleware.statusOf(companyId, prefix);
        JsonObject response = new JsonObject();
        response.addProperty("photo", Middleware.str(driver, "photo"));
        response.addProperty("name", Middleware.str(driver, "name"));
        response.addProperty("carStatus", status == null ? "FORA DE SERVICO" : status);
        response.addProperty("features", Middleware.str(driver, "features"));
        response.addProperty("prefs", Middleware.str(driver, "prefs"));
        sendJson(exchange, 200, response);
    }

    private void serveRegistration(HttpExchange exchange, String companyId, JsonObject company, Map<String, String> params) throws IOException {
        JsonObject response = new JsonObject();
        String cpf = params.get("cpf").replaceAll("\\D", "");
        String error = null;
        synchronized (registeredCpfs) {
            List<String> cpfs = registeredCpfs.computeIfAbsent(companyId, key -> new ArrayList<>());
            for (Map.Entry<String, JsonElement> driver : Middleware.obj(company, "drivers").entrySet()) {
                if (cpf.equals(Middleware.str(driver.getValue().getAsJsonObject(), "cpf"))) {
                    error = "CPF já cadastrado como motorista " + driver.getKey() + ".";
                }
            }
            if (error == null && cpfs.contains(cpf)) {
                error = "Já existe um cadastro em análise para este CPF.";
            }
            if (error == null) {
                cpfs.add(cpf);
            }
        }
        response.addProperty("status", error == null ? "success" : "error");
        response.addProperty("msg", error == null ? "Cadastro de " + params.get("name").trim() + " recebido. A central entrará em contato." : null);
        response.addProperty("error", error);
        sendJson(exchange, 200, response);
    }

    /** GET /places/autocomplete/json?input=..[&location=lat,lng]: the places whose text holds every word of the input. */
    void servePlaces(HttpExchange exchange) throws IOException {
        // Only input and location are read from the query; a key or any other parameter is
        // ignored, whereas Google's Places Autocomplete service answers REQUEST_DENIED when no
        // valid key is sent.
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        JsonObject response = new JsonObject();
        JsonArray predictions = new JsonArray();
        response.add("predictions", predictions);
        double[] location = null;
        if (query.get("location") != null) {
            String[] latLng = query.get("location").split(",");
            location = new double[]{Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])};
        }
        // A place matches only when its main and secondary text holds each word of the input as a
        // substring, and a given location sorts the matches strictly nearest first, whereas
        // Google's service makes its own predictions and uses location only to bias them.
        List<JsonObject> matches = findPlaces(query.get("input"), location);
        for (JsonObject place : matches.subList(0, Math.min(MAX_PREDICTIONS, matches.size()))) {
            // Each prediction here carries only place_id, description and structured_formatting;
            // Google's predictions also hold fields such as terms, types and matched_substrings,
            // which this stub leaves out.
            JsonObject prediction = new JsonObject();
            prediction.addProperty("place_id", Middleware.str(place, "placeId"));
            prediction.addProperty("description", Middleware.str(place, "main") + ", " + Middleware.str(place, "secondary"));
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", Middleware.str(place, "main"));
            formatting.addProperty("secondary_text", Middleware.str(place, "secondary"));
            prediction.add("structured_formatting", formatting);
            predictions.add(prediction);
        }
        response.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        sendJson(exchange, 200, response);
    }

    /** The places whose text holds every word of the name (punctuation aside), nearest first when a location is given. */
    List<JsonObject> findPlaces(String name, double[] location) {
        String[] words = plain(name).split("[^a-z0-9]+");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            String text = plain(Middleware.str(place, "main") + " " + Middleware.str(place, "secondary"));
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                matches.add(place);
            }
        }
        if (location != null) {
            final double[] from = location;
            matches.sort((a, b) -> Double.compare(
                    Middleware.distanceMetres(from[0], from[1], a.get("lat").getAsDouble(), a.get("lng").getAsDouble()),
                    Middleware.distanceMetres(from[0], from[1], b.get("lat").getAsDouble(), b.get("lng").getAsDouble())));
        }
        return matches;
    }

    /** Lower case without accents, for matching. */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("error", text);
        return error;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        CompanyServer.send(exchange, status, "application/json; charset=UTF-8", CompanyServer.GSON.toJson(body));
    }
}
