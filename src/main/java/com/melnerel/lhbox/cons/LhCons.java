/*
 * Gathers the server base address, request parameter names and every endpoint URL used by the
 * client. Each URL is built once, when the class initialises, by joining HOST, a path and, for
 * most endpoints, the query string from getRequestInfo. The version, geo and uid values are
 * therefore read from ConverterMgr at that moment. The chart endpoints share one path and differ
 * only in the t parameter. The four ajax and dataservice addresses carry no client query string.
 */
package com.melnerel.lhbox.cons;

import com.melnerel.lhbox.util.ConverterMgr;

/**
 * Static fields initialise in the order they are written, so HOST has to stay above the URL
 * fields. Otherwise they would be built while HOST is still null.
 */
public class LhCons {
	
	//服务器地址 (the system property lhbox.host points a run or test at another server)
	public static final String HOST = System.getProperty("lhbox.host", "http://data.example");
	//客戶定義
	public static final String CLIENT_NAME_VALUE = "6hbd";
	public static final String CLIENT_LANG_VALUE = "zh-tw";
	/**
	 * CLIENT_GEO and CLIENT_UID are parameter names; their values come from ConverterMgr in
	 * getRequestInfo.
	 */
	public static final String CLIENT_GEO = "client_geo";
	public static final String CLIENT_UID = "client_uid";
	//客戶端日期JSON返回串上日期欄位名稱
	public static final String DATE_DATA = "dateData";
	/**
	 * These are key and header names only and hold no values.
	 */
	public static final String PERIOD = "period";
	public static final String COUNT = "count";
	public static final String USER_AGENT = "User-Agent";

	public static final String CLIENT_NAME = "client_name";
	public static final String CLIENT_LANG = "client_lang";
	public static final String CLIENT_VERSION = "client_version";
	public static final String TOP_POSITION = "android_lhc_top";
	//号码分布 特码历史 
	public static String LHC_TEMA_LISHI = HOST + "/lhc/api/chart2.ashx?t=1"+getRequestInfo();
	// 号码分布  平码历史
	public static String LHC_PINGMA_LISHI = HOST + "/lhc/api/chart2.ashx?t=2"+getRequestInfo();
	//号码分布  特码生肖
	public static String LHC_SHENGXIAO_TEMA = HOST + "/lhc/api/chart2.ashx?t=3"+getRequestInfo();
	//号码分布  平码生肖
	public static String LHC_SHENGXIAO_PINGMA = HOST + "/lhc/api/chart2.ashx?t=4"+getRequestInfo();
	//号码分布  特码色波
	public static String LHC_SEBO_TEMA = HOST + "/lhc/api/chart2.ashx?t=5"+getRequestInfo();
	
	//号码分布  平码色波
	public static String LHC_SEBO_PINGMA = HOST + "/lhc/api/chart2.ashx?t=6"+getRequestInfo();
	
	// 号码分布  平特两面
	public static String LHC_TEMA_LIANGMIAN = HOST + "/lhc/api/chart2.ashx?t=8"+getRequestInfo();
	
	 //号码分布  特码尾数
	public static String LHC_TEMA_WEISHU = HOST + "/lhc/api/chart2.ashx?t=9"+getRequestInfo();
		
		//号码分布  平码尾数
	public static String LHC_PINGMA_WEISHU = HOST + "/lhc/api/chart2.ashx?t=10"+getRequestInfo();
	//正码總分歷史
	public static String LHC_ZHENGMA_ZONGFEN = HOST + "/lhc/api/chart2.ashx?t=13"+getRequestInfo();
	//号码波短分布圖
	public static String LHC_HAOMA_BODUAN = HOST + "/lhc/api/chart2.ashx?t=14"+getRequestInfo();
	//一尾大小中分布
	public static String LHC_WEISHU_DAXIAO = HOST + "/lhc/api/chart2.ashx?t=15"+getRequestInfo();
	//六合统计
	public static String LHC_LIUHE_TONGJI = HOST + "/lhc/api/chart2.ashx?t=16"+getRequestInfo();
	//开奖历史
	public static String LHC_LISHI_KAIJIANG = HOST + "/lhc/api/chart2.ashx?t=30"+getRequestInfo();
	
	//历史详细
	public static String LHC_LISHI_XIANGXI = HOST + "/lhc/api/chart2.ashx?t=32"+getRequestInfo();
	// 开奖直播
	public static String LHC_BENQI_KAIJIANG = HOST + "/lhc/awardvedio?"+getRequestInfo();
	
	// 本期推荐
	public static String LHC_BENQI_TUIJIAN = HOST + "/lhc/api/chart2.ashx?t=31"+getRequestInfo();
	
	// 更多推荐
	public static String LHC_GENGDUO_TUIJIAN = HOST + "/lhc/api/chart2.ashx?t=33"+getRequestInfo();
	
	// 色波生肖统计数据
	public static String LHC_SEBO_SHENGXIAO = HOST + "/lhc/api/chart2.ashx?t=34"+getRequestInfo();
	
	//广告条
	public static String GUANGGAO = HOST + "/api/m/adservice?t=1"+getRequestInfo();
	
	//提交意见
	public static String SUBMIT_ADVICE = HOST + "/service/ajax.ashx";
	
	//检测服務器是否有用戶新回覆
	public static String CHECK_NEW_REPLY = HOST + "/service/ajax.ashx";
	
	//客戶端查看意見回覆
	public static String READ_REPLY_ADVICE = HOST + "/api/dataservice.ashx";
	
	//Android檢查新版本
	public static String VERSION_CHECK = HOST + "/api/dataservice.ashx";
	
	//公告
	public static String NOTICE = HOST + "/service/notice.ashx?t=1"+getRequestInfo();
	

	
	// builds the client query parameters appended to request URLs
	private static String getRequestInfo(){
		// This runs once for each URL field that calls it, so ConverterMgr is queried several
		// times during class initialisation.
		String client_version = ConverterMgr.getVersionName();
		String client_geo = ConverterMgr.getGeo();
		String client_uid = ConverterMgr.getMacMd5();
		// The leading "&" lets the result follow "?t=N". For example, with t=13 the URL ends
		// "…chart2.ashx?t=13&client_name=6hbd&client_lang=zh-tw&client_version=…&client_geo=…&client_uid=…".
		StringBuffer buf = new StringBuffer("&");
		buf.append(CLIENT_NAME);
		buf.append("=");
		buf.append(CLIENT_NAME_VALUE);
		buf.append("&");
		buf.append(CLIENT_LANG);
		buf.append("=");
		buf.append(CLIENT_LANG_VALUE);
		buf.append("&");
		buf.append(CLIENT_VERSION);
		buf.append("=");
		buf.append(client_version);
		buf.append("&");
		buf.append(CLIENT_GEO);
		buf.append("=");
		buf.append(client_geo);
		buf.append("&");
		buf.append(CLIENT_UID);
		buf.append("=");
		buf.append(client_uid);
		return buf.toString();
	}

}
