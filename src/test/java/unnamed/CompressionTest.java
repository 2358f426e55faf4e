/*
 * Drives CompressionStream with ByteSource over 400 numbered lines of text. It inflates the output
 * with java.util.zip and checks that it matches the input byte for byte. One case gives ample
 * output room for a single finishing call. The other gives 16 bytes per call and joins the pieces.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

import org.junit.Test;

public class CompressionTest {

    private static byte[] text() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 400; i++) {
            text.append("line ").append(i).append(" of the page\n");
        }
        return text.toString().getBytes();
    }

    /**
     * Input starts at position 0 with all of it available, and the output room and the remaining
     * count start at the same size.
     */
    private static CompressionStream stream(byte[] input, int room) {
        CompressionStream stream = new CompressionStream();
        stream.source = new ByteSource();
        stream.buffer = input;
        stream.available = input.length;
        stream.output = new byte[room];
        stream.remaining = room;
        return stream;
    }

    private static byte[] inflate(byte[] data, int length) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data, 0, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(chunk);
            // Stops an endless loop: getting no output while the inflater wants more input means
            // the compressed data ended too early.
            assertTrue("inflater is stuck", n > 0 || !inflater.needsInput());
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void finishCompressesAllInput() throws Exception {
        byte[] input = text();
        CompressionStream stream = stream(input, 65536);
        // With 64 KiB of room, flush 4 finishes everything in one call, so readSegment returns 1
        // and every input byte is counted.
        assertEquals(1, stream.readSegment(4));
        assertEquals(input.length, stream.inputCount);
        // Every byte written to the output must also be counted as copied.
        assertEquals(stream.outputPos, stream.bytesCopied);
        assertArrayEquals(input, inflate(stream.output, stream.outputPos));
    }

    @Test
    public void smallOutputDrainsOverRepeatedCalls() throws Exception {
        byte[] input = text();
        CompressionStream stream = stream(input, 16);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        int done = 0;
        for (int calls = 0; done == 0 && calls < 10000; calls++) {
            // Each call starts the output window afresh, so outputPos is what that call produced.
            // The 10000-call cap stops a stream that never reports finished.
            stream.outputPos = 0;
            stream.remaining = 16;
            done = stream.readSegment(4);
            joined.write(stream.output, 0, stream.outputPos);
        }
        assertEquals(1, done);
        assertEquals(joined.size(), stream.bytesCopied);
        assertArrayEquals(input, inflate(joined.toByteArray(), joined.size()));
    }
}
