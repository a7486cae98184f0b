package cn.tordenix.android;

/**
 * Stand-in for the decoding of ApiClient's two hidden strings (its ad servers' addresses): decrypt
 * gives no address (null), so every ad request takes the SDK's own failure path (ApiClient posts
 * "failed" and the host's listener hears onLoadAdError).
 */
final class CipherHelper {
	private String key;

	final void setKey(String key) {
		this.key = key;
	}

	/** Gives no address: the hidden strings stay undecoded. */
	final String decrypt(String data) {
		// Every caller gets null here and must treat it as having no server address.
		return null;
	}
}
