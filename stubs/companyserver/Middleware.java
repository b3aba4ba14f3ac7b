// Stand-in for the company's servers (properties, middleware, side REST, pushes); not the real servers.
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The middleware: answers each posted message from the data file and its own state (drivers'
 * statuses, jobs, payment transactions) and computes the pushed replies.
 */
class Middleware {

    private static final Locale PT_BR = new Locale("pt", "BR");
    /** Seeded from the clock so that ids stay distinct across servers of one JVM (the app de-duplicates by id). */
    private static final AtomicLong NEXT_MESSAGE_ID = new AtomicLong(System.currentTimeMillis());

    /** What the middleware answers to one post: the HTTP answer and the replies to push afterwards. */
    static class Answer {
        final JsonObject response = new JsonObject();
        final List<JsonObject> replies = new ArrayList<>();
        final String mobileId;

        Answer(String mobileId) {
            this.mobileId = mobileId;
            response.addProperty("success", true);
        }

        Answer refuse(String errorMessage) {
            response.addProperty("success", false);
            response.addProperty("errorMessage", errorMessage);
            return this;
        }
    }

    /** A job as the server knows it. */
    private static class JobState {
        final String companyId;
        final JsonObject job;
        String remoteId;
        String status;
        boolean offered;
        Double price;

        JobState(String companyId, JsonObject job) {
            this.companyId = companyId;
            this.job = job;
        }
    }

    private final JsonObject companies;
    private final List<JsonObject> received = new ArrayList<>();
    /** mobileId -> {companyId, remoteId} of the last post from that device. */
    private final Map<String, String[]> devices = new HashMap<>();
    /** mobileId -> FCM token of its last registration. */
    private final Map<String, String> tokens = new HashMap<>();
    /** "companyId/remoteId" -> last status asked for, last location, PA checked in. */
    private final Map<String, String> statuses = new HashMap<>();
    private final Map<String, double[]> locations = new HashMap<>();
    private final Map<String, String> checkedInPa = new LinkedHashMap<>();
    /** "companyId/qru" -> job. */
    private final Map<String, JobState> jobs = new LinkedHashMap<>();
    /** transactionId -> "companyId/remoteId" it was issued to. */
    private final Map<Long, String> transactions = new HashMap<>();
    private long nextTransactionId = 9001;
    private long nextGeneratedQru = 7001;

    Middleware(JsonObject companies) {
        this.companies = companies;
    }

    synchronized boolean servesWebApp(String webAppName) {
        for (Map.Entry<String, JsonElement> company : companies.entrySet()) {
            if (webAppName.equals(str(company.getValue().getAsJsonObject(), "webAppName"))) {
                return true;
            }
        }
        return false;
    }

    synchronized List<JsonObject> received(String messageType) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject message : received) {
            if (messageType.equals(str(message.getAsJsonObject("header"), "messageType"))) {
                result.add(message.deepCopy());
            }
        }
        return result;
    }

    synchronized String tokenOf(String mobileId) {
        return tokens.get(mobileId);
    }

    synchronized String statusOf(String companyId, String remoteId) {
        return statuses.get(companyId + "/" + remoteId);
    }

    synchronized Answer handle(JsonObject message) {
        received.add(message.deepCopy());
        JsonObject header = obj(message, "header");
        JsonObject body = obj(message, "body");
        Answer answer = new Answer(str(header, "mobileId"));
        String companyId = str(header, "company");
        String remoteId = str(header, "remoteId");
        JsonObject company = obj(companies, companyId);
        JsonObject driver = obj(obj(company, "drivers"), remoteId);
        if (driver == null) {
            return answer.refuse("Motorista " + remoteId + " não cadastrado na empresa " + companyId + ".");
        }
        String type = str(header, "messageType");
        JsonObject reply = new JsonObject();
        // The licence binds the session's messages; the device's push registration comes before them.
        // A login is answered with the refusal, any other message fails.
        String licenceRefusal = "RegistryMobileMessage".equals(type) || str(company, "licenseKey").equals(str(header, "taxifoneLicenseKey"))
                ? null : "Licença inválida para a empresa " + companyId + ".";
        if (licenceRefusal != null && !"LoginMessage".equals(type)) {
            return answer.refuse(licenceRefusal);
        }
        String driverKey = companyId + "/" + remoteId;
        devices.put(answer.mobileId, new String[]{companyId, remoteId});
        Double latitude = dbl(header, "locationLatitude");
        Double longitude = dbl(header, "locationLongitude");
        if (latitude != null && longitude != null) {
            locations.put(driverKey, new double[]{latitude, longitude});
        }

        if ("RegistryMobileMessage".equals(type)) {
            tokens.put(answer.mobileId, str(body, "messagingServiceToken"));

        } else if ("LoginMessage".equals(type)) {
            String refusal = licenceRefusal != null ? licenceRefusal : str(driver, "blockedReason");
            reply.addProperty("responseSuccess", refusal == null);
            reply.addProperty("responseError", refusal);
            answer.replies.add(reply("LoginResponseMessage", header, reply));

        } else if ("ConfigRequestMessage".equals(type)) {
            answer.replies.add(reply("ConfigMessage", header, config(company, driver)));

        } else if ("StatusMessage".equals(type)) {
            String status = str(body, "status");
            String password = str(body, "password");
            if (password != null && !password.equals(str(driver, "password"))) {
                return answer.refuse("Senha inválida.");
            }
            answer.replies.add(reply("StatusMessage", header, status(company, companyId, remoteId, status, body)));

        } else if ("CheckInMessage".equals(type)) {
            // Checks the car in where it is; the status names its place in the PA's queue.
            JsonObject checkIn = status(company, companyId, remoteId, "NO PA", body);
            checkIn.addProperty("status", "NO PA " + str(checkIn, "position") + "º");
            answer.replies.add(reply("StatusMessage", header, checkIn));

        } else if ("RequestPaListMessage".equals(type)) {
            reply.add("paList", paList(company, companyId, locations.get(driverKey)));
            answer.replies.add(reply("PaListMessage", header, reply));

        } else if ("RequestJobMessage".equals(type)) {
            JobState active = activeJob(companyId, remoteId);
            if (active != null) {
                answer.replies.add(reply("JobMessage", header, active.job.deepCopy()));
            }

        } else if ("JobUpdateMessage".equals(type)) {
            String refusal = jobUpdate(companyId, remoteId, body, answer, header);
            if (refusal != null) {
                return answer.refuse(refusal);
            }

        } else if ("SelectPendencyMessage".equals(type)) {
            String qru = str(body, "qru");
            JobState job = jobs.get(companyId + "/" + qru);
            if (job == null || !job.offered) {
                return answer.refuse("Corrida " + qru + " não está mais disponível.");
            }
            job.offered = false;
            job.remoteId = remoteId;
            job.job.addProperty("type", "DIRETO");
            answer.replies.add(reply("JobMessage", header, job.job.deepCopy()));

        } else if ("PaymentOptionsMessage".equals(type)) {
            answer.replies.add(reply("PaymentOptionsMessage", header, paymentOptions(company, driverKey, driver, body)));

        } else if ("PaymentMessage".equals(type)) {
            answer.replies.add(reply("PaymentMessage", header, payment(driverKey, body)));

        } else if ("RequestReportMessage".equals(type)) {
            answer.replies.add(reply("ReportMessage", header, report(company, companyId, remoteId, driver, body)));

        } else if ("GenerateJobMessage".equals(type)) {
            answer.replies.add(reply("GenerateJobResponseMessage", header, generateJob(company, companyId, body)));

        } else if ("DownstreamTestMessage".equals(type)) {
            answer.replies.add(reply("DownstreamTestMessage", header, null));

        } else if ("CarQueueRequestMessage".equals(type)) {
            JsonObject carQueue = obj(company, "carQueue");
            if (carQueue != null) {
                answer.replies.add(reply("CarQueueMessage", header, carQueue(carQueue)));
            }
        }
        return answer;
    }

    private JsonObject config(JsonObject company, JsonObject driver) {
        JsonObject config = obj(company, "config").deepCopy();
        config.addProperty("driverCode", driver.get("code").getAsLong());
        config.addProperty("driverName", str(driver, "name"));
        config.addProperty("carPlate", str(driver, "carPlate"));
        config.addProperty("carModel", str(driver, "carModel"));
        config.add("profileItems", driver.get("profile").deepCopy());
        JsonArray reportList = new JsonArray();
        for (String report : obj(company, "reports").keySet()) {
            reportList.add(report);
        }
        config.add("reportList", reportList);
        config.addProperty("showCarQueue", company.has("carQueue"));
        return config;
    }

    private JsonObject status(JsonObject company, String companyId, String remoteId, String status, JsonObject request) {
        String driverKey = companyId + "/" + remoteId;
        statuses.put(driverKey, status);
        boolean inPa = status.startsWith("NO PA") || status.startsWith("NO_PA");
        if (!inPa) {
            checkedInPa.remove(driverKey);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (status.equals("EM CORRIDA")) {
            JobState active = activeJob(companyId, remoteId);
            reply.addProperty("qru", active == null ? str(request, "qru") : str(active.job, "qru"));
        } else if (inPa) {
            JsonObject pa = paOf(company, companyId, remoteId);
            if (pa == null) {
                pa = nearestPa(company, locations.get(driverKey));
                checkedInPa.put(driverKey, str(pa, "name"));
            }
            List<String> cars = cars(pa, companyId);
            reply.addProperty("description", str(pa, "name"));
            reply.addProperty("position", String.valueOf(cars.indexOf(remoteId) + 1));
            reply.addProperty("drawPa", str(pa, "name"));
            reply.addProperty("paVersion", "1");
        }
        return reply;
    }

    /** The PA whose car list (data or check-ins) holds the car, or null. */
    private JsonObject paOf(JsonObject company, String companyId, String remoteId) {
        for (JsonElement pa : company.getAsJsonArray("pas")) {
            if (cars(pa.getAsJsonObject(), companyId).contains(remoteId)) {
                return pa.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject nearestPa(JsonObject company, double[] location) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : company.getAsJsonArray("pas")) {
            JsonObject pa = element.getAsJsonObject();
            double distance = location == null ? 0 : distanceMetres(location[0], location[1], pa.get("lat").getAsDouble(), pa.get("lng").getAsDouble());
            if (nearest == null || distance < best) {
                nearest = pa;
                best = distance;
            }
        }
        return nearest;
    }

    /** The PA's cars of the data file, then the cars checked in there, in check-in order. */
    private List<String> cars(JsonObject pa, String companyId) {
        List<String> cars = new ArrayList<>();
        for (JsonElement car : pa.getAsJsonArray("cars")) {
            cars.add(car.getAsString());
        }
        for (Map.Entry<String, String> checkIn : checkedInPa.entrySet()) {
            if (checkIn.getKey().startsWith(companyId + "/") && checkIn.getValue().equals(str(pa, "name"))) {
                cars.add(checkIn.getKey().substring(companyId.length() + 1));
            }
        }
        return cars;
    }

    private JsonArray paList(JsonObject company, String companyId, double[] location) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        JsonArray paList = new JsonArray();
        for (JsonElement element : company.getAsJsonArray("pas")) {
            JsonObject pa = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("c", String.join(", ", cars(pa, companyId)));
            item.addProperty("d", location == null ? 0L
                    : Math.round(distanceMetres(location[0], location[1], pa.get("lat").getAsDouble(), pa.get("lng").getAsDouble())));
            item.addProperty("n", str(pa, "name"));
            JsonArray schedule = new JsonArray();
            for (JsonElement entry : pa.getAsJsonArray("schedule")) {
                JsonObject sc = new JsonObject();
                sc.addProperty("dt", format.format(new Date(now + entry.getAsJsonObject().get("inMinutes").getAsLong() * 60000L)));
                sc.addProperty("obs", str(entry.getAsJsonObject(), "obs"));
                schedule.add(sc);
            }
            item.add("sc", schedule);
            paList.add(item);
        }
        return paList;
    }

    /** The job the server tracks, else the data file's job (then tracked), else null. */
    private JobState job(String companyId, String qru) {
        JobState job = jobs.get(companyId + "/" + qru);
        JsonObject dataJob = obj(obj(obj(companies, companyId), "jobs"), qru);
        if (job == null && dataJob != null) {
            job = new JobState(companyId, dataJob.deepCopy());
            jobs.put(companyId + "/" + qru, job);
        }
        return job;
    }

    private JobState activeJob(String companyId, String remoteId) {
        JobState active = null;
        for (JobState job : jobs.values()) {
            if (job.companyId.equals(companyId) && remoteId.equals(job.remoteId) && !job.offered && !isClosed(job.status)) {
                active = job;
            }
        }
        return active;
    }

    private static boolean isClosed(String status) {
        return "Finalizada".equals(status) || "Cancelada".equals(status) || "Rejeitada".equals(status) || "Sem Resposta".equals(status);
    }

    /** Returns the refusal text, or null when the update is taken. */
    private String jobUpdate(String companyId, String remoteId, JsonObject body, Answer answer, JsonObject header) {
        String qru = str(body, "qru");
        String status = str(body, "status");
        JobState job = job(companyId, qru);
        if (job == null) {
            JsonObject jobBody = new JsonObject();
            jobBody.addProperty("qru", qru);
            job = new JobState(companyId, jobBody);
            jobs.put(companyId + "/" + qru, job);
        } else if (job.remoteId != null && !job.remoteId.equals(remoteId)) {
            return "Corrida " + qru + " não pertence ao motorista " + remoteId + ".";
        }
        job.status = status;
        job.remoteId = "Rejeitada".equals(status) || "Sem Resposta".equals(status) ? null : remoteId;
        if ("Finalizada".equals(status)) {
            Double price = dbl(body, "price");
            Double totalPrice = dbl(body, "totalPrice");
            job.price = totalPrice != null ? totalPrice : price;
            JsonObject reply = new JsonObject();
            reply.addProperty("qru", qru);
            reply.addProperty("status", "Finalizada");
            reply.addProperty("success", true);
            reply.addProperty("price", price);
            reply.addProperty("totalPrice", totalPrice);
            reply.addProperty("message", job.price == null ? "Corrida " + qru + " finalizada."
                    : String.format(PT_BR, "Corrida %s finalizada: R$ %.2f.", qru, job.price));
            answer.replies.add(reply("JobUpdateMessage", header, reply));
        }
        return null;
    }

    private JsonObject paymentOptions(JsonObject company, String driverKey, JsonObject driver, JsonObject request) {
        JsonObject reply = new JsonObject();
        String type = str(request, "type");
        Integer currentKm = request.has("currentKm") && !request.get("currentKm").isJsonNull() ? request.get("currentKm").getAsInt() : null;
        JsonObject option = obj(obj(company, "paymentOptions"), type);
        int lastKm = driver.get("lastKm").getAsInt();
        boolean askKm = option.get("askKm").getAsBoolean();
        if (askKm && currentKm != null && currentKm <= lastKm) {
            reply.addProperty("responseSuccess", false);
            reply.addProperty("responseError", "O KM atual (" + currentKm + ") deve ser maior que o último KM (" + lastKm + ").");
            return reply;
        }
        double amount = option.get("amount").getAsDouble();
        StringBuilder html = new StringBuilder("<html><body><h3>").append(str(option, "description")).append("</h3>")
                .append("<p>Motorista: ").append(str(driver, "name")).append("</p>");
        if (askKm && currentKm != null) {
            int km = currentKm - lastKm;
            amount += km * option.get("pricePerKm").getAsDouble();
            html.append("<p>KM rodados: ").append(km).append("</p>");
        }
        html.append(String.format(PT_BR, "<p>Valor: R$ %.2f</p></body></html>", amount));
        long transactionId = nextTransactionId++;
        transactions.put(transactionId, driverKey);
        reply.addProperty("responseSuccess", true);
        reply.addProperty("askKm", askKm && currentKm == null);
        reply.addProperty("lastKm", lastKm);
        reply.addProperty("transactionId", transactionId);
        reply.addProperty("html", htmlEntities(html.toString()));
        reply.add("options", option.get("options").deepCopy());
        return reply;
    }

    /** Payments through the stand-in are always declined. */
    private JsonObject payment(String driverKey, JsonObject request) {
        Long transactionId = request.has("transactionId") && !request.get("transactionId").isJsonNull() ? request.get("transactionId").getAsLong() : null;
        String message = !driverKey.equals(transactions.get(transactionId))
                ? "Transação " + transactionId + " não encontrada."
                : "Pagamento recusado (" + str(request, "option") + ").";
        JsonObject reply = new JsonObject();
        reply.addProperty("responseSuccess", false);
        reply.addProperty("responseError", message);
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply;
    }

    private JsonObject report(JsonObject company, String companyId, String remoteId, JsonObject driver, JsonObject request) {
        String reportType = str(request, "reportType");
        String template = str(obj(company, "reports"), reportType);
        JsonObject reply = new JsonObject();
        StringBuilder finished = new StringBuilder();
        for (JobState job : jobs.values()) {
            if (job.companyId.equals(companyId) && remoteId.equals(job.remoteId) && "Finalizada".equals(job.status)) {
                finished.append("<li>Corrida ").append(str(job.job, "qru"))
                        .append(job.price == null ? "" : String.format(PT_BR, ": R$ %.2f", job.price)).append("</li>");
            }
        }
        String html = template
                .replace("{date}", new SimpleDateFormat("dd/MM/yyyy").format(new Date()))
                .replace("{driverName}", str(driver, "name"))
                .replace("{carPlate}", str(driver, "carPlate"))
                .replace("{carModel}", str(driver, "carModel"))
                .replace("{finishedJobs}", finished.length() == 0 ? "<p>Nenhuma corrida finalizada.</p>" : "<ul>" + finished + "</ul>");
        reply.addProperty("responseSuccess", true);
        try {
            reply.addProperty("content", URLEncoder.encode(html, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private JsonObject generateJob(JsonObject company, String companyId, JsonObject request) {
        JsonObject reply = new JsonObject();
        JsonObject client = null;
        for (JsonElement element : company.getAsJsonArray("clients")) {
            JsonObject candidate = element.getAsJsonObject();
            if (str(candidate, "companyCode").equalsIgnoreCase(String.valueOf(str(request, "companyCode")))
                    && str(candidate, "reOrName").equalsIgnoreCase(String.valueOf(str(request, "reOrName")))) {
                client = candidate;
            }
        }
        if (client == null || !str(client, "password").equals(str(request, "password"))) {
            reply.addProperty("responseSuccess", false);
            reply.addProperty("responseError", client == null ? "Cliente não encontrado." : "Senha inválida.");
            reply.addProperty("status", "F");
            reply.addProperty("message", str(reply, "responseError"));
            return reply;
        }
        boolean hasOptions = client.has("departments") || client.has("costCenters");
        if (hasOptions && str(request, "departmentId") == null && str(request, "costCenter") == null) {
            reply.addProperty("responseSuccess", true);
            reply.addProperty("status", "O");
            reply.addProperty("message", "Informe os dados da corrida de " + str(client, "name") + ".");
            reply.addProperty("level4Name", str(client, "level4Name"));
            reply.addProperty("level5Name", str(client, "level5Name"));
            if (client.has("departments")) {
                reply.add("departamentos", client.get("departments").deepCopy());
            } else {
                reply.add("centrosDeCusto", client.get("costCenters").deepCopy());
            }
            return reply;
        }
        String departmentId = str(request, "departmentId");
        if (departmentId != null && !hasDepartment(client, departmentId)) {
            reply.addProperty("responseSuccess", false);
            reply.addProperty("responseError", "Departamento inválido: " + departmentId + ".");
            reply.addProperty("status", "F");
            reply.addProperty("message", str(reply, "responseError"));
            return reply;
        }
        reply.addProperty("responseSuccess", true);
        String qru = String.valueOf(nextGeneratedQru++);
        JsonObject jobBody = new JsonObject();
        jobBody.addProperty("qru", qru);
        jobBody.addProperty("client", str(client, "name"));
        jobs.put(companyId + "/" + qru, new JobState(companyId, jobBody));
        reply.addProperty("status", "S");
        reply.addProperty("message", "Corrida " + qru + " gerada para " + str(client, "name") + ".");
        return reply;
    }

    private static boolean hasDepartment(JsonObject client, String departmentId) {
        if (client.has("departments")) {
            for (JsonElement department : client.getAsJsonArray("departments")) {
                if (departmentId.equals(str(department.getAsJsonObject(), "id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject carQueue(JsonObject carQueue) {
        JsonObject reply = new JsonObject();
        reply.addProperty("name", str(carQueue, "name"));
        reply.add("cars", carQueue.get("cars").deepCopy());
        return reply;
    }

    synchronized JsonObject dispatchJob(String mobileId, JsonObject job) {
        String[] device = devices.get(mobileId);
        String qru = str(job, "qru");
        if (qru == null) {
            throw new IllegalArgumentException("job sem qru");
        }
        if (device != null) {
            JobState state = new JobState(device[0], job.deepCopy());
            state.offered = "OFERTA".equals(str(job, "type"));
            state.remoteId = state.offered ? null : device[1];
            jobs.put(device[0] + "/" + qru, state);
        }
        return push("JobMessage", mobileId, job.deepCopy());
    }

    synchronized JsonObject dispatchText(String mobileId, String type, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("text", text);
        body.addProperty("soundType", "TOAST".equals(type) ? "NONE" : "ONCE");
        return push("TextMessage", mobileId, body);
    }

    synchronized JsonObject dispatchJobUpdate(String mobileId, JsonObject update) {
        String[] device = devices.get(mobileId);
        String qru = str(update, "qru");
        if (qru == null) {
            throw new IllegalArgumentException("atualização sem qru");
        }
        JobState job = device == null ? null : jobs.get(device[0] + "/" + qru);
        if (job != null && str(update, "status") != null) {
            job.status = str(update, "status");
        }
        return push("JobUpdateMessage", mobileId, update.deepCopy());
    }

    synchronized JsonObject dispatchPendencies(String mobileId, List<String> qrus) {
        String[] device = devices.get(mobileId);
        if (device == null) {
            throw new IllegalStateException("dispositivo " + mobileId + " ainda não falou com o servidor");
        }
        JsonArray jobList = new JsonArray();
        for (String qru : qrus) {
            JobState job = job(device[0], qru);
            if (job == null) {
                throw new IllegalArgumentException("corrida desconhecida: " + qru);
            }
            job.offered = true;
            job.remoteId = null;
            JsonObject pendency = new JsonObject();
            pendency.addProperty("qru", qru);
            pendency.addProperty("description", description(job.job));
            jobList.add(pendency);
        }
        JsonObject body = new JsonObject();
        body.add("jobList", jobList);
        return push("PendenciesMessage", mobileId, body);
    }

    private static String description(JsonObject job) {
        JsonArray passengers = job.has("passengers") ? job.getAsJsonArray("passengers") : new JsonArray();
        String origin = passengers.size() == 0 ? null : str(passengers.get(0).getAsJsonObject(), "addressOrigin");
        String client = str(job, "client");
        if (client == null) {
            return origin == null ? "Corrida " + str(job, "qru") : origin;
        }
        return origin == null ? client : client + " - " + origin;
    }

    /** A reply to a posted message: same device and driver, origin = the request's messageId. */
    private static JsonObject reply(String type, JsonObject requestHeader, JsonObject body) {
        JsonObject message = message(type, str(requestHeader, "mobileId"), str(requestHeader, "company"), str(requestHeader, "remoteId"), body);
        message.getAsJsonObject("header").addProperty("messageOriginId", str(requestHeader, "messageId"));
        return message;
    }

    /** A message the server starts (no origin). */
    private JsonObject push(String type, String mobileId, JsonObject body) {
        String[] device = devices.get(mobileId);
        return message(type, mobileId, device == null ? null : device[0], device == null ? null : device[1], body);
    }

    private static JsonObject message(String type, String mobileId, String companyId, String remoteId, JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("messageType", type);
        header.addProperty("source", "SERVER");
        header.addProperty("messageId", String.valueOf(NEXT_MESSAGE_ID.incrementAndGet()));
        header.addProperty("date", System.currentTimeMillis());
        header.addProperty("mobileId", mobileId);
        header.addProperty("messageOriginId", "");
        header.addProperty("company", companyId);
        header.addProperty("remoteId", remoteId);
        JsonObject message = new JsonObject();
        message.add("header", header);
        if (body != null) {
            message.add("body", body);
        }
        return message;
    }

    /** Non-ASCII characters as numeric entities, so the HTML reads the same in any charset. */
    private static String htmlEntities(String html) {
        StringBuilder result = new StringBuilder();
        for (char c : html.toCharArray()) {
            if (c < 128) {
                result.append(c);
            } else {
                result.append("&#").append((int) c).append(';');
            }
        }
        return result.toString();
    }

    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JsonObject obj(JsonObject parent, String key) {
        if (parent == null || key == null) {
            return null;
        }
        JsonElement value = parent.get(key);
        return value == null || !value.isJsonObject() ? null : value.getAsJsonObject();
    }

    static String str(JsonObject parent, String key) {
        if (parent == null || key == null) {
            return null;
        }
        JsonElement value = parent.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    static Double dbl(JsonObject parent, String key) {
        String value = str(parent, key);
        try {
            return value == null ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
