package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

/**
 * AppDownloader's download messages on its thread, numbered as AdDownloader's MainHandler numbers
 * them: 1 started, 2 progress, 3 nothing, 4 ended (the file is offered for install), 7 already
 * downloading, 8 open (the file, or download it again when it is gone).
 */
final class AppDownloadHandler extends Handler {
	private final AppDownloader owner;

	AppDownloadHandler(AppDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		// An interrupted thread skips the SDK's handling, but the message still goes to super.
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 1:
				owner.showDownloadStart();
				break;
			case 2:
				owner.checkProgress();
				break;
			case 3:
				AppDownloader.noOp();
				break;
			case 4:
				owner.openFile();
				break;
			case 7:
				owner.showDownloading();
				break;
			case 8:
				owner.installOrDownload();
				break;
			// Numbers 5 and 6, and any others, are ignored.
			default:
				break;
			}
		}
		super.handleMessage(msg);
	}
}
