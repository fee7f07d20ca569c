/*
 * Multipart entity that counts bytes as the library writes the encoded body and passes the running
 * total to a listener after each write.
 */
package com.cylario.software.network;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// 统计已写出字节数的multipart实体，用于上传进度
public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener mListener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// A new counter is made for each writeTo call, so writing the entity twice starts again
		// from 0. The array write is overridden so that a block goes out in one call instead of
		// through FilterOutputStream's byte-by-byte default.
		super.writeTo(new FilterOutputStream(out) {
			private long mTransferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				mTransferred += len;
				mListener.transferred(mTransferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				mListener.transferred(++mTransferred);
			}
		});
	}
}
