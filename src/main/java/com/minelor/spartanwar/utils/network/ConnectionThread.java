/*
 * Runs one ExtHttpConnection request on its own thread. It connects, uploads any POST body,
 * records the status code and cookies, and picks the error or normal response stream, unwrapping
 * gzip when the Content-Encoding asks for it. The stream then goes to readResponseBody or
 * downloadToFile according to the request mode, and those methods post the callbacks. Any
 * exception becomes an error report unless the timeout has already fired, because TimeoutTask
 * reports that case itself.
 */
package com.minelor.spartanwar.utils.network;

import com.minelor.spartanwar.utils.system.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

class ConnectionThread extends Thread {
    final ExtHttpConnection connection;

    ConnectionThread(ExtHttpConnection connection, String name) {
        super(name);
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            this.connection.connection.connect();
            // The body is written only when setRequestBody turned on output (POST only) and the
            // body is non-empty; it is encoded as UTF-8.
            if (this.connection.connection.getDoOutput() && this.connection.requestBody.length() > 0) { //有需要上传的数据
                AppLog.logVerbose("ExtHttpConnection", String.format("Connection Need Upload Data String: %s", this.connection.requestBody));
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(this.connection.connection.getOutputStream(), "UTF-8"));
                writer.write(this.connection.requestBody);
                // Closing the writer closes the request stream, which ends the upload before the
                // response is read.
                writer.close();
            }
            // -1 when the server sends no length; the progress percent then stays 0.
            int contentLength = this.connection.connection.getContentLength();
            // Stored before any callback task is created, because every task reads responseCode
            // when it runs.
            this.connection.responseCode = this.connection.connection.getResponseCode();
            // The shared cookie handler is updated only when the response carries a Set-Cookie
            // header.
            if (this.connection.connection.getHeaderField("Set-Cookie") != null)
            {
                ExtHttpConnection.cookieHandler.saveCookies(this.connection.connection);

            }

            AppLog.logWarning("ExtHttpConnection", "Connection get Content-Lenght: " + contentLength);
            AppLog.logDebug("ExtHttpConnection", "Connection get Content-Type: " + this.connection.connection.getContentType());
            AppLog.logDebug("ExtHttpConnection", "Connection get Respond-Code: " + this.connection.responseCode);
            // Error responses (400 and up) are read from the error stream
            InputStream tmpInputStream = this.connection.responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? this.connection.connection.getErrorStream() : this.connection.connection.getInputStream();
            // Matching is case-insensitive and uses "contains", so "x-gzip" also unwraps; this is
            // separate from the "Zip" header that isZipped checks later.
            String contentEncoding = this.connection.connection.getContentEncoding();
            if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
                tmpInputStream = new GZIPInputStream(tmpInputStream);
            } else {
                AppLog.logWarning("ExtHttpConnection", "Connection Content Not Gzipped");
            }
            BufferedInputStream inputStream = new BufferedInputStream(tmpInputStream);
            // Only the three listed modes read the stream; any other mode leaves the response
            // unread and posts no callback.
            switch (this.connection.requestMode) {
                case EXT_HTTP_MODE_NORMAL:
                case EXT_HTTP_MODE_NOT_ENCRYPT:
                    this.connection.readResponseBody(contentLength, inputStream);
                    break;
                case EXT_HTTP_MODE_DOWNLOAD:
                    this.connection.downloadToFile(contentLength, inputStream, this.connection.responseCode);
                    break;
            }
        } catch (Exception e) {
            // If TimeoutTask already set timedOut it has reported the error, so this branch avoids
            // a second report; otherwise cancelTimeoutTimer marks the request finished so a later
            // timer run does nothing.
            if (!this.connection.timedOut) {
                this.connection.cancelTimeoutTimer();
                if (this.connection.hasCommonCallBack) {
                    this.connection.reportError(e.getMessage());
                }
            }
            AppLog.logException("ExtHttpConnection", e);
        }
    }
}
