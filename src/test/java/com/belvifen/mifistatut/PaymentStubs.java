package com.belvifen.mifistatut;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Test side of the stub servers (stubs/): requests as test code, and waiting for the app's answers. */
final class PaymentStubs {
    private PaymentStubs() {
    }

    static JSONObject call(String method, String url, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (json != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean ok = conn.getResponseCode() < 400;
        return new JSONObject(new String((ok ? conn.getInputStream() : conn.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Test-only: the billing stand-in's transaction becomes paid, in the file where it keeps them (stubs/billing.py). */
    static void setPaid(String txReference) throws Exception {
        Path store = Paths.get(System.getenv().getOrDefault("BILLING_STORE", "/tmp/mifistatut-billing.json"));
        JSONObject txs = new JSONObject(new String(Files.readAllBytes(store), StandardCharsets.UTF_8));
        JSONObject tx = txs.getJSONObject(txReference);
        if (tx.getString("state").equals("PENDING")) tx.put("state", "PAID");
        Files.write(store, txs.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The state the billing stand-in keeps for the transaction started with this e-mail, null if none. */
    static String stateFor(String email) throws Exception {
        Path store = Paths.get(System.getenv().getOrDefault("BILLING_STORE", "/tmp/mifistatut-billing.json"));
        JSONObject txs = new JSONObject(new String(Files.readAllBytes(store), StandardCharsets.UTF_8));
        for (java.util.Iterator<String> refs = txs.keys(); refs.hasNext(); ) {
            JSONObject tx = txs.getJSONObject(refs.next());
            if (email.equals(tx.optString("email"))) return tx.getString("state");
        }
        return null;
    }

    /** Runs the main looper (and its clock) until the condition holds; answers come from network threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
