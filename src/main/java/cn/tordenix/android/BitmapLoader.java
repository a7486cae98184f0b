/*
 * Runs on its own thread. It fetches the ad URL with an HTTP GET, using the owner's timeout for
 * both connecting and reading, and buffers the whole body in memory before decoding it. Every
 * outcome is reported through the owner's loadHandler, so the result is handled on that handler's
 * thread, not on this one.
 */
package cn.tordenix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at owner.adUrl, stores it in owner.bitmap and posts 2, or posts 3 on any
 * failure.
 */
public class BitmapLoader extends Thread {
    private static Logger log = new Logger(BitmapLoader.class.getSimpleName());
    AdDownloader owner;

    BitmapLoader(AdDownloader owner) {
        this.owner = owner;
    }

    /**
     * Builds a fresh Message carrying only the what code and queues it on the owner's loadHandler;
     * the handler decides what each code means.
     */
    private void sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        this.owner.loadHandler.sendMessage(message);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. An
     * empty body yields a zero-length array. An IOException in the middle of reading propagates to
     * run, which posts 3.
     */
    private static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int read;
        while((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }

        output.close();
        input.close();
        return output.toByteArray();
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.owner.adUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(this.owner.timeoutMs);
            connection.setConnectTimeout(this.owner.timeoutMs);
            Bitmap bitmap;
            // Any status other than 200 leaves bitmap null and leads to message 3.
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] data = readAllBytes(connection.getInputStream());
                // A body of exactly 43 bytes is not decoded.
                if(data.length == 43) {
                    bitmap = null;
                } else {
                    // decodeByteArray returns null for bytes it cannot decode, so an unreadable
                    // image also ends in message 3.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } else {
                bitmap = null;
            }

            if(bitmap != null) {
                // The bitmap is stored before message 2 is queued, so a handler that reads
                // owner.bitmap on 2 finds it already set.
                this.owner.bitmap = bitmap;
                this.sendMessage(2);
            } else {
                this.sendMessage(3);
            }
        } catch (Exception e) {
            this.sendMessage(3);
        } catch (OutOfMemoryError error) {
            this.sendMessage(3);
        } finally {
            // connection stays null if the URL is malformed or openConnection throws, hence the
            // check before disconnecting.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
