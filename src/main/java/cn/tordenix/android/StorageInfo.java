package cn.tordenix.android;

/**
 * A storage StorageManager found: its root folder and the bytes free there when it looked.
 */
public final class StorageInfo {
	private final String path;
	/**
	 * Read by StorageManager directly when it picks the storage with the most room.
	 */
	final long availableBytes;

	StorageInfo(String path, long availableBytes) {
		this.path = path;
		this.availableBytes = availableBytes;
	}

	public String getPath() {
		return path;
	}
}
