/*
 * Serialises an ordered list of parts, each a header block plus a nested request body, into one
 * multipart byte stream separated by a caller-supplied boundary. The Build helper collects parts
 * in the order they are appended and passes them, with the boundary, to a new body. getBytes()
 * then sizes a buffer and writes every part followed by the closing boundary.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.LogUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HTTPRequestMultipartBody extends HTTPRequestBody {
    private final static String TAG = "HTTPRequestMultipartBody";
    private byte[] boundary;
    private final static String CRLF = "\r\n";
    private final static String DASHDASH = "--";
    private final static byte[] COLONSPACE = {':', ' '};

    /**
     * Builds a request body that conforms to {@code multipart/form-data} or {@code multipart/mixed}.
     * 支持通过body方式指定文件路径
     *
     * 请按上传body的顺序设置body
     */

    private List<MultipartPart> parts = new ArrayList<MultipartPart>();

    /**
     * One section of the stream: header lines written verbatim with CRLF endings, a blank line,
     * then the nested body's bytes.
     */
    private static class MultipartPart {
        List<String> headerLines = new ArrayList<String>();
        HTTPRequestBody body;
    }

    /**
     * The first pass must size the buffer to exactly what the second pass writes, because
     * ByteBuffer.allocate cannot grow, so each nested body's length() must match its getBytes()
     * size. Example: boundary "abc" and one part with a 24-byte header line and a 5-byte body
     * gives 5 + 26 + 2 for the blank line + 7 for "--abc\r\n" + 2 for the trailing CRLF + 9 for
     * "--abc--\r\n" = 51 bytes.
     */
    @Override
    public byte[] getBytes() {
        int totalLength = 0;

        for (MultipartPart part : parts) {
            int bodyLength = (int) part.body.length();
            totalLength += bodyLength;
            for (String headerLine : part.headerLines) {
                int headerLineLength = headerLine.getBytes().length + CRLF.getBytes().length;
                totalLength += headerLineLength;
            }
            int boundaryLength = CRLF.getBytes().length;
            totalLength += boundaryLength;
        }

        int boundaryLength = DASHDASH.getBytes().length + boundary.length + CRLF.getBytes().length;
        totalLength += parts.size() * boundaryLength;

        int boundaryCRLFLength = parts.size() * CRLF.getBytes().length;
        totalLength += boundaryCRLFLength;

        int endBoundaryLength = DASHDASH.getBytes().length + boundary.length + DASHDASH.getBytes().length + CRLF.getBytes().length;
        totalLength += endBoundaryLength;

        LogUtils.d(TAG, "total length:" + totalLength);

        ByteBuffer dst = ByteBuffer.allocate(totalLength);

        for (MultipartPart part : parts) {
            dst.put(DASHDASH.getBytes());
            dst.put(boundary);
            dst.put(CRLF.getBytes());

            for (String headerLine : part.headerLines) {
                dst.put(headerLine.getBytes());
                dst.put(CRLF.getBytes());
            }
            dst.put(CRLF.getBytes());

            // A null body, which a string body returns for empty text, writes nothing; its
            // length() is also 0, so the sizing still matches.
            byte[] bodyBytes = part.body.getBytes();
            if (bodyBytes != null) {
                dst.put(bodyBytes);
            }
            dst.put(CRLF.getBytes());
        }

        dst.put(DASHDASH.getBytes());
        dst.put(boundary);
        dst.put(DASHDASH.getBytes());
        dst.put(CRLF.getBytes());

        return dst.array();
    }

    public long length() {
        return 0;
    }


    public static class Build {
        private List<MultipartPart> parts = new ArrayList<MultipartPart>();
        byte[] boundary;

        /**
         * A null header list leaves the part with no header lines, so only the blank separator
         * line precedes its body.
         */
        public Build appendBody(HTTPRequestBody body, List<String> headerLines) {
            MultipartPart part = new MultipartPart();
            part.body = body;
            if (headerLines != null) {
                part.headerLines.addAll(headerLines);
            }
            parts.add(part);
            return this;
        }

        public Build boundary(byte[] boundary) {
            this.boundary = boundary;
            return this;
        }

        public HTTPRequestMultipartBody build() {
            HTTPRequestMultipartBody body = new HTTPRequestMultipartBody(boundary);
            body.parts.addAll(parts);
            return body;
        }
    }

    public HTTPRequestMultipartBody(byte[] boundary) {
        this.boundary = boundary;
    }

}
