package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The connection over HTTP, used when no socket can be opened: the incoming frames are read from
 * the answer to a request on the server's path, asked again each time an answer ends, and each
 * outgoing packet is posted to the same path. Once closed, no request goes out.
 */
public class HttpFallbackStream extends InputStream {

    private URL url;
    private InputStream input;
    private volatile URLConnection current;
    /**
     * Volatile because close may run on a different thread from the reader.
     */
    private volatile boolean closed;

    public HttpFallbackStream(URL base, String path) throws MalformedURLException {
        url = new URL(base, path);
    }

    public boolean connect() {
        if (closed)
            return false;
        try {
            // Kept so that close can cut off the request currently being read.
            URLConnection connection = current = url.openConnection();
            connection.setUseCaches(false);
            input = connection.getInputStream();
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    public int read() throws IOException {
        int b = input.read();
        // When an answer ends, a new request is made, so -1 comes back only once connect fails, as
        // it always does after close.
        while (b < 0 && connect())
            b = input.read();
        return b;
    }

    public void send(byte[] packet) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        // Must be set before getOutputStream, or posting is refused.
        connection.setDoOutput(true);
        OutputStream output = connection.getOutputStream();
        output.write(packet);
        output.close();
        InputStream answer = connection.getInputStream();
        // The answer is read to its end so the request completes; its content is dropped.
        while (answer.read() >= 0) {
        }
        answer.close();
    }

    /** Ends the answer being read, which the reader then sees end, and asks no more. */
    public void close() {
        closed = true;
        // Only an HTTP connection can be cut off; any other kind is left to end on its own.
        if (current instanceof HttpURLConnection)
            ((HttpURLConnection) current).disconnect();
    }
}
