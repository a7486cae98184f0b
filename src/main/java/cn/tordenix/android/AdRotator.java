/*
 * Rotates banner ads inside a container view. The constructor checks connectivity and sends the ad
 * request. AdResponseCallback passes the reply to parseConfig, and loadNextResults starts
 * downloads in batches of up to three. RotatorHandler calls addViews and showAd once an ad reaches
 * state 2; after that, posted ShowNextAdRunnable, ExpireAdRunnable and HideAdRunnable tasks drive
 * advance, the show report and the hiding of the click overlay. onPause and onResume cancel and
 * re-post those timers, carrying over the time left, and outcomes reach the result handler as
 * Messages with TordenixAdView codes.
 */
package cn.tordenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRotator {

	/**
	 * Parsed ads in display order; the ad on screen is currentIndex modulo its size, so every
	 * index read needs a non-empty list.
	 */
	ArrayList<AdDownloader> ads;
	public int adWidth;
	public int adHeight;
	/**
	 * Duration and offset passed to every SlideAnimator call.
	 */
	private long animDuration = 700L;
	private long animOffset = 0L;
	/**
	 * Seconds until the current ad's show report fires; showAd and advance cap it at displayTime.
	 */
	private int reportTime;
	/**
	 * Seconds the current ad stays on screen before advance runs; also the fallback delay when no
	 * remaining time is stored.
	 */
	private int displayTime;
	/**
	 * Set by ExpireAdRunnable through markShowReported and cleared by advance; onResume re-posts
	 * the show report only while it is false.
	 */
	private boolean showReported;
	AdConfig config;
	private LogoView adView;
	public Handler handler;
	/**
	 * Grows without wrapping; every reader reduces it modulo ads.size().
	 */
	int currentIndex;
	/**
	 * Counts view switches; advance picks the animation from its value modulo 5.
	 */
	private int switchCount;
	/**
	 * Delay and post time of the pending show report, kept so onPause can work out how much of the
	 * delay is left.
	 */
	private long reportDelay;
	private long reportStart;
	/**
	 * Delay and post time of the pending switch to the next ad, used the same way by onPause and
	 * by the click-time calculation.
	 */
	private long nextAdDelay;
	private long nextAdStart;
	private Handler resultHandler;
	/**
	 * True from a click until hideAd runs; clicks in between are ignored.
	 */
	private boolean clickBlocked;
	/**
	 * Number of ads, counted from the front of the list, whose start has been called.
	 */
	int loadedCount;
	Activity activity;
	private TordenixAdView adContainer;
	String adCode;
	ApiClient requester;
	/**
	 * While true, showAd stores the delays without posting them.
	 */
	private boolean paused;
	/**
	 * Set by RotatorHandler when the first ad is ready; before that onPause and onResume leave the
	 * timers alone.
	 */
	boolean started;
	StatsReporter reporter;
	private SlideAnimator animator;
	private ShowNextAdRunnable nextAdTask;
	private Handler nextAdHandler;
	private ExpireAdRunnable showReportTask;
	private Handler showReportHandler;
	private HideAdRunnable hideTask;
	private Handler hideHandler;
	private int spare;
	/**
	 * The no-network path sends INSCREENLISTEN_NONET straight from the constructor and never
	 * sends a request.
	 */
	static Logger logger = new Logger(AdRotator.class.getSimpleName());

	AdRotator(Context context, TordenixAdView adView, int width, int height,
			String adCode, Handler resultHandler) {
		paused = true;
		started = false;
		showReported = false;
		clickBlocked = false;
		loadedCount = 0;
		currentIndex = 0;
		switchCount = 0;
		reportTime = 5;
		displayTime = 0;
		spare = 0;
		nextAdDelay = 0L;
		nextAdStart = 0L;
		reportDelay = 0L;
		reportStart = 0L;
		// This handler is given to every AdDownloader in parseFilter, so their load messages reach
		// RotatorHandler.
		handler = new RotatorHandler(this);
		this.resultHandler = resultHandler;
		// The cast makes an Activity context a requirement; any other Context throws
		// ClassCastException here.
		activity = (Activity) context;
		adContainer = adView;
		adWidth = width;
		adHeight = height;
		this.adCode = adCode;
		animator = new SlideAnimator();
		reporter = new StatsReporter();
		config = new AdConfig(context);
		requester = new ApiClient();
		nextAdTask = new ShowNextAdRunnable(this);
		nextAdHandler = new Handler();
		showReportTask = new ExpireAdRunnable(this);
		showReportHandler = new Handler();
		hideTask = new HideAdRunnable(this);
		hideHandler = new Handler();
		ConnectivityManager connectivitymanager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected;
		NetworkInfo networkinfo;
		// Only an active network that reports isConnected counts; a missing ConnectivityManager is
		// treated as offline.
		if (connectivitymanager != null
				&& (networkinfo = connectivitymanager.getActiveNetworkInfo()) != null
				&& networkinfo.isConnected())
			connected = true;
		else
			connected = false;
		// INSCREENLISTEN_NONET goes to the result handler, not to the handler here, so no rotation
		// starts.
		if (!connected)
			sendMessage(TordenixAdView.INSCREENLISTEN_NONET, "");
		else {
			if (loadAsset(activity, "btn_goback_press.png") == null)
				paused = false;
			paused = false;
			// The reply arrives at AdResponseCallback, which parses it into ads and starts
			// loading.
			if (requester != null) {
				String key = requester.decodeFirstValue();
				String filter = config.buildBannerAdRequest(adCode);
				requester.sendRequest(key, filter);
				requester.setListener(new AdResponseCallback(this));
			}
		}
	}

	/**
	 * Returns null when opening or reading the asset throws IOException; callers here only test
	 * for null to see whether the asset exists.
	 */
	private static Drawable loadAsset(Context context, String s) {
		Bitmap bitmap = null;
		BitmapDrawable drawable = null;
		try {
			InputStream stream = context.getAssets().open(s);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			drawable = new BitmapDrawable(bitmap);
		} catch (IOException ioexception) {
			drawable = null;
		}

		return drawable;
	}

	/**
	 * Records the delay and start time so onPause can subtract the time already spent.
	 */
	private void scheduleNextAd(long l) {
		nextAdDelay = l;
		nextAdStart = System.currentTimeMillis();
		nextAdHandler.postDelayed(nextAdTask, l);
	}

	/**
	 * True when any underscore-separated number equals i; for example "1_3" with i 3 gives true
	 * and "1_x" with i 2 gives false, because items that are not numbers are skipped.
	 */
	private static boolean listContains(String s, int i) {
		boolean found = false;
		String items[] = s.split("_");
		for (int j = 0; j < items.length; j++)
			if (isNumeric(items[j]) && i == Integer.parseInt(items[j]))
				found = true;

		return found;
	}

	/**
	 * Records the delay and start time so onPause can subtract the time already spent.
	 */
	private void scheduleShowReport(long delayMs) {
		reportDelay = delayMs;
		reportStart = System.currentTimeMillis();
		showReportHandler.postDelayed(showReportTask, delayMs);
	}

	/**
	 * True only when Integer.parseInt accepts s, so null, empty text, decimals and values beyond
	 * int range give false.
	 */
	static boolean isNumeric(String s) {
		boolean numeric;
		try {
			Integer.parseInt(s);
			numeric = true;
		} catch (Exception exception) {
			numeric = false;
		}
		return numeric;
	}

	final void markShowReported() {
		showReported = true;
	}

	/**
	 * s is comma-separated: part 0 is a pipe-separated header of global settings and each later
	 * part describes one ad. With fewer than two parts nothing is parsed and ads stays empty. A
	 * header with fewer than 10 fields leaves the settings as they were while the ads are still
	 * parsed; header field 3 is not read.
	 */
	final void parseConfig(String s) {
		String parts[] = s.split(",");
		if (parts.length > 1)
			for (int i = 0; i < parts.length; i++) {
				if (i == 0) {
					String header[] = parts[0].split("\\|");
					if (header.length >= 10) {
						AdConfig.fillRateUrl = header[0];
						AdConfig.clickUrl = header[1];
						AdConfig.showUrl = header[2];
						if (isNumeric(header[4]))
							AdConfig.fillRateEnabled = Integer.parseInt(header[4]) == 1;
						if (isNumeric(header[5]))
							AdConfig.bannerClickPost = Integer.parseInt(header[5]) == 1;
						if (isNumeric(header[6]))
							AdConfig.reportPriority1Show = Integer.parseInt(header[6]) == 1;
						if (isNumeric(header[7]))
							AdConfig.weightSort = Integer.parseInt(header[7]);
						if (isNumeric(header[8]))
							AdConfig.downTypeEnabled = Integer.parseInt(header[8]) == 1;
						AdConfig.downTypeUrl = header[9];
						if (header.length >= 11)
							AdConfig.wallUrl = header[10];

						// Header field 11 needs at least 16 characters, or substring throws; its
						// characters 2 to 15 become the token seed.
						if (header.length >= 12) {
							String str = header[11].substring(2, 16);
							TokenGenerator.getInstance().setSeed(str);
						}
						if (header.length >= 13 && isNumeric(header[12])) {

							// Example: local 1000 s and server 990 s store an offset of 10, so a
							// later local reading of 1060 yields timestamp 1050.
							int serverTime = Integer.parseInt(header[12]);

							// Stores the local time minus the server time, so later differences are
							// measured against that moment.
							TokenGenerator.getInstance().setTimeOffset(
									System.currentTimeMillis() / 1000 - serverTime);
						}
					}
				} else {
					// With exactly two parts the loop reaches i == 1 only once, and the single ad
					// is added as two separate entries.
					if (parts.length == 2) {
						// 只有一条广告时添加两次
						parseFilter(parts[1]);
						parseFilter(parts[1]);
					} else
						parseFilter(parts[i]);
				}
			}
	}

	/**
	 * Adds an AdDownloader only for priority 1 or 2 and urlType 1 or 2 with at least 11 fields;
	 * anything else is dropped silently.
	 */
	private void parseFilter(String s) {

		// Fields: 0 ad id, 1 title, 2 priority, 3 type, 4 url type, 5 ad URL, 6 click URL, 7
		// report seconds, 8 post seconds, 9 play seconds, 10 weight; the optional fields are 11
		// and 12 network lists, 14 wall entry and 15 hide flag, and field 13 is not read.
		String fields[] = s.split("\\|");
		boolean showNotification = true;
		boolean hideNotification = false;
		boolean showToast = true;
		// Defaults apply when a field is not a number; with playTime 0 the ad's display time is
		// zero and the next switch is posted without delay.
		int reportTime = 15;
		int playTime = 0;
		int postTime = 15;

		int weight = 0;
		int wallEntry = 0;

		if (fields.length >= 11) {
			int priority;
			int type;
			int urlType;
			String adTid;
			String title;
			String adUrl;

			adTid = fields[0];

			title = fields[1];

			if (isNumeric(fields[2])) {
				priority = Integer.parseInt(fields[2]);

			} else {
				priority = 0;
			}

			// A type field that is not a number drops the ad even when the priority is valid.
			if ((priority == 1 || priority == 2) && isNumeric(fields[3])) {
				type = Integer.parseInt(fields[3]);

				if (isNumeric(fields[4])) {
					urlType = Integer.parseInt(fields[4]);
				} else {
					urlType = 0;
				}
				if (urlType == 1 || urlType == 2) {
					adUrl = fields[5];

					String clickUrl = fields[6];
					if (isNumeric(fields[7]))
						reportTime = Integer.parseInt(fields[7]);
					// The cap uses the reportTime just parsed, or 15 by default; for example a
					// report time of 10 and a post time of 20 leave a post time of 10.
					if (isNumeric(fields[8])) {
						postTime = Integer.parseInt(fields[8]);
						// postTime is capped at reportTime, so it never exceeds the report time.
						if (postTime >= reportTime)
							postTime = reportTime;
					}
					if (isNumeric(fields[9]))
						playTime = Integer.parseInt(fields[9]);
					if (isNumeric(fields[10]))
						weight = Integer.parseInt(fields[10]);
					AdDownloader adDownloader = new AdDownloader();
					if (fields.length >= 12) {
						// With field 11 present, the notification stays on only if
						// config.getCode(1) appears in that list; with fewer fields it stays true.
						// Field 12 sets the toast in the same way.
						String notifyNets = fields[11];
						if (notifyNets != null)
							showNotification = listContains(notifyNets, config.getCode(1));
					}
					if (fields.length >= 13) {
						String toastNets = fields[12];
						if (toastNets != null)
							showToast = listContains(toastNets, config.getCode(1));
					}
					if (fields.length >= 15 && isNumeric(fields[14]))
						wallEntry = Integer.parseInt(fields[14]);
					if (fields.length >= 16 && isNumeric(fields[15]))
						hideNotification = Integer.parseInt(fields[15]) == 1;

					adDownloader.init(activity, adCode, type, adUrl, clickUrl, priority, urlType,
							handler, adWidth, adHeight, weight, reportTime, postTime, playTime,
							adTid, title, showNotification, showToast, wallEntry, hideNotification);
					ads.add(adDownloader);
				}
			}
		}
	}

	/**
	 * Adds the logo overlay (hidden) and then two views per ad; both use the same layout
	 * parameters.
	 */
	final void addViews() {
		adView = new LogoView(activity);
		adView.setLayoutStyle(1, adWidth, adHeight);
		android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(
				adWidth, adHeight);
		adContainer.addView(adView, layoutparams);
		adView.setVisibility(View.GONE);
		for (int i = 0; i < ads.size(); i++) {
			AdDownloader adDownloader = ads.get(i);

			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
					adWidth, adHeight);

			// Ads with wallEntry 1 get logo style 7, which goes with the wall strip that
			// AdTouchListener checks; all others get style 8.
			if (adDownloader.wallEntry == 1) {
				adDownloader.setLogoStyle(7, adWidth, adHeight);
			} else {
				adDownloader.setLogoStyle(8, adWidth, adHeight);

			}

			adContainer.addView(adDownloader.getLogoView(), params);
			adContainer.addView(adDownloader.getView(), params);
			// The touch listener is found through getViewId, so that id must belong to one of the
			// views just added.
			adContainer.findViewById(adDownloader.getViewId())
					.setOnTouchListener(new AdTouchListener(this));
		}

	}

	/**
	 * Starts at currentIndex and steps forward until it finds an ad in state 2. If no ad is in
	 * state 2 the loop never ends, so this runs only after one is ready, as RotatorHandler
	 * ensures.
	 */
	final void showAd() {
		int i = currentIndex % ads.size();

		AdDownloader adDownloader = ads.get(i);

		do {
			if (adDownloader.getState() != 2) {
				currentIndex = currentIndex + 1;
				i = currentIndex % ads.size();
				adDownloader = ads.get(i);
			} else {

				View view = adDownloader.getView();

				View view1 = adDownloader.getLogoView();

				view1.setVisibility(View.GONE);

				animator.showFirst(view, view1, animDuration, animOffset);

				displayTime = adDownloader.playTime;
				// The report time is the smaller of the two values, so the show is reported before
				// the ad leaves; for example report 15 and play 10 give 10 seconds.
				reportTime = adDownloader.reportTime > displayTime ? displayTime
						: adDownloader.reportTime;

				nextAdDelay = displayTime * 1000;
				reportDelay = reportTime * 1000;

				// While paused the delays are only stored; onResume posts them later because
				// started is already true by then.
				if (!paused) {
					scheduleNextAd(displayTime * 1000);
					scheduleShowReport(reportTime * 1000);
				}
				break;
			}
		} while (true);
	}

	// 加载更多的结果

	final void loadNextResults() {
		// Starts up to three more ads after those already started. With 5 ads and loadedCount 0,
		// ads 1 to 3 start and loadedCount becomes 3; the next call starts 4 and 5 and leaves 5; a
		// third call returns at once.
		if (ads.isEmpty()) {
			return;
		}

		if (loadedCount >= ads.size()) {
			return;
		}
		loadedCount = loadedCount + 1;
		for (int index = loadedCount, i = 0; index <= ads.size() && i < 3; index++, i++) {
			loadedCount = index;
			AdDownloader adDownloader = ads.get(loadedCount - 1);
			adDownloader.start();

		}

	}

	/**
	 * Selection sort that puts the highest getWeight first; when values are equal the earlier
	 * order is kept.
	 */
	final void sortByWeight() {
		int maxIndex = 0;
		for (int j = 0; j < ads.size() - 1; j++) {

			AdDownloader current = ads.get(j);
			int maxWeight = current.getWeight();

			maxIndex = j;
			for (int l = j + 1; l < ads.size(); l++) {
				AdDownloader candidate = ads.get(l);
				if (candidate.getWeight() > maxWeight) {
					maxWeight = candidate.getWeight();
					maxIndex = l;
				}
			}

			// The swap moves the displaced ad to maxIndex; for example weights 1, 2, 3 swap
			// positions 0 and 2 on the first pass, giving 3, 2, 1.
			if (maxIndex != j) {

				AdDownloader heaviest = ads.get(maxIndex);
				ads.set(maxIndex, current);
				ads.set(j, heaviest);
			}
		}

	}

	/**
	 * Runs through HideAdRunnable two seconds after a click; hides the overlay and lets clicks
	 * through again.
	 */
	public final void hideAd() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}

		clickBlocked = false;
	}

	/**
	 * The code goes in message.what and any text under the key "data"; with no result handler the
	 * message is dropped.
	 */
	public final void sendMessage(int i, String s) {
		Message message = new Message();
		message.what = i;
		// An empty or null s sends no bundle.
		if (!"".equals(s) && s != null) {

			Bundle bundle = new Bundle();
			bundle.putString("data", s);
			message.setData(bundle);

		}

		if (resultHandler != null) {
			resultHandler.sendMessage(message);
		}

	}

	/**
	 * Shows the overlay and blocks clicks for two seconds. Only once the rotation has started and
	 * is not paused does it act on the ad at currentIndex.
	 */
	public final void onAdClicked(String clickPI) {
		if (!clickBlocked) {

			clickBlocked = true;
			adView.bringToFront();
			adView.setVisibility(View.VISIBLE);
			hideHandler.postDelayed(hideTask, 2000L);
			if (!paused && started) {
				int i = currentIndex % ads.size();
				if (i < ads.size()) {
					AdDownloader adDownloader = ads.get(i);
					// 将毫秒转为成秒
					int clickTime = (int) (System.currentTimeMillis() - nextAdStart + (displayTime
							* 1000 - nextAdDelay)) / 1000;
					if (adDownloader.getUrlType() == 1) {
						BrowserView.active = true;
						TordenixAdActivity.sPostClicked = false;
						TordenixAdActivity.sBackPressed = false;

						// For priority 2 without bannerClickPost, BrowserView.active is turned off
						// and IsPost is sent as 0.
						boolean postFlag = true; // 是否以POST方式接收PI
													// 默认为True
						if(!AdConfig.bannerClickPost && adDownloader.priority ==2)
						{
							BrowserView.active = false;
							postFlag =false;
						}

						android.net.Uri uri;
						Intent intent;
						String jsonData = null;

						// The JSON becomes the WebUrl extra for TordenixAdActivity; if building it
						// throws, the extra is null.
						try {
							JSONObject jsonobject = new JSONObject();
							jsonobject.put("Code", adCode);
							jsonobject.put("IsPost", postFlag ? 1 : 0);
							jsonobject.put("Url", adDownloader.clickUrl);
							jsonobject.put("AdTID", adDownloader.adTid);
							jsonobject.put("ClickTime", clickTime);
							jsonobject.put("ClickPI", clickPI);
							jsonobject.put("PostTime", adDownloader.postTime);
							jsonobject.put("Type", 1); // 展示类型

							jsonData = jsonobject.toString();
						} catch (JSONException jsonexception) {
							jsonData = null;
						}

						// When the asset cannot be opened, the click URL is opened with a view
						// intent and the click is reported here; otherwise TordenixAdActivity gets
						// the JSON.
						if (loadAsset(activity, "btn_goback_press.png") == null) {
							String s = adDownloader.clickUrl;
							if (s == null) {
								uri = Uri.parse("http://www.adnetwork.example");
							} else if (s.length() > 7) {
								if (!s.regionMatches(true, 0, "http://", 0, 7) && !s.regionMatches(true, 0, "https://", 0, 8))
									s = (new StringBuilder("http://"))
											.append(s).toString();
								uri = Uri.parse(s);
							} else {
								uri = Uri.parse("http://www.adnetwork.example");
							}
							intent = new Intent(Intent.ACTION_VIEW,
									uri);
							activity.startActivity(intent);

							// A click on priority 2 is reported only when AdConfig.bannerClickPost is
							// set, the same rule that sets IsPost.
							if (AdConfig.bannerClickPost || adDownloader.priority !=2) {
								long now = System.currentTimeMillis();
								long m = now / 1000;

								long timeOffset = TokenGenerator.getInstance()
										.getTimeOffset();

								long timestamp = m - timeOffset;

								String token = TokenGenerator.getInstance()
										.buildToken(timestamp);

								reporter.reportClick(config
										.buildClickParams(adCode, adDownloader.adTid,
												(new StringBuilder()).append(clickTime)
														.toString(), clickPI, timestamp, token));
							}
						} else {
							// This branch sends no click report from this method.
							intent = new Intent(activity,
									TordenixAdActivity.class);
							intent.putExtra("WebUrl", jsonData);
							activity.startActivityForResult(intent, 0);
						}

					} else {

						// When the URL type is not 1, the click starts a download instead of
						// opening a page.
						adDownloader.startDownload();

						// Same reporting rule as the page path: priority 2 is reported only when
						// bannerClickPost is set.
						if (AdConfig.bannerClickPost || adDownloader.priority !=2) {
							long now = System.currentTimeMillis();
							long m = now / 1000;

							long timeOffset = TokenGenerator.getInstance()
									.getTimeOffset();

							long timestamp = m - timeOffset;

							String token = TokenGenerator.getInstance()
									.buildToken(timestamp);

							reporter.reportClick(config
									.buildClickParams(adCode, adDownloader.adTid,
											(new StringBuilder()).append(clickTime)
													.toString(), clickPI, timestamp, token));
						}
					}
				}
			}
		}

		return;
	}

	// 轮询切换广告

	public final void advance() {

		// Moves from the ad at currentIndex to the next ad in state 2, skipping the others; the
		// search can wrap back to the ad already shown.
		int i = currentIndex % ads.size();
		AdDownloader current = ads.get(i);

		View currentView = current.getView();
		View currentLogo = current.getLogoView();
		currentIndex = currentIndex + 1;

		do {

			int j = currentIndex % ads.size();
			AdDownloader next = ads.get(j);
			if (next.getState() != 2) {
				currentIndex = currentIndex + 1;
				// During the first pass through the list, skipping to loadedCount - 3 starts
				// another batch; for example with loadedCount 6, reaching index 3 calls
				// loadNextResults.
				if (currentIndex < ads.size() && currentIndex == loadedCount - 3)
					loadNextResults();
			} else {

				displayTime = next.playTime;

				reportTime = next.reportTime > displayTime ? displayTime
						: next.reportTime;
				// Cleared so the new ad's show report can be posted again by onResume.
				showReported = false;
				scheduleNextAd(displayTime * 1000);
				scheduleShowReport(reportTime * 1000);

				// The same view means the search wrapped back to the ad on screen, so nothing
				// animates.
				if (next.getView() != current.getView()) {
					View nextView = next.getView();
					View nextLogo = next.getLogoView();
					nextView.bringToFront();
					switchCount++;
					// The animations cycle with each switch: the first pushes left, then right,
					// cross-fade, up, and the fifth pushes down.
					if (switchCount % 5 == 0) {
						animator.pushDown(nextView, currentView, nextLogo, currentLogo, animDuration,
								animOffset);
					} else if (switchCount % 5 == 1) {
						animator.pushLeft(nextView, currentView, nextLogo, currentLogo, animDuration,
								animOffset);
					} else if (switchCount % 5 == 2) {
						animator.pushRight(nextView, currentView, nextLogo, currentLogo, animDuration,
								animOffset);
					} else if (switchCount % 5 == 3) {
						animator.crossFade(nextView, currentView, nextLogo, currentLogo, animDuration,
								animOffset);
					} else if (switchCount % 5 == 4) {
						animator.pushUp(nextView, currentView, nextLogo, currentLogo, animDuration,
								animOffset);
					}

				}

				return;
			}
		} while (true);
	}

	/**
	 * Cancels both timers and stores the time left. For example, a 10000 ms delay cancelled 4000
	 * ms after posting keeps 6000 ms; a timer never posted keeps the full time.
	 */
	public final void onPause() {

			paused = true;
			if (started) {

				nextAdHandler.removeCallbacks(nextAdTask);
				long ts1 = System.currentTimeMillis();
				if (nextAdStart != 0L) {
					nextAdDelay = nextAdDelay - (ts1 - nextAdStart);
				} else {
					nextAdDelay = displayTime * 1000;
				}
				showReportHandler.removeCallbacks(showReportTask);

				long te = System.currentTimeMillis();
				if (reportDelay != 0L) {
					reportDelay = reportDelay - (te - reportStart);

				} else {
					reportDelay = reportTime * 1000;
				}

		}
	}

	/**
	 * Re-posts the stored delays, falling back to the full time when a stored delay is zero or
	 * below. The show report is re-posted only if it has not yet fired for this ad.
	 */
	public final void onResume() {
		paused = false;
		if (started) {
			if (!showReported) {
				if (reportDelay > 0L) {
					scheduleShowReport(reportDelay);
				} else {
					scheduleShowReport(reportTime * 1000);
				}

			}

			if (nextAdDelay > 0L) {
				scheduleNextAd(nextAdDelay);
			} else {
				scheduleNextAd(displayTime * 1000);
			}
		}

	}
}
