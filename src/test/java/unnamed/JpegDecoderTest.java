/*
 * Compares JpegDecoder with ImageIO on a generated gradient image. It decodes the whole file at
 * full and at half size, and decodes it in 7-byte pieces with each unused tail carried over. It
 * also reads only the header to get the size, and checks that two damaged headers are rejected.
 * ImageIO both writes the test JPEG and serves as the reference decoder.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JpegDecoderTest {
    /**
     * Sizes that are not multiples of 8 or 16, so blocks at the right and bottom edges lie partly
     * outside the image.
     */
    private static final int WIDTH = 37;
    private static final int HEIGHT = 29;

    // A 4:2:0 JPEG of soft colour gradients, as ImageIO writes it.
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Red rises with x, green falls with y and blue rises with both. At x 36, y 28
                // that gives 184, 60 and 188, all within 0 to 255, so no channel spills into the
                // next.
                image.setRGB(x, y, (40 + x * 4) << 16 | (200 - y * 5) << 8 | (60 + x * 2 + y * 2));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // The largest difference of a colour level from what ImageIO decodes, every (1 << shift)-th pixel.
    private static int difference(JpegDecoder decoder, byte[] data, int shift) throws Exception {
        BufferedImage expected = ImageIO.read(new ByteArrayInputStream(data));
        // Each side is shifted right by shift, rounding down: with shift 1 the output is 18 by 14.
        assertEquals(WIDTH >> shift, decoder.outWidth);
        assertEquals(HEIGHT >> shift, decoder.outHeight);
        int worst = 0;
        for (int y = 0; y < decoder.outHeight; y++) {
            for (int x = 0; x < decoder.outWidth; x++) {
                int a = decoder.outPixels[y * decoder.outWidth + x];
                // Output pixel (x, y) is compared with source pixel (x << shift, y << shift), that
                // is, every other pixel when shift is 1.
                int b = expected.getRGB(x << shift, y << shift);
                // s takes the values 0, 8 and 16, so blue, green and red are compared separately.
                for (int s = 0; s < 24; s += 8) {
                    worst = Math.max(worst, Math.abs((a >> s & 255) - (b >> s & 255)));
                }
            }
        }
        return worst;
    }

    /**
     * Finds the first 0xFF byte followed by the given marker code; in JPEG, 0xC0 starts the
     * baseline frame header and 0xC4 a Huffman table.
     */
    private static int offset(byte[] data, int marker) {
        for (int i = 0; i < data.length - 1; i++) {
            if ((data[i] & 255) == 0xFF && (data[i + 1] & 255) == marker) {
                return i;
            }
        }
        throw new AssertionError("no marker " + marker);
    }

    // Full size, and with shift 1 half the size.
    @Test
    public void decodesWholeLikeImageIO() throws Exception {
        byte[] data = jpeg();
        for (int shift = 0; shift <= 1; shift++) {
            JpegDecoder decoder = new JpegDecoder();
            // Decode is taken to return the count of bytes it left unconsumed, as the chunk test
            // uses it. A difference of up to 8 levels allows for rounding between decoders.
            assertEquals(0, decoder.decode(data, 0, data.length, shift, false));
            assertTrue(difference(decoder, data, shift) <= 8);
        }
    }

    @Test
    public void decodesInChunksLikeWhole() throws Exception {
        byte[] data = jpeg();
        JpegDecoder whole = new JpegDecoder();
        whole.decode(data, 0, data.length, 0, false);
        JpegDecoder decoder = new JpegDecoder();
        byte[] tail = new byte[0];
        // Each round puts the bytes the last call left unconsumed in front of the next 7 input
        // bytes. For example, 3 left over plus 7 new make a 10-byte chunk, and if decode returns 3
        // its last 3 bytes are carried again.
        for (int pos = 0; pos < data.length; pos += 7) {
            int n = Math.min(7, data.length - pos);
            byte[] chunk = new byte[tail.length + n];
            System.arraycopy(tail, 0, chunk, 0, tail.length);
            System.arraycopy(data, pos, chunk, tail.length, n);
            int left = decoder.decode(chunk, 0, chunk.length, 0, false);
            assertTrue(left >= 0);
            tail = new byte[left];
            System.arraycopy(chunk, chunk.length - left, tail, 0, left);
        }
        assertArrayEquals(whole.outPixels, decoder.outPixels);
    }

    @Test
    public void headerOnlyGivesSize() throws Exception {
        byte[] data = jpeg();
        // In header-only mode the result packs the width in the upper 16 bits and the height in
        // the lower: 37 << 16 | 29 = 2424861.
        assertEquals(WIDTH << 16 | HEIGHT, new JpegDecoder().decode(data, 0, data.length, 0, true));
    }

    @Test
    public void damagedHeadersFail() throws Exception {
        byte[] data = jpeg();
        // Nine bytes after the frame marker lies the component count, after the length, precision,
        // height and width fields. Zero components must make decode return -1.
        data[offset(data, 0xC0) + 9] = 0;
        assertEquals(-1, new JpegDecoder().decode(data, 0, data.length, 0, false));
        data = jpeg();
        // Four bytes after the Huffman marker lies the class and id byte. Setting bit 2 pushes the
        // table id past 3, which must be rejected.
        data[offset(data, 0xC4) + 4] |= 4;
        assertEquals(-1, new JpegDecoder().decode(data, 0, data.length, 0, false));
    }
}
