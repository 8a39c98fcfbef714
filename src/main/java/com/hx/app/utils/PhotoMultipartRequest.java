package com.hx.app.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * A multipart/form-data POST: one text part per param and one JPEG part per stream, whose field
 * name and file name are the matching entry of fileNames. Session cookie and reply as in
 * CustomRequest.
 */
public class PhotoMultipartRequest extends CustomRequest {
    private static final String BOUNDARY = "----HxMultipartBoundary7MA4YWxkTrZu0gW";

    private final ArrayList<InputStream> files;
    private final ArrayList<String> fileNames;
    private byte[] body;

    public PhotoMultipartRequest(String url, Map<String, String> params, ArrayList<InputStream> files, ArrayList<String> fileNames, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener);
        this.files = files;
        this.fileNames = fileNames;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /** Built once, since the streams can be read only once and a retry sends the body again. */
    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
                }
                byte[] buffer = new byte[8192];
                for (int i = 0; i < files.size(); i++) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileNames.get(i)
                            + "\"; filename=\"" + fileNames.get(i) + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                    for (int n; (n = files.get(i).read(buffer)) != -1; )
                        out.write(buffer, 0, n);
                    files.get(i).close();
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            } catch (IOException e) {
                throw new AuthFailureError("could not read a file to upload", e);
            }
            body = out.toByteArray();
        }
        return body;
    }
}
