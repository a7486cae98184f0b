package cn.tordenix.android;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a or 89a) from a stream on its own thread into whole-picture frames: each
 * image is drawn onto the logical screen after the previous one's disposal (none, restore to
 * background, restore to previous), with its colour table, transparency, interlace and delay.
 * The callback hears 1 after the first frame, the frame's number after each later one and -1 at
 * the end; data that is no GIF or yields no frame gives one false. A stream that breaks off after
 * a frame ends the picture there.
 */
public class FrameDecoder extends Thread
{
    /** The logical screen, known before the first callback. */
    public int width;
    public int height;

    private final InputStream in;
    private final DecodeCallback callback;
    /**
     * Volatile because cancel is called from another thread while the decode loop reads it.
     */
    private volatile boolean cancelled = false;
    /**
     * Guarded by this: the decoder thread adds frames while other threads read them.
     */
    private final ArrayList<FrameData> frames = new ArrayList<FrameData>();
    private int nextIndex = 0;

    FrameDecoder(InputStream stream, DecodeCallback callback)
    {
        // Buffered because most reads take a single byte.
        this.in = new BufferedInputStream(stream);
        this.callback = callback;
    }

    /** Stops the decoding; the callback hears nothing more. */
    public final void cancel()
    {
        cancelled = true;
    }

    public final synchronized int getFrameCount()
    {
        return frames.size();
    }

    /** The first frame, or null before it is decoded. */
    public final synchronized Bitmap getImage()
    {
        return frames.isEmpty() ? null : frames.get(0).image;
    }

    /** The frame after the one last returned, going round the frames decoded so far. */
    public final synchronized FrameData next()
    {
        // Call only after the first frame: on an empty list get(0) throws.
        if (nextIndex >= frames.size())
        {
            nextIndex = 0;
        }
        return frames.get(nextIndex++);
    }

    @Override
    public void run()
    {
        boolean ended = false;
        try
        {
            ended = decode();
        }
        catch (IOException e)
        {
            // A broken stream after at least one frame ends the picture normally; before the first
            // frame it counts as failure.
            ended = !frames.isEmpty();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
        if (!cancelled)
        {
            // The final call is (true, -1) or (false, 0); a cancel silences it.
            callback.onDecodeResult(ended, ended ? -1 : 0);
        }
    }

    /** True when at least one frame was decoded. */
    private boolean decode() throws IOException
    {
        byte[] sig = read(6);
        // ISO-8859-1 maps each byte to one char, so the six bytes compare exactly.
        String s = new String(sig, "ISO-8859-1");
        if (!s.equals("GIF87a") && !s.equals("GIF89a"))
        {
            return false;
        }
        width = readShort();
        height = readShort();
        int packed = readByte();
        readByte(); // background colour index
        readByte(); // pixel aspect ratio
        // A table holds 2 << n entries: low bits 7 give 256 colours, and 0 gives 2.
        int[] global = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;

        // Each frame becomes a full-screen bitmap, e.g. 400x300 is 480 KB per frame, so memory
        // grows with the frame count.
        int[] canvas = new int[width * height];
        int[] saved = null;
        int delay = 0;
        int disposal = 0;
        // -1 means none; indexes are 0 to 255, so it never matches.
        int transparent = -1;
        int[] last = null; // previous image's rectangle and disposal: x, y, w, h, disposal
        while (!cancelled)
        {
            int block = readByte();
            if (block == 0x21)
            {
                int label = readByte();
                if (label == 0xF9)
                {
                    byte[] gce = readBlocks();
                    if (gce.length >= 4)
                    {
                        disposal = (gce[0] >> 2) & 7;
                        transparent = (gce[0] & 1) != 0 ? gce[3] & 0xFF : -1;
                        // The delay is in hundredths, low byte first: bytes 10, 0 give 100 ms.
                        delay = (gce[1] & 0xFF | (gce[2] & 0xFF) << 8) * 10;
                    }
                }
                else
                {
                    readBlocks();
                }
            }
            else if (block == 0x2C)
            {
                int ix = readShort();
                int iy = readShort();
                int iw = readShort();
                int ih = readShort();
                int ipacked = readByte();
                int[] colors = (ipacked & 0x80) != 0 ? readColors(2 << (ipacked & 7)) : global;
                int minCodeSize = readByte();
                // The image data is read before colors is checked, so the stream sits at the next
                // block.
                byte[] pixels = lzw(readBlocks(), minCodeSize, iw * ih);
                if (colors == null)
                {
                    return !frames.isEmpty();
                }
                // The previous image's disposal is applied now, before this one is drawn: 2 clears
                // its rectangle to transparent, and 3 restores the canvas from before it.
                if (last != null && last[4] == 2)
                {
                    fill(canvas, last, 0);
                }
                else if (last != null && last[4] == 3 && saved != null)
                {
                    System.arraycopy(saved, 0, canvas, 0, canvas.length);
                }
                // Saved before this image is drawn, so disposal 3 later removes exactly this
                // image.
                saved = disposal == 3 ? canvas.clone() : null;
                boolean interlaced = (ipacked & 0x40) != 0;
                for (int row = 0; row < ih; row++)
                {
                    int y = iy + (interlaced ? interlacedRow(row, ih) : row);
                    if (y >= height)
                    {
                        continue;
                    }
                    for (int col = 0; col < iw && ix + col < width; col++)
                    {
                        int index = pixels[row * iw + col] & 0xFF;
                        // Transparent pixels and indexes past the table leave the canvas
                        // unchanged.
                        if (index != transparent && index < colors.length)
                        {
                            canvas[y * width + ix + col] = colors[index];
                        }
                    }
                }
                // The bitmap copies canvas, so later images keep drawing into the same array.
                Bitmap image = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
                int count;
                synchronized (this)
                {
                    // Browsers show a frame of under 20 ms for 100 ms; so does this.
                    frames.add(new FrameData(image, delay < 20 ? 100 : delay));
                    count = frames.size();
                }
                if (!cancelled)
                {
                    callback.onDecodeResult(true, count);
                }
                // The disposal is kept for the next image; an image without its own extension gets
                // no delay, disposal or transparency.
                last = new int[] { ix, iy, iw, ih, disposal };
                delay = 0;
                disposal = 0;
                transparent = -1;
            }
            else
            {
                // 0x3B ends the picture; anything else is damage, which ends it as well.
                break;
            }
        }
        return !frames.isEmpty();
    }

    /** The picture row of the row-th row sent of an interlaced image ih rows high. */
    private static int interlacedRow(int row, int ih)
    {
        // The four passes take every 8th row from 0, every 8th from 4, every 4th from 2 and every
        // 2nd from 1; for ih 10 the sent rows land on 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        int[] start = { 0, 4, 2, 1 };
        int[] step = { 8, 8, 4, 2 };
        for (int pass = 0; pass < 4; pass++)
        {
            int rows = (ih - start[pass] + step[pass] - 1) / step[pass];
            if (row < rows)
            {
                return start[pass] + row * step[pass];
            }
            row -= rows;
        }
        return 0;
    }

    private void fill(int[] canvas, int[] rect, int color)
    {
        for (int y = rect[1]; y < rect[1] + rect[3] && y < height; y++)
        {
            for (int x = rect[0]; x < rect[0] + rect[2] && x < width; x++)
            {
                canvas[y * width + x] = color;
            }
        }
    }

    /** Decodes count colour indexes from the image's LZW data (variable codes, LSB first). */
    private static byte[] lzw(byte[] data, int minCodeSize, int count)
    {
        byte[] out = new byte[count];
        // Outside 1 to 11 the codes would not fit the 4096-entry table, and every pixel gets index
        // 0.
        if (minCodeSize < 1 || minCodeSize > 11)
        {
            return out;
        }
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int avail = clear + 2;
        int size = minCodeSize + 1;
        int mask = (1 << size) - 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int c = 0; c < clear; c++)
        {
            suffix[c] = (byte) c;
        }
        int old = -1;
        int first = 0;
        int datum = 0;
        int bits = 0;
        int pos = 0;
        int n = 0;
        while (n < count)
        {
            while (bits < size)
            {
                if (pos >= data.length)
                {
                    // Data that runs short leaves the remaining indexes 0.
                    return out;
                }
                // Codes are packed from the low bit: each new byte goes above the bits held.
                datum |= (data[pos++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & mask;
            datum >>>= size;
            bits -= size;
            if (code == clear)
            {
                size = minCodeSize + 1;
                mask = (1 << size) - 1;
                avail = clear + 2;
                old = -1;
                continue;
            }
            if (code == end)
            {
                break;
            }
            // The first code after a clear is output as is and adds no entry.
            if (old == -1)
            {
                out[n++] = suffix[code];
                old = code;
                first = suffix[code] & 0xFF;
                continue;
            }
            int inCode = code;
            int top = 0;
            // A code not yet in the table is the one being defined now.
            if (code >= avail)
            {
                // The code being defined: the previous string plus its own first byte.
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear)
            {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            // At 4096 entries the table is frozen and codes stay 12 bits until the next clear.
            if (avail < 4096)
            {
                prefix[avail] = (short) old;
                suffix[avail] = (byte) first;
                avail++;
                // Widens once avail reaches 2^size: size 3 with mask 7 and avail 8 becomes size 4
                // with mask 15.
                if ((avail & mask) == 0 && avail < 4096)
                {
                    size++;
                    mask += avail;
                }
            }
            old = inCode;
            // The stack holds the string reversed; output stops at count.
            while (top > 0 && n < count)
            {
                out[n++] = stack[--top];
            }
        }
        return out;
    }

    private int[] readColors(int n) throws IOException
    {
        byte[] rgb = read(n * 3);
        int[] colors = new int[n];
        for (int i = 0; i < n; i++)
        {
            // Alpha is always FF; transparency is handled by skipping pixels, not by colour.
            colors[i] = 0xFF000000 | (rgb[3 * i] & 0xFF) << 16 | (rgb[3 * i + 1] & 0xFF) << 8
                    | rgb[3 * i + 2] & 0xFF;
        }
        return colors;
    }

    /** A run of data sub-blocks up to its zero-length terminator, joined. */
    private byte[] readBlocks() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        // A zero length byte ends the run; the end of the stream throws.
        while ((n = readByte()) > 0)
        {
            out.write(read(n));
        }
        return out.toByteArray();
    }

    private byte[] read(int n) throws IOException
    {
        byte[] b = new byte[n];
        int done = 0;
        // Looped because read may return fewer bytes than asked.
        while (done < n)
        {
            int r = in.read(b, done, n - done);
            if (r < 0)
            {
                throw new EOFException();
            }
            done += r;
        }
        return b;
    }

    private int readByte() throws IOException
    {
        int b = in.read();
        if (b < 0)
        {
            throw new EOFException();
        }
        return b;
    }

    private int readShort() throws IOException
    {
        // Low byte first: 0x40, 0x01 give 320.
        return readByte() | readByte() << 8;
    }
}
