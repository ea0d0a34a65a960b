// Stand-in for the venue's backend web API (not reachable here), seeded from seed.json; see README.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the venue's backend web API, which can't be had here. It listens on loopback,
 * answers the calls the app makes (settings, table and open bill, catalog sync, filtered items,
 * bills and covers) from what it holds, and keeps in memory what the app sends. It starts from
 * the data file stubs/backend/seed.json: one collection per API type, items in the app's JSON.
 */
public class BackendServer {

    /** Catalog keys of the sync answer, beside the collection each one lists. */
    private static final String[][] SYNC = {{"TP", "tipoportata"}, {"P", "portata"}, {"TB", "tipobevanda"},
            {"B", "bevanda"}, {"I", "ingrediente"}, {"T", "tavolo"}};

    private final Map<String, List<JSONObject>> data = new HashMap<>();
    /** Open bill id of each table id. */
    private final Map<String, String> openBills = new HashMap<>();
    private final HttpServer server;

    private BackendServer(JSONObject seed) throws IOException, JSONException {
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String type = it.next();
            JSONArray items = seed.getJSONArray(type);
            for (int i = 0; i < items.length(); i++)
                list(type).add(items.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
    }

    /** Starts the stand-in on a free loopback port, seeded from the given data file. */
    public static BackendServer start(File seed) throws IOException, JSONException {
        BackendServer backend = new BackendServer(new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address to give the app in the iorder.backend system property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The live items of one collection (tipoportata, portata, conto, ...). */
    public synchronized List<JSONObject> list(String type) {
        List<JSONObject> items = data.get(type);
        if (items == null) {
            items = new ArrayList<>();
            data.put(type, items);
        }
        return items;
    }

    /** The open bill of a table, or null when it has none. */
    public synchronized JSONObject openBill(String tableId) {
        return find("conto", openBills.get(tableId));
    }

    /** The item of a collection with the given id, or null. */
    public synchronized JSONObject find(String type, String id) {
        for (JSONObject item : list(type))
            if (item.optString("Id").equals(id))
                return item;
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/", -1);
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            synchronized (this) {
                answer = answer(method, path, body.toString(StandardCharsets.UTF_8.name()));
            }
        } catch (JSONException e) {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer's text, or null for a call the API doesn't have (sent as 404). */
    private String answer(String method, String[] path, String body) throws JSONException {
        String type = path[0];
        if (method.equals("GET") && type.equals("impostazione") && path.length == 3) {
            for (JSONObject setting : list("impostazione"))
                if (setting.getString("IdUtente").equals(path[1]) && setting.getString("Nome").equals(path[2]))
                    return setting.toString();
            return "null";
        }
        if (method.equals("GET") && type.equals("tavolo") && path.length == 3 && path[1].equals("tavoloeconto")) {
            // A table it doesn't know is answered with Tavolo and Conto both null.
            JSONObject table = find("tavolo", path[2]);
            JSONObject bill = openBill(path[2]);
            return new JSONObject().put("Tavolo", table == null ? JSONObject.NULL : table).put("Conto", bill == null ? JSONObject.NULL : bill).toString();
        }
        if (method.equals("GET") && type.equals("sync") && path.length == 2)
            return sync(path[1]);
        if (method.equals("POST") && path.length == 2 && path[1].equals("filtered")) {
            JSONArray ids = new JSONArray(body);
            List<String> wanted = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++)
                wanted.add(ids.getString(i));
            JSONArray items = new JSONArray();
            for (JSONObject item : list(type))
                if (wanted.contains(item.getString("Id")))
                    items.put(item);
            return items.toString();
        }
        if ((method.equals("PUT") || method.equals("POST")) && type.equals("conto") && path.length == 2 && path[1].isEmpty()) {
            // A POST adds an order to a bill it holds; one for a bill it doesn't hold is refused.
            JSONObject sent = new JSONObject(body);
            if (method.equals("POST") && find("conto", sent.getString("Id")) == null)
                return null;
            return keepBill(sent).toString();
        }
        if (method.equals("PUT") && type.equals("coperto") && path.length == 2 && path[1].isEmpty()) {
            JSONObject cover = new JSONObject(body);
            JSONObject bill = find("conto", cover.getString("IdConto"));
            if (bill == null)
                return null;
            bill.getJSONArray("Coperti").put(cover);
            return cover.toString();
        }
        if (method.equals("DELETE") && type.equals("coperto") && path.length == 2) {
            for (JSONObject bill : list("conto")) {
                JSONArray covers = bill.getJSONArray("Coperti");
                for (int i = 0; i < covers.length(); i++)
                    if (covers.getJSONObject(i).getString("Id").equals(path[1])) {
                        covers.remove(i);
                        return "true";
                    }
            }
            return null;
        }
        return null;
    }

    /** Ids and dates of a venue's catalog, or the text null for a venue it doesn't know. */
    private String sync(String userId) throws JSONException {
        JSONObject catalog = new JSONObject();
        boolean known = false;
        for (String[] entry : SYNC) {
            JSONArray records = new JSONArray();
            for (JSONObject item : list(entry[1]))
                if (item.getString("IdUtente").equals(userId))
                    records.put(new JSONObject().put("I", item.getString("Id")).put("D", item.getString("DataUltimaModifica")));
            known |= records.length() > 0;
            catalog.put(entry[0], records);
        }
        return known ? catalog.toString() : "null";
    }

    /**
     * A bill it doesn't know becomes its table's open bill; a known one gets the new orders added.
     * Deliveries are kept as records: the delivery date and notes stand null until set, and each
     * ingredient is its catalog record. A delivery of a dish or drink that isn't on the menu
     * refuses the whole bill (sent as 404).
     */
    private JSONObject keepBill(JSONObject sent) throws JSONException {
        JSONArray orders = sent.optJSONArray("Comande");
        for (int i = 0; orders != null && i < orders.length(); i++)
            for (String deliveries : new String[]{"ConsegnePortata", "ConsegneBevanda"}) {
                JSONArray items = orders.getJSONObject(i).optJSONArray(deliveries);
                for (int j = 0; items != null && j < items.length(); j++)
                    keepDelivery(items.getJSONObject(j));
            }
        JSONObject bill = find("conto", sent.getString("Id"));
        if (bill == null) {
            if (!sent.has("Coperti"))
                sent.put("Coperti", new JSONArray());
            list("conto").add(sent);
            openBills.put(sent.getString("IdTavolo"), sent.getString("Id"));
            return sent;
        }
        for (int i = 0; orders != null && i < orders.length(); i++)
            bill.getJSONArray("Comande").put(orders.getJSONObject(i));
        bill.put("DataUltimaModifica", sent.get("DataUltimaModifica"));
        return bill;
    }

    private void keepDelivery(JSONObject delivery) throws JSONException {
        if (delivery.has("IdPortata") ? find("portata", delivery.getString("IdPortata")) == null
                : find("bevanda", delivery.getString("IdBevanda")) == null)
            throw new JSONException("not on the menu");
        for (String column : new String[]{"DataConsegna", "Note"})
            if (!delivery.has(column))
                delivery.put(column, JSONObject.NULL);
        for (String ingredients : new String[]{"Ingredienti", "IngredientiRimossi"}) {
            JSONArray items = delivery.optJSONArray(ingredients);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject record = find("ingrediente", items.getJSONObject(i).getString("Id"));
                if (record != null)
                    items.put(i, record);
            }
        }
    }
}
