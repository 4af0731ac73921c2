/*
 * Runs a small HTTP server on the loopback interface. Each connection is handled on a pooled
 * thread: the request line names a URL-encoded source, and the reply comes from the cache file or
 * from a live fetch that writes the cache as it streams. A fetch writes to a temporary part file
 * and renames it only when complete, so the cache-hit path sees whole files only. After each
 * served request, the cache file is handed to the disk-usage executor.
 */
package internal.ads.core.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import u58f.u58f.u58f.network.AdLogger;

/**
 * Local video cache proxy on 127.0.0.1. A request for /<url-encoded source URL> is answered from the
 * cached file when there is one, else the source is fetched and streamed to the player while it
 * is written to the cache folder.
 */
public class ProxyServer {
    public final ProxyConfig config;
    public final int port;
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public ProxyServer(ProxyConfig config) {
        this.config = config;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting the video proxy", e);
        }
        port = serverSocket.getLocalPort();
        Thread acceptThread = new Thread(this::acceptLoop, "FlatAdSDK video proxy");
        // A daemon thread, so the accept loop does not keep the process alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public boolean isRunning() {
        return !serverSocket.isClosed();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // Each connection gets its own cached-pool thread, so a slow download does not
                // block other requests.
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                AdLogger.logError("proxy: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            // ISO-8859-1 maps each byte to one char, so header bytes are read without decoding
            // errors.
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            // Reads and discards headers up to the blank line that ends them; range and other
            // headers are not used.
            while (requestLine != null) {
                String header = reader.readLine();
                if (header == null || header.isEmpty()) {
                    break;
                }
            }
            if (requestLine == null) {
                return;
            }
            // The second token of a request line such as GET /<encoded> HTTP/1.1 is the path;
            // dropping its leading slash and URL-decoding it yields the source URL.
            String path = requestLine.split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "utf-8");
            File cacheFile = new File(config.cacheDir, config.fileNameGenerator.generate(url));
            OutputStream out = s.getOutputStream();
            // Cache hits are answered with the whole file, status 200, the MIME type saved on the
            // fetch, and the file size as length.
            if (cacheFile.exists()) {
                writeHeaders(out, HttpURLConnection.HTTP_OK, config.sourceInfoStorage.getMime(url), cacheFile.length());
                try (InputStream in = new FileInputStream(cacheFile)) {
                    copy(in, out, null);
                }
            } else {
                fetch(url, cacheFile, out);
            }
            // Runs after both a hit and a fetch that did not throw, including a non-200 reply.
            config.diskUsage.executor.submit(config.diskUsage.new CachedFileTask(cacheFile));
        } catch (IOException e) {
            AdLogger.logError("proxy: " + e);
        }
    }

    private void fetch(String url, File cacheFile, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The injected headers are set before getResponseCode, which sends the request.
        for (Map.Entry<String, String> header : config.headerInjector.addHeaders(url).entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Passes the source's status on with an empty body; nothing is cached.
                writeHeaders(out, code, "text/plain", 0);
                return;
            }
            String mime = connection.getContentType();
            config.sourceInfoStorage.putMime(url, mime);
            // An unknown length of -1 leaves Content-Length out, and Connection: close ends the
            // body.
            writeHeaders(out, HttpURLConnection.HTTP_OK, mime, connection.getContentLengthLong());
            config.cacheDir.mkdirs();
            // The thread id in the part file name keeps concurrent fetches of the same URL from
            // writing the same temporary file.
            File partFile = new File(config.cacheDir, cacheFile.getName() + "." + Thread.currentThread().getId() + ".download");
            try (InputStream in = connection.getInputStream(); OutputStream file = new FileOutputStream(partFile)) {
                copy(in, out, file);
            } catch (IOException e) {
                // A failed copy removes the partial file and rethrows, and serve logs the
                // exception.
                partFile.delete();
                throw e;
            }
            // The rename happens only after the full body was written, so a cached file is always
            // complete.
            partFile.renameTo(cacheFile);
        } finally {
            connection.disconnect();
        }
    }

    private static void writeHeaders(OutputStream out, int code, String mime, long length) throws IOException {
        // The status text is OK for 200 and Error for any other code.
        StringBuilder headers = new StringBuilder("HTTP/1.1 ").append(code).append(code == HttpURLConnection.HTTP_OK ? " OK" : " Error")
                .append("\r\nContent-Type: ").append(mime);
        if (length >= 0) {
            headers.append("\r\nContent-Length: ").append(length);
        }
        headers.append("\r\nConnection: close\r\n\r\n");
        out.write(headers.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copy(InputStream in, OutputStream out, OutputStream copy) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Each 8 KB chunk goes to the player first, then to the cache file when one is given;
        // reading stops at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            if (copy != null) {
                copy.write(buffer, 0, n);
            }
        }
        out.flush();
    }
}
