/*
 * Posts form fields and one file to a URL as a single multipart request and returns only the HTTP
 * status; any I/O error propagates to the caller.
 */
package com.lk.sdk.exception;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以 multipart/form-data 上传错误日志：普通参数各一段，文件一段（name="file"）
 */
public class UpdateLog {

    /**
     * Separates every part, so it must not occur in any field value or in the file's bytes.
     */
    private static final String BOUNDARY = "----LkSdkLogBoundary7MA4YWxk";

    /**
     * 上传结果
     */
    public static class Response {
        public int statusCode;
    }

    public static Response uploadFile(String url, Map<String, String> params, String fileName, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each field becomes its own part; e.g. key "a" with value "1" yields the boundary
            // line, the name="a" header, a blank line, then "1".
            sb.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                    + entry.getValue() + "\r\n");
        }
        sb.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: text/plain\r\n\r\n");
        OutputStream out = conn.getOutputStream();
        out.write(sb.toString().getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        byte[] b = new byte[8192];
        int len;
        // Copies the file in chunks of up to 8192 bytes until read signals the end of the stream.
        while ((len = in.read(b)) > 0) {
            out.write(b, 0, len);
        }
        in.close();
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        Response response = new Response();
        // Reading the status code completes the request and waits for the server's reply.
        response.statusCode = conn.getResponseCode();
        conn.disconnect();
        return response;
    }
}
