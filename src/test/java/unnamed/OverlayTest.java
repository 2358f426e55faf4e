/*
 * Checks how an overlay task and the loader thread behave against a local HTTP server that serves
 * a fixed six-byte body on one path. Before each test the platform is booted, the server is
 * started on a free loopback port and System.out is redirected into a buffer, so the line the task
 * prints can be compared as text. After each test the console is restored and the server is
 * stopped. The loader is run with run rather than start, so its effects are complete by the time
 * it returns.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OverlayTest {
    private static final byte[] FILE = { 1, 2, 3, 0, -1, 42 };
    private HttpServer server;
    private String base;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void serve() throws IOException {
        Platform.boot();
        // Port 0 lets the system choose any free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/overlay.bin", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Sending the exact length gives a fixed-length response, so the client sees the
                // body end after these six bytes.
                exchange.sendResponseHeaders(200, FILE.length);
                OutputStream body = exchange.getResponseBody();
                body.write(FILE);
                body.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        out = System.out;
        // Autoflush makes each printed line reach the buffer before the assertions read it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void stop() {
        System.setOut(out);
        server.stop(0);
    }

    @Test
    public void downloadStoresFileAndReports() throws Exception {
        OverlayTask task = new OverlayTask("overlay", new Reporter(), 7);
        // busy is set first, so the final assertion shows that the loader cleared it.
        task.busy = true;
        new LoaderThread(task, base + "/files/overlay.bin?v=2").run();
        assertArrayEquals(FILE, BrowserTest.record("overlay"));
        // The expected line holds the task name, the number given to the constructor and the file
        // name from the URL, without the query string.
        assertEquals("overlay:60 7 s=1&u=overlay.bin", printed.toString().trim());
        assertFalse(task.busy);
    }

    @Test
    public void failedDownloadReportsNothing() {
        OverlayTask task = new OverlayTask("none", new Reporter(), 7);
        task.busy = true;
        // No context is registered for this path, so the server answers 404; nothing may be
        // printed, yet busy must still be cleared.
        new LoaderThread(task, base + "/files/missing.bin").run();
        assertEquals("", printed.toString());
        assertFalse(task.busy);
    }

    @Test
    public void statusOnlyReportsNoDownload() {
        // Built without a URL, the loader only reports a status, with s=0 where the download
        // printed s=1.
        new LoaderThread(new OverlayTask("overlay", new Reporter(), 3)).run();
        assertEquals("overlay:60 3 s=0", printed.toString().trim());
    }
}
