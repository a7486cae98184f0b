package com.melnerel.lhbox.util;

import static org.junit.Assert.assertNull;

import com.melnerel.lhbox.AppHost;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataTask's parsers on the data server's failure answers, which the screens report as a network error. */
@RunWith(RobolectricTestRunner.class)
public class DataTaskTest {

	@Test
	public void aFailureAnswerGivesNullNeverAPartialResult() {
		AppHost.server();
		List<Function<String, ?>> parsers = Arrays.asList(DataTask::getLiuheTongji, DataTask::getWeiShuDaXiao,
				DataTask::getTeMaLiShi, DataTask::getPingMaLiShi, DataTask::getShengXiaoTeMa,
				DataTask::getShengXiaoPingMa, DataTask::getSeBoTeMa, DataTask::getSeBoPingMa,
				DataTask::getTeMaLiangMian, DataTask::getTeMaWeiShu, DataTask::getPingMaWeiShu,
				DataTask::getZhengMaZongFen, DataTask::getHaoMaBoDuan, DataTask::getShengXiaoSeBo);
		for (Function<String, ?> parser : parsers) {
			assertNull(parser.apply(null));
		}
		assertNull(DataTask.getGengDuoTuiJian(null, null));
		assertNull(DataTask.getAdsInfo(AppHost.server().url() + "/api/m/none?t=1"));
	}
}
