/*
 * Stores byte arrays and serialized objects as files in one directory, evicting the least recently
 * used files when a count or byte limit would be exceeded. The nested SizeLimitedStore tracks each
 * file's last-use time and the running totals. CacheHeader can prefix data with a creation time
 * and a lifetime in seconds. A write removes the old file, writes the new one and then records it,
 * which may evict other files. A read refreshes the file's use time and deletes the file if its
 * header shows it has expired.
 */
package com.minobex.uzlearning.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {

	private static Map<String, DiskCache> instances = new HashMap<String, DiskCache>();
	private SizeLimitedStore store;

	/**
	 * Creates the directory if it is missing and throws RuntimeException if that fails; the store
	 * then scans any files already there.
	 */
	private DiskCache(final File root, long maxSize, final int maxCount) {
		if (!root.exists() && !root.mkdirs()) {
			throw new RuntimeException("can't make dirs in " + root.getAbsolutePath());
		}

		store = new SizeLimitedStore(root, maxSize, maxCount);
	}

	/**
	 * Places the cache in a subdirectory named dir under the app's cache directory.
	 */
	public static DiskCache open(Context context, String dir, long maxSize, int maxCount) {
		DebugLog.log("SSSS", "============== ctx =" + context + " === " + context.getCacheDir());
		return openAt(new File(context.getCacheDir(), dir), maxSize, maxCount);
	}

	/**
	 * Reads through readBytes, so a missing or expired entry gives null. Any deserialization
	 * failure, such as a class that no longer matches, is printed and also gives null.
	 */
	public Object getObject(String key) {
		byte[] data = readBytes(key);
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;

		if (data != null) {
			try {
				bais = new ByteArrayInputStream(data);
				ois = new ObjectInputStream(bais);

				return ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns false when no file was deleted, including when the key had none; the totals change
	 * only when this returns true.
	 */
	public boolean remove(String key) {
		return store.deleteKey(key);
	}

	public static DiskCache openAt(File root, long maxSize, int maxCount) {
		// Instances are keyed by absolute path plus the process suffix, so a second openAt on the
		// same directory returns the first instance and ignores its own maxSize and maxCount.
		DiskCache dc = instances.get(root.getAbsoluteFile() + getProcessSuffix());
		if (dc == null) {
			dc = new DiskCache(root, maxSize, maxCount);
			instances.put(root.getAbsolutePath() + getProcessSuffix(), dc);
		}
		return dc;
	}

	private static String getProcessSuffix() {
		return "_" + android.os.Process.myPid();
	}

	/**
	 * Removes any earlier file for the key first, so its count and size leave the totals.
	 * recordFile runs even if the write failed, counting whatever length the file has on disk.
	 */
	public void writeBytes(String key, byte[] bytes) {
		// The file name comes from the key, so this is the same file that remove deletes on the
		// next line.
		File file = store.fileFor(key);
		FileOutputStream stream = null;
		remove(key);

		try {
			stream = new FileOutputStream(file);
			stream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			store.recordFile(file);
		}
	}

	/**
	 * Prefixes data with a header so readBytes can expire it later; expiration is in seconds,
	 * because isExpired multiplies it by 1000.
	 */
	public void writeBytesWithExpiry(String key, byte[] data, int expiration) {
		writeBytes(key, CacheHeader.addHeader(expiration, data));
	}

	public byte[] readBytes(String key) {
		byte[] data = null;
		RandomAccessFile f = null;

		try {
			// touchFile refreshes the last-use time first, so reading an entry moves it to the
			// back of the eviction order.
			File file = store.touchFile(key);
			if (!file.exists()) {
				return null;
			}

			f = new RandomAccessFile(file, "r");

			data = new byte[(int) f.length()];
			f.read(data);

			// Expired entries are deleted only when read, so until then they keep counting toward
			// the size and count limits unless evicted or removed.
			if (CacheHeader.isExpired(data)) {
				remove(key);
				return null;
			}

			// Data written without a header passes through unchanged, so entries from plain
			// writeBytes and from put with -1 read back as stored.
			data = CacheHeader.stripHeader(data);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read error returns null, the same result as a missing entry.
			return null;
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}

	/**
	 * Serializes value in memory before touching disk. An expiration of -1 stores no header, so
	 * the entry never expires; any other value is a lifetime in seconds. If serialization throws,
	 * the error is printed and nothing is written.
	 */
	public void put(String key, Serializable value, int expiration) {
		ByteArrayOutputStream baos;
		ObjectOutputStream oos = null;

		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(value);

			byte[] data = baos.toByteArray();
			if (expiration != -1) {
				writeBytesWithExpiry(key, data, expiration);
			} else {
				writeBytes(key, data);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Header layout: creation time in milliseconds padded to 13 digits, a '-', the lifetime in
	 * seconds and one space, e.g. 0000000012345-60 followed by the data.
	 */
	private static class CacheHeader {
		private static byte[] stripHeader(byte[] data) {
			if (hasHeader(data)) {
				// The first space ends the header, because header characters are only digits and
				// '-', so spaces later in the payload don't matter.
				int pos = indexOf(data, ' ') + 1;
				return copyRange(data, pos, data.length);
			} else {
				return data;
			}
		}

		private static String[] parseHeader(byte[] data) {
			if (hasHeader(data)) {
				// Bytes 0 to 12 are the time and bytes 14 up to the first space are the lifetime;
				// for 0000000012345-60 with its space at 16, this gives 0000000012345 and 60.
				return new String[] { new String(copyRange(data, 0, 13)),
						new String(copyRange(data, 14, indexOf(data, ' '))) };
			} else {
				return null;
			}
		}

		private static boolean hasHeader(byte[] data) {
			// Requires more than 15 bytes, '-' at index 13 and a first space after index 14, so at
			// least one lifetime digit exists.
			return data != null && data.length > 15 && data[13] == '-' && indexOf(data, ' ') > 14;
		}

		private static boolean isExpired(byte[] cache) {
			String[] parts = parseHeader(cache);
			if (parts != null && parts.length == 2) {
				String header = parts[0];
				while (header.startsWith("0")) {
					header = header.substring(1, header.length());
				}

				long time = Long.valueOf(header);
				long duration = Long.valueOf(parts[1]);

				// Lifetime is in seconds: with time 12345 and lifetime 60, the entry expires once
				// the clock passes 72345 ms.
				if (System.currentTimeMillis() > (time + duration * 1000)) {
					return true;
				}
			}
			return false;
		}

		private static byte[] addHeader(int expiration, byte[] cache) {
			byte[] header = buildHeader(expiration).getBytes();
			byte[] withHeader = new byte[header.length + cache.length];
			System.arraycopy(header, 0, withHeader, 0, header.length);
			System.arraycopy(cache, 0, withHeader, header.length, cache.length);
			return withHeader;
		}

		private static int indexOf(byte[] haystack, char needle) {
			for (int i = 0; i < haystack.length; i++) {
				if (haystack[i] == needle) {
					return i;
				}
			}
			return -1;
		}

		private static byte[] copyRange(byte[] original, int from, int to) {
			// Throws if to is before from. If to runs past the end, the copy is padded with zero
			// bytes, since only the smaller of the remaining length and newLength is copied.
			int newLength = to - from;
			if (newLength < 0)
				throw new IllegalArgumentException(from + " > " + to);
			byte[] copy = new byte[newLength];
			System.arraycopy(original, from, copy, 0,
					Math.min(original.length - from, newLength));
			return copy;
		}

		private static String buildHeader(int expiration) {
			// Padding to 13 digits puts the '-' at index 13, which hasHeader checks.
			String time = System.currentTimeMillis() + "";
			while (time.length() < 13) {
				time = "0" + time;
			}
			return time + "-" + expiration + " ";
		}
	}

	/**
	 * Tracks each file's last-use time in fileTimes and keeps the running size and count in atomic
	 * counters; eviction picks the smallest recorded time first.
	 */
	public class SizeLimitedStore {
		private final Map<File, Long> fileTimes = Collections
				.synchronizedMap(new HashMap<File, Long>());
		protected File directory;
		private final long maxSize;
		private final int maxCount;
		private final AtomicLong currentSize;
		private final AtomicInteger currentCount;

		private SizeLimitedStore(File directory, long maxSize, int maxCount) {
			this.directory = directory;
			this.maxSize = maxSize;
			this.maxCount = maxCount;
			currentSize = new AtomicLong();
			currentCount = new AtomicInteger();
			loadExistingFiles();
		}

		private boolean deleteKey(String key) {
			// touchFile adds an existing file to fileTimes. The size is read before delete, since
			// a deleted file reports length 0.
			File f = touchFile(key);
			long size = sizeOf(f);
			boolean deleted = f.delete();
			if (deleted) {
				fileTimes.remove(f);
				currentCount.addAndGet(-1);
				currentSize.addAndGet(-size);
			}
			return deleted;
		}

		/**
		 * The scan runs on a new thread, so the constructor returns before it finishes. Until
		 * then, the totals read zero and fileTimes may be partial; the scan's results then replace
		 * the totals with set.
		 */
		private void loadExistingFiles() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					File[] files = directory.listFiles();
					if (files != null) {
						int size = 0, count = 0;
						for (File file : files) {
							size += sizeOf(file);
							count++;
							fileTimes.put(file, file.lastModified());
						}

						currentSize.set(size);
						currentCount.set(count);
					}
				}
			}).start();
		}

		/**
		 * Called after the file is written. With maxCount 3 and 3 files tracked, c becomes 2 after
		 * one eviction, the loop stops, and the count goes back to 3.
		 */
		private void recordFile(File file) {
			// 防止文件数溢出
			int c = currentCount.get();
			// evictOldest returns 0 when nothing is tracked, yet c still drops on each pass, so
			// this loop always ends.
			while (c + 1 > maxCount) {
				c = currentCount.addAndGet(-1);
				long decrease = evictOldest();
				currentSize.addAndGet(-decrease);
			}

			currentCount.addAndGet(1);

			// 防止文件大小溢出
			long size = sizeOf(file);
			// With maxSize 100, 90 bytes in use and a 20-byte file, evicting a 30-byte file leaves
			// 60. Then 60 + 20 fits, and the total ends at 80.
			long current = currentSize.get();
			// Evicts until the new file's size fits under maxSize, or nothing is left to evict.
			while (current + size > maxSize && !fileTimes.isEmpty()) {
				currentCount.addAndGet(-1);
				long decrease = evictOldest();
				current = currentSize.addAndGet(-decrease);
			}

			currentSize.addAndGet(size);
			Long now = System.currentTimeMillis();
			file.setLastModified(now);
			// The new file enters fileTimes only now, so the eviction loops above can't choose it.
			fileTimes.put(file, now);
		}

		private File touchFile(String key) {
			File file = fileFor(key);
			// A missing file is not tracked: eviction could never delete it.
			if (file.exists()) {
				Long now = System.currentTimeMillis();
				file.setLastModified(now);
				fileTimes.put(file, now);
			}

			return file;
		}

		private long sizeOf(File file) {
			return file.length();
		}

		private File fileFor(String key) {
			// The file is named by the key's hashCode in decimal, which may carry a minus sign.
			return new File(directory, "" + key.hashCode());
		}

		/**
		 * Scans every entry for the smallest time and returns the evicted file's size, or 0 when
		 * nothing is tracked; the caller adjusts both totals.
		 */
		private long evictOldest() {
			long size = 0;

			if (fileTimes.isEmpty()) {
				return size;
			}

			final Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
			File oldestFile = null;
			Long oldestValue = null;

			// Holding the map's lock stops other threads from changing fileTimes during the scan.
			synchronized (fileTimes) {
				for (Map.Entry<File, Long> entry : entries) {
					if (oldestFile == null) {
						oldestFile = entry.getKey();
						oldestValue = entry.getValue();
					} else {
						Long lastValueOfEntry = entry.getValue();
						if (lastValueOfEntry < oldestValue) {
							oldestFile = entry.getKey();
							oldestValue = lastValueOfEntry;
						}
					}
				}
			}

			size = sizeOf(oldestFile);
			// The entry leaves fileTimes only when the delete succeeds.
			if (oldestFile.delete()) {
				fileTimes.remove(oldestFile);
			}

			return size;
		}
	}
}
