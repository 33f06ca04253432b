/*
 * StubServer: a stand-in for the VMS app's backend (the "visitorapi" calls), for runs and tests on
 * this machine only. It is not part of the app. The real server can't be had here, so this one keeps
 * its data in memory, seeded from a small text file (stubs/server/seed.txt), and answers every call
 * the app makes from that data. JDK only; one source file, so it also runs as
 *   java stubs/server/com/zalneno/vms/stub/StubServer.java [port] [seed file]
 * and prints the urlBase to give the app, e.g. http://127.0.0.1:8080/
 */
package com.zalneno.vms.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    // Seeded: users are {id, username, password, name, type}; the lookups map id -> fields.
    private final List<String[]> users = new ArrayList<String[]>();
    private final Map<String, String> visitorTypes = new LinkedHashMap<String, String>();
    private final Map<String, String[]> people = new LinkedHashMap<String, String[]>(); // name, designation, phone
    private final Map<String, String> purposes = new LinkedHashMap<String, String>();
    private final Map<String, String> proofTypes = new LinkedHashMap<String, String>();

    // Created through the calls. A record is the form fields as sent plus what the server adds;
    // ids are list positions + 1, as nothing is ever deleted.
    private final List<Map<String, String>> appointments = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> materials = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> invitations = new ArrayList<Map<String, String>>();
    private final Map<String, String> visitorIds = new HashMap<String, String>(); // phone -> visitor id
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // "12.jpg" -> bytes

    /** Starts a server with its own data on 127.0.0.1 (port 0 = any free port); returns the bound port. */
    public static int start(int port, String seedPath) throws IOException {
        StubServer stub = new StubServer();
        stub.loadSeed(seedPath);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.txt";
        System.out.println("http://127.0.0.1:" + start(port, seed) + "/");
        Thread.currentThread().join(); // the server threads are daemons; keep the JVM up
    }

    private void loadSeed(String seedPath) throws IOException {
        int lineNo = 0;
        for (String line : Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String[] p = line.split("\\|", -1);
            for (int i = 0; i < p.length; i++) {
                p[i] = p[i].trim();
            }
            if (p[0].equals("user") && p.length == 6) {
                users.add(new String[]{p[1], p[2], p[3], p[4], p[5]});
            } else if (p[0].equals("visitor_type") && p.length == 3) {
                visitorTypes.put(p[1], p[2]);
            } else if (p[0].equals("to_meet") && p.length == 5) {
                people.put(p[1], new String[]{p[2], p[3], p[4]});
            } else if (p[0].equals("purpose") && p.length == 3) {
                purposes.put(p[1], p[2]);
            } else if (p[0].equals("proof_type") && p.length == 3) {
                proofTypes.put(p[1], p[2]);
            } else {
                throw new IOException(seedPath + ":" + lineNo + ": unknown or malformed line: " + line);
            }
        }
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                byte[] image;
                synchronized (this) {
                    image = uploads.get(path.substring("/uploads/".length()));
                }
                if (image == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/jpeg", image);
                }
                return;
            }
            if (!path.startsWith("/visitorapi/")) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> f = new HashMap<String, String>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            try {
                readParams(ex, f, files);
            } catch (IOException | RuntimeException e) {
                send(ex, 400, "text/plain", ("Bad request body: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> answer;
            synchronized (this) {
                answer = call(path.substring("/visitorapi/".length()), f, files);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                StringBuilder sb = new StringBuilder();
                json(sb, answer);
                send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Fills f from the body (url-encoded or multipart); file parts go to files. */
    private static void readParams(HttpExchange ex, Map<String, String> f, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            String boundary = headerParam(type, "boundary");
            if (boundary == null) {
                throw new IOException("multipart without boundary");
            }
            parseMultipart(body, boundary, f, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), f);
        }
    }

    private static void parseForm(String text, Map<String, String> f) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Parts are read byte for byte through ISO-8859-1, which maps each byte to one char. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> f, Map<String, byte[]> files)
            throws IOException {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = s.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (s.startsWith("--", start)) {
                break; // closing delimiter
            }
            int headEnd = s.indexOf("\r\n\r\n", start);
            int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delimiter, headEnd);
            if (next < 0) {
                throw new IOException("malformed multipart body");
            }
            String disposition = "", type = null, encoding = null;
            for (String line : s.substring(start, headEnd).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String header = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (header.equals("content-disposition")) {
                    disposition = value;
                } else if (header.equals("content-type")) {
                    type = value;
                } else if (header.equals("content-transfer-encoding")) {
                    encoding = value;
                }
            }
            byte[] content = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if ("base64".equalsIgnoreCase(encoding)) {
                content = Base64.getMimeDecoder().decode(content);
            }
            String name = headerParam(disposition, "name");
            if (name != null) {
                if (headerParam(disposition, "filename") != null) {
                    files.put(name, content);
                } else {
                    String charset = type == null ? null : headerParam(type, "charset");
                    f.put(name, new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
                }
            }
            pos = next + 2;
        }
    }

    /** The value of a "; key=value" or "; key=\"value\"" parameter of a header, or null. */
    private static String headerParam(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + key + "=(\"([^\"]*)\"|[^;]*)").matcher(header);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1).trim();
    }

    // ---- calls (run under the lock) ----

    /** The answer to one call, or null for an unknown call. */
    private Map<String, Object> call(String name, Map<String, String> f, Map<String, byte[]> files) {
        switch (name) {
            case "visitorlogin": return login(f);
            case "visitor_type": return lookup("visitor_type", visitorTypes, "type");
            case "to_meet": return toMeet();
            case "purpose": return lookup("purpose", purposes, "purpose");
            case "proof_type": return lookup("proof_type", proofTypes, "name");
            case "save_appointment": return saveAppointment(f, files);
            case "autocomplete": return autocomplete(f);
            case "visitorList": return visitorList(f);
            case "today_meetings": return todayMeetings(f);
            case "today_visitor_list": return todayVisitorList();
            case "pending_checkout": return pendingCheckout();
            case "checkout": return checkout(f);
            case "getappointment": return monthAppointments(f);
            case "save_material_inward": return saveMaterial(f, files);
            case "materialInward_autocomplete": return materialAutocomplete(f);
            case "guest_invitation": return guestInvitation(f);
            case "guest_invitationList": return guestInvitationList(f);
            case "updateGuestStatus": return updateGuestStatus(f);
            case "guest_notification_list": return guestNotificationList(f);
            default: return null;
        }
    }

    private Map<String, Object> login(Map<String, String> f) {
        String missing = missing(f, "username", "password");
        if (missing != null) {
            return no(missing + " is required");
        }
        for (String[] u : users) {
            if (u[1].equals(f.get("username").trim()) && u[2].equals(f.get("password"))) {
                Map<String, Object> answer = yes();
                answer.put("id", u[0]);
                answer.put("name", u[3]);
                answer.put("type", u[4]);
                return answer;
            }
        }
        return no("Invalid username or password");
    }

    private static Map<String, Object> lookup(String listName, Map<String, String> rows, String valueKey) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, String> e : rows.entrySet()) {
            list.add(obj("id", e.getKey(), valueKey, e.getValue()));
        }
        Map<String, Object> answer = yes();
        answer.put(listName, list);
        return answer;
    }

    private Map<String, Object> toMeet() {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, String[]> e : people.entrySet()) {
            String[] p = e.getValue();
            list.add(obj("id", e.getKey(), "emp_name", p[0], "designation", p[1], "phone", p[2]));
        }
        Map<String, Object> answer = yes();
        answer.put("to_meet", list);
        return answer;
    }

    private Map<String, Object> saveAppointment(Map<String, String> f, Map<String, byte[]> files) {
        String missing = missing(f, "name", "phone_no", "check_in", "employee_id");
        if (missing != null) {
            return no(missing + " is required");
        }
        LocalDateTime checkIn = parseTime(f.get("check_in"));
        if (checkIn == null) {
            return no("check_in must be dd-MM-yyyy HH:mm");
        }
        if (!people.containsKey(f.get("employee_id").trim())) {
            return no("Unknown person to meet: " + f.get("employee_id"));
        }
        String id = String.valueOf(appointments.size() + 1);
        Map<String, String> a = new HashMap<String, String>(f);
        a.put("id", id);
        a.put("ref_no", "R" + (1000 + appointments.size() + 1));
        a.put("phone_no", f.get("phone_no").trim());
        a.put("employee_id", f.get("employee_id").trim());
        a.put("check_in", DATE_TIME.format(checkIn));
        a.put("id_proof", storeUpload(files.get("id_proof"), id, f.get("existing_idproof")));
        a.put("check_out", "");
        if (!visitorIds.containsKey(a.get("phone_no"))) {
            visitorIds.put(a.get("phone_no"), String.valueOf(visitorIds.size() + 1));
        }
        appointments.add(a);
        Map<String, Object> answer = yes();
        answer.put("msg", "Appointment saved");
        answer.put("appointment_id", id);
        answer.put("ref_no", a.get("ref_no"));
        return answer;
    }

    /** Keeps uploaded bytes as uploads/<name>.jpg and returns that path, else the existing path. */
    private String storeUpload(byte[] bytes, String name, String existing) {
        if (bytes != null && bytes.length > 0) {
            uploads.put(name + ".jpg", bytes);
            return "uploads/" + name + ".jpg";
        }
        return existing == null ? "" : existing.trim();
    }

    private Map<String, Object> autocomplete(Map<String, String> f) {
        String missing = missing(f, "contactno");
        if (missing != null) {
            return no(missing + " is required");
        }
        Map<String, Object> latest = new LinkedHashMap<String, Object>(); // phone -> newest appointment
        for (int i = appointments.size() - 1; i >= 0; i--) {
            Map<String, String> a = appointments.get(i);
            if (a.get("phone_no").startsWith(f.get("contactno").trim()) && !latest.containsKey(a.get("phone_no"))) {
                latest.put(a.get("phone_no"), appointmentJson(a));
            }
        }
        if (latest.isEmpty()) {
            return no("No earlier visitor with this number");
        }
        Map<String, Object> answer = yes();
        answer.put("autocomplete_detail", new ArrayList<Object>(latest.values()));
        return answer;
    }

    private Map<String, Object> visitorList(Map<String, String> f) {
        String missing = missing(f, "appointment_no");
        if (missing != null) {
            return no(missing + " is required");
        }
        Map<String, String> a = findAppointment(f.get("appointment_no").trim());
        if (a == null) {
            return no("No appointment found with number " + f.get("appointment_no").trim());
        }
        Map<String, Object> answer = yes();
        answer.put("visitorList", Collections.singletonList(appointmentJson(a)));
        return answer;
    }

    private Map<String, Object> todayMeetings(Map<String, String> f) {
        String employee = value(f, "employee_id").trim();
        boolean all = employee.isEmpty();
        for (String[] u : users) {
            all |= u[0].equals(employee) && u[4].equalsIgnoreCase("Security");
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> a : sortedByCheckIn()) {
            if (isToday(a) && (all || a.get("employee_id").equals(employee))) {
                list.add(appointmentJson(a));
            }
        }
        Map<String, Object> answer = yes();
        answer.put("today_meetings", list);
        return answer;
    }

    private Map<String, Object> todayVisitorList() {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> a : sortedByCheckIn()) {
            if (isToday(a)) {
                list.add(appointmentJson(a));
            }
        }
        Map<String, Object> answer = yes();
        answer.put("visitorList", list);
        return answer;
    }

    /** In: the check-in time has come and there is no checkout yet. */
    private Map<String, Object> pendingCheckout() {
        List<Object> list = new ArrayList<Object>();
        LocalDateTime now = LocalDateTime.now();
        for (Map<String, String> a : sortedByCheckIn()) {
            LocalDateTime checkIn = parseTime(a.get("check_in"));
            if (!checkIn.isAfter(now) && a.get("check_out").isEmpty()) {
                Map<String, Object> o = appointmentJson(a);
                o.put("appointment_date", DATE.format(checkIn));
                list.add(o);
            }
        }
        Map<String, Object> answer = yes();
        answer.put("today_meetings", list);
        return answer;
    }

    private Map<String, Object> checkout(Map<String, String> f) {
        String missing = missing(f, "appointment_id", "check_out");
        if (missing != null) {
            return no(missing + " is required");
        }
        String code = f.get("appointment_id").trim();
        int dash = code.indexOf('-');
        Map<String, String> a = findAppointment(dash < 0 ? code : code.substring(0, dash));
        if (a == null || dash >= 0 && !(a.get("id").equals(code.substring(0, dash))
                && a.get("ref_no").equalsIgnoreCase(code.substring(dash + 1)))) {
            return no("No appointment found for " + code);
        }
        if (!a.get("check_out").isEmpty()) {
            return no("Visitor already checked out");
        }
        a.put("check_out", f.get("check_out").trim());
        Map<String, Object> answer = yes();
        answer.put("msg", "Checked out successfully");
        answer.put("appointment_id", a.get("id"));
        answer.put("ref_no", a.get("ref_no"));
        return answer;
    }

    private Map<String, Object> monthAppointments(Map<String, String> f) {
        String missing = missing(f, "month", "year");
        if (missing != null) {
            return no(missing + " is required");
        }
        int month, year;
        try {
            month = Integer.parseInt(f.get("month").trim());
            year = Integer.parseInt(f.get("year").trim());
        } catch (NumberFormatException e) {
            return no("month and year must be numbers");
        }
        if (month < 1 || month > 12) {
            return no("month must be 1 to 12");
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> a : sortedByCheckIn()) {
            LocalDateTime checkIn = parseTime(a.get("check_in"));
            if (checkIn.getMonthValue() == month && checkIn.getYear() == year) {
                list.add(appointmentJson(a));
            }
        }
        Map<String, Object> answer = yes();
        answer.put("visitorList", list);
        return answer;
    }

    private Map<String, Object> saveMaterial(Map<String, String> f, Map<String, byte[]> files) {
        String missing = missing(f, "material_details", "phone_no");
        if (missing != null) {
            return no(missing + " is required");
        }
        String id = String.valueOf(materials.size() + 1);
        Map<String, String> m = new HashMap<String, String>(f);
        m.put("id", id);
        m.put("phone_no", f.get("phone_no").trim());
        m.put("id_proof", storeUpload(files.get("id_proof"), "m" + id, f.get("existing_idproof")));
        materials.add(m);
        Map<String, Object> answer = yes();
        answer.put("msg", "Material inward saved");
        answer.put("id", id);
        return answer;
    }

    private Map<String, Object> materialAutocomplete(Map<String, String> f) {
        String missing = missing(f, "contactno");
        if (missing != null) {
            return no(missing + " is required");
        }
        Map<String, Object> latest = new LinkedHashMap<String, Object>(); // phone -> newest entry
        for (int i = materials.size() - 1; i >= 0; i--) {
            Map<String, String> m = materials.get(i);
            if (m.get("phone_no").startsWith(f.get("contactno").trim()) && !latest.containsKey(m.get("phone_no"))) {
                latest.put(m.get("phone_no"), pick(m, "id", "material_details", "phone_no", "vendor", "quantity",
                        "recipient_name", "delivered_by", "id_proof", "inward_datetime"));
            }
        }
        if (latest.isEmpty()) {
            return no("No earlier material inward with this number");
        }
        Map<String, Object> answer = yes();
        answer.put("autocomplete_detail", new ArrayList<Object>(latest.values()));
        return answer;
    }

    private Map<String, Object> guestInvitation(Map<String, String> f) {
        String missing = missing(f, "visitor_name", "phone_no");
        if (missing != null) {
            return no(missing + " is required");
        }
        String requestBy = "Guest";
        for (String[] u : users) {
            if (u[0].equals(value(f, "user_id").trim())) {
                requestBy = u[3];
            }
        }
        Map<String, String> g = new HashMap<String, String>(f);
        g.put("id", String.valueOf(invitations.size() + 1));
        g.put("user_id", value(f, "user_id").trim());
        g.put("status", "0");
        g.put("request_by", requestBy);
        invitations.add(g);
        Map<String, Object> answer = yes();
        answer.put("msg", "Invitation sent");
        answer.put("id", g.get("id"));
        return answer;
    }

    private Map<String, Object> guestInvitationList(Map<String, String> f) {
        int from, size;
        try {
            from = Math.max(0, Integer.parseInt(value(f, "from").trim().isEmpty() ? "0" : f.get("from").trim()));
            size = Math.max(0, Integer.parseInt(value(f, "to").trim().isEmpty() ? "10" : f.get("to").trim()));
        } catch (NumberFormatException e) {
            return no("from and to must be numbers");
        }
        List<Object> mine = invitationsOf(value(f, "user_id").trim());
        Map<String, Object> answer = yes();
        answer.put("guest_invitationList",
                new ArrayList<Object>(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))));
        return answer;
    }

    private Map<String, Object> updateGuestStatus(Map<String, String> f) {
        String missing = missing(f, "id", "status");
        if (missing != null) {
            return no(missing + " is required");
        }
        String status = f.get("status").trim();
        if (!status.equals("1") && !status.equals("2")) {
            return no("status must be 1 (approve) or 2 (reject)");
        }
        for (Map<String, String> g : invitations) {
            if (g.get("id").equals(f.get("id").trim())) {
                g.put("status", status);
                Map<String, Object> answer = yes();
                answer.put("msg", status.equals("1") ? "Approved successfully" : "Rejected successfully");
                return answer;
            }
        }
        return no("No invitation with id " + f.get("id").trim());
    }

    private Map<String, Object> guestNotificationList(Map<String, String> f) {
        Map<String, Object> answer = yes();
        answer.put("notifyList", invitationsOf(value(f, "employee_id").trim()));
        return answer;
    }

    // ---- records to JSON ----

    /** Every key any screen reads about an appointment; the lists add or adjust a few. */
    private Map<String, Object> appointmentJson(Map<String, String> a) {
        String[] person = people.get(a.get("employee_id"));
        LocalDateTime checkIn = parseTime(a.get("check_in"));
        String proofId = value(a, "proof_type").trim();
        Map<String, Object> o = pick(a, "id");
        o.put("appointment_no", a.get("ref_no"));
        o.put("visitorid", visitorIds.get(a.get("phone_no")));
        o.putAll(pick(a, "name", "phone_no"));
        o.put("visitor_number", a.get("phone_no"));
        o.putAll(pick(a, "address", "id_number", "id_proof"));
        o.put("proof_id", proofTypes.containsKey(proofId) ? proofId : null);
        o.put("proof_name", proofTypes.get(proofId));
        o.put("visitor_type_id", value(a, "visitor_type").trim());
        o.put("visitor_type", value(visitorTypes, value(a, "visitor_type").trim()));
        o.put("to_meet", person[0]);
        o.put("to_meet_id", a.get("employee_id"));
        o.put("to_meet_phoneno", person[2]);
        o.put("designation", person[1]);
        o.put("purpose_id", value(a, "purpose").trim());
        o.put("purpose", value(purposes, value(a, "purpose").trim()));
        o.putAll(pick(a, "no_of_people", "appointment_type", "check_in", "check_out"));
        o.put("appointment_date", DATE_TIME.format(checkIn));
        o.put("appointment_time", TIME.format(checkIn));
        o.putAll(pick(a, "badge_number", "vehicle_number"));
        return o;
    }

    /** That user's invitations ("" = everyone's), newest first. */
    private List<Object> invitationsOf(String userId) {
        List<Object> list = new ArrayList<Object>();
        for (int i = invitations.size() - 1; i >= 0; i--) {
            Map<String, String> g = invitations.get(i);
            if (userId.isEmpty() || g.get("user_id").equals(userId)) {
                Map<String, Object> o = pick(g, "id", "visitor_name", "no_of_people", "relationship_to", "phone_no",
                        "arrival_date", "departure_date", "time_in", "time_out");
                String status = g.get("status");
                o.put("gstatus", status.equals("1") ? "Approved" : status.equals("2") ? "Rejected" : "Pending");
                o.putAll(pick(g, "status", "request_by", "visiting_purpose", "user_id"));
                list.add(o);
            }
        }
        return list;
    }

    // ---- helpers ----

    private Map<String, String> findAppointment(String idOrRef) {
        for (Map<String, String> a : appointments) {
            if (a.get("id").equals(idOrRef) || a.get("ref_no").equalsIgnoreCase(idOrRef)) {
                return a;
            }
        }
        return null;
    }

    private List<Map<String, String>> sortedByCheckIn() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>(appointments);
        Collections.sort(list, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> x, Map<String, String> y) {
                return parseTime(x.get("check_in")).compareTo(parseTime(y.get("check_in")));
            }
        }); // stable, so equal times keep id order
        return list;
    }

    private static boolean isToday(Map<String, String> a) {
        return parseTime(a.get("check_in")).toLocalDate().equals(LocalDate.now());
    }

    private static LocalDateTime parseTime(String text) {
        try {
            return LocalDateTime.parse(text.trim(), DATE_TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The first of the keys that is absent or blank, or null. */
    private static String missing(Map<String, String> f, String... keys) {
        for (String k : keys) {
            if (value(f, k).trim().isEmpty()) {
                return k;
            }
        }
        return null;
    }

    private static String value(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v;
    }

    /** The given keys of a record, "" where absent. */
    private static Map<String, Object> pick(Map<String, String> record, String... keys) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        for (String k : keys) {
            o.put(k, value(record, k));
        }
        return o;
    }

    private static Map<String, Object> obj(String... keysAndValues) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static Map<String, Object> yes() {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("status", "yes");
        return o;
    }

    private static Map<String, Object> no(String msg) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("status", "no");
        o.put("msg", msg);
        return o;
    }

    /** Writes maps, lists, strings and null as JSON. */
    private static void json(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object item : (Collection<?>) v) {
                sb.append(sep);
                json(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c == '\r') {
                    sb.append("\\r");
                } else if (c == '\t') {
                    sb.append("\\t");
                } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
