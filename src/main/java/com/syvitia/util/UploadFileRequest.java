/*
 * Sends one file, plus optional text fields, as a multipart/form-data POST over HttpURLConnection,
 * and reports progress and the result through a FileUploadListener. The body is written by hand:
 * first the text parts, then the file part named img streamed in 1 KB chunks, then the closing
 * boundary. The response code and body are then read and passed to onFinish. All of this runs on
 * the calling thread, including the listener callbacks.
 */
package com.syvitia.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UploadFileRequest {

    private static final String TAG = "UploadFileRequest";
    private static final int TIME_OUT = 100000000;   //超时时间
    private static final String CHARSET = "utf-8"; //设置编码
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";

    /**
     * 提交文件
     *
     * @param RequestURL     请求的URL
     * @param file           上传的文件
     * @param RequestParams  请求参数 字符串形式
     * @param fileUploadListener  文件上传回调接口
     */
    public static void upload(String RequestURL, File file, Map<String, String> RequestParams, FileUploadListener fileUploadListener) {

        // The same value goes in the Content-Type header and in every part separator; it is random
        // per request, so it is unlikely to occur inside the content.
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成

        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod("POST"); //请求方式
            conn.setRequestProperty("Charset", CHARSET);//设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            // With a null file nothing is sent and no listener method is called.
            if (file != null) {
                /* 当文件不为空，把文件包装并且上传 */
                OutputStream outputSteam = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(outputSteam);
                StringBuffer sb = new StringBuffer();
                // The body opens with a CRLF before the first boundary line.
                sb.append(LINE_END);

                // Each entry becomes one text/plain part: a boundary line, its headers, a blank
                // line, the value and a CRLF.
                if(RequestParams!=null) {
                    for (Map.Entry<String, String> entry : RequestParams.entrySet()) {
                        sb.append(PREFIX);
                        sb.append(BOUNDARY);
                        sb.append(LINE_END);
                        sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                        sb.append("Content-Type: text/plain; charset=utf-8" + LINE_END);
                        sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                        sb.append(LINE_END);
                        sb.append(entry.getValue());
                        sb.append(LINE_END);
                    }
                }

                /**
                 * 文件部分的字段名为 img
                 */
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
                sb.append(LINE_END);
                // getBytes() encodes the part headers and field values with the platform default
                // charset.
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                // total is the progress denominator. For example, after 3 chunks of a 5000-byte
                // file, sum is 3072 and progress is 0.6144. For an empty file the loop body does
                // not run.
                long total = file.length();
                long sum = 0;
                Log.i("cky","total="+total);
                while ((len = is.read(bytes)) != -1) {
                    sum += len;
                    dos.write(bytes, 0, len);
                    // Called once per chunk, after that chunk has been written.
                    fileUploadListener.onProgress(sum,(double)sum*1.0/total);
                }
                is.close();
                dos.write(LINE_END.getBytes());
                // Closing delimiter: "--", the boundary, "--", then CRLF.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                /**
                 * 获取响应码并读取响应内容
                 */
                int res = conn.getResponseCode();
                // sb is reused to collect the response body.
                sb.setLength(0);
                // getInputStream throws IOException on error status codes, so that case reaches
                // onFinish from the catch below.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while(true){
                    String line = in.readLine();
                    if(line==null)
                        break;
                    // readLine strips line terminators, so a multi-line body reaches onFinish
                    // joined without newlines.
                    sb.append(line);
                }
                fileUploadListener.onFinish(res,sb.toString(),conn.getHeaderFields());
                return;
            }
        } catch (MalformedURLException e) {
            // A malformed URL is only printed; the listener gets no callback.
            e.printStackTrace();
        } catch (IOException e) {
            // Failures opening the file or writing the body also land here, with the exception's
            // toString() as responseStr.
            e.printStackTrace();
            // -1, as HttpURLConnection gives when no valid response code can be read
            fileUploadListener.onFinish(-1, e.toString(), Collections.<String, List<String>>emptyMap());
        }
    }


    /**
     * onProgress gets the file bytes written so far and their fraction of file.length(). onFinish
     * gets the HTTP status, the response text and the headers, or -1 with the error text and an
     * empty map.
     */
    public interface FileUploadListener{
        public void onProgress(long sended,double progress);
        public void onFinish(int responseCode,String responseStr, Map<String,List<String>> headers);
    }

}
