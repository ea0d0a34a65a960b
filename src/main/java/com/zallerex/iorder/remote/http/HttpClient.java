package com.zallerex.iorder.remote.http;

import com.zallerex.iorder.model.Cover;
import com.zallerex.iorder.model.base.JsonConvertible;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Metodi di accesso all'API remota. I metodi di lettura restituiscono la risposta
 * del servizio come stringa, che il chiamante converte negli oggetti dell'applicazione.
 */
public abstract class HttpClient {
    /**
     * Indirizzo base dell'API; la proprietà di sistema iorder.backend lo sostituisce, ad esempio
     * con il server sostitutivo di stubs/ in locale.
     */
    protected static String baseUrl() {
        return System.getProperty("iorder.backend", "https://www.backend.example/api/");
    }

    // formatta i dati in JSON per l'invio al server e li invia, ritornando
    // true se l'operazione va a buon fine, false in caso di errore
    // l'endpoint varia a seconda dell'oggetto da inviare.
    public static boolean update(JsonConvertible object) {
        try {
            // Returns false on any exception and also when putObject sees the body "error".
            return putObject(baseUrl() + object.getKey(), object.toJson());
        } catch (Exception e) {
            return false;
        }
    }

    // invia il coperto con una PUT sotto la sua chiave (coperto/), come update
    public static boolean updateCover(Cover cover) {
        return update(cover);
    }

    // elimina la risorsa all'url endpoint + key, ignorando eventuali errori
    public static void delete(String key, String endpoint) {
        // The endpoint must end with its own separator, since the key is appended directly.
        String url = baseUrl() + endpoint + key;
        try {
            sendDelete(url);
        } catch (Exception ignored) {

        }
    }

    private static void sendDelete(String url) {
        readResponse(openConnection(url, HttpMethod.DELETE, false));
    }

    // invia l'oggetto in JSON con una POST all'endpoint fornito dall'oggetto stesso;
    // ritorna false se viene sollevata un'eccezione o se il server risponde con un errore
    public static boolean create(JsonConvertible object) {
        // A POST counts as done unless an exception is thrown or the response read gives "error".
        String url = baseUrl() + object.getKey();
        try {
            if (!postObject(url, object.toJson()))
                return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    // invia la lista di id all'endpoint "filtered" e ritorna l'array JSON della risposta,
    // null in caso di errore
    public static JSONArray postFiltered(ArrayList<String> ids, String endpoint) {
        try {
            // The endpoint must end with a separator so that "filtered" forms the last path
            // segment.
            String url = baseUrl() + endpoint + "filtered";
            JSONArray json = new JSONArray(ids);
            // A body of "error" or anything that is not a JSON array throws here and ends in null.
            return new JSONArray(postArray(url, json));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null if the URL is malformed or the connect fails; callers then fail with a
     * NullPointerException, which the public methods catch.
     */
    private static HttpURLConnection openConnection(String urlString, HttpMethod method, boolean doOutput) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(doOutput);
            urlConnection.setRequestMethod(method.toString());
            // Every request, GET and DELETE included, declares a JSON content type and asks for
            // JSON back.
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.connect();
        } catch (IOException e) {
        }

        return urlConnection;
    }

    /**
     * Returns "error" instead of throwing when the read fails, so callers comparing against "null"
     * go on to parse that text and fail in the JSON step.
     */
    protected static String get(String url) {
        return readResponse(openConnection(url, HttpMethod.GET, false));
    }

    // invia il jsonArray all'url passato e ritorna la risposta del server
    private static String postArray(String url, JSONArray jsonObject) {
        HttpURLConnection urlConnection = openConnection(url, HttpMethod.POST, true);
        writeArray(urlConnection, jsonObject);
        return readResponse(urlConnection);
    }

    // crea una nuova entry nel server con i dati contenuti nel json e ritorna false se la
    // risposta è "error"
    private static boolean postObject(String url, JSONObject jsonObject) {
        HttpURLConnection urlConnection = openConnection(url, HttpMethod.POST, true);
        writeObject(urlConnection, jsonObject);
        return !readResponse(urlConnection).equals("error");
    }

    // invia il json con una PUT e ritorna false se la risposta è "error"
    private static boolean putObject(String url, JSONObject jsonObject) {
        HttpURLConnection urlConnection = openConnection(url, HttpMethod.PUT, true);
        writeObject(urlConnection, jsonObject);
        String result = readResponse(urlConnection);

        // Only the exact body "error", which readResponse gives on an IOException, counts as a
        // failure.
        return !result.equals("error");
    }

    // se la lettura dalla connessione non riesce, restituisce "error"
    private static String readResponse(HttpURLConnection urlConnection) {
        try {
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder stringBuilder = new StringBuilder();

            // Reads with the platform default charset; the reader closes the stream when done.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                String inputLine;
                // readLine drops line breaks, so a multi-line body is joined into one line.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
            }

            return stringBuilder.toString();
        } catch (IOException e) {
            // HTTP error statuses make getInputStream throw an IOException, so they also end here
            // as "error".
            return "error";
        }
    }

    private static void writeArray(HttpURLConnection urlConnection, JSONArray jsonArray) {
        // Write errors are swallowed; the failure only shows up later when the response is read.
        // The writer is closed either way.
        try (OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream())) {
            out.write(jsonArray.toString());
            out.flush();
        } catch (IOException e) {
        }
    }

    private static void writeObject(HttpURLConnection urlConnection, JSONObject jsonObject) {
        try (OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream())) {
            out.write(jsonObject.toString());
            out.flush();
        } catch (IOException e) {
        }
    }
}
