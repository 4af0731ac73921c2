/*
 * Runnable that POSTs to a URL and reports the outcome to a StringCallbackListener through
 * ResponseCall. run opens an HttpURLConnection with a 5 s connect timeout and a 10 s read timeout,
 * writes body when gzipBody is set, then writes params through a PrintWriter on the same stream.
 * On HTTP 200 it reads the response, unwrapping gzip when the server says so, and passes it to
 * doSuccess. Any other status goes to doFail; an exception goes to doFail only when listener is
 * non-null; the connection is disconnected in every case.
 */
package u58f.u58f.u58f.network;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.torrono.sdk.response.ResponseCall;
import com.torrono.sdk.response.StringCallbackListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public final class HttpPostTask implements Runnable
{

    public final StringCallbackListener listener;

    public final String url;

    public final Context appContext;

    public final String body;

    /**
     * Controls both the Accept-Encoding and Content-Type headers and whether body is written; body
     * itself is not compressed here.
     */
    public final boolean gzipBody;

    /**
     * Form-style "k=v&k=v" text that is written after the body.
     */
    public final StringBuffer params;

    public PrintWriter writer;

    public HttpPostTask(String url, boolean gzipBody, String body, StringBuffer params, Context appContext, StringCallbackListener listener)
    {
        this.url = url;
        this.gzipBody = gzipBody;
        this.body = body;
        this.params = params;
        this.appContext = appContext;
        this.listener = listener;
    }

    @Override
    public void run()
    {

        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            //向服务器请求，接收任何类型的数据
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            if (gzipBody)
            {
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestProperty("Content-Type", "application/Json; charset=UTF-8");
            }
            //采用post方式
            connection.setRequestMethod("POST");
            //设置连接超时的时间
            connection.setConnectTimeout(5000);
            //设置在读取数据时的超时时间
            connection.setReadTimeout(10000);
            //允许读取服务器响应
            connection.setDoInput(true);
            //允许向服务器写入数据
            connection.setDoOutput(true);
            // A null body throws here; the exception goes to the catch block and reaches doFail
            // when a listener is set.
            byte[] bytes = body.getBytes("UTF-8");
            //获取输出流,输出数据到服务器
            final OutputStream outputStream = connection.getOutputStream();
            if (gzipBody)
            {
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
            }
            writer = new PrintWriter(outputStream);
            writer.write(params.toString());
            writer.flush();
            writer.close();
            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status arrives or the read timeout expires.
            final int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
            {
                InputStream inputStream = connection.getInputStream();
                // Decompresses only when the response's Content-Encoding header says gzip,
                // whatever was requested.
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
                {
                    inputStream = new GZIPInputStream(inputStream);
                }
                final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                final StringBuffer buffer = new StringBuffer();
                String line;
                // readLine drops line terminators, so a multi-line response is joined without
                // newlines.
                while ((line = reader.readLine()) != null)
                {
                    buffer.append(line);
                }
                reader.close();
                inputStream.close();
                final ResponseCall<String> responseCall = new ResponseCall<>(appContext, listener);
                responseCall.doSuccess(buffer);
            }
            else
            {
                final ResponseCall<String> responseCall = new ResponseCall<>(appContext, listener);
                // A second getResponseCode call returns the status already read and does not send
                // a new request.
                final NetworkErrorException exception = new NetworkErrorException("response error code:" + connection.getResponseCode());
                responseCall.doFail(exception);
            }
        }
        catch (Exception e)
        {
            if (listener != null) {
                final ResponseCall<String> responseCall = new ResponseCall<>(appContext, listener);
                responseCall.doFail(e);
            }
        }
        finally
        {
            if (connection != null)
            {
                // Disconnecting in finally covers the success, error-status and exception paths
                // alike.
                connection.disconnect();
            }
        }
    }

}
