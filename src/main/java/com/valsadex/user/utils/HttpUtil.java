/*
 * Runs HTTP GET and POST requests on a shared cached thread pool and delivers the outcome to an
 * HttpEventListener on the main thread through a shared main-looper Handler. Each request sends
 * the saved SessionId as a cookie, is sent to the app.server host when that property is set, and
 * carries either a URL-encoded form or, when files are given, a multipart body. A 200 reply goes
 * to OnSuccess, other status codes and IO failures go to OnError, and socket timeouts go to
 * OnTimeOut; whenever a listener is set, OnComplete follows.
 */
package com.valsadex.user.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valsadex.user.application.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：后台线程执行，结果在主线程回调。
 * 系统属性app.server（如http://127.0.0.1:8091）设置时，请求改发到该地址，路径和参数不变。
 * 已登录时SessionId同时以Cookie发送。
 */
public class HttpUtil {

    /**
     * Passed to OnError as errorCode when the connection or IO fails, so callers can tell it apart
     * from an HTTP status code.
     */
    public static final int ERROR_NETWORK = -1;
    /**
     * Connect and read timeout in milliseconds, used when the caller passes zero or less. Both
     * post overloads pass -1, so every POST gets this value.
     */
    private static final int DEFAULT_TIMEOUT = 15000;
    /**
     * Written between the parts by writeMultipart and also announced in the Content-Type header,
     * so the two must stay the same.
     */
    private static final String BOUNDARY = "----HiFormBoundary7MA4YWxkTrZu0gW";

    /**
     * Shared by every HttpUtil instance. A cached pool starts a new thread whenever none is idle,
     * so concurrent requests don't queue behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final HttpEventListener listener;

    public HttpUtil(Context context, HttpEventListener listener) {
        this.listener = listener;
    }

    public void get(String url, int requestCode, int timeout) {
        get(url, null, requestCode, timeout);
    }

    /**
     * Adds the encoded params with & when the URL already has a query and with ? otherwise; for
     * example "a/b?x=1" plus {y=2} becomes "a/b?x=1&y=2". Null or empty params leave the URL
     * unchanged.
     */
    public void get(String url, Map<String, Object> params, int requestCode, int timeout) {
        String query = encode(params);
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        request("GET", url, null, null, requestCode, timeout);
    }

    public void post(String url, int requestCode, Map<String, Object> params) {
        request("POST", url, params, null, requestCode, -1);
    }

    public void post(String url, int requestCode, Map<String, Object> params, Map<String, File> files) {
        request("POST", url, params, files, requestCode, -1);
    }

    private void request(final String method, final String url, final Map<String, Object> params,
                         final Map<String, File> files, final int requestCode, final int timeout) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
                    connection.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
                    // Read on the worker thread for each request, so a login or logout takes
                    // effect on the next request.
                    String sessionId = Preferences.getUserInfo().SessionId;
                    if (sessionId != null) {
                        connection.setRequestProperty("Cookie", "SessionId=" + sessionId);
                    }
                    if ("POST".equals(method)) {
                        connection.setDoOutput(true);
                        // Any non-null files map, even an empty one, switches the request to
                        // multipart; the params are then sent as text parts instead of a form
                        // body.
                        if (files != null) {
                            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                            writeMultipart(connection.getOutputStream(), params, files);
                        } else {
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                            // Null params give an empty body, which is still sent with the form
                            // content type.
                            OutputStream out = connection.getOutputStream();
                            out.write(encode(params).getBytes("UTF-8"));
                            out.close();
                        }
                    }
                    // Only 200 counts as success. A 201 or 204 reply goes to OnError with the
                    // status as errorCode.
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The body is read in full here on the worker thread, so the listener
                        // receives the whole string.
                        final String body = read(connection.getInputStream());
                        post(requestCode, new Runnable() {
                            @Override
                            public void run() {
                                listener.OnSuccess(requestCode, body);
                            }
                        });
                    } else {
                        onError(requestCode, code, "服务器错误(" + code + ")");
                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is a subclass of IOException, so this catch must come
                    // first; otherwise timeouts would be reported as network errors.
                    post(requestCode, new Runnable() {
                        @Override
                        public void run() {
                            listener.OnTimeOut(requestCode);
                        }
                    });
                } catch (IOException e) {
                    // Any other IO failure, including an upload file that can't be opened, is
                    // reported with ERROR_NETWORK instead of a status code.
                    onError(requestCode, ERROR_NETWORK, "网络连接失败，请检查网络");
                } finally {
                    if (connection != null) {
                        // Runs on success and on failure, so the connection is always released
                        // once a response or an error has been handled.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void onError(final int requestCode, final int code, final String message) {
        post(requestCode, new Runnable() {
            @Override
            public void run() {
                listener.OnError(requestCode, code, message);
            }
        });
    }

    /** 回调在主线程执行，之后总是回调OnComplete */
    private void post(final int requestCode, final Runnable callback) {
        // With no listener nothing is posted, so neither the outcome nor OnComplete is delivered.
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The finally block makes OnComplete run even when the listener's own callback
                    // throws.
                    callback.run();
                } finally {
                    listener.OnComplete(requestCode);
                }
            }
        });
    }

    /** app.server设置时，以其替换URL的协议、主机和端口 */
    static String serverUrl(String url) {
        String server = System.getProperty("app.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, and a null value becomes the text
                // "null" through String.valueOf. For example {name=a b, id=null} gives
                // "name=a+b&id=null", in the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this exception is not expected.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, Map<String, Object> params, Map<String, File> files) throws IOException {
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Text parts carry the value's toString without escaping and have no per-part
                // Content-Type.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // Every file part is labelled application/octet-stream and uses the file's name,
            // whatever its real type.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            // The file is copied in 8 KB chunks, so a large upload is never held in memory all at
            // once.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends with "--" as multipart requires. Closing the stream here
        // finishes the body before getResponseCode sends the request.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The reply is decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    /**
     * All four callbacks run on the main thread. For each request at most one of OnTimeOut,
     * OnError or OnSuccess is called, and it is always followed by OnComplete.
     */
    public interface HttpEventListener {
        void OnTimeOut(int requestCode);

        void OnError(int requestCode, int errorCode, String message);

        void OnSuccess(int requestCode, String response);

        void OnComplete(int requestCode);
    }
}
