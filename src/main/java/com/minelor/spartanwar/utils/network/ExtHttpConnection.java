/*
 * Wraps one HttpURLConnection request for native callers and reports results through native
 * callbacks. The constructor opens the connection with the stored cookies, the setters configure
 * it, and start() adds device headers, launches ConnectionThread and arms the timeout timer. The
 * worker thread passes the response to readResponseBody or downloadToFile, which decode it by
 * format, zip header and mode and post one callback task. The finished and timedOut flags are
 * shared between the worker and TimeoutTask, so only the side that acts first reports. Call order
 * matters: initialize before constructing, the request method before the body, and the mode before
 * the timeout.
 */
package com.minelor.spartanwar.utils.network;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.system.AdvertisingInfo;
import com.minelor.spartanwar.utils.system.AppLog;
import com.minelor.spartanwar.utils.system.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

public class ExtHttpConnection {
    /**
     * Shared by every connection; initialize creates it and release sets it to null, and the
     * constructor calls applyCookies on it, so initialize must run first.
     */
    static CookieHandler cookieHandler;

    /**
     * Left null when the constructor's URL parsing or opening fails; every later method uses it
     * directly.
     */
    HttpURLConnection connection;
    private String connectionName = "";
    /**
     * Set only by cancle(); it changes the logging in reportError and does not stop callbacks by
     * itself.
     */
    private volatile boolean canceled = false;
    /**
     * Set by cancelTimeoutTimer and read by TimeoutTask, which does nothing once it is true.
     */
    volatile boolean finished = false;
    /**
     * Chooses between decrypting or not for JSON, and between an in-memory body and a file
     * download; it also decides whether setTimeOut arms a timer.
     */
    ExtHttpMode requestMode = ExtHttpMode.EXT_HTTP_MODE_NORMAL;
    /**
     * Stays UNKNOWN unless setRequsetFormat sets it; readResponseBody then infers it from
     * Content-Type.
     */
    private ExtHttpContentType responseFormat = ExtHttpContentType.EXT_HTTP_UNKNOWN;
    /**
     * Written by the worker thread after the response arrives and read later by the callback
     * tasks.
     */
    int responseCode = 0;
    private boolean hasAuthCallBack = false;
    private boolean hasProgressCallBack = false;
    boolean hasCommonCallBack = false;
    String localPath;
    String requestBody = "";
    /**
     * Milliseconds; 0 means startTimeoutTimer arms no timer.
     */
    int timeOut = 0;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Set by TimeoutTask; the read loops stop on it, and every completion path skips its callbacks
     * when it is true.
     */
    volatile boolean timedOut = false;

    /**
     * On a malformed URL or an IOException the error is logged and passed to jniLuaLError,
     * connection stays null and connectionName stays empty.
     */
    public ExtHttpConnection(String url, String name) {
        url = addHttpPrefix(url);
        try {
            connection = (HttpURLConnection)(new URL(url)).openConnection();
            // Turns off caching, so each request goes to the server.
            connection.setUseCaches(false);
            //为每次连接在此处都装上cookie
            cookieHandler.applyCookies(connection);


            connectionName = name;
        } catch (MalformedURLException e) {
            AppLog.logException("ExtHttpConnection", e);
            jniLuaLError(e.getMessage());
        } catch (IOException e) {
            AppLog.logException("ExtHttpConnection", e);
            jniLuaLError(e.getMessage());
        }
    }

    private static String addHttpPrefix(String url) {
        if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://") || url.startsWith("onemobile://"))) {
            url = String.format("http://%s", url);
        }
        return url;
    }

    /**
     * Inflates the whole gzip buffer in 1024-byte chunks and decodes it as UTF-8; any failure is
     * logged and returns null, which callers replace with "".
     */
    private static String gunzipToString(byte[] gzipData) {
        try {
            //读取、解压数据
            ByteArrayInputStream bis = new ByteArrayInputStream(gzipData);
            GZIPInputStream gis = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = -1;
            ByteArrayOutputStream ot = new ByteArrayOutputStream();
            while ((num = gis.read(buf, 0, buf.length)) != -1) {
                ot.write(buf, 0, num);
            }
            gis.close();
            ot.flush();
            byte[] unzipedData = ot.toByteArray();
            ot.close();

            return new String(unzipedData, "UTF-8");
        }
        catch(Exception e) {
            AppLog.logException("ExtHttpConnection", e);
        }

        return null;
    }

    /**
     * Must run before any connection is constructed, because the constructor uses the static
     * cookie handler.
     */
    public static void initialize() {

        cookieHandler = new CookieHandler();

        initJNI();
    }

    /**
     * The percent is computed in long before it becomes a float, so it moves in whole steps: 2500
     * of 10000 gives 25.0. An unknown length (-1) reports 0.
     */
    private void reportProgressPercent(int partLength, int allLength) {
        float progressPercent = 0.0f;
        if (allLength > 0) {
            // The long cast keeps partLength * 100 from overflowing int once more than about 21 MB
            // has arrived; 30,000,000 * 100 would pass the int limit.
            progressPercent = (long) partLength * 100 / allLength;
        }
        AppLog.logDebug("ExtHttpConnection",String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));
        CommonUtils.postToGameThread(new ProgressTask(this, progressPercent));
    }

    /**
     * Buffers the whole body in memory, posting a progress task per chunk if asked. Unless the
     * timeout fired, it then stops the timer and dispatches the body once. ConnectionThread calls
     * it for the normal and unencrypted modes.
     */
    void readResponseBody(int contentLength, InputStream inputStream) throws IOException {
        ByteArrayOutputStream memByteStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            // Once the timeout fires, reading stops and the bytes read so far are never
            // dispatched.
            if (timedOut) {break;}
            memByteStream.write(buffer, 0, length);
            if (hasProgressCallBack) {
                // toByteArray copies everything read so far, so each progress task carries the
                // whole body to date, not just the new chunk.
                reportProgressWithData(memByteStream.toByteArray(), contentLength);
            }
        }
        AppLog.logDebug("ExtHttpConnection", "Connection Get Original Data: \n" + memByteStream.toString());
        if (!timedOut) //未超时，继续处理，否则不处理
        {
            cancelTimeoutTimer();
            // timedOut is checked again because TimeoutTask may have run between the first check
            // and cancelTimeoutTimer.
            if (hasCommonCallBack && !timedOut) {
                // A format set by setRequsetFormat takes precedence; only UNKNOWN is inferred from
                // the header.
                if (responseFormat.equals(ExtHttpContentType.EXT_HTTP_UNKNOWN)) {
                    setResponseFormatFromContentType(connection.getHeaderField("Content-Type"));
                }
                dispatchResponse(memByteStream.toByteArray());
            }
        }
        memByteStream.close();
        inputStream.close();
    }

    /**
     * Writes the body to localPath only for status 200; for any other status it only logs, but the
     * download callback still fires with that code unless the request timed out.
     */
    final void downloadToFile(int contentLength, InputStream inputStream, int responseCode) throws IOException {
        if (responseCode == HttpURLConnection.HTTP_OK) {
            File downloadFile = new File(localPath);
            File downloadDir = downloadFile.getParentFile();
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            if (!downloadFile.exists()) {
                // An existing file is kept here, but FileOutputStream then truncates it, so the
                // download replaces its contents.
                downloadFile.createNewFile();
            }
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));
            byte[] buffer = new byte[10240];
            int length = 0;
            // Running byte total used as the numerator of the progress percent.
            int offset = 0;
            try {
                while ((length = inputStream.read(buffer)) != -1) {
                    if (timedOut) {break;}
                    offset += length;
                    outputStream.write(buffer, 0, length);
                    if (hasProgressCallBack) {
                        reportProgressPercent(offset, contentLength);
                    }
                }
            } finally {
                outputStream.close();
            }
            AppLog.logDebug("ExtHttpConnection", String.format("Connection download file finished, file: %s", localPath));
        } else {
            AppLog.logDebug("ExtHttpConnection", String.format("Connection download file failed, file: %s", localPath));
        }
        inputStream.close();
        if (!timedOut) //未超时，继续处理，否则不处理
        {
            cancelTimeoutTimer();
            if (hasCommonCallBack && !timedOut) {
                // Receives responseCode and localPath, so the callback can tell a failed download
                // from a finished one.
                dispatchDownloadComplete();
            }
        }
    }

    /**
     * Same whole-step percent as reportProgressPercent, with the same unknown-length rule, but it
     * also sends the bytes read so far.
     */
    private void reportProgressWithData(byte[] readedData, int contentLength) {
        float progressPercent = 0.0f;
        if (contentLength > 0) {
            progressPercent = (long) readedData.length * 100 / contentLength;
        }
        AppLog.logDebug("ExtHttpConnection",String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));
        CommonUtils.postToGameThread(new ProgressDataTask(this, progressPercent, readedData));
    }

    /**
     * releaseJNI runs through the posted ReleaseTask, while the cookie handler is cleared at once,
     * so a new connection needs initialize again.
     */
    public static void release() {

        CommonUtils.postToGameThread(new ReleaseTask());

        cookieHandler = null;
    }

    /**
     * Prefix matching lets "application/json; charset=utf-8" count as JSON. Any type not listed,
     * or none (null), is treated as text.
     */
    private void setResponseFormatFromContentType(String contentTypeString) {
        if (contentTypeString == null) {
            contentTypeString = "";
        }

        // XML types are delivered as text, not JSON.
        if (contentTypeString.startsWith("application/xml") || contentTypeString.startsWith("text/xml")) {
            responseFormat = ExtHttpContentType.EXT_HTTP_TEXT;
        } else if (contentTypeString.startsWith("application/json") || contentTypeString.startsWith("text/json")
                || contentTypeString.startsWith("application/javascript") || contentTypeString.startsWith("text/javascript")) {
            responseFormat = ExtHttpContentType.EXT_HTTP_JSON;
        } else if (contentTypeString.startsWith("image/") || contentTypeString.startsWith("audio/") || contentTypeString.startsWith("application/octet-stream")) {
            responseFormat = ExtHttpContentType.EXT_HTTP_BINARY;
        } else {
            responseFormat = ExtHttpContentType.EXT_HTTP_TEXT;
        }
    }

    /**
     * An empty body only logs: no success or error callback is posted, so the caller hears nothing
     * for that request.
     */
    private void dispatchResponse(byte[] contentData) {
        if (contentData.length == 0) {
            AppLog.logDebug("ExtHttpConnection", "Connection Get Null Content");
            return;
        }
        switch (responseFormat) {
        case EXT_HTTP_JSON: {
            String jsonText = "";
            try {
                // JSON has four paths: zipped and encrypted (Base64 decode, then gunzip), zipped
                // plain (gunzip), unzipped encrypted (AES decrypt), and plain (UTF-8).
                if (isZipped()) {
                    byte[] zippedData = null;
                    if (requestMode != ExtHttpMode.EXT_HTTP_MODE_NOT_ENCRYPT) {
                        zippedData = NetUtils.decodeBytes(contentData);
                    } else {
                        zippedData = contentData;
                    }
                    jsonText = gunzipToString(zippedData);
                    if (jsonText == null) {
                        jsonText = "";
                    }
                } else if (requestMode != ExtHttpMode.EXT_HTTP_MODE_NOT_ENCRYPT) {
                    jsonText = NetUtils.aesDefaultDecrypt(contentData);
                } else {
                    jsonText = new String(contentData, "UTF-8");
                }
            } catch (Exception e) {
                AppLog.logException("ExtHttpConnection", e);
            }

            AppLog.logDebug("ExtHttpConnection", "Connection Get JSON: " + jsonText);
            // Empty JSON text is reported as an error rather than passed on as JSON.
            if (jsonText.length() == 0) {
                reportError("Connection get null json, maybe AES Decryption Error");
            } else {
                dispatchJson(jsonText);
            }
            break;
        }
        case EXT_HTTP_TEXT: {
            String content = null;
            try {
                // Text is never decrypted, whatever the mode; it is only gunzipped when the Zip
                // header says so.
                if (isZipped()) {
                    content = gunzipToString(contentData);
                    if (content == null) {
                        content = "";
                    }
                } else {
                    content = new String(contentData, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                AppLog.logWarning("ExtHttpConnection", "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
                // Lua alway use utf-8, so we should return at least ISO-Latin-1 or ASCII data
                content = new String(contentData); //todo: 判断测试效果
            } catch (IOException e) {
                e.printStackTrace();
                content = new String(contentData); //todo: 判断测试效果
            }

            AppLog.logDebug("ExtHttpConnection", "Connection Get Text: \n" + content);
            dispatchText(content);
            break;
        }
        case EXT_HTTP_BINARY:
            // Binary data goes on exactly as received, with no unzip or decryption.
            dispatchBinary(contentData);
            break;

        // Reached for any format value other than the three handled above.
        default:
            reportError("Error format");
        }
    }

    private void dispatchJson(String jsonText) {
        CommonUtils.postToGameThread(new JsonCallbackTask(this, jsonText));
    }

    private void dispatchBinary(byte[] contentData) {
        CommonUtils.postToGameThread(new BinaryCallbackTask(this, contentData));
    }

    private void dispatchText(String response) {
        CommonUtils.postToGameThread(new TextCallbackTask(this, response));
    }

    /**
     * Does nothing when timeOut is 0. Otherwise it uses a daemon Timer, so the timer thread never
     * keeps the process alive, and schedules a single run timeOut milliseconds after start.
     */
    private void startTimeoutTimer() {
        if (timeOut > 0) {
            AppLog.logDebug("ExtHttpConnection", String.format("%s Start Connection Timout Timer, for milliseconds: %d", connectionName, timeOut));
            timeoutTimer = new Timer(connectionName + "_timeroutTimer", true);
            timeoutTask = new TimeoutTask(this);

            timeoutTimer.schedule(timeoutTask, timeOut);
        }
    }

    /**
     * Logs only when the request was not cancelled. The error callback is posted only while
     * GameActivity.instance.inBackground is false; otherwise the message is dropped.
     */
    final void reportError(String errorMessage) {
        if (!canceled) {
            AppLog.logError("ExtHttpConnection", "Connection failed without initiative cancellation, errorMsg: " + errorMessage);
        }

        if (!GameActivity.instance.inBackground) {
            CommonUtils.postToGameThread(new ErrorCallbackTask(this, errorMessage));
        }
    }

    final void cancelTimeoutTimer() {
        // finished is set first so that a TimeoutTask about to run sees it and does nothing.
        finished = true;
        AppLog.logDebug("ExtHttpConnection", "Cancel TimeOut Timer " + connectionName);
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // purge drops the cancelled task from the timer's queue.
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * True only when the custom "Zip" header equals "zip" exactly; this is separate from HTTP gzip
     * Content-Encoding, which ConnectionThread already unwraps.
     */
    private boolean isZipped() {
        boolean ret = false;
        String httpZipTag = connection.getHeaderField("Zip");
        if (httpZipTag != null && httpZipTag.equals("zip")) {
            AppLog.logVerbose("ExtHttpConnection", "isZip");
            ret = true;
        }
        return ret;
    }

    private void dispatchDownloadComplete() {
        CommonUtils.postToGameThread(new DownloadCallbackTask(this));
    }

    private static native void initJNI();

    /**
     * Applies the same scheme rule as requests, then posts an OpenUrlTask to
     * GameActivity.uiHandler, which starts the activity.
     */
    public static void openURL(String url)
    {
        AppLog.logVerbose("ExtHttpConnection", "openURL: " + url);

        url = addHttpPrefix(url);

        GameActivity.uiHandler.post(new OpenUrlTask(url));
    }

    static native void releaseJNI();

    public void cancle() {
        try {
            connection.disconnect();
        } catch (Exception e) {}
        AppLog.logWarning("ExtHttpConnection", String.format("Canceling connection: Method: %s, URL: %s",
                connection.getRequestMethod(),
                connection.getURL().toExternalForm()));
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    public native void jniCallLuaBinaryCallback(int responseCode, byte[] outData);

    public native void jniCallLuaDownloadCallback(int responseCode, String filePath);

    public native void jniCallLuaErrorCallback(int responseCode, String errorMessage);

    public native void jniCallLuaJsonCallback(int responseCode, String jsonData);

    public native void jniCallLuaProgressCallback(float progressPercent, byte[] readData);

    public native void jniCallLuaTextCallback(int responseCode, String responseData);

    public native void jniLuaLError(String errorMessage);

    public void setHasAuthCallBack(boolean hasAuthCallBack) {
        this.hasAuthCallBack = hasAuthCallBack;
    }

    public void setHasCommonCallBack(boolean hasCommonCallBack) {
        this.hasCommonCallBack = hasCommonCallBack;
    }

    public void setHasProgressCallBack(boolean hasProgressCallBack) {
        this.hasProgressCallBack = hasProgressCallBack;
    }

    public void setHeaderValue(String field, String value) {
        connection.setRequestProperty(field, value);
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * The body is kept only when the method is already POST, so setRequestMethod must come first;
     * otherwise the body is dropped. Fixed-length streaming sets the Content-Length from the
     * body's byte count.
     */
    public void setRequestBody(String body) {
        if (connection.getRequestMethod().equals("POST")) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.getBytes().length);
            requestBody = body;
        }
    }

    public void setRequestMethod(String method) {
        try {
            // Upper-casing lets "post" match the POST check in setRequestBody.
            connection.setRequestMethod(method.toUpperCase());
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    public void setRequestMode(int value) {
        // Call this before setTimeOut, which reads requestMode.
        requestMode = ExtHttpMode.fromValue(value);
    }

    public void setRequsetFormat(int value) {
        // Sets the expected response format; any value other than UNKNOWN skips the Content-Type
        // inference in readResponseBody.
        responseFormat = ExtHttpContentType.fromValue(value);
    }

    public void setTimeOut(double timeout) {
        switch (requestMode) {
        case EXT_HTTP_MODE_NORMAL:
        case EXT_HTTP_MODE_NOT_ENCRYPT:
            // Seconds are truncated before scaling: 2.7 gives 2000 ms, and 0.5 gives 0, which arms
            // no timer.
            this.timeOut = ((int)timeout) * 1000;
            break;
        case EXT_HTTP_MODE_DOWNLOAD: //下载时不做超时检测
            this.timeOut = 0;
            break;
        }
    }

    /**
     * The headers must be set here, before ConnectionThread calls connect. The timer is armed only
     * after the thread has started.
     */
    public void start() {
        AppLog.logVerbose("ExtHttpConnection", "Start to connnect " + connectionName);

        setHeaderValue("AndroidID", DeviceInfo.getAndroidId());
        setHeaderValue("DeviceID", DeviceInfo.getDeviceId2());
        setHeaderValue("channel", DeviceInfo.getChannelCode());
        setHeaderValue("googleADID", AdvertisingInfo.getAdId());

        // Connect
        new ConnectionThread(this, connectionName).start();
        startTimeoutTimer();
    }
}
