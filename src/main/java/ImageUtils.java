import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Helpers for the custom image format: strip extraction, reading and PNG
 * conversion.
 */
public abstract class ImageUtils {

    /**
     * Gets a 12-row strip from the source image data.
     *
     * @param imageRgb Array of bytes containing the source image data.
     * @param srcX X-position of the strip in the source image.
     * @param iconCount Unused.
     * @param frameWidth Width of the strip to extract.
     * @param frameHeight Unused; the strip is always 12 rows high.
     * @return The array of bytes representing the strip data.
     */
    public static byte[] reshapeFrames(final byte[] imageRgb, int srcX,
            int iconCount, int frameWidth, int frameHeight) {

        // The first two bytes are a big-endian header length that does not count themselves, so 2
        // is added. For example, bytes 0x00 0x20 give 32 + 2 = 34 header bytes, all copied
        // unchanged.
        int headerSize = (((imageRgb[0] & 0xFF) << 8) | (imageRgb[1] & 0xFF)) + 2;
        byte[] iconRgb = new byte[headerSize + frameWidth * 12];

        System.arraycopy(imageRgb, 0, iconRgb, 0, headerSize);

        // The copied header still holds the source size, so width and height are overwritten to
        // describe the strip: frameWidth wide and 12 rows high.
        iconRgb[2] = (byte) (frameWidth >> 8);
        iconRgb[3] = (byte) (frameWidth);
        iconRgb[4] = 0; // Height of the strip - always 12.
        iconRgb[5] = 12;

        // Read from the source, not the copy, because the copy's width was just replaced. Source
        // rows lie srcFrameWidth bytes apart, one byte per pixel.
        int srcFrameWidth = ((imageRgb[2] & 0xFF) << 8) | (imageRgb[3] & 0xFF);

        int x, y;

        for (y = 0; y < 12; ++y) {
            for (x = 0; x < frameWidth; ++x) {
                // srcX + frameWidth must not exceed the source width, or a row reads into the next
                // row. The source must have at least 12 rows.
                iconRgb[headerSize + (y * frameWidth) + x]
                        = imageRgb[headerSize + ((y + 0) * srcFrameWidth) + srcX + x];
            }
        }

        return iconRgb;
    }

    /**
     * Read a 32-bit length prefixed byte array from a stream.
     * @param is The stream to read from.
     * @return The byte array.
     */
    public static byte[] readLengthPrefixed(InputStream is) {
        DataInputStream dis;
        byte[] rgb = null;
        try {
            dis = new DataInputStream(is);
            // The length is a big-endian 32-bit int. If readFully hits end of stream, the partly
            // filled array is still returned. If the length itself cannot be read, null is
            // returned.
            rgb = new byte[dis.readInt()];
            dis.readFully(rgb);
        } catch (IOException ioe) {
        } finally {
            try {
                // The stream is closed on every path, including failures.
                is.close();
            } catch (IOException ioe) {
            }
        }
        return rgb;
    }

    /**
     * Generate a PNG from the image data
     * @param imageData Requires custom image format for the byte array
     * @return The PNG Image
     */
    public static Image toPngImage(byte[] imageData) {
        Image image = null;
        try {
            // Width and height are big-endian 16-bit values at bytes 2-5, right after the header
            // length.
            int imageWidth = ((imageData[2] & 0xFF) << 8) | (imageData[3] & 0xFF);
            int imageHeight = ((imageData[4] & 0xFF) << 8) | (imageData[5] & 0xFF);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // PNG Header
            dos.write(new byte[]{
                        (byte) 0x89, 0x50, 0x4e, 0x47,
                        0x0d, 0x0a, 0x1a, 0x0a,
                        0x00, 0x00, 0x00, 0x0d,
                        0x49, 0x48, 0x44, 0x52
                    });
            // IHDR
            dos.writeInt(imageWidth);
            dos.writeInt(imageHeight);
            // Byte 6 packs the bit depth in bits 3-6 and the PNG colour type in bits 0-2. Bit 7 is
            // the transparency flag tested below. Compression, filter and interlace are all 0.
            dos.write(new byte[]{
                        (byte) (imageData[6] >> 3 & 0xF),
                        (byte) (imageData[6] & 0x7),
                        0x0,
                        0x0, 0x0
                    });
            // The CRC runs from offset 12, which skips the 8-byte signature and 4-byte length, to
            // the end of the buffer. So it must be taken right after a chunk's data is written.
            dos.writeInt((int) crc32(baos.toByteArray(), 12));
            // PLTE
            int pos = 37;
            // Byte 7 is signed in Java, so 0xFF arrives as -1 and becomes 255 entries. Each entry
            // is 3 bytes starting at offset 8.
            int paletteSize = imageData[7];
            if (paletteSize < 0) {
                paletteSize += 256;
            }
            dos.writeInt(paletteSize * 3);
            dos.write(new byte[]{0x50, 0x4c, 0x54, 0x45});

            dos.write(imageData, 8, paletteSize * 3);
            dos.writeInt((int) crc32(baos.toByteArray(), pos));
            // Moves past the length, type and CRC (12 bytes) plus the palette data, so pos points
            // at the next chunk's type.
            pos += 12 + (paletteSize * 3);
            // Pixel data starts right after the palette.
            int x = 8 + (paletteSize * 3);

            if ((imageData[6] & 0x80) > 0) {
                // Transparent Color
                dos.writeInt(1);
                dos.write(new byte[]{0x74, 0x52, 0x4e, 0x53});
                dos.writeByte(0);
                dos.writeInt((int) crc32(baos.toByteArray(), pos));
                pos += 12 + 1;
            }

            // IDAT
            byte[] rgb = new byte[(imageWidth * imageHeight) + (imageWidth * imageHeight / imageWidth) + 11];
            // zlib header followed by one final stored (uncompressed) deflate block.
            rgb[0] = (byte) 0x78;
            rgb[1] = (byte) 0xDA;
            rgb[2] = (byte) 0x01;
            // LEN is little-endian and NLEN is its ones' complement. Both are 16 bits, so w*h + h
            // must stay at or below 65535.
            rgb[3] = (byte) (rgb.length - 11);
            rgb[4] = (byte) ((rgb.length - 11) >> 8);
            rgb[5] = (byte) ((rgb.length - 11) ^ 0xFF);
            rgb[6] = (byte) ((rgb.length - 11) >> 8 ^ 0xFF);
            int i, j, y;
            for (y = 0; y < imageHeight; ++y) {
                // Each row goes after its own zero filter byte (filter None). For example, with
                // width 4, rows start at 8, 13, 18 and so on.
                System.arraycopy(imageData, x + (y * imageWidth),
                        rgb, 8 + (y * (imageWidth + 1)), imageWidth);
            }

            i = 1;
            j = 0;
            // Adler-32 over the uncompressed block data, which starts at index 7, after the zlib
            // and block headers.
            for (y = 7; y < rgb.length - 4; ++y) {
                i = (i + (rgb[y] & 0xFF)) % 65521;
                j = (j + i) % 65521;
            }

            // Adler-32 is stored big-endian as (b << 16) + a.
            i = (j << 16) + i;
            rgb[rgb.length - 4] = (byte) (i >>> 24);
            rgb[rgb.length - 3] = (byte) (i >> 16);
            rgb[rgb.length - 2] = (byte) (i >> 8);
            rgb[rgb.length - 1] = (byte) i;

            dos.writeInt(rgb.length);
            dos.write(new byte[]{0x49, 0x44, 0x41, 0x54});
            dos.write(rgb);
            dos.writeInt((int) crc32(baos.toByteArray(), pos));

            // IEND
            dos.write(new byte[]{0x0, 0x0, 0x0, 0x0, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae, 0x42, 0x60, (byte) 0x82});
            rgb = baos.toByteArray();
            dos.close();
            image = Image.createImage(rgb, 0, rgb.length);
        } catch (IOException ioe) {
        }
        return image;
    }
    private static long[] crcTable;

    private static int crc32(byte[] buf, int offset) {

        // Generate CRC table on first use
        if (crcTable == null) {
            crcTable = new long[256];
            int n, k;

            for (n = 0; n < 256; n++) {
                long c = n;
                for (k = 0; k < 8; k++) {
                    if ((c & 1L) == 1L) {
                        // 0xEDB88320 is the reflected CRC-32 polynomial used by PNG.
                        c = 0xEDB88320L ^ (c >> 1);
                    } else {
                        c = c >> 1;
                    }
                }
                crcTable[n] = c;
            }
        }

        // Starting at all ones and inverting at the end gives the standard CRC-32. For example,
        // the bytes "IEND" give 0xAE426082.
        long crc = 0xffffffffL;
        for (int i = offset; i < buf.length; ++i) {
            // Only the low 8 bits of the xor index the table, so the sign extension of buf[i] does
            // not matter.
            crc = (long) ((crc >> 8) ^ crcTable[(int) ((crc ^ (long) buf[i]) & 0xFFL)]);
        }

        return (int) (crc ^ 0xffffffffL);
    }
}
