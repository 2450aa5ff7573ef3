/*
 * Redirects servlet output into a ByteArrayOutputStream supplied by the caller, so written bytes
 * can be read or changed after the response body is produced.
 */
package com.melnelor.bdf.base.filters;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * 写入内存缓冲区的ServletOutputStream
 */
public class FilterServletOutputStream extends ServletOutputStream {

	/**
	 * Owned by the caller, which reads the captured bytes from it.
	 */
	private final ByteArrayOutputStream output;

	public FilterServletOutputStream(ByteArrayOutputStream output) {
		this.output = output;
	}

	@Override
	public void write(int b) {
		output.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		output.write(b, off, len);
	}

	/**
	 * Writes go to memory and never block, so the stream is always ready.
	 */
	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
		// Non-blocking output through a WriteListener is not supported by this stream.
		throw new UnsupportedOperationException();
	}
}
