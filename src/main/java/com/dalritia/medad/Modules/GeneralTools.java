/*
 * Holds two static helpers: a blocking form POST that turns any I/O failure into an empty reply,
 * and a digit normaliser for Persian and Arabic-Indic input.
 */
package com.dalritia.medad.Modules;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class GeneralTools {
    /**
     * Posts the args as form fields to the url and returns the reply body, or "" when the request
     * fails. Callers must run it off the UI thread.
     */
    public static String ConnectToServer(String url, Map<String, Object> args) {
        try {
            StringBuilder form = new StringBuilder();
            // Fields go out in the map's iteration order, so callers that use LinkedHashMap get
            // cmd first; {cmd=6, userid=1} becomes cmd=6&userid=1, and a null value is sent as the
            // text null.
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(arg.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(arg.getValue()), "UTF-8"));
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws here for error statuses, so those also end in the
            // empty-string return.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Turns Persian (۰-۹) and Arabic-Indic (٠-٩) digits into 0-9 and leaves every other character.
     */
    public static String ToEnglishNumbers(String text) {
        StringBuilder Result = new StringBuilder();
        // Each char is copied exactly once, so the output always has the same length as the input.
        for (char c : text.toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') {
                // The offset from the zero code point is the digit: U+06F5 is five above U+06F0
                // and gives '5', so "آزمون ۱" becomes "آزمون 1".
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            }
            Result.append(c);
        }
        return Result.toString();
    }
}
