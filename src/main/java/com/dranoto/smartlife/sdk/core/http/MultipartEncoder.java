/*
 * Writes a multipart/form-data body straight into an HttpURLConnection's output stream. The
 * private constructor sets the boundary header and opens the stream. Then write emits one text
 * part per string parameter, one binary part per file parameter and a closing boundary. Text goes
 * through a PrintWriter in the chosen charset while file bytes go directly to the underlying
 * stream, so the writer is flushed before each raw copy to keep the two in order.
 */
package com.dranoto.smartlife.sdk.core.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

/**
 * @Package: com.dranoto.smartlife.sdk.core.http
 * @Description: multipart编码器
 */
public final class MultipartEncoder {
    private static final Charset utf8Charset = Charset.forName("UTF-8");
    private String charsetName;
    private String boundary;
    private RequestParams params;
    private PrintWriter writer;
    private OutputStream outputStream;

    private MultipartEncoder(HttpURLConnection connection, RequestParams params) throws IOException {
        this.params = params;

        // The boundary comes from the current time, e.g. 1000 millis gives ===1000===; each part
        // starts with it and the body ends with it.
        this.boundary = "===" + System.currentTimeMillis() + "===";
        this.charsetName = params.charset.name();
        // Falls back to UTF-8 when the parameters' charset name is not among the available
        // charsets, so the writer below gets an encoding it can create.
        if(!Charset.availableCharsets().keySet().contains(this.charsetName)) {
            this.charsetName = utf8Charset.name();
        }

        // request headers must be set before the output stream opens the connection
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
        // Opening the stream commits the headers set so far; with the chunked mode set by the
        // caller, data goes out as it is written.
        this.outputStream = connection.getOutputStream();

        try {
            // Auto-flush acts only on println, printf and format, so the appends in write flush by
            // hand.
            this.writer = new PrintWriter(new OutputStreamWriter(this.outputStream, this.charsetName), true);
        } catch (UnsupportedEncodingException e) {
        }

    }

    /**
     * 用multipart的标准格式装载数据
     * @param connection 连接的数据流
     * @param params 请求下文中包含的基本参数
     */
    public static void write(HttpURLConnection connection, RequestParams params) throws IOException {

            // A text part is the boundary line, a Content-Disposition naming the field, a
            // text/plain type with the charset, a blank line, then the value; e.g. city=Paris
            // under ===1000=== yields --===1000===, two header lines, a blank line and Paris, each
            // ended by CRLF.
            MultipartEncoder encoder = new MultipartEncoder(connection, params);
            Iterator iterator = encoder.params.stringParams.entrySet().iterator();

            String name;
            String value;
            while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    name = (String)entry.getKey();
                    value = (String)entry.getValue();
                    encoder.writer.append("--").append(encoder.boundary).append("\r\n");
                    encoder.writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n");
                    encoder.writer.append("Content-Type: text/plain; charset=").append(encoder.charsetName).append("\r\n");
                    encoder.writer.append("\r\n");
                    encoder.writer.append(value).append("\r\n");
                    // Flushing after each part pushes its text through the encoder into the
                    // connection stream.
                    encoder.writer.flush();
            }
            iterator = encoder.params.fileParams.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry fileEntry = (Map.Entry)iterator.next();
                name = (String)fileEntry.getKey();
                File file = (File)fileEntry.getValue();
                value = file.getName();
                encoder.writer.append("--").append(encoder.boundary).append("\r\n");
                encoder.writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"").append(value).append("\"").append("\r\n");
                // The type is guessed from the file name's extension, e.g. photo.png gives
                // image/png; an unknown extension gives null and so application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(value);
                encoder.writer.append("Content-Type: ").append(contentType == null ? "application/octet-stream" : contentType).append("\r\n");
                encoder.writer.append("Content-Transfer-Encoding: binary").append("\r\n");
                encoder.writer.append("\r\n");
                // The part headers must be flushed before the raw copy, or buffered text could
                // land after the file bytes on the shared stream.
                encoder.writer.flush();
                FileInputStream fileInputStream = null;

                try {
                    fileInputStream = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    int reading = -1;

                    // If a read fails, the upload fails with it rather than send a cut-off part.
                    while((reading = fileInputStream.read(buffer)) > 0) {
                        encoder.outputStream.write(buffer, 0, reading);
                    }
                } finally {
                    if(fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (Exception ignored) {
                        }
                    }

                }

                // File bytes are flushed before the trailing CRLF is written through the writer,
                // so the separator follows the content.
                encoder.outputStream.flush();
                encoder.writer.append("\r\n");
                encoder.writer.flush();
            }

            // Two trailing dashes mark the last boundary; closing the writer also closes the
            // connection's output stream.
            encoder.writer.append("--").append(encoder.boundary).append("--").append("\r\n");
            encoder.writer.close();

    }
}
