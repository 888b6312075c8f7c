/*
 * Runs one HTTPS request for a subclass on a background thread and delivers the outcome on the
 * main thread. execute() reads the stored tokens from SasSettings and asks the subclass's
 * buildRequest for an HttpRequest. Unless that is null, it submits a RequestTask to a fresh
 * single-thread executor. RequestTask sends the request, reads the body of 2xx replies other than
 * 204, and posts a ResponseResult to a main-looper Handler, which calls onResponse. The shared
 * static lock makes requests from every subclass run one at a time.
 */
package activation;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public abstract class ActivationRequester {
    /**
     * Static, so it serializes RequestTask.run across all instances and subclasses; a second
     * request waits until the first has posted its result.
     */
    public static final Object lock = new Object();

    /**
     * Returning null makes execute send nothing; the tokens are the SasSettings values at the
     * moment execute runs.
     */
    public abstract HttpRequest buildRequest(String accessToken, String refreshToken);

    /**
     * Runs on the main thread; statusCode is 500 with an empty body when the request threw.
     */
    public abstract void onResponse(int statusCode, String body);

    public final class RequestTask implements Runnable {
        public final Handler handler;
        public final HttpRequest request;

        public RequestTask(Handler handler, HttpRequest httpRequest) {
            this.handler = handler;
            this.request = httpRequest;
        }

        @Override // java.lang.Runnable
        public final void run() {
            synchronized (ActivationRequester.lock) {
                HttpsURLConnection httpsURLConnection = null;
                InputStream inputStream = null;
                ResponseResult responseResult = null;
                try {
                    // A plain http URL would not yield an HttpsURLConnection, so the cast throws
                    // and the request is reported as 500.
                    httpsURLConnection = (HttpsURLConnection) new URL(this.request.url).openConnection();
                    // Both timeouts are in milliseconds: ten seconds to connect and ten seconds
                    // for each read.
                    httpsURLConnection.setConnectTimeout(10000);
                    httpsURLConnection.setReadTimeout(10000);
                    // Wraps the connection's default factory so its sockets allow only TLS 1.2 and
                    // 1.3.
                    httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory(httpsURLConnection.getSSLSocketFactory()));
                    httpsURLConnection.setRequestMethod(this.request.method);
                    String authorization = this.request.authorization;
                    // An empty string means no header; a null field would throw here and end as a
                    // 500 result.
                    if (!authorization.isEmpty()) {
                        httpsURLConnection.setRequestProperty("Authorization", authorization);
                    }
                    String contentType = this.request.contentType;
                    if (!contentType.isEmpty()) {
                        httpsURLConnection.setRequestProperty("Content-Type", contentType);
                    }
                    String body = this.request.body;
                    // The body is sent as UTF-8 bytes; an empty body sends nothing, as for the GET
                    // status query.
                    if (!body.isEmpty()) {
                        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                        OutputStream outputStream = httpsURLConnection.getOutputStream();
                        outputStream.write(bytes);
                        outputStream.close();
                    }
                    httpsURLConnection.connect();
                    int responseCode = httpsURLConnection.getResponseCode();
                    String str = "";
                    // Only 2xx codes other than 204 have their body read, so a 401 or a 204
                    // reaches onResponse with an empty string.
                    if (200 <= responseCode && responseCode < 300 && responseCode != 204) {
                        inputStream = httpsURLConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            // Lines are joined without their line breaks, so a reply with the
                            // lines {"a": and 1} becomes {"a":1}.
                            str = str.concat(readLine);
                        }
                    }
                    responseResult = new ResponseResult(responseCode, str);
                } catch (Exception unused) {
                    // a failed request is reported as status 500 below
                } finally {
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                }
                // Still null here means an exception was thrown before the result was built,
                // including one raised while reading the body.
                if (responseResult == null) {
                    responseResult = new ResponseResult(500, "");
                }
                // The post returns at once, so the lock is released before onResponse runs on the
                // main looper.
                this.handler.post(responseResult);
            }
        }

        /**
         * Carries the outcome to the main thread and hands it to the enclosing requester's
         * onResponse.
         */
        public final class ResponseResult implements Runnable {
            public final int statusCode;
            public final String body;

            public ResponseResult(int statusCode, String body) {
                this.statusCode = statusCode;
                this.body = body;
            }

            @Override // java.lang.Runnable
            public final void run() {
                ActivationRequester.this.onResponse(this.statusCode, this.body);
            }
        }
    }

    /**
     * Returns at once; the result arrives later through onResponse.
     */
    public final void execute() {
        SasSettings.instance.getClass();
        SasSettings sasSettings = SasSettings.instance;
        HttpRequest buildRequest = buildRequest(sasSettings.accessToken, sasSettings.refreshToken);
        if (buildRequest != null) {
            Looper mainLooper = Looper.getMainLooper();
            // A new executor is made per call, and shutdown lets the submitted task finish and
            // then ends its thread, so no threads are kept between calls.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new RequestTask(new Handler(mainLooper), buildRequest));
            executor.shutdown();
        }
    }
}
