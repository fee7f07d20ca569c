/*
 * Wraps an input stream and, after every read that returns data, passes the running total of bytes
 * read to the listener, which it shares with the upload entity.
 */
package com.cylario.software.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// 统计已读取字节数，用于下载进度
public class CountingInputStream extends FilterInputStream {
	/**
	 * Must not be null, since each read that returns data calls it; it runs on whichever thread
	 * reads.
	 */
	private final CustomMultipartEntity.ProgressListener mListener;
	private long mTransferred = 0;

	public CountingInputStream(InputStream in, CustomMultipartEntity.ProgressListener listener) {
		super(in);
		mListener = listener;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			mListener.transferred(++mTransferred);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// A result of 0 or -1 leaves the count alone, so reaching the end reports nothing more.
		if (n > 0) {
			mTransferred += n;
			mListener.transferred(mTransferred);
		}
		return n;
	}
}
