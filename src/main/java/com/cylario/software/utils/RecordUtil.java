/*
 * Records from the microphone into a WAV file on a worker thread. startRecord opens and starts an
 * AudioRecord on the caller's thread. The worker then writes a blank header and, in a loop, reads
 * PCM blocks, updates the volume and appends the samples. stopRecord clears the state flag to end
 * that loop and joins the worker, so the real header is in the file once it returns. The state and
 * volume fields are volatile because the worker and callers read and write them from different
 * threads.
 */
package com.cylario.software.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 用AudioRecord录制16位单声道PCM，写成WAV文件。
 * 状态: 0 空闲, 1 录音中。无法录音时向handler发送消息1。
 */
public class RecordUtil {
	private static final int SAMPLE_RATE = 44100;
	/**
	 * Size of a canonical WAV header. This space is reserved first and filled in at the end.
	 */
	private static final int HEADER_SIZE = 44;

	private String mPath;
	private Handler mHandler;
	private volatile int mState = 0;
	private volatile double mAmplitude = 0;
	private Thread mThread;

	public RecordUtil(String path, Handler handler) {
		mPath = path;
		mHandler = handler;
	}

	public int getRecordState() {
		return mState;
	}

	// 最近一段录音的音量(分贝)
	public double getAmplitude() {
		return mAmplitude;
	}

	public void startRecord() {
		// Minimum buffer size in bytes for this format; the worker reads half that many 16-bit
		// samples per block. If the size is a negative error code, the constructor below throws
		// and the catch reports message 1.
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			record.startRecording();
			// startRecording can leave the recorder not recording without throwing. That case is
			// released and reported like an exception.
			if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				record.release();
				mHandler.sendEmptyMessage(1);
				return;
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(1);
			return;
		}
		// Set before the worker starts, so its loop condition already holds on the first check.
		mState = 1;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeWav(record, bufferSize);
			}
		});
		mThread.start();
	}

	public void stopRecord() {
		mState = 0;
		// When nothing was started, mThread is null and this call only clears the flag.
		if (mThread != null) {
			try {
				// 等待文件头写完
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
		}
	}

	private void writeWav(AudioRecord record, int bufferSize) {
		RandomAccessFile out = null;
		try {
			File file = new File(mPath);
			file.getParentFile().mkdirs();
			out = new RandomAccessFile(file, "rw");
			// Cuts any earlier file at this path to zero length, so old audio past the new end
			// cannot remain.
			out.setLength(0);
			// Placeholder header, because the sizes are only known after recording.
			out.write(new byte[HEADER_SIZE]);
			short[] samples = new short[bufferSize / 2];
			byte[] bytes = new byte[samples.length * 2];
			int dataSize = 0;
			while (mState == 1) {
				int n = record.read(samples, 0, samples.length);
				// A negative count is an AudioRecord error code. It ends the loop from the worker
				// side and signals the handler, and the header is still written for the data
				// gathered so far.
				if (n < 0) {
					mState = 0;
					mHandler.sendEmptyMessage(1);
					break;
				}
				long sum = 0;
				for (int i = 0; i < n; i++) {
					// Each square fits in an int, since 32768² is about 1.07e9, and the sum is
					// kept in a long.
					sum += samples[i] * samples[i];
					// Little-endian, low byte first, as WAV stores 16-bit samples.
					bytes[i * 2] = (byte) samples[i];
					bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
				}
				// The volume is 10·log10 of the mean square, so a block with every sample at 100
				// gives 40. A silent or empty block gives 0 instead of taking the log of zero or
				// dividing by zero.
				mAmplitude = sum == 0 ? 0 : 10 * Math.log10((double) sum / n);
				out.write(bytes, 0, n * 2);
				dataSize += n * 2;
			}
			// Returns to the start to overwrite the placeholder now that dataSize is known.
			out.seek(0);
			out.write(header(dataSize));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Stops and releases the recorder on the worker after the loop ends, including after
			// an I/O error.
			record.stop();
			record.release();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static byte[] header(int dataSize) {
		// 44100 samples × 2 bytes gives 88200 bytes per second for mono 16-bit audio.
		int byteRate = SAMPLE_RATE * 2;
		byte[] h = new byte[HEADER_SIZE];
		putString(h, 0, "RIFF");
		// The RIFF size counts everything after this field: the remaining 36 header bytes plus the
		// data.
		putInt(h, 4, 36 + dataSize);
		putString(h, 8, "WAVEfmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1);// PCM
		putShort(h, 22, 1);// 单声道
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, byteRate);
		// Block align is 2 bytes per mono 16-bit frame.
		putShort(h, 32, 2);
		putShort(h, 34, 16);
		putString(h, 36, "data");
		putInt(h, 40, dataSize);
		return h;
	}

	private static void putString(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) {
			// Little-endian. For example, 88200 = 0x15888 is stored as 88 58 01 00.
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
