package cn.tordenix.android;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that gathers writes in a buffer and writes them at the file position in
 * one go: when the buffer is full, before a seek, on flushBuffer() and on close().
 */
public final class RandomAccessFileWriter extends RandomAccessFile {
	/**
	 * Up to 64 KB is held before it reaches the file.
	 */
	private final byte[] buffer = new byte[64 * 1024];
	private int count;

	public RandomAccessFileWriter(String path, String mode) throws IOException {
		super(path, mode);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// A write that does not fit flushes first, keeping the byte order; one bigger than the
		// whole buffer goes straight to the file.
		if (len > buffer.length - count) {
			flushBuffer();
			if (len > buffer.length) {
				super.write(b, off, len);
				return;
			}
		}
		System.arraycopy(b, off, buffer, count, len);
		count += len;
	}

	@Override
	public void seek(long pos) throws IOException {
		// Flushed first so the buffered bytes land at the old position, not the new one.
		flushBuffer();
		super.seek(pos);
	}

	public void flushBuffer() throws IOException {
		if (count > 0) {
			super.write(buffer, 0, count);
			count = 0;
		}
	}

	@Override
	public void close() throws IOException {
		flushBuffer();
		super.close();
	}
}
