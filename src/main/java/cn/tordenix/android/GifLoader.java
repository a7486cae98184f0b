/*
 * Runs on its own thread. It accepts only URLs whose text after the last dot is exactly "gif",
 * opens a stream with the owner's timeout and hands it to owner.animImage together with a
 * callback. Any failure before that hand-off posts 3 directly.
 */
package cn.tordenix.android;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads a GIF into owner.animImage; message 2 or 3 is posted later by GifLoadCallback.
 */
public class GifLoader extends Thread {
    static Logger log = new Logger(GifLoader.class.getSimpleName());
    AdDownloader owner;

    GifLoader(AdDownloader owner) {
        this.owner = owner;
    }

    final void sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        this.owner.loadHandler.sendMessage(message);
    }

    @Override
    public void run() {
        try {
            // split takes a regex, so the dot is escaped. The last piece is everything after the
            // final dot, so ".GIF" or a query after ".gif" fails the check.
            String[] parts = this.owner.adUrl.split("\\.");
            if(parts.length <= 0) {
                this.sendMessage(3);
                return;
            }

            String extension = parts[parts.length - 1];
            if(!extension.equals("gif")) {
                this.sendMessage(3);
                return;
            }

            URL url = new URL(this.owner.adUrl);
            URLConnection connection = url.openConnection();
            connection.setReadTimeout(this.owner.timeoutMs);
            connection.setConnectTimeout(this.owner.timeoutMs);
            connection.connect();
            InputStream input = connection.getInputStream();
            // The stream is not closed on this path; animImage receives it and reads from it.
            if(this.owner.animImage != null) {
                this.owner.animImage.setListener(new GifLoadCallback(this));
                this.owner.animImage.setSource(input);
                return;
            }

            input.close();
            this.sendMessage(3);
            return;
        } catch (IOException e) {
            this.sendMessage(3);
            e.printStackTrace();
        }
    }
}
