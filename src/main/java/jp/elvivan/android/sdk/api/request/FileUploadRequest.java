/*
 * Uploads one file as a multipart/form-data POST under the field name Filedata, always sending the
 * access token. writeBody resolves the spec path either to an application asset or to a file on
 * disk, then sends the body in 1024-byte chunks while reporting progress, and stops early when the
 * callback says it is done. parseResponse turns a 200 reply into the string in its result field.
 */
package jp.elvivan.android.sdk.api.request;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLSocketFactory;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.internal.api.RequestSpec;
import jp.elvivan.android.sdk.internal.api.ResultCallback;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;

import org.json.JSONObject;

public final class FileUploadRequest extends ApiRequest {
    protected FileUploadRequest(SSLSocketFactory sslSocketFactory) {
        super(true, sslSocketFactory);
    }

    @Override
    protected final void writeBody(final HttpURLConnection connection,
                                   RequestSpec spec, ResultCallback callback) throws Exception {
        final long contentLength;
        final String fileName;
        final InputStream in;
        final long fileSize;
        final String path = spec.getPath();

        // A null or empty path fails at once, and execute passes the exception to onError.
        if (path == null || path.length() == 0) {
            throw new FileNotFoundException(path + " was not found.");
        }

        if (path.startsWith("assets/")) {
            // "assets/img/a.png" gives asset path "img/a.png" and upload name "a.png"; the size
            // comes from the asset descriptor, which is closed before the asset is opened as a
            // stream.
            String assetPath = path.substring("assets/".length());
            AssetManager assets = LineSdkContextManager.getSdkContext()
                    .getApplicationContext().getAssets();
            // Assetのファイルサイズを取得
            AssetFileDescriptor desc = assets.openFd(assetPath);
            contentLength = desc.getLength();
            desc.close();

            // Assetを読み込み
            in = assets.open(assetPath);
            fileName = assetPath.substring(assetPath.lastIndexOf("/") + 1);
        } else {
            File file = new File(path);

            if (file.isFile()) {
                fileSize = file.length();
                in = new BufferedInputStream(new FileInputStream(file));
                fileName = file.getName();
            } else {
                // A missing path or a directory leaves the stream null, so the check below rejects
                // it.
                fileSize = 0;
                in = null;
                fileName = null;
            }

            contentLength = fileSize;
        }
        if (in == null || contentLength < 0) {
            throw new FileNotFoundException(path + " was not found.");
        }

        StringBuilder header = new StringBuilder();
        header.append("--AaB03x\r\n");
        header.append("Content-Disposition: form-data; name=\"Filedata\"; filename=\""
                + fileName + "\"\r\n");
        header.append("Content-Type: application/octet-stream" + "\r\n");
        header.append("\r\n");
        final byte[] headerBuffer = header.toString().getBytes("UTF-8");

        StringBuilder footer = new StringBuilder();
        footer.append("\r\n--AaB03x--");
        final byte[] footerBuffer = footer.toString().getBytes("UTF-8");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=AaB03x");
        // Content-Length must equal the header, the raw file bytes and the closing boundary
        // together, because the body is written as exactly those three pieces in that order.
        connection.setRequestProperty("Content-Length",
                String.valueOf(contentLength + headerBuffer.length + footerBuffer.length));

        // Method and headers must already be set here; they cannot be changed once connected.
        connect(connection);

        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(connection.getOutputStream());

            out.write(headerBuffer);

            long readSoFar = 0;
            int progress = 0;
            byte[] tmp = new byte[1024];

            int length;
            boolean shouldNotify = callback != null;
            boolean done = false;

            while ((length = in.read(tmp, 0, tmp.length)) != -1) {
                out.write(tmp, 0, length);
                readSoFar += length;

                // Checked after each chunk is written, so the chunk just read is already sent
                // before stopping.
                done = shouldNotify && callback.isDone();
                if (done) {
                    break;
                }

                // progress is reported in 50 steps
                int percent = (int) (50 * readSoFar / contentLength);
                if (progress < percent) {
                    progress = percent;
                    if (shouldNotify) {
                        callback.onProgress(readSoFar, contentLength);
                    }
                }
            }

            // An early stop returns without the closing boundary; finally still closes both
            // streams.
            if (done) {
                return;
            }

            out.write(footerBuffer);
            out.flush();

        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    @Override
    protected final Object parseResponse(HttpURLConnection connection) throws Exception {
        // Any status other than 200 becomes SERVER_ERROR with the status code and, when the body
        // parses, the server's own code and message.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR,
                    connection.getResponseCode(), parseServerError(connection));
        }

        JSONObject jsonBody = ResponseParser.parseJsonBody(connection);
        // An absent result field yields an empty string.
        return jsonBody.optString("result");
    }
}
