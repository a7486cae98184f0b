package datastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's data server (LhCons.HOST): a small HTTP server on 127.0.0.1 that runs and
 * tests start in place of the real one. Every statistic it answers is computed from its own history
 * of draws (draws.csv beside it: period, date, six numbers, special number) for the draws asked
 * for; it also serves the current draw (and a draw in progress, one number per request), a plain
 * stand-in of the ad service with images it makes itself, the notice, feedback with the
 * operator's replies, the version check, and any file a run puts there (with byte ranges).
 * Answers are JSON in the shapes DataTask parses; a missing or bad parameter gets an error status,
 * which DataTask treats as a failure. Non-ASCII text is sent as \\u escapes.
 */
public final class DataServer {
	static final String[] SX = {"鼠", "牛", "虎", "兔", "龍", "蛇", "馬", "羊", "猴", "雞", "狗", "豬"};
	static final String[] WAVE = {"紅波", "藍波", "綠波"};
	/** ConverterMgr's red and blue sets; every other number of 1..49 is green. */
	static final Set<Integer> RED = Set.of(1, 2, 7, 8, 12, 13, 18, 19, 23, 24, 29, 30, 34, 35, 40, 45, 46),
			BLUE = Set.of(3, 4, 9, 10, 14, 15, 20, 25, 26, 31, 36, 37, 41, 42, 47, 48);
	static final String[] SUMS = {"<100", "100-119", "120-139", "140-159", "160-179", "180-199", ">=200"};
	static final String[] BANDS = {"01-10", "11-20", "21-30", "31-40", "41-49"};
	static final String[] SIDES = {"大", "小", "單", "雙", "合單", "合雙", "尾大", "尾小"};
	static final String[] TAILS = IntStream.range(0, 10).mapToObj(i -> i + "尾").toArray(String[]::new);
	/** The adverts of android_lhc_top: name (its picture and page under /ads/), colour, interval. */
	static final String[][] ADS = {{"top1", "cc3333", "8"}, {"top2", "3355cc", "6"}};
	static final String[] BALLS = IntStream.rangeClosed(1, 49).mapToObj(DataServer::two).toArray(String[]::new);

	/** One draw: n[0..5] the six numbers, n[6] the special number. */
	record Draw(int year, int no, LocalDate date, int[] n) {
		String period() { return String.format("%03d", no); }
		int sp() { return n[6]; }
		String title() { return year + "年第" + period() + "期"; }
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "datastub");
		t.setDaemon(true);
		return t;
	});
	/** Oldest first. */
	private final List<Draw> history = new ArrayList<>();
	private final Deque<int[]> coming = new ArrayDeque<>();
	private Draw live;
	private int shown;
	private String[] version = {"1.0", LocalDate.now().toString(), ""};
	/** Per userMac: its messages, each {name, content, createTime, reply}; unread: users with a reply waiting. */
	private final Map<String, List<String[]>> feedback = new HashMap<>();
	private final Set<String> unread = new LinkedHashSet<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	private DataServer(int port) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(openData(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",", -1);
				int[] n = Arrays.stream(f, 2, 9).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
				if (f[0].isEmpty()) {
					coming.add(n);
				} else {
					history.add(new Draw(Integer.parseInt(f[0].substring(0, 4)), Integer.parseInt(f[0].substring(4)),
							LocalDate.parse(f[1]), n));
				}
			}
		}
		// The history ends in the week before today, whatever day the stand-in runs on: its dates
		// move on by whole weeks (the draw days stay) and each year's periods count from 1.
		long days = ChronoUnit.WEEKS.between(history.get(history.size() - 1).date, LocalDate.now()) * 7;
		for (int i = 0; i < history.size(); i++) {
			LocalDate date = history.get(i).date.plusDays(days);
			Draw before = i > 0 ? history.get(i - 1) : null;
			history.set(i, new Draw(date.getYear(), before != null && before.year == date.getYear() ? before.no + 1 : 1,
					date, history.get(i).n));
		}
		for (String[] ad : ADS) {
			files.put("/ads/" + ad[0] + ".png", png(Color.decode("#" + ad[1])));
			files.put("/ads/" + ad[0] + ".html", ("<html><body>" + ad[0] + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	private static InputStream openData() throws IOException {
		InputStream in = DataServer.class.getResourceAsStream("draws.csv");
		return in != null ? in : Files.newInputStream(Path.of("stubs/datastub/draws.csv"));
	}

	/** Starts the stand-in on 127.0.0.1 (port 0: a free port). */
	public static DataServer start(int port) throws IOException {
		return new DataServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** What GetVersion answers from now on. */
	public synchronized void setVersion(String version, String date, String notes) {
		this.version = new String[] {version, date, notes};
	}

	/** The operator's reply to that user's latest message; GetFeedBack reports it until the user reads the list. */
	public synchronized void reply(String userMac, String text) {
		List<String[]> list = feedback.get(userMac);
		if (list == null) {
			throw new IllegalStateException("no message from " + userMac);
		}
		list.get(list.size() - 1)[3] = text;
		unread.add(userMac);
	}

	/** A draw in progress: each following awardvedio request reveals one more of its seven numbers. */
	public synchronized void startDraw() {
		if (live != null || coming.isEmpty()) {
			throw new IllegalStateException(live != null ? "a draw is in progress" : "no coming draws left");
		}
		LocalDate today = LocalDate.now();
		Draw last = last();
		live = new Draw(today.getYear(), today.getYear() == last.year ? last.no + 1 : 1, today, coming.poll());
		shown = 0;
	}

	/** Serves body at path (Content-Length, Accept-Ranges, "Range: bytes=N-"). */
	public void putFile(String path, byte[] body) {
		files.put(path, body);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			byte[] file = files.get(path);
			if (file != null) {
				sendFile(ex, path, file);
				return;
			}
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String json;
			try {
				synchronized (this) {
					json = answer(path, p);
				}
			} catch (IllegalArgumentException e) {
				send(ex, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (json == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.US_ASCII));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private static void sendFile(HttpExchange ex, String path, byte[] body) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-");
		int from = partial ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
		if (from >= body.length && partial) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		if (partial) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, partial ? 206 : 200, type, Arrays.copyOfRange(body, from, body.length));
	}

	/** Form or query parameters, names in lower case (the app sends both ajaxhandler and ajaxHandler). */
	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8).toLowerCase(),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			throw new IllegalArgumentException("missing " + name);
		}
		return v;
	}

	private static int num(Map<String, String> p, String name) {
		try {
			int v = Integer.parseInt(need(p, name).trim());
			if (v > 0) {
				return v;
			}
		} catch (NumberFormatException e) {
			// below
		}
		throw new IllegalArgumentException("bad " + name);
	}

	private String answer(String path, Map<String, String> p) {
		switch (path) {
		case "/lhc/api/chart2.ashx":
			return chart(num(p, "t"), p);
		case "/lhc/awardvedio":
			return award();
		case "/api/m/adservice":
			return ads(p.get("position"));
		case "/service/notice.ashx":
			return notice();
		case "/service/ajax.ashx":
			return ajax(need(p, "ajaxhandler"), p);
		case "/api/dataservice.ashx":
			return dataService(need(p, "datahandler"), p);
		default:
			return null;
		}
	}

	// ---- the history and what is worked out from it ----

	private Draw last() {
		return history.get(history.size() - 1);
	}

	/** The latest q draws, newest first. */
	private List<Draw> recent(int q) {
		List<Draw> w = new ArrayList<>(history.subList(Math.max(0, history.size() - q), history.size()));
		Collections.reverse(w);
		return w;
	}

	private int indexOf(int year, int no) {
		for (int i = 0; i < history.size(); i++) {
			if (history.get(i).year == year && history.get(i).no == no) {
				return i;
			}
		}
		throw new IllegalArgumentException("no draw " + year + "/" + no);
	}

	static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** The sign of number n in a draw of that year: 1 takes the year's own sign, 2 the one before, and so on. */
	static int zodiac(int year, int n) {
		return Math.floorMod(year - 4 - (n - 1), 12);
	}

	static int wave(int n) {
		return RED.contains(n) ? 0 : BLUE.contains(n) ? 1 : 2;
	}

	static IntStream six(Draw d) {
		return Arrays.stream(d.n, 0, 6);
	}

	/** How often each category comes out in the draws. */
	static int[] counts(List<Draw> w, int k, Function<Draw, IntStream> cat) {
		int[] c = new int[k];
		w.forEach(d -> cat.apply(d).forEach(i -> c[i]++));
		return c;
	}

	/** Draws since each category last came out (newest first; never: the window's length). */
	static int[] misses(List<Draw> w, int k, Function<Draw, IntStream> cat) {
		int[] m = new int[k];
		Arrays.fill(m, -1);
		for (int j = 0; j < w.size(); j++) {
			int jj = j;
			cat.apply(w.get(j)).filter(i -> m[i] < 0).forEach(i -> m[i] = jj);
		}
		return Arrays.stream(m).map(v -> v < 0 ? w.size() : v).toArray();
	}

	/** Hot chart (counts) and cold chart (draws missed) over the same labels. */
	static String hotCold(List<Draw> w, String[] labels, Function<Draw, IntStream> cat) {
		return obj("itemArray1", strs(labels), "dataArray1", strs(counts(w, labels.length, cat)),
				"itemArray2", strs(labels), "dataArray2", strs(misses(w, labels.length, cat)));
	}

	static String oneChart(List<Draw> w, String[] labels, Function<Draw, IntStream> cat) {
		return obj("itemArray1", strs(labels), "dataArray1", strs(counts(w, labels.length, cat)));
	}

	static IntStream sides(int n) {
		int digits = n / 10 + n % 10;
		return IntStream.of(n >= 25 ? 0 : 1, n % 2 == 1 ? 2 : 3, digits % 2 == 1 ? 4 : 5, n % 10 >= 5 ? 6 : 7);
	}

	static int sumBand(Draw d) {
		return Math.max(0, Math.min(6, (six(d).sum() - 80) / 20));
	}

	private String chart(int t, Map<String, String> p) {
		switch (t) {
		case 30:
			int year = num(p, "year");
			return obj("itemArray", list(recent(history.size()).stream().filter(d -> d.year == year)
					.map(d -> strs(row(d, false)))));
		case 31:
			Draw last = last();
			return obj("itemArray", list(recommend(history.size()).stream().map(r -> strs(r[0]))),
					"itemArray2", strs(nextPeriod()), "itemArray4", q(String.valueOf(last.year)), "itemArray5", q(last.period()));
		case 32:
			int i = indexOf(num(p, "year"), num(p, "period"));
			return obj("itemArray1", "[" + strs(row(history.get(i), true)) + "]", "itemArray0", tips(i));
		case 33:
			int from = indexOf(num(p, "year"), num(p, "period"));
			if (from < 19) {
				throw new IllegalArgumentException("fewer than 20 draws from there");
			}
			List<String> kv = new ArrayList<>();
			for (int k = 0; k < 20; k++) {
				kv.add("itemArray" + k);
				kv.add(tips(from - k));
			}
			Draw more = history.get(Math.max(0, from - 20));
			kv.add("itemArray20");
			kv.add("[" + strs(more.year + "年", more.period()) + "]");
			return obj(kv.toArray(new String[0]));
		case 34:
			List<Draw> w = p.containsKey("period") ? recent(num(p, "period"))
					: recent(history.size()).stream().filter(d -> d.year == last().year).collect(Collectors.toList());
			int[] c = counts(w, 12, d -> IntStream.of(zodiac(d.year, d.sp())));
			int y = last().year;
			return obj("itemArray", list(IntStream.range(0, 12).boxed().sorted(Comparator.comparingInt(z -> -c[z]))
					.map(z -> obj("name", q(SX[z]), "age", q(IntStream.rangeClosed(1, 49).filter(n -> zodiac(y, n) == z)
							.mapToObj(DataServer::two).collect(Collectors.joining(",")))))),
					"itemArray1", strs(SX), "dataArray1", strs(c),
					"itemArray2", strs(WAVE), "dataArray2", strs(counts(w, 3, d -> IntStream.of(wave(d.sp())))));
		default:
			return qishuChart(t, recent(num(p, "qishu")));
		}
	}

	private String qishuChart(int t, List<Draw> w) {
		switch (t) {
		case 1:
			return hotCold(w, BALLS, d -> IntStream.of(d.sp() - 1));
		case 2:
			return hotCold(w, BALLS, d -> six(d).map(n -> n - 1));
		case 3:
			return hotCold(w, SX, d -> IntStream.of(zodiac(d.year, d.sp())));
		case 4:
			return hotCold(w, SX, d -> six(d).map(n -> zodiac(d.year, n)));
		case 5:
			return hotCold(w, WAVE, d -> IntStream.of(wave(d.sp())));
		case 6:
			return hotCold(w, WAVE, d -> six(d).map(DataServer::wave));
		case 8:
			return oneChart(w, SIDES, d -> sides(d.sp()));
		case 9:
			return hotCold(w, TAILS, d -> IntStream.of(d.sp() % 10));
		case 10:
			return hotCold(w, TAILS, d -> six(d).map(n -> n % 10));
		case 13:
			return oneChart(w, SUMS, d -> IntStream.of(sumBand(d)));
		case 14:
			return hotCold(w, BANDS, d -> IntStream.of((d.sp() - 1) / 10));
		case 15:
			return obj("itemArray", list(w.stream().map(d -> strs(
					IntStream.range(-1, 7).mapToObj(i -> i < 0 ? d.period() : d.n[i] % 10 >= 5 ? "大" : "小").toArray(String[]::new)))));
		case 16:
			return liuheTongji(w);
		default:
			return null;
		}
	}

	/** The fourteen tables of t=16, each sorted by count. */
	private static String liuheTongji(List<Draw> w) {
		int[] sp = counts(w, 49, d -> IntStream.of(d.sp() - 1)), ping = counts(w, 49, d -> six(d).map(n -> n - 1));
		List<String> kv = new ArrayList<>(List.of("itemArray1", table("ball", BALLS, sp, 10, true), "itemArray2",
				table("ball", BALLS, sp, 10, false), "itemArray3", table("ball", BALLS, ping, 10, true), "itemArray4",
				table("ball", BALLS, ping, 10, false)));
		List<Function<Draw, IntStream>> cats = List.of(d -> IntStream.of(zodiac(d.year, d.sp())),
				d -> six(d).map(n -> zodiac(d.year, n)), d -> IntStream.of(wave(d.sp())), d -> six(d).map(DataServer::wave),
				d -> IntStream.of(d.sp() % 10), d -> six(d).map(n -> n % 10), d -> IntStream.of(d.sp() >= 25 ? 0 : 1),
				d -> IntStream.of(d.sp() % 2 == 1 ? 0 : 1), d -> six(d).map(n -> n >= 25 ? 0 : 1),
				d -> six(d).map(n -> n % 2 == 1 ? 0 : 1));
		String[][] names = {SX, SX, WAVE, WAVE, TAILS, TAILS, {"大", "小"}, {"單", "雙"}, {"大", "小"}, {"單", "雙"}};
		for (int k = 0; k < 10; k++) {
			kv.add("itemArray" + (5 + k));
			kv.add(table("name", names[k], counts(w, names[k].length, cats.get(k)), names[k].length, true));
		}
		return obj(kv.toArray(new String[0]));
	}

	private static String table(String field, String[] labels, int[] c, int size, boolean hot) {
		return list(IntStream.range(0, labels.length).boxed().sorted(Comparator.comparingInt(i -> hot ? -c[i] : c[i]))
				.limit(size).map(i -> obj(field, q(labels[i]), "count", q(String.valueOf(c[i])))));
	}

	/** title, the seven numbers, their signs; with details also special odd/even, big/small and total big/small, odd/even. */
	private static String[] row(Draw d, boolean details) {
		List<String> r = new ArrayList<>();
		r.add(d.title());
		Arrays.stream(d.n).forEach(n -> r.add(two(n)));
		Arrays.stream(d.n).forEach(n -> r.add(SX[zodiac(d.year, n)]));
		if (details) {
			int sum = Arrays.stream(d.n).sum();
			r.addAll(List.of(d.sp() % 2 == 1 ? "單" : "雙", d.sp() >= 25 ? "大" : "小", sum >= 175 ? "大" : "小",
					sum % 2 == 1 ? "單" : "雙"));
		}
		return r.toArray(new String[0]);
	}

	/**
	 * The recommendations for draw i (i == history size: the next draw), from the ten draws before it,
	 * each {text, "中"/"錯" when draw i is known}.
	 */
	private List<String[]> recommend(int i) {
		List<Draw> w = new ArrayList<>(history.subList(Math.max(0, i - 10), i));
		int year = i < history.size() ? history.get(i).year : nextDate().getYear();
		int[] sx = counts(w, 12, d -> IntStream.of(zodiac(d.year, d.sp()))), wv = counts(w, 3, d -> IntStream.of(wave(d.sp())));
		int[] tail = counts(w, 10, d -> IntStream.of(d.sp() % 10)), all = counts(w, 49, d -> Arrays.stream(d.n).map(n -> n - 1));
		int[] topSx = top(sx, 3), topTail = top(tail, 2), topNum = top(all, 6);
		long odd = w.stream().filter(d -> d.sp() % 2 == 1).count(), big = w.stream().filter(d -> d.sp() >= 25).count();
		boolean oddTip = odd * 2 >= w.size(), bigTip = big * 2 >= w.size();
		int wave = top(wv, 1)[0];
		String[] texts = {"生肖：" + Arrays.stream(topSx).mapToObj(z -> SX[z]).collect(Collectors.joining(",")),
				"波色：" + WAVE[wave], "單雙：" + (oddTip ? "單" : "雙"), "大小：" + (bigTip ? "大" : "小"),
				"尾數：" + Arrays.stream(topTail).mapToObj(String::valueOf).collect(Collectors.joining(",")),
				"特碼：" + Arrays.stream(topNum).mapToObj(n -> two(n + 1)).collect(Collectors.joining(","))};
		List<String[]> out = new ArrayList<>();
		for (int k = 0; k < texts.length; k++) {
			String hit = "";
			if (i < history.size()) {
				int s = history.get(i).sp();
				int z = zodiac(year, s);
				boolean[] hits = {Arrays.stream(topSx).anyMatch(v -> v == z), wave(s) == wave, (s % 2 == 1) == oddTip,
						(s >= 25) == bigTip, Arrays.stream(topTail).anyMatch(v -> v == s % 10),
						Arrays.stream(topNum).anyMatch(v -> v == s - 1)};
				hit = hits[k] ? "中" : "錯";
			}
			out.add(new String[] {texts[k], hit});
		}
		return out;
	}

	/** Indexes of the n largest counts (ties: the lower index first). */
	static int[] top(int[] c, int n) {
		return IntStream.range(0, c.length).boxed().sorted(Comparator.comparingInt(i -> -c[i])).limit(n)
				.mapToInt(Integer::intValue).toArray();
	}

	/** [[year年, period], [recommendation, result]...] of draw i. */
	private String tips(int i) {
		Draw d = history.get(i);
		return list(Stream.concat(Stream.of(strs(d.year + "年", d.period())),
				recommend(i).stream().map(DataServer::strs)));
	}

	/** The next draw's date: the first Tuesday, Thursday or Saturday after the last draw, today at the earliest. */
	private LocalDate nextDate() {
		if (live != null) {
			return live.date;
		}
		LocalDate d = last().date.isBefore(LocalDate.now()) ? LocalDate.now() : last().date.plusDays(1);
		while (!Set.of(DayOfWeek.TUESDAY, DayOfWeek.THURSDAY, DayOfWeek.SATURDAY).contains(d.getDayOfWeek())) {
			d = d.plusDays(1);
		}
		return d;
	}

	private String nextPeriod() {
		if (live != null) {
			return live.period();
		}
		return String.format("%03d", nextDate().getYear() == last().year ? last().no + 1 : 1);
	}

	/** The current draw; while a draw is in progress each request reveals one more number. */
	private String award() {
		Draw d = last();
		int k = 7;
		if (live != null) {
			d = live;
			k = ++shown;
			if (shown == 7) {
				history.add(live);
				live = null;
			}
		}
		Draw dd = d;
		String ma = list(IntStream.range(0, k).boxed().flatMap(i -> Stream.of(q(two(dd.n[i])),
				q(SX[zodiac(dd.year, dd.n[i])]), q(WAVE[wave(dd.n[i])]))));
		LocalDate next = nextDate();
		return obj("ma", ma, "type", live != null ? "1" : "0", "week", q("星期" + "一二三四五六日".charAt(next.getDayOfWeek().getValue() - 1)),
				"year", q(String.valueOf(next.getYear())), "day", q(next.format(DateTimeFormatter.ofPattern("MM月dd日"))),
				"nextid", q(nextPeriod()), "time", q("21:30"), "id", q(d.period()));
	}

	private String ads(String position) {
		if (!"android_lhc_top".equals(position)) {
			return obj("error", q("unknown position: " + position));
		}
		String data = list(Arrays.stream(ADS).map(a -> obj("image", q(url() + "/ads/" + a[0] + ".png"),
				"interval", q(a[2]), "url", q(url() + "/ads/" + a[0] + ".html"))));
		return obj("error", q(""), "itemArray", "[" + obj("position", q(position), "data", data) + "]");
	}

	private String notice() {
		Draw d = last();
		String content = "第" + nextPeriod() + "期將於" + nextDate().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"))
				+ " 21:30 開獎。上期（第" + d.period() + "期）特碼：" + two(d.sp()) + "，" + SX[zodiac(d.year, d.sp())] + "，"
				+ WAVE[wave(d.sp())] + "。";
		return obj("error", q(""), "itemArray", "[" + obj("title", q("開獎公告"), "color", q(new String[] {"#cc0000",
				"#0033cc", "#008800"}[wave(d.sp())]), "content", q(content)) + "]");
	}

	private String ajax(String handler, Map<String, String> p) {
		if (handler.equalsIgnoreCase("feedback")) {
			String mac = p.get("feedback.usermac"), content = p.get("feedback.content");
			if (mac == null || content == null || content.isEmpty()) {
				return obj("success", "false");
			}
			feedback.computeIfAbsent(mac, m -> new ArrayList<>()).add(new String[] {p.getOrDefault("feedback.username", ""),
					content, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), ""});
			return obj("success", "true");
		}
		if (handler.equalsIgnoreCase("GetFeedBack")) {
			String mac = need(p, "usermac");
			long n = feedback.getOrDefault(mac, List.of()).stream().filter(m -> !m[3].isEmpty()).count();
			return obj("message", q(unread.contains(mac) ? "您有" + n + "條意見已回覆" : ""));
		}
		throw new IllegalArgumentException("unknown ajaxHandler " + handler);
	}

	private String dataService(String handler, Map<String, String> p) {
		if (handler.equalsIgnoreCase("GetFeedBackList")) {
			String mac = need(p, "usermac");
			unread.remove(mac);
			List<String[]> list = new ArrayList<>(feedback.getOrDefault(mac, List.of()));
			Collections.reverse(list);
			return obj("data", list(list.stream().map(m -> obj("name", q(m[0]), "content", q(m[1]), "createTime", q(m[2]),
					"reply", q(m[3])))));
		}
		if (handler.equalsIgnoreCase("GetVersion")) {
			return obj("version", q(version[0]), "date", q(version[1]), "content", q(version[2]));
		}
		throw new IllegalArgumentException("unknown dataHandler " + handler);
	}

	// ---- JSON by hand: values are written already encoded ----

	/** A JSON string; non-ASCII as \\u escapes, so the answer reads the same in any charset. */
	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	static String strs(String... v) {
		return list(Arrays.stream(v).map(DataServer::q));
	}

	static String strs(int[] v) {
		return list(Arrays.stream(v).mapToObj(i -> q(String.valueOf(i))));
	}

	static String list(Stream<String> items) {
		return items.collect(Collectors.joining(",", "[", "]"));
	}

	/** {k1:v1, k2:v2...} from alternating names and encoded values. */
	static String obj(String... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : ",").append(q(kv[i])).append(':').append(kv[i + 1]);
		}
		return b.append('}').toString();
	}

	static byte[] png(Color color) {
		BufferedImage img = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 50; y++) {
				img.setRGB(x, y, (x / 40 + y / 25) % 2 == 0 ? color.getRGB() : color.darker().getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
