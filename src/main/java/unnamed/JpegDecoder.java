/*
 * Decodes sequential Huffman-coded JPEG data, fed in chunks, into packed 0xRRGGBB pixels,
 * optionally downscaled by a power of two. decode() is a resumable state machine. Each call walks
 * the chunk's markers, stores quantization tables, Huffman tables, frame geometry and scan
 * parameters in instance fields, and hands entropy-coded data to decodeBlocks. decodeBlocks pulls
 * bits through fillBits, readBits and the two Huffman decoders, runs idctBlock into per-component
 * byte planes, and calls convertColor per MCU row at full size or per MCU when scaling. The static
 * lookup tables are shared by all instances, loaded from a resource when absent, and released by
 * staticSuperCleaningRoutine.
 */
package unnamed;

import java.io.DataInputStream;

import multime.MultiME;

public class JpegDecoder {

    /**
     * For component c, huffSelectors[2c] is the DC table id (0-3) and huffSelectors[2c+1] the AC
     * table id (4-7); the frame header resets them to 0 and 4, and each scan header overwrites
     * them for its own components.
     */
    private int[] huffSelectors;
    /**
     * DC value of the previous block for each component; each block's DC difference is added to
     * it, and resetBits zeroes it at scan start and after each restart interval.
     */
    private short[] dcPredictor;
    /**
     * Blocks of each component decoded so far in the current MCU row; decodeBlocks derives the
     * block's column and line inside the plane from it, and initScan zeroes it for the scan's
     * components.
     */
    private int[] pendingCount = new int[3];
    /**
     * One byte plane of decoded samples per component: a whole MCU row (8*vSampling lines of
     * blocksPerLine*8 samples) when shift is 0, or a single MCU (vSampling by hSampling blocks)
     * when scaling.
     */
    private byte[][] compOut;
    /**
     * Number of 8x8 blocks per line for each component, from the width scaled by hSampling/maxH
     * and rounded up twice.
     */
    private int[] blocksPerLine = new int[3];
    /**
     * Output size is the image size shifted right by shift, so shift 1 turns 640x480 into 320x240.
     */
    public int outWidth;
    public int outHeight;
    /**
     * Chunk of the current decode call; inputPos is the next unread index and inputRemaining the
     * bytes left, and every reader advances both together.
     */
    private byte[] inputBuf;
    private int inputPos;
    private int inputRemaining;
    /**
     * 0 expects the two leading bytes, 1 and 2 scan for markers, 3 reads the frame component list,
     * 4 decodes entropy-coded blocks, 5 searches for a restart marker, 6 has seen end of image.
     */
    private int state;
    /**
     * Bytes of a skipped segment still to be discarded; decode drops them first on each call, so a
     * skip can span chunks.
     */
    private int skipBytes;
    /**
     * Bytes left in the frame or scan header being parsed, used to skip trailing bytes that are
     * not read explicitly.
     */
    private int segmentLength;
    /**
     * Entropy-coded bits, left-aligned: the next bit to read is bit 31, and bitCount says how many
     * of the top bits are valid.
     */
    private int bitBuffer;
    private int bitCount;
    /**
     * Decoded image as packed 0xRRGGBB ints, row-major with outWidth pixels per row, allocated
     * when the frame header is read.
     */
    int[] outPixels;
    private int componentCount;
    int imageHeight;
    private int[] vSampling = new int[3];
    private int[] hSampling = new int[3];
    /**
     * Quantization table index per component, taken from the frame header and used by idctBlock to
     * pick from dequantTables.
     */
    private int[] quantIndex;
    private int imageWidth;
    /**
     * 512 bytes per Huffman table: entries 0-255 give the code length for each 8-bit prefix (9
     * when the code is longer than 8 bits), and entries 256-511 give the symbol for that prefix.
     */
    private byte[][] huffFastLookup;
    /**
     * Largest vertical and horizontal sampling factors among the components; they fix the MCU size
     * at 8*maxH by 8*maxV pixels.
     */
    private int maxV;
    private int maxH;
    /**
     * Image width and height rounded up to whole MCUs, set only when the frame has more than one
     * component; interleaved scans use them for MCUs per row and for MCU rows.
     */
    private int mcuStrideX;
    private int mcuStrideY;
    /**
     * MCU rows finished in the current scan, or block rows in a one-component scan; convertColor
     * uses it to find the first image line of the buffered data.
     */
    private int rowsDecoded;
    /**
     * Power-of-two downscale: 0 decodes full size, otherwise each output pixel is the sample at
     * every (1 << shift)-th column and line.
     */
    private int shift;
    /**
     * Indexed like huffMinCode and huffMaxCode, by code length minus one: the position in
     * huffValues of the first code of that length, used by decodeHuffmanSlow.
     */
    private short[][] huffValueBase;
    private int scanComponents;
    /**
     * Frame component index for each slot of the current scan.
     */
    private int[] scanComponentIds = new int[3];
    /**
     * Blocks already decoded for the current component inside the current MCU.
     */
    private int blockInComp;
    /**
     * MCUs decoded since the last restart; decodeBlocks stops when this reaches restartInterval.
     */
    private int mcuCounter;
    private int restartInterval;
    /**
     * Pixels per line written by the last convertColor call; decodeBlocks uses it to size the
     * downscaled copy.
     */
    private int rowWidth;
    /**
     * Blocks left in the current MCU row of the scan; the row is finished when this reaches zero.
     */
    private int blocksRemaining;
    /**
     * Blocks in one MCU of an interleaved scan, the sum of vSampling*hSampling over the scan's
     * components: 4+1+1 = 6 for a 2x2 luma with two 1x1 chroma components.
     */
    private int blocksPerMcu;
    /**
     * Component identifiers from the frame header, matched against the identifiers in each scan
     * header.
     */
    private int[] componentIds = new int[3];
    /**
     * One MCU of packed pixels (8*maxH by 8*maxV), used only when shift is non-zero and allocated
     * on first use.
     */
    private int[] tempBuffer;
    private int scanIndex;
    /**
     * Full-size pixel index of the current MCU's top-left corner, or -1 when none has been
     * recorded; convertColor sets it and decodeBlocks clears it after copying.
     */
    private int pendingOutPos;
    /**
     * Shared lookup tables filled by loadTables; clampTable is read with a +256 offset so negative
     * sums still index inside it.
     */
    private static short[] clampTable;
    private static short[] redOffsetTable;
    private static short[] blueOffsetTable;
    /**
     * A 64-entry mapping: natural position i is read from stream-order index zigzag[i], both for
     * quantization values and for coefficients.
     */
    private static int[] zigzag;
    private static int[] baseQuantTable;
    /**
     * For each code length (index = length - 1), the largest code of that length, or -1 when there
     * is none, so the slow decoder keeps extending past that length.
     */
    private int[][] huffMaxCode;
    private int[][] huffMinCode;
    /**
     * Up to four dequantization tables in natural order, each entry already multiplied by
     * baseQuantTable.
     */
    private int[][] dequantTables;
    /**
     * Symbols of each Huffman table in code order.
     */
    private byte[][] huffValues;

    /**
     * Drops the shared tables; because loadTables tests clampTable for null, the next constructor
     * call loads them again.
     */
    public static void staticSuperCleaningRoutine() {
        JpegDecoder.clampTable = null;
        JpegDecoder.redOffsetTable = null;
        JpegDecoder.blueOffsetTable = null;
        JpegDecoder.zigzag = null;
        JpegDecoder.baseQuantTable = null;
    }

    /**
     * Passes the same tag to MultiME.classLoaded as the static initializer below.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("C");
    }

    static {
        MultiME.classLoaded("C");
    }

    /**
     * Turns a raw value of the given bit count into a signed coefficient, where values in the
     * lower half of the range become negative. For bits 3, value 2 is below 4, so it becomes 2 - 8
     * + 1 = -5, while value 5 stays 5.
     */
    private static int extend(final int bits, final int value) {
        return (value < 1 << bits - 1) ? (value + (-1 << bits) + 1) : value;
    }

    /**
     * Fills all shared tables from resource 1 when clampTable is null, synchronized so concurrent
     * constructors do not interleave. It reads 768, 256, 256, 64 and 64 shorts in that fixed
     * order, and hands the stream to ResourceStreams.closeStream on both the success path and the
     * failure path.
     */
    private static synchronized void loadTables() {
        if (JpegDecoder.clampTable == null) {
            DataInputStream open = null;
            try {
                open = ResourceStreams.openResource(1);
                JpegDecoder.clampTable = new short[768];
                JpegDecoder.redOffsetTable = new short[256];
                JpegDecoder.blueOffsetTable = new short[256];
                JpegDecoder.zigzag = new int[64];
                JpegDecoder.baseQuantTable = new int[64];
                // every table is stored as a running sum of deltas
                short clampSum = 0;
                for (int i = 0; i < 768; ++i) {
                    clampSum += open.readShort();
                    JpegDecoder.clampTable[i] = clampSum;
                }
                short redSum = 0;
                for (int i = 0; i < 256; ++i) {
                    redSum += open.readShort();
                    JpegDecoder.redOffsetTable[i] = redSum;
                }
                short blueSum = 0;
                for (int i = 0; i < 256; ++i) {
                    blueSum += open.readShort();
                    JpegDecoder.blueOffsetTable[i] = blueSum;
                }
                short zigzagSum = 0;
                for (int i = 0; i < 64; ++i) {
                    zigzagSum += open.readShort();
                    JpegDecoder.zigzag[i] = zigzagSum;
                }
                short quantSum = 0;
                for (int i = 0; i < 64; ++i) {
                    quantSum += open.readShort();
                    JpegDecoder.baseQuantTable[i] = quantSum;
                }
            }
            catch (Throwable t) {
                ResourceStreams.closeStream(open);
                return;
            }
            ResourceStreams.closeStream(open);
        }
    }

    private void convertColor(final boolean toTemp) {
        // Lines produced by one MCU row, and the first image line they cover.
        final int rows = this.maxV << 3;
        final int firstRow = rows * this.rowsDecoded;
        final int[] position = new int[3];
        final int[] step = new int[3];
        if (this.componentCount == 3) {
            position[0] = 0;
            step[0] = (this.vSampling[0] << 11) / this.maxV;
            position[1] = 0;
            step[1] = (this.vSampling[1] << 11) / this.maxV;
            position[2] = 0;
            step[2] = (this.vSampling[2] << 11) / this.maxV;
        }
        if (!toTemp) {
            this.rowWidth = this.imageWidth;
        }
        else {
            // The last MCU in a row (blocksRemaining 0) covers only the rest of the width: for
            // width 100 and maxH 2 that is 100 % 16 = 4 pixels, and a remainder of 0 means a full
            // MCU.
            this.rowWidth = ((this.blocksRemaining == 0) ? (this.imageWidth % (this.maxH << 3)) : (this.maxH << 3));
            if (this.rowWidth == 0) {
                this.rowWidth = (this.maxH << 3);
            }
        }
        final int[] target = toTemp ? this.tempBuffer : this.outPixels;
        for (int row = 0; row < rows; ++row) {
            // Buffered lines below the image bottom are not written, which drops the padding lines
            // of the last MCU row.
            if (firstRow + row < this.imageHeight && this.componentCount == 3) {
                int out = (firstRow + row) * this.imageWidth;
                if (toTemp) {
                    // Column of this MCU, counted back from the right: the luma line width rounded
                    // up to an even number of blocks, minus one MCU width for this MCU and for
                    // each one still to come. For blocksPerLine[0] 7 (rounded to 8, so 64 pixels),
                    // maxH 2 and two MCUs left, that is 64 - 3*16 = 16.
                    final int blockStart = out + (((this.blocksPerLine[0] + 1 & ~1) << 3) - ((this.blocksRemaining / this.blocksPerMcu + 1) * this.maxH << 3));
                    // Only the first written line records the MCU corner; later lines keep it.
                    if (this.pendingOutPos == -1) {
                        this.pendingOutPos = blockStart;
                    }
                    // In the temporary buffer, each line is one MCU wide.
                    out = row * this.maxH << 3;
                }
                // Sample line of each component times the plane's line length, which is
                // hSampling*8 for single-MCU planes and blocksPerLine*8 for row planes.
                final int yOffset = (position[0] >> 11) * ((toTemp ? this.hSampling : this.blocksPerLine)[0] << 3);
                position[0] += step[0];
                final int cbOffset = (position[1] >> 11) * ((toTemp ? this.hSampling : this.blocksPerLine)[1] << 3);
                position[1] += step[1];
                final int crOffset = (position[2] >> 11) * ((toTemp ? this.hSampling : this.blocksPerLine)[2] << 3);
                position[2] += step[2];
                // Pixels are produced only for this horizontal layout, where each pair of luma
                // samples shares one chroma pair.
                if (this.hSampling[0] == 2 && this.hSampling[1] == 1 && this.hSampling[2] == 1) {
                    // two luma samples share one chroma pair
                    for (int x = 0; x < this.rowWidth >> 1; ++x) {
                        final int y0 = this.compOut[0][yOffset + (x << 1)] & 0xFF;
                        int cb = this.compOut[1][cbOffset + x] & 0xFF;
                        int cr = this.compOut[2][crOffset + x] & 0xFF;
                        // Red and blue offsets come straight from tables indexed by Cr and Cb.
                        // Green uses centred Cb and Cr with 11-bit fixed-point weights, rounded by
                        // adding 1024 before the shift. Each channel then goes through clampTable
                        // at +256, so out-of-range sums are limited before packing.
                        final short red = JpegDecoder.redOffsetTable[cr];
                        final short blue = JpegDecoder.blueOffsetTable[cb];
                        cb -= 128;
                        cr -= 128;
                        final int green = cb * 705 + cr * 1463 + 1024 >> 11;
                        final short r0 = JpegDecoder.clampTable[y0 + red + 256];
                        final short g0 = JpegDecoder.clampTable[y0 - green + 256];
                        final short b0 = JpegDecoder.clampTable[y0 + blue + 256];
                        // Red goes in bits 16-23, green in 8-15 and blue in 0-7, leaving the top
                        // byte zero.
                        target[out++] = (r0 << 16 | g0 << 8 | b0);
                        final int y1 = this.compOut[0][yOffset + (x << 1) + 1] & 0xFF;
                        final short r1 = JpegDecoder.clampTable[y1 + red + 256];
                        final short g1 = JpegDecoder.clampTable[y1 - green + 256];
                        final short b1 = JpegDecoder.clampTable[y1 + blue + 256];
                        target[out++] = (r1 << 16 | g1 << 8 | b1);
                    }
                    // For an odd width, the pair loop leaves one pixel of the last MCU. It is
                    // computed from the last luma sample and the chroma sample covering it.
                    if ((this.imageWidth & 0x1) != 0x0 && this.blocksRemaining == 0) {
                        final int last = toTemp ? 8 * this.maxH : this.imageWidth;
                        final int y = this.compOut[0][yOffset + last - 1] & 0xFF;
                        int cb = this.compOut[1][cbOffset + (last - 1 >> 1)] & 0xFF;
                        int cr = this.compOut[2][crOffset + (last - 1 >> 1)] & 0xFF;
                        final short blue = JpegDecoder.clampTable[y + JpegDecoder.blueOffsetTable[cb] + 256];
                        cb -= 128;
                        cr -= 128;
                        final short green = JpegDecoder.clampTable[y - (cb * 705 + cr * 1463 + 1024 >> 11) + 256];
                        // cr was centred above, so adding 128 restores its table index.
                        target[out] = (JpegDecoder.clampTable[y + JpegDecoder.redOffsetTable[cr + 128] + 256] << 16 | green << 8 | blue);
                    }
                }
            }
        }
    }

    /**
     * Tops up the bit buffer one byte at a time while at least 8 bits are free. An 0xFF followed
     * by 0x00 is a stuffed pair: the zero is skipped and 0xFF is used as data. An 0xFF followed by
     * anything else, or an 0xFF that is the last byte, stops filling, so bits never run into a
     * marker.
     */
    private void fillBits() {
        while (this.bitCount <= 24 && this.inputRemaining > 0) {
            final int value = this.inputBuf[this.inputPos] & 0xFF;
            if (value == 255) {
                if (this.inputRemaining < 2 || this.inputBuf[this.inputPos + 1] != 0) {
                    return;
                }
                ++this.inputPos;
                --this.inputRemaining;
            }
            ++this.inputPos;
            --this.inputRemaining;
            // The new byte goes just below the valid bits: with 5 bits held it is shifted left by
            // 19, filling bits 26 down to 19.
            this.bitBuffer |= value << 24 - this.bitCount;
            this.bitCount += 8;
        }
    }

    /**
     * Parses a DQT segment, which may hold several tables. It returns -2 without consuming
     * anything when the whole segment is not buffered, -1 for a bad table id or a short table, and
     * 0 otherwise.
     */
    private int readQuantTables() {
        if (this.inputRemaining < 4) {
            return -2;
        }
        // The length follows the two marker bytes and counts itself but not the marker, hence the
        // check against length + 2.
        int length = (this.inputBuf[this.inputPos + 2] & 0xFF) << 8 | (this.inputBuf[this.inputPos + 3] & 0xFF);
        if (this.inputRemaining < length + 2) {
            return -2;
        }
        this.inputPos += 4;
        this.inputRemaining -= 4;
        length -= 2;
        while (length > 0) {
            // A non-zero high nibble selects 16-bit big-endian entries (two bytes each) over 8-bit
            // ones.
            final int precision = this.inputBuf[this.inputPos] & 0xF0;
            final boolean wide = precision != 0;
            final int tableId = this.inputBuf[this.inputPos] & 0xF;
            if (tableId >= this.dequantTables.length) {
                return -1;
            }
            ++this.inputPos;
            --this.inputRemaining;
            --length;
            if (length < (wide ? 128 : 64)) {
                return -1;
            }
            // Entries are put into natural order through zigzag and multiplied by the matching
            // baseQuantTable entry, so idctBlock needs only one multiply per coefficient.
            this.dequantTables[tableId] = new int[64];
            if (wide) {
                for (int i = 0; i < 64; ++i) {
                    final int index = JpegDecoder.zigzag[i];
                    this.dequantTables[tableId][i] = ((this.inputBuf[this.inputPos + (index << 1)] & 0xFF) << 8 | (this.inputBuf[this.inputPos + (index << 1) + 1] & 0xFF)) * JpegDecoder.baseQuantTable[i];
                }
                this.inputPos += 128;
                this.inputRemaining -= 128;
                length -= 128;
            }
            else {
                for (int i = 0; i < 64; ++i) {
                    this.dequantTables[tableId][i] = (this.inputBuf[this.inputPos + JpegDecoder.zigzag[i]] & 0xFF) * JpegDecoder.baseQuantTable[i];
                }
                this.inputPos += 64;
                this.inputRemaining -= 64;
                length -= 64;
            }
        }
        return 0;
    }

    /**
     * Decodes one symbol bit by bit, starting with minLength bits. While the code is above the
     * largest code of its length, one more bit is appended. The first length whose maximum is not
     * exceeded holds the code, and its symbol sits at huffValueBase + (code - huffMinCode).
     * Returns -2 when the bits run out, and -1 when no length up to 16 fits or the index falls
     * outside the symbol list.
     */
    private int decodeHuffmanSlow(final int table, final int minLength) {
        // length is zero-based, so index minLength - 1 matches a code of minLength bits.
        int length = minLength - 1;
        int code = this.readBits(minLength);
        if (code < 0) {
            return code;
        }
        while (length < 16 && code > this.huffMaxCode[table][length]) {
            ++length;
            final int bit = this.readBits(1);
            if (bit < 0) {
                return bit;
            }
            code = (code << 1 | bit);
        }
        if (length >= 16) {
            return -1;
        }
        final int valueIndex = this.huffValueBase[table][length] + (code - this.huffMinCode[table][length]);
        if (valueIndex < 0 || valueIndex >= this.huffValues[table].length) {
            return -1;
        }
        return this.huffValues[table][valueIndex] & 0xFF;
    }

    /**
     * Allocates the table holders (16 Huffman slots, 4 quantization slots, 3 components) and loads
     * the shared tables before any data is seen.
     */
    public JpegDecoder() {
        this.compOut = new byte[3][];
        this.huffSelectors = new int[6];
        this.huffMaxCode = new int[16][];
        this.huffMinCode = new int[16][];
        this.huffValueBase = new short[16][];
        this.huffValues = new byte[16][];
        this.huffFastLookup = new byte[16][];
        this.dcPredictor = new short[3];
        this.quantIndex = new int[3];
        this.dequantTables = new int[4][];
        this.pendingOutPos = -1;
        loadTables();
        this.state = 0;
        this.skipBytes = 0;
        this.componentCount = 0;
        this.restartInterval = 0;
        for (int i = 0; i < 3; ++i) {
            this.compOut[i] = null;
            this.huffMaxCode[i] = null;
            this.huffMinCode[i] = null;
            this.huffValueBase[i] = null;
            this.huffValues[i] = null;
            this.huffFastLookup[i] = null;
        }
    }

    /**
     * Sets the block count of the next MCU row and clears each scan component's block counter. A
     * one-component row is that component's blocksPerLine. A multi-component row is blocksPerMcu
     * times the MCUs per row: width 100 with maxH 2 gives mcuStrideX 112, so 7 MCUs of 6 blocks
     * make 42.
     */
    private void initScan() {
        if (this.scanComponents == 1) {
            final int component = this.scanComponentIds[this.scanIndex];
            // Same rounding as blocksPerLine: scale the width by hSampling/maxH rounding up, then
            // round up to whole 8-sample blocks.
            this.blocksRemaining = ((this.hSampling[component] * this.imageWidth + this.maxH - 1) / this.maxH + 7) / 8;
            this.pendingCount[this.scanComponentIds[this.scanIndex]] = 0;
            return;
        }
        this.blocksRemaining = 0;
        for (int i = 0; i < this.scanComponents; ++i) {
            this.blocksRemaining += this.vSampling[this.scanComponentIds[i]] * this.hSampling[this.scanComponentIds[i]];
            this.pendingCount[this.scanComponentIds[i]] = 0;
        }
        this.blocksPerMcu = this.blocksRemaining;
        this.blocksRemaining *= this.mcuStrideX / (8 * this.maxH);
    }

    /**
     * Runs at frame start, at scan start and after each restart interval.
     */
    private void resetBits() {
        for (int i = 0; i < 3; ++i) {
            this.dcPredictor[i] = 0;
        }
        this.bitBuffer = 0;
        this.bitCount = 0;
    }

    /**
     * Decodes blocks until the restart interval is used up, the data runs out or the scan ends.
     * Each block is read into 64 coefficients in stream order and transformed by idctBlock into
     * its component plane; each finished MCU row, or each MCU when scaling, is then
     * colour-converted. On -2 the partial block is undone and state stays 4, so the next call
     * decodes it again from the start.
     */
    private int decodeBlocks() {
        final short[] coefficients = new short[64];
        // One MCU of pixels is maxV*8 by maxH*8, that is maxV*maxH*64 ints.
        if (this.shift != 0 && this.tempBuffer == null) {
            this.tempBuffer = new int[this.maxV * this.maxH << 6];
        }
        do {
            final int component = this.scanComponentIds[this.scanIndex];
            for (int i = 0; i < 64; ++i) {
                coefficients[i] = 0;
            }
            // the input state is saved so that a block cut off by the end of the data can be decoded again later
            final int savedRemaining = this.inputRemaining;
            final int savedBuffer = this.bitBuffer;
            final int savedCount = this.bitCount;
            int result;
            decodeBlock: {
                final int dcLength = this.decodeHuffmanFast(this.huffSelectors[component << 1]);
                if (dcLength < 0) {
                    // Rewinds by the bytes fillBits consumed since the save; the same restore
                    // repeats at every failure point below.
                    this.inputPos -= savedRemaining - this.inputRemaining;
                    this.inputRemaining = savedRemaining;
                    this.bitBuffer = savedBuffer;
                    this.bitCount = savedCount;
                    result = dcLength;
                    break decodeBlock;
                }
                final int dcBits = this.readBits(dcLength);
                if (dcBits < 0) {
                    this.inputPos -= savedRemaining - this.inputRemaining;
                    this.inputRemaining = savedRemaining;
                    this.bitBuffer = savedBuffer;
                    this.bitCount = savedCount;
                    result = dcBits;
                    break decodeBlock;
                }
                // DC is coded as a difference from the previous block of the same component.
                coefficients[0] = (short)(extend(dcLength, dcBits) + this.dcPredictor[component]);
                final int acTable = this.huffSelectors[(component << 1) + 1];
                int index = 1;
                while (index < 64) {
                    final int symbol = this.decodeHuffmanFast(acTable);
                    if (symbol < 0) {
                        this.inputPos -= savedRemaining - this.inputRemaining;
                        this.inputRemaining = savedRemaining;
                        this.bitBuffer = savedBuffer;
                        this.bitCount = savedCount;
                        result = symbol;
                        break decodeBlock;
                    }
                    // The low nibble is the coefficient's bit count and the high nibble the number
                    // of zeros to skip before it. Size 0 with run 15 skips 16 zeros; size 0 with
                    // any other run ends the block and leaves the rest zero.
                    final int size = symbol & 0xF;
                    final int run = symbol >> 4;
                    if (size != 0) {
                        final int bits = this.readBits(size);
                        if (bits < 0) {
                            this.inputPos -= savedRemaining - this.inputRemaining;
                            this.inputRemaining = savedRemaining;
                            this.bitBuffer = savedBuffer;
                            this.bitCount = savedCount;
                            result = bits;
                            break decodeBlock;
                        }
                        index += run;
                        // Clamped so that a run past the end still writes inside the array.
                        if (index >= 64) {
                            index = 63;
                        }
                        coefficients[index] = (short)extend(size, bits);
                        ++index;
                    }
                    else if (run == 15) {
                        index += run;
                        ++index;
                    }
                    else {
                        break;
                    }
                }
                this.dcPredictor[component] = coefficients[0];
                result = 0;
            }
            if (result != 0) {
                return result;
            }
            final int blockRow = this.pendingCount[component] / (this.vSampling[component] * this.hSampling[component]);
            final int blockInMcu = this.pendingCount[component] % (this.vSampling[component] * this.hSampling[component]);
            final int blockColumn = this.hSampling[component] * blockRow + blockInMcu % this.hSampling[component];
            // Blocks in padding columns beyond blocksPerLine are decoded for their bits but not
            // stored.
            if (blockColumn < this.blocksPerLine[component]) {
                if (this.shift == 0) {
                    // Row-plane offset is blockColumn*8 plus blockInMcu/hSampling block lines of
                    // blocksPerLine*64 bytes each, and the stride is one plane line.
                    final int offset = blockColumn + (blockInMcu / this.hSampling[component] * this.blocksPerLine[component] << 3) << 3;
                    this.idctBlock(component, coefficients, this.compOut[component], offset, this.blocksPerLine[component] << 3);
                }
                else {
                    // Single-MCU plane offset is the block line times hSampling*64 plus the block
                    // column times 8, with stride hSampling*8.
                    final int offset = blockInMcu / this.hSampling[component] * (this.hSampling[component] << 6) + (blockInMcu % this.hSampling[component] << 3);
                    this.idctBlock(component, coefficients, this.compOut[component], offset, this.hSampling[component] << 3);
                }
            }
            ++this.pendingCount[component];
            --this.blocksRemaining;
            // When scaling, each completed MCU is converted and copied at once; the modulo uses
            // blocksPerMcu as set by an interleaved scan.
            if (this.blocksRemaining % this.blocksPerMcu == 0 && this.shift != 0) {
                this.convertColor(true);
                // copy the finished MCU from the temporary buffer, keeping every (1 << shift)-th pixel
                final int column = this.pendingOutPos % this.imageWidth;
                final int line = this.pendingOutPos / this.imageWidth;
                // The full-size corner shifted right by shift gives the output corner. The copy
                // stops at outHeight and takes every (1 << shift)-th pixel and line of the MCU.
                final int outX = column >> this.shift;
                final int outY = line >> this.shift;
                int outIndex = outY * this.outWidth + outX;
                int tempIndex = 0;
                for (int y = 0; y < this.maxV << 3 >> this.shift && y + outY < this.outHeight; ++y) {
                    for (int x = 0; x < this.rowWidth >> this.shift; ++x) {
                        this.outPixels[outIndex + x] = this.tempBuffer[tempIndex + (x << this.shift)];
                    }
                    outIndex += this.outWidth;
                    // Advances one line in the output and (1 << shift) MCU lines in tempBuffer.
                    tempIndex += this.maxH << 3 << this.shift;
                }
                this.pendingOutPos = -1;
            }
            // At the end of an MCU row, full-size output converts the whole row here.
            if (this.blocksRemaining == 0) {
                if (this.shift == 0) {
                    this.convertColor(false);
                }
                ++this.rowsDecoded;
                // The scan ends after all MCU rows, or after all block rows of a single component.
                // Height 75 with maxV 2 gives mcuStrideY 80, so 5 MCU rows; the decoder then
                // returns to marker scanning.
                if ((this.scanComponents > 1 && this.rowsDecoded >= this.mcuStrideY / (8 * this.maxV)) || (this.scanComponents == 1 && this.rowsDecoded >= ((this.vSampling[component] * this.imageHeight + this.maxV - 1) / this.maxV + 7) / 8)) {
                    this.state = 2;
                    return 0;
                }
                this.initScan();
            }
            ++this.blockInComp;
            // A one-component scan treats each block as an MCU, so scanIndex wraps and mcuCounter
            // advances after every block.
            if (this.blockInComp >= this.vSampling[component] * this.hSampling[component] || this.scanComponents == 1) {
                this.blockInComp = 0;
                ++this.scanIndex;
                if (this.scanIndex >= this.scanComponents) {
                    this.scanIndex = 0;
                    ++this.mcuCounter;
                }
            }
        } while (this.mcuCounter != this.restartInterval || this.restartInterval <= 0);
        // Once the interval is complete, predictors and bits are reset and state 5 looks for the
        // restart marker.
        this.mcuCounter = 0;
        this.resetBits();
        this.state = 5;
        return 0;
    }

    /**
     * Dequantizes one block and applies a separable integer inverse transform: first down each of
     * the 8 columns into work, then along each row into out at offset, moving stride bytes per
     * row. Multiplications use constants over 256 applied after a right shift by 8. Final values
     * are rounded by +1024 >> 11, raised by 128 and limited through clampTable.
     */
    private void idctBlock(final int component, final short[] coefficients, final byte[] out, int offset, final int stride) {
        final int[] work = new int[64];
        for (int col = 0; col < 8; ++col) {
            // When every entry below the first in a column is zero, the column is its dequantized
            // top value repeated, so the butterfly is skipped.
            if (coefficients[JpegDecoder.zigzag[col + 8]] == 0 && coefficients[JpegDecoder.zigzag[col + 16]] == 0 && coefficients[JpegDecoder.zigzag[col + 24]] == 0 && coefficients[JpegDecoder.zigzag[col + 32]] == 0 && coefficients[JpegDecoder.zigzag[col + 40]] == 0 && coefficients[JpegDecoder.zigzag[col + 48]] == 0 && coefficients[JpegDecoder.zigzag[col + 56]] == 0) {
                final int dc = coefficients[JpegDecoder.zigzag[col]] * this.dequantTables[this.quantIndex[component]][col];
                work[col] = dc;
                work[col + 8] = dc;
                work[col + 16] = dc;
                work[col + 24] = dc;
                work[col + 32] = dc;
                work[col + 40] = dc;
                work[col + 48] = dc;
                work[col + 56] = dc;
            }
            else {
                work[col] = coefficients[JpegDecoder.zigzag[col]] * this.dequantTables[this.quantIndex[component]][col];
                work[col + 8] = coefficients[JpegDecoder.zigzag[col + 8]] * this.dequantTables[this.quantIndex[component]][col + 8];
                work[col + 16] = coefficients[JpegDecoder.zigzag[col + 16]] * this.dequantTables[this.quantIndex[component]][col + 16];
                work[col + 24] = coefficients[JpegDecoder.zigzag[col + 24]] * this.dequantTables[this.quantIndex[component]][col + 24];
                work[col + 32] = coefficients[JpegDecoder.zigzag[col + 32]] * this.dequantTables[this.quantIndex[component]][col + 32];
                work[col + 40] = coefficients[JpegDecoder.zigzag[col + 40]] * this.dequantTables[this.quantIndex[component]][col + 40];
                work[col + 48] = coefficients[JpegDecoder.zigzag[col + 48]] * this.dequantTables[this.quantIndex[component]][col + 48];
                work[col + 56] = coefficients[JpegDecoder.zigzag[col + 56]] * this.dequantTables[this.quantIndex[component]][col + 56];
                // The even part comes from inputs 0, 2, 4 and 6 and the odd part from 1, 3, 5 and
                // 7. Outputs combine them as sums and differences in mirrored positions: 0 with 7,
                // 1 with 6, and so on.
                final int in0 = work[col];
                final int in4 = work[col + 32];
                final int diff26 = work[col + 16] - work[col + 48];
                final int sum26 = work[col + 16] + work[col + 48];
                final int diff04 = in0 - in4;
                final int rot26 = (diff26 >> 8) * 362 - sum26;
                final int even2 = diff04 - rot26;
                final int even1 = diff04 + rot26;
                final int sum04 = in0 + in4;
                final int even3 = sum04 - sum26;
                final int even0 = sum04 + sum26;
                final int diff53 = work[col + 40] - work[col + 24];
                final int sum17 = work[col + 8] + work[col + 56];
                final int sum35 = work[col + 24] + work[col + 40];
                final int odd0 = sum17 + sum35;
                final int rot17 = (sum17 - sum35 >> 8) * 362;
                final int diff17 = work[col + 8] - work[col + 56];
                final int z5 = (diff53 + diff17 >> 8) * 196;
                final int rotOdd = (-diff53 >> 8) * 277 - z5;
                final int odd1 = (diff17 >> 8) * 669 - z5 - odd0;
                final int odd2 = odd1 - rot17;
                final int odd3 = rotOdd - odd2;
                work[col] = even0 + odd0;
                work[col + 8] = even1 + odd1;
                work[col + 16] = even2 - odd2;
                work[col + 24] = even3 - odd3;
                work[col + 32] = even3 + odd3;
                work[col + 40] = even2 + odd2;
                work[col + 48] = even1 - odd1;
                work[col + 56] = even0 - odd0;
            }
        }
        for (int row = 0; row < 64; row += 8) {
            // A row whose only non-zero value is the first yields eight equal samples.
            if (work[row + 1] == 0 && work[row + 2] == 0 && work[row + 3] == 0 && work[row + 4] == 0 && work[row + 5] == 0 && work[row + 6] == 0 && work[row + 7] == 0) {
                final byte b = (byte)JpegDecoder.clampTable[(work[row] + 1024 >> 11) + 128 + 256];
                out[offset] = b;
                out[offset + 1] = b;
                out[offset + 2] = b;
                out[offset + 3] = b;
                out[offset + 4] = b;
                out[offset + 5] = b;
                out[offset + 6] = b;
                out[offset + 7] = b;
            }
            else {
                final int in0 = work[row];
                final int in4 = work[row + 4];
                final int diff26 = work[row + 2] - work[row + 6];
                final int sum26 = work[row + 2] + work[row + 6];
                final int diff04 = in0 - in4;
                final int rot26 = (diff26 >> 8) * 362 - sum26;
                final int even2 = diff04 - rot26;
                final int even1 = diff04 + rot26;
                final int sum04 = in0 + in4;
                final int even3 = sum04 - sum26;
                final int even0 = sum04 + sum26;
                final int diff53 = work[row + 5] - work[row + 3];
                final int sum17 = work[row + 1] + work[row + 7];
                final int sum35 = work[row + 3] + work[row + 5];
                final int odd0 = sum17 + sum35;
                final int rot17 = (sum17 - sum35 >> 8) * 362;
                final int diff17 = work[row + 1] - work[row + 7];
                final int z5 = (diff53 + diff17 >> 8) * 196;
                final int rotOdd = (-diff53 >> 8) * 277 - z5;
                final int odd1 = (diff17 >> 8) * 669 - z5 - odd0;
                final int odd2 = odd1 - rot17;
                final int odd3 = rotOdd - odd2;
                out[offset] = (byte)JpegDecoder.clampTable[(even0 + odd0 + 1024 >> 11) + 128 + 256];
                out[offset + 1] = (byte)JpegDecoder.clampTable[(even1 + odd1 + 1024 >> 11) + 128 + 256];
                out[offset + 2] = (byte)JpegDecoder.clampTable[(even2 - odd2 + 1024 >> 11) + 128 + 256];
                out[offset + 3] = (byte)JpegDecoder.clampTable[(even3 - odd3 + 1024 >> 11) + 128 + 256];
                out[offset + 4] = (byte)JpegDecoder.clampTable[(even3 + odd3 + 1024 >> 11) + 128 + 256];
                out[offset + 5] = (byte)JpegDecoder.clampTable[(even2 + odd2 + 1024 >> 11) + 128 + 256];
                out[offset + 6] = (byte)JpegDecoder.clampTable[(even1 - odd1 + 1024 >> 11) + 128 + 256];
                out[offset + 7] = (byte)JpegDecoder.clampTable[(even0 - odd0 + 1024 >> 11) + 128 + 256];
            }
            offset += stride;
        }
    }

    /**
     * Parses a DHT segment, which may hold several tables. Like readQuantTables, it returns -2
     * without consuming anything when the segment is incomplete and -1 on a bad id or bad counts.
     * Each table is built from canonical codes as per-length min, max and value base for the slow
     * path, a copy of its symbols in huffValues, and the 512-byte fast lookup for codes of up to 8
     * bits.
     */
    private int readHuffmanTables() {
        if (this.inputRemaining < 4) {
            return -2;
        }
        int length = (this.inputBuf[this.inputPos + 2] & 0xFF) << 8 | (this.inputBuf[this.inputPos + 3] & 0xFF);
        if (this.inputRemaining < length + 2) {
            return -2;
        }
        length -= 2;
        this.inputPos += 4;
        this.inputRemaining -= 4;
        while (length > 0) {
            // AC tables are stored after the four DC tables
            if ((this.inputBuf[this.inputPos] & 0xF) > 3) {
                return -1;
            }
            // Class bit 0x10 shifted right by 2 adds 4, so byte 0x11 becomes table 5 and byte 0x01
            // table 1.
            final int tableId = this.inputBuf[this.inputPos] & 0xF | (this.inputBuf[this.inputPos] & 0x10) >> 2;
            ++this.inputPos;
            --this.inputRemaining;
            --length;
            if (length < 16) {
                return -1;
            }
            int symbolCount = 0;
            final short[] counts = new short[16];
            int total = 0;
            for (int i = 0; i < 16; ++i) {
                counts[i] = (short)(this.inputBuf[this.inputPos + i] & 0xFF);
                total += counts[i];
            }
            if (total > length - 16) {
                return -1;
            }
            // codeLengths gets a trailing 0 as a sentinel so the code-generation loop stops after
            // the last symbol.
            final int[] codeLengths = new int[total + 1];
            final int[] codes = new int[total];
            for (int i = 0; i < 16; ++i) {
                for (int n = 1; n <= counts[i]; ++n) {
                    codeLengths[symbolCount] = i + 1;
                    ++symbolCount;
                }
            }
            codeLengths[symbolCount] = 0;
            // Canonical codes: codes of one length are consecutive, and moving to a longer length
            // shifts the next code left once per extra bit. With two codes of length 2 and one of
            // length 3, the codes are 00, 01, then 10 shifted to 100.
            int k = 0;
            int code = 0;
            int currentLength = codeLengths[0];
            while (codeLengths[k] != 0) {
                while (codeLengths[k] == currentLength) {
                    codes[k] = code;
                    ++code;
                    ++k;
                }
                if (codeLengths[k] == 0) {
                    break;
                }
                while (codeLengths[k] != currentLength) {
                    code <<= 1;
                    ++currentLength;
                }
            }
            this.huffMinCode[tableId] = new int[16];
            this.huffMaxCode[tableId] = new int[16];
            this.huffValueBase[tableId] = new short[16];
            int valueIndex = 0;
            for (int l = 0; l < 16; ++l) {
                if (counts[l] == 0) {
                    this.huffMaxCode[tableId][l] = -1;
                }
                else {
                    this.huffValueBase[tableId][l] = (short)valueIndex;
                    this.huffMinCode[tableId][l] = codes[valueIndex];
                    // valueIndex jumps to the last code of this length, then one past it.
                    valueIndex += counts[l] - 1;
                    this.huffMaxCode[tableId][l] = codes[valueIndex];
                    ++valueIndex;
                }
            }
            this.inputPos += 16;
            this.inputRemaining -= 16;
            length -= 16;
            this.huffValues[tableId] = new byte[symbolCount];
            for (int i = 0; i < symbolCount; ++i) {
                this.huffValues[tableId][i] = this.inputBuf[this.inputPos + i];
            }
            this.inputPos += symbolCount;
            this.inputRemaining -= symbolCount;
            length -= symbolCount;
            // first half: code length per 8-bit prefix (9 = longer code), second half: decoded symbol
            this.huffFastLookup[tableId] = new byte[512];
            for (int i = 0; i < 256; ++i) {
                this.huffFastLookup[tableId][i] = 9;
            }
            int symbol = 0;
            for (int bits = 1; bits <= 8; ++bits) {
                for (int n = 0; n < counts[bits - 1]; ++n) {
                    // A code too wide for its bit count means the counts do not form a valid code
                    // set.
                    if (codes[symbol] >= 1 << bits) {
                        return -1;
                    }
                    // Every byte that starts with the code gets its length and symbol, so a 2-bit
                    // code 01 fills entries 64 to 127.
                    final int prefix = codes[symbol] << 8 - bits;
                    for (int fill = 0; fill < 1 << 8 - bits; ++fill) {
                        this.huffFastLookup[tableId][prefix | fill] = (byte)bits;
                        this.huffFastLookup[tableId][256 + (prefix | fill)] = this.huffValues[tableId][symbol];
                    }
                    ++symbol;
                }
            }
        }
        return 0;
    }

    /**
     * Takes count bits from the top of the buffer, refilling first if needed. Returns -2 when even
     * a refill leaves too few bits, and 0 for count 0 without touching the buffer.
     */
    private int readBits(final int count) {
        if (count == 0) {
            return 0;
        }
        if (this.bitCount < count) {
            this.fillBits();
            if (this.bitCount < count) {
                return -2;
            }
        }
        final int value = this.bitBuffer >>> 32 - count;
        this.bitBuffer <<= count;
        this.bitCount -= count;
        return value;
    }

    /**
     * Uses the 8-bit fast table when at least 8 bits are buffered and the code fits. Otherwise it
     * falls back to decodeHuffmanSlow, from 1 bit near the end of data or from 9 bits for longer
     * codes.
     */
    private int decodeHuffmanFast(final int table) {
        if (this.bitCount < 8) {
            this.fillBits();
            if (this.bitCount < 8) {
                return this.decodeHuffmanSlow(table, 1);
            }
        }
        final int peek = this.bitBuffer >>> 24;
        final byte length = this.huffFastLookup[table][peek];
        if (length <= 8) {
            this.bitBuffer <<= length;
            this.bitCount -= length;
            return this.huffFastLookup[table][peek + 256] & 0xFF;
        }
        return this.decodeHuffmanSlow(table, 9);
    }

    /**
     * Feeds the next chunk of JPEG data to the decoder. Returns the number of bytes that could not
     * be consumed yet, or width << 16 | height once the frame header is read when headerOnly is set.
     */
    public final int decode(final byte[] data, final int offset, final int length, final int shift, final boolean headerOnly) {
        // All positions are relative to this chunk. Besides skipBytes, state and the tables,
        // nothing from earlier chunks is kept, so the bytes reported as unconsumed must be passed
        // again at the start of the next chunk.
        this.inputBuf = data;
        this.inputPos = offset;
        this.inputRemaining = length;
        this.shift = shift;
        int result = 0;
        while (result == 0) {
            // A pending skip at least as long as the chunk consumes all of it and reports 0 bytes
            // left.
            while (this.skipBytes > 0) {
                if (this.skipBytes >= this.inputRemaining) {
                    this.skipBytes -= this.inputRemaining;
                    return 0;
                }
                this.inputPos += this.skipBytes;
                this.inputRemaining -= this.skipBytes;
                this.skipBytes = 0;
            }
            switch (this.state) {
                // The first two bytes are passed over without inspection.
                case 0: {
                    if (this.inputRemaining < 2) {
                        return this.inputRemaining;
                    }
                    this.inputPos += 2;
                    this.inputRemaining -= 2;
                    this.state = 1;
                    continue;
                }
                case 1:
                case 2: {
                    if (this.inputRemaining < 2) {
                        return this.inputRemaining;
                    }
                    // Bytes that do not start with 0xFF are passed over one at a time.
                    while (this.inputRemaining >= 2 && result == 0 && this.skipBytes == 0 && (this.state == 1 || this.state == 2)) {
                        if ((this.inputBuf[this.inputPos] & 0xFF) != 0xFF) {
                            ++this.inputPos;
                            --this.inputRemaining;
                            continue;
                        }
                        switch (this.inputBuf[this.inputPos + 1] & 0xFF) {
                            case 0:
                            // 0xFF followed by 0x00 or 0xFF is not taken as a marker here, so only
                            // one byte is stepped over.
                            case 255: {
                                ++this.inputPos;
                                --this.inputRemaining;
                                continue;
                            }
                            // Frame header (SOF0 or SOF1): after the length come precision,
                            // height, width and component count, so 10 bytes must be buffered.
                            // Height and width are big-endian at offsets 1-2 and 3-4 past the
                            // length.
                            case 192:
                            case 193: {
                                if (this.inputRemaining < 4) {
                                    return this.inputRemaining;
                                }
                                this.segmentLength = ((this.inputBuf[this.inputPos + 2] & 0xFF) << 8 | (this.inputBuf[this.inputPos + 3] & 0xFF));
                                if (this.inputRemaining < 10) {
                                    return this.inputRemaining;
                                }
                                this.inputPos += 4;
                                this.inputRemaining -= 4;
                                this.segmentLength -= 2;
                                this.imageWidth = ((this.inputBuf[this.inputPos + 3] & 0xFF) << 8 | (this.inputBuf[this.inputPos + 4] & 0xFF));
                                this.imageHeight = ((this.inputBuf[this.inputPos + 1] & 0xFF) << 8 | (this.inputBuf[this.inputPos + 2] & 0xFF));
                                if (headerOnly) {
                                    this.state = 0;
                                    // Returns width << 16 | height, so 640x480 gives 41943520, and
                                    // resets state so the same data can later be decoded fully.
                                    return this.imageWidth << 16 | this.imageHeight;
                                }
                                this.componentCount = (this.inputBuf[this.inputPos + 5] & 0xFF);
                                // The downscaled pixel count is checked in long arithmetic before
                                // outPixels is allocated.
                                if (this.componentCount < 1 || this.componentCount > this.componentIds.length || (long)(this.imageWidth >> this.shift) * (this.imageHeight >> this.shift) > Integer.MAX_VALUE) {
                                    result = -1;
                                    continue;
                                }
                                this.outWidth = this.imageWidth >> this.shift;
                                this.outHeight = this.imageHeight >> this.shift;
                                this.outPixels = new int[this.outWidth * this.outHeight];
                                for (int i = 0; i < 3; ++i) {
                                    this.huffSelectors[i << 1] = 0;
                                    this.huffSelectors[(i << 1) + 1] = 4;
                                }
                                this.resetBits();
                                this.inputPos += 6;
                                this.inputRemaining -= 6;
                                this.segmentLength -= 6;
                                // The component list is read in state 3, which waits until all of
                                // it is buffered.
                                this.state = 3;
                                continue;
                            }
                            case 196: {
                                // A -2 from a partly buffered table segment ends this call with
                                // the marker still unread, so the segment is parsed again from its
                                // start next time.
                                result = this.readHuffmanTables();
                                continue;
                            }
                            // End of image: later calls return 0.
                            case 217: {
                                this.inputPos += 2;
                                this.inputRemaining -= 2;
                                this.state = 6;
                                continue;
                            }
                            // Scan header (SOS), parsed only when fully buffered. Each listed
                            // component is mapped to its frame index by identifier, or to its slot
                            // number when no identifier matches. Each gets its DC table from the
                            // high nibble and its AC table from the low nibble plus 4.
                            case 218: {
                                if (this.inputRemaining < 4) {
                                    return this.inputRemaining;
                                }
                                this.segmentLength = ((this.inputBuf[this.inputPos + 2] & 0xFF) << 8 | (this.inputBuf[this.inputPos + 3] & 0xFF));
                                if (this.inputRemaining < this.segmentLength + 2) {
                                    return this.inputRemaining;
                                }
                                this.scanComponents = (this.inputBuf[this.inputPos + 4] & 0xFF);
                                if (this.scanComponents < 1 || this.scanComponents > this.componentCount || this.segmentLength < 3 + 2 * this.scanComponents) {
                                    result = -1;
                                    continue;
                                }
                                this.inputPos += 5;
                                this.inputRemaining -= 5;
                                // After removing the length field and count byte here, and two
                                // bytes per component below, the three trailing header bytes
                                // remain and are skipped unread.
                                this.segmentLength -= 3;
                                for (int s = 0; s < this.scanComponents; ++s) {
                                    final int id = this.inputBuf[this.inputPos] & 0xFF;
                                    this.scanComponentIds[s] = s;
                                    for (int c = 0; c < this.componentCount; ++c) {
                                        if (id == this.componentIds[c]) {
                                            this.scanComponentIds[s] = c;
                                            c = this.componentCount;
                                        }
                                    }
                                    final int tables = this.inputBuf[this.inputPos + 1] & 0xFF;
                                    this.huffSelectors[this.scanComponentIds[s] << 1] = tables >> 4;
                                    this.huffSelectors[(this.scanComponentIds[s] << 1) + 1] = 4 + (tables & 0xF);
                                    this.inputPos += 2;
                                    this.inputRemaining -= 2;
                                    this.segmentLength -= 2;
                                }
                                for (int s = 0; s < this.scanComponents; ++s) {
                                    final int c = this.scanComponentIds[s];
                                    final int dcTable = this.huffSelectors[c << 1];
                                    final int acTable = this.huffSelectors[(c << 1) + 1];
                                    // Every table the scan refers to must already be defined.
                                    if (dcTable > 3 || acTable > 7 || this.huffFastLookup[dcTable] == null || this.huffFastLookup[acTable] == null || this.dequantTables[this.quantIndex[c]] == null) {
                                        result = -1;
                                    }
                                }
                                if (result != 0) {
                                    continue;
                                }
                                this.resetBits();
                                this.blockInComp = 0;
                                this.scanIndex = 0;
                                this.mcuCounter = 0;
                                this.rowsDecoded = 0;
                                this.initScan();
                                this.inputPos += this.segmentLength;
                                this.inputRemaining -= this.segmentLength;
                                this.state = 4;
                                continue;
                            }
                            case 219: {
                                result = this.readQuantTables();
                                continue;
                            }
                            // Restart interval (DRI): the segment length minus the four bytes read
                            // here is skipped afterwards.
                            case 221: {
                                if (this.inputRemaining < 4) {
                                    return this.inputRemaining;
                                }
                                this.skipBytes = ((this.inputBuf[this.inputPos + 2] & 0xFF) << 8 | (this.inputBuf[this.inputPos + 3] & 0xFF));
                                if (this.inputRemaining < 6) {
                                    return this.inputRemaining;
                                }
                                this.restartInterval = ((this.inputBuf[this.inputPos + 4] & 0xFF) << 8 | (this.inputBuf[this.inputPos + 5] & 0xFF));
                                this.mcuCounter = 0;
                                this.inputPos += 6;
                                this.inputRemaining -= 6;
                                this.skipBytes -= 4;
                                if (this.skipBytes < 0) {
                                    result = -1;
                                }
                                continue;
                            }
                            // Any other marker's segment is skipped by its length, which counts
                            // its own two bytes, hence the -2.
                            default: {
                                if (this.inputRemaining < 4) {
                                    return this.inputRemaining;
                                }
                                this.skipBytes = ((this.inputBuf[this.inputPos + 2] & 0xFF) << 8 | (this.inputBuf[this.inputPos + 3] & 0xFF));
                                this.inputPos += 4;
                                this.inputRemaining -= 4;
                                this.skipBytes -= 2;
                                if (this.skipBytes < 0) {
                                    result = -1;
                                }
                                continue;
                            }
                        }
                    }
                    continue;
                }
                case 3: {
                    // Each component entry is three bytes: identifier, sampling factors
                    // (horizontal in the high nibble, vertical in the low) and quantization table
                    // index. All entries are validated before any is stored.
                    if (this.inputRemaining < this.componentCount * 3) {
                        return this.inputRemaining;
                    }
                    for (int c = 0; c < this.componentCount; ++c) {
                        final int sampling = this.inputBuf[this.inputPos + c * 3 + 1] & 0xFF;
                        if ((sampling & 0xF) < 1 || (sampling & 0xF) > 4 || sampling >>> 4 < 1 || sampling >>> 4 > 4 || (this.inputBuf[this.inputPos + c * 3 + 2] & 0xFF) >= this.dequantTables.length) {
                            result = -1;
                        }
                    }
                    if (result != 0) {
                        continue;
                    }
                    for (int c = 0; c < this.componentCount; ++c) {
                        this.componentIds[c] = (this.inputBuf[this.inputPos] & 0xFF);
                        final int sampling = this.inputBuf[this.inputPos + 1] & 0xFF;
                        final int low = sampling & 0xF;
                        final int high = sampling >>> 4;
                        if (high > this.maxH) {
                            this.maxH = high;
                        }
                        if (low > this.maxV) {
                            this.maxV = low;
                        }
                        this.hSampling[c] = high;
                        this.vSampling[c] = low;
                        this.quantIndex[c] = (this.inputBuf[this.inputPos + 2] & 0xFF);
                        this.inputPos += 3;
                        this.inputRemaining -= 3;
                        this.segmentLength -= 3;
                    }
                    // Bytes left over in the frame header are skipped.
                    if (this.segmentLength > 0) {
                        this.skipBytes = this.segmentLength;
                    }
                    for (int c = 0; c < this.componentCount; ++c) {
                        this.blocksPerLine[c] = ((this.imageWidth * this.hSampling[c] + this.maxH - 1) / this.maxH + 7) / 8;
                        if (this.shift == 0) {
                            this.compOut[c] = new byte[64 * this.blocksPerLine[c] * this.vSampling[c]];
                        }
                        else {
                            this.compOut[c] = new byte[64 * this.vSampling[c] * this.hSampling[c]];
                        }
                    }
                    this.rowsDecoded = 0;
                    if (this.componentCount > 1) {
                        // Width and height rounded up to whole MCUs: width 100 with maxH 2 gives
                        // 16*7 = 112.
                        this.mcuStrideX = (this.maxH << 3) * ((this.imageWidth + 8 * this.maxH - 1) / (this.maxH << 3));
                        this.mcuStrideY = (this.maxV << 3) * ((this.imageHeight + 8 * this.maxV - 1) / (this.maxV << 3));
                    }
                    // Back to marker scanning until the scan header arrives.
                    this.state = 2;
                    continue;
                }
                case 4: {
                    // A -2 from decodeBlocks keeps state 4 and ends the call, with any rolled-back
                    // block among the unconsumed bytes.
                    result = this.decodeBlocks();
                    continue;
                }
                case 5: {
                    // look for the next restart marker
                    while (this.state == 5) {
                        if (this.inputRemaining < 2) {
                            return this.inputRemaining;
                        }
                        if ((this.inputBuf[this.inputPos] & 0xFF) != 0xFF || this.inputBuf[this.inputPos + 1] == 0) {
                            ++this.inputPos;
                            --this.inputRemaining;
                        }
                        else if ((this.inputBuf[this.inputPos + 1] & 0xFF) < 208 || (this.inputBuf[this.inputPos + 1] & 0xFF) > 215) {
                            this.state = 2;
                        }
                        else {
                            this.state = 4;
                            this.inputPos += 2;
                            this.inputRemaining -= 2;
                        }
                    }
                    continue;
                }
                case 6: {
                    return 0;
                }
                default: {
                    continue;
                }
            }
        }
        // -2 means more data is needed, so the count of unconsumed bytes is returned; -1 is
        // returned as an error.
        if (result == -2) {
            return this.inputRemaining;
        }
        return result;
    }
}
