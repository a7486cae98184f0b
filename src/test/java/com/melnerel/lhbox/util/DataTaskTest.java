/*
 * Checks that every DataTask parser returns null rather than a partial result when it gets no
 * answer or an unknown path. It also checks that an advert picture whose body is cut short is not
 * reported as cached.
 */
package com.melnerel.lhbox.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.melnerel.lhbox.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DataTask's parsers on the data server's failure answers, which the screens report as a network
 * error, and the advert picture cache.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTaskTest {

	@Test
	public void aFailureAnswerGivesNullNeverAPartialResult() {
		// This call is made for its side effect; its result is unused.
		AppHost.server();
		List<Function<String, ?>> parsers = Arrays.asList(DataTask::getLiuheTongji, DataTask::getWeiShuDaXiao,
				DataTask::getTeMaLiShi, DataTask::getPingMaLiShi, DataTask::getShengXiaoTeMa,
				DataTask::getShengXiaoPingMa, DataTask::getSeBoTeMa, DataTask::getSeBoPingMa,
				DataTask::getTeMaLiangMian, DataTask::getTeMaWeiShu, DataTask::getPingMaWeiShu,
				DataTask::getZhengMaZongFen, DataTask::getHaoMaBoDuan, DataTask::getShengXiaoSeBo);
		for (Function<String, ?> parser : parsers) {
			// Each of the fourteen parsers must give null for a null input.
			assertNull(parser.apply(null));
		}
		assertNull(DataTask.getGengDuoTuiJian(null, null));
		// The server does not know this path, so the answer is a failure, and getAdsInfo must give
		// null.
		assertNull(DataTask.getAdsInfo(AppHost.server().url() + "/api/m/none?t=1"));
	}

	@Test
	public void anAdvertPictureCutOffMidwayIsNotCached() throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", ex -> {
			// The response promises 1000 bytes but only 100 are written before the exchange
			// closes, so the client's read stops short.
			ex.sendResponseHeaders(200, 1000);
			ex.getResponseBody().write(new byte[100]);
			ex.close();
		});
		cut.start();
		String url = "http://127.0.0.1:" + cut.getAddress().getPort() + "/ads/cut.png";
		DataTask.downloadAds(url);
		cut.stop(0);
		assertFalse(DataTask.checkAdsCache(url));
	}
}
