package cn.tordenix.android;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storages a download can go to (the primary external storage, the folders beside it
 * and those mounted under /storage and /mnt) and which of them has the most room.
 */
public final class StorageManager {
	/**
	 * Made lazily in getInstance, under the class lock.
	 */
	private static StorageManager instance;
	private final List<StorageInfo> storages = new ArrayList<StorageInfo>();

	public static synchronized StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}

	/** Looks again at the storages there are now and the room each has. */
	public synchronized void refresh() {
		// Cleared first, so a storage that is gone no longer counts after a refresh.
		storages.clear();
		File primary = Environment.getExternalStorageDirectory();
		// The primary storage goes in first, so it wins ties in getStorageInfo, where only
		// strictly more room replaces the current best.
		add(primary);
		File[] roots = { primary.getParentFile(), new File("/storage"), new File("/mnt") };
		for (File root : roots) {
			// getParentFile is null for a root path, and listFiles gives null for a folder it
			// cannot list; either way that root is skipped.
			File[] dirs = root == null ? null : root.listFiles();
			if (dirs == null) {
				continue;
			}
			for (File dir : dirs) {
				if (dir.isDirectory() && dir.canWrite()) {
					add(dir);
				}
			}
		}
	}

	private void add(File dir) {
		String path = dir.getAbsolutePath();
		// The same folder can turn up under more than one root; it is kept once, under its
		// absolute path.
		for (StorageInfo s : storages) {
			if (s.getPath().equals(path)) {
				return;
			}
		}
		// A folder that does not exist counts as 0 bytes free.
		long available = 0;
		if (dir.exists()) {
			StatFs statfs = new StatFs(path);
			available = statfs.getAvailableBlocksLong() * statfs.getBlockSizeLong();
		}
		storages.add(new StorageInfo(path, available));
	}

	/** The storage with the most room; the primary one while none has more. */
	public synchronized StorageInfo getStorageInfo() {
		// Null until refresh has added a storage.
		StorageInfo best = null;
		for (StorageInfo s : storages) {
			if (best == null || s.availableBytes > best.availableBytes) {
				best = s;
			}
		}
		return best;
	}
}
