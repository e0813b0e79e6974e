/*
 * Runs on a TaskExecutor thread. It generates a short link for the URL and hint text, then hands
 * it through the Exchanger to shortenUrl, which waits up to three seconds.
 */
package app.share2;

import com.uc.base.share.ShareHelper;

import java.util.concurrent.Exchanger;

public final class ShortLinkTask implements Runnable {
    public final String url;
    public final String text;
    public final Exchanger exchanger;

    public ShortLinkTask(String url, String text, Exchanger exchanger) {
        this.url = url;
        this.text = text;
        this.exchanger = exchanger;
    }

    @Override
    public void run() {
        String shortUrl = ShareHelper.generateShortLink(url, text);
        try {
            exchanger.exchange(shortUrl);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
