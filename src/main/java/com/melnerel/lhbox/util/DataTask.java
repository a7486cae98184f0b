/*
 * Fetches lottery statistics, draw results, recommendations, notices and feedback from the server
 * through HttpMgr and turns the JSON replies into String matrices, lists and model objects. Most
 * public methods build an optional parameter map, send one GET or POST, parse the reply and catch
 * exceptions into a LogWriter entry, so callers usually see failure as null or false. The advert
 * methods share an image cache in ConverterMgr's cache directory whose file names all come from
 * getFileName, so getAdsInfo, checkCacheState, checkAdsCache and downloadAds agree on where an
 * image lives. Feedback and version requests are signed with an MD5 over the current second and
 * SIGN_KEY. Private helpers convert header/data arrays into rows, and fold entries two per row,
 * padding an odd last row with single spaces.
 */
package com.melnerel.lhbox.util;

import android.graphics.Color;

import com.melnerel.lhbox.cons.LhCons;
import com.melnerel.lhbox.model.Advert;
import com.melnerel.lhbox.model.Base;
import com.melnerel.lhbox.model.LiShi;
import com.melnerel.lhbox.model.Notice;
import com.melnerel.lhbox.model.Reply;
import com.melnerel.lhbox.model.TuiJian;
import com.melnerel.lhbox.model.WeiShuDaXiao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state apart from SIGN_KEY; every method is static, and only getBenQiKaiJiang is
 * synchronized, so the other methods can run on several threads at once.
 */
public class DataTask {

	// 签名用的密钥，与时间戳拼接后做MD5
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/**
	 * Requests the ad groups for LhCons.TOP_POSITION from the given path and returns a map from
	 * each group's position to its adverts. Images missing from the cache are downloaded
	 * synchronously inside the loop, so the call blocks once per uncached image. A later group
	 * with the same position replaces an earlier one, because HashMap.put overwrites. A missing
	 * key or parse error anywhere makes the whole result null, not a partial map.
	 */
	public static HashMap<String, ArrayList<Advert>> getAdsInfo(String path) {
		try {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("position", LhCons.TOP_POSITION);
			String response = HttpMgr.httpByGet(path, data);
			if (response != null) {
				HashMap<String, ArrayList<Advert>> result = new HashMap<String, ArrayList<Advert>>();
				JSONObject obj = new JSONObject(response);
				// The reply must carry an "error" key, because getString throws when it is absent
				// and the outer catch then returns null; only an empty error string lets parsing
				// continue.
				String error = obj.getString("error");
				if (error == null || "".equals(error)) {
					JSONArray content = obj.getJSONArray("itemArray");
					if (content != null) {
						int len = content.length();
						String position = null, adUrlPath = null, imagePath = null;
						ArrayList<Advert> item = null;
						JSONObject jo, joa;
						JSONArray adArray;
						Advert ad;
						int length = 0;
						for (int i = 0; i < len; i++) {
							jo = content.getJSONObject(i);
							position = jo.getString("position");
							adArray = jo.getJSONArray("data");
							if (adArray != null) {
								length = adArray.length();
							} else {
								return null;
							}
							item = new ArrayList<Advert>();
							for (int n = 0; n < length; n++) {
								joa = adArray.getJSONObject(n);
								ad = new Advert();
								imagePath = joa.getString("image");
								ad.imagePath = imagePath;
								String string = joa.getString("interval");
								// Interval falls back to 8 both for "0" and for text that is not
								// an integer: "15" gives 15, "0" gives 8 and "abc" gives 8, while
								// negative numbers pass through unchanged.
								try {
									int time = Integer.parseInt(string);
									if (time == 0) {
										ad.interval = 8;
									} else {
										ad.interval = time;
									}
								} catch (Exception e) {
									ad.interval = 8;
								}
								// fileName depends only on the URL, so it is set the same way
								// whether or not the download worked; a failed download leaves the
								// advert naming a file that does not exist yet.
								if (!checkAdsCache(imagePath)) {
									LogWriter.write("开始下载缓存图片");
									downloadAds(imagePath);
								}
								ad.fileName = getFileName(imagePath);
								adUrlPath = joa.getString("url");
								ad.adUrlPath = adUrlPath;
								item.add(ad);
							}
							result.put(position, item);
						}
						return result;
					}
				}
			}
		} catch (Exception e) {
			LogWriter.write("getAdsInfo:" + e.toString());
		}
		return null;
	}

	/**
	 * Reports whether a non-empty cache file exists for the URL, using the same getFileName
	 * mapping that downloadAds writes to. A null path, a path without a dot or any other exception
	 * yields false, so callers treat those cases as not cached.
	 */
	public static boolean checkAdsCache(String path) {
		boolean result = false;
		if (path != null) {
			try {
				String fileName = getFileName(path);
				File file = new File(
						ConverterMgr.getInstance().getCacheDir(), fileName);
				// A zero-length file counts as missing, so an empty file left in the cache causes
				// the image to be downloaded again.
				if (file != null && file.exists() && file.length() > 0) {
					result = true;
				}
			} catch (Exception e) {
				LogWriter.write("checkAds:" + e.toString());
			}
		}
		return result;
	}

	/**
	 * Builds the cache name as the MD5 of everything before the last dot plus the extension from
	 * that dot on, so "img/a.png" becomes MD5("img/a") + ".png". URLs that differ only in
	 * extension map to different files. A null path gives an empty string; a path with no dot
	 * makes substring(0, -1) throw StringIndexOutOfBoundsException, which the callers' catch
	 * blocks absorb.
	 */
	private static String getFileName(String path) {
		String fileName = "";
		if (path != null) {
			String filePre = ConverterMgr.getMD5Str(path.substring(0,
					path.lastIndexOf(".")));
			String fileExt = path.substring(path.lastIndexOf("."), path.length());
			fileName = filePre + fileExt;
		}
		return fileName;
	}

	/**
	 * Writes the image into the cache dir under getFileName(path). Any error is only logged, so
	 * callers learn the outcome only through checkAdsCache; an image cut off midway leaves no
	 * cache file.
	 */
	public static void downloadAds(String path) {
		try {
			if (path != null) {
				// The stream is opened before the file, so a null stream leaves the cache
				// untouched.
				InputStream is = HttpMgr.httpByGetStream(path);
				if (is != null) {
					String fileName = getFileName(path);
					File file = new File(ConverterMgr.getInstance().getCacheDir(), fileName);
					// FileOutputStream truncates an existing file, so a repeated download replaces
					// the old image instead of appending to it.
					FileOutputStream fos = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
					} catch (Exception e) {
						// Rethrowing after the delete sends the error on to the outer catch, where
						// it is logged.
						file.delete();
						throw e;
					} finally {
						// Both streams are closed here whether the copy succeeded or failed.
						is.close();
						fos.close();
					}
				}
			}
		} catch (Exception e) {
			LogWriter.write("downloadAds:" + e.toString());
		}
	}

	/**
	 * Sends the same top-position ad request as getAdsInfo, but to LhCons.GUANGGAO, and downloads
	 * nothing. The returned Advert summarises the reply: showPositions is the number of groups,
	 * showNums[i] the ad count of group i, and modified is set to true when at least one image is
	 * not cached. For groups holding 3 and 2 ads, showPositions is 2 and showNums is {3, 2}.
	 * Returns null on any request or parse failure.
	 */
	public static Advert checkCacheState() {
		Advert advert = null;
		try {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("position", LhCons.TOP_POSITION);
			String response = HttpMgr.httpByGet(LhCons.GUANGGAO, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				String error = obj.getString("error");
				if (error == null || "".equals(error)) {
					JSONArray content = obj.getJSONArray("itemArray");
					if (content != null) {
						int len = content.length();
						advert = new Advert();
						advert.showPositions = len;
						int[] nums = new int[len];
						advert.showNums = nums;
						JSONObject jo, joa;
						JSONArray adArray;
						String imagePath = null, position = null;
						int length = 0;
						for (int i = 0; i < len; i++) {
							jo = content.getJSONObject(i);
							position = jo.getString("position");
							adArray = jo.getJSONArray("data");
							length = adArray.length();
							nums[i] = length;
							for (int n = 0; n < length; n++) {
								joa = adArray.getJSONObject(n);
								imagePath = joa.getString("image");
								if (!checkAdsCache(imagePath)) {
									advert.modified = true;
								}
							}
						}
						return advert;
					}
				}
			}
		} catch (Exception e) {
			LogWriter.write("checkCacheState:" + e.toString());
		}
		return null;
	}

	/**
	 * Loads fourteen statistic lists in fixed order: slots 0-3 come from itemArray1-4 as ball rows
	 * with a colour column, and slots 4-13 come from itemArray5-14 as name/count rows. With a null
	 * qishu the request carries no parameters. Every key must be present; one missing array throws
	 * and the method returns null rather than a partly filled table.
	 */
	public static String[][][] getLiuheTongji(String qishu) {
		String[][][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_LIUHE_TONGJI, data);
			if (response != null) {
				table = new String[14][][];
				JSONObject obj = new JSONObject(response);
				table[0] = handleArrayByBall(obj.getJSONArray("itemArray1"));
				table[1] = handleArrayByBall(obj.getJSONArray("itemArray2"));
				table[2] = handleArrayByBall(obj.getJSONArray("itemArray3"));
				table[3] = handleArrayByBall(obj.getJSONArray("itemArray4"));
				
				table[4] = handleArrayByName(obj.getJSONArray("itemArray5"));
				table[5] = handleArrayByName(obj.getJSONArray("itemArray6"));
				table[6] = handleArrayByName(obj.getJSONArray("itemArray7"));
				table[7] = handleArrayByName(obj.getJSONArray("itemArray8"));
				table[8] = handleArrayByName(obj.getJSONArray("itemArray9"));
				table[9] = handleArrayByName(obj.getJSONArray("itemArray10"));
				table[10] = handleArrayByName(obj.getJSONArray("itemArray11"));
				table[11] = handleArrayByName(obj.getJSONArray("itemArray12"));
				table[12] = handleArrayByName(obj.getJSONArray("itemArray13"));
				table[13] = handleArrayByName(obj.getJSONArray("itemArray14"));
				
				return table;
			}
		} catch (Exception e) {
			LogWriter.write("getLiuheTongji:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Turns each {ball, count} object into a row {ball, count, colour}, where colour is
	 * ConverterMgr.getColor(ball) written as decimal text so the row stays a String[]. Both fields
	 * are cast to String, so a numeric JSON value throws ClassCastException and aborts the caller.
	 * A null array gives null.
	 */
	private static String[][] handleArrayByBall(JSONArray array) throws Exception {
		String[][] data = null;
		if (array != null) {
			int len = array.length();
			data = new String[len][];
			JSONObject object = null;
			String ball, count;
			for (int i=0; i<len; i++) {
				object = (JSONObject) array.get(i);
				ball = (String) object.get("ball");
				count = (String) object.get("count");
				data[i] = new String[3];
				data[i][0] = ball;
				data[i][1] = count;
				data[i][2] = ConverterMgr.getColor(ball)+"";
			}
		}
		return data;
	}
	
	/**
	 * Same shape as handleArrayByBall, but reads "name" instead of "ball" and builds two-column
	 * rows {name, count} with no colour.
	 */
	private static String[][] handleArrayByName(JSONArray array) throws Exception {
		String[][] data = null;
		if (array != null) {
			int len = array.length();
			data = new String[len][];
			JSONObject object = null;
			String ball, count;
			for (int i=0; i<len; i++) {
				object = (JSONObject) array.get(i);
				ball = (String) object.get("name");
				count = (String) object.get("count");
				data[i] = new String[2];
				data[i][0] = ball;
				data[i][1] = count;
			}
		}
		return data;
	}

	/**
	 * Each itemArray entry is itself an array. Only entries with exactly 8 values become a
	 * WeiShuDaXiao (period, ping1-ping5, pingma, tema); others are skipped without error, so the
	 * list may be shorter than the reply or empty. Returns null when there is no reply or parsing
	 * fails.
	 */
	public static ArrayList<WeiShuDaXiao> getWeiShuDaXiao(String qishu) {
		ArrayList<WeiShuDaXiao> list = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_WEISHU_DAXIAO, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				JSONArray array1 = obj.getJSONArray("itemArray");
				int len = array1.length();
				list = new ArrayList<WeiShuDaXiao>();
				JSONArray array2 = null;
				int temp = 0;
				WeiShuDaXiao model = null;
				for (int i=0; i<len; i++) {
					array2 = array1.getJSONArray(i);
					temp = array2.length();
					if (temp == 8) {
						model = new WeiShuDaXiao();
						model.period = array2.getString(0);
						model.ping1 = array2.getString(1);
						model.ping2 = array2.getString(2);
						model.ping3 = array2.getString(3);
						model.ping4 = array2.getString(4);
						model.ping5 = array2.getString(5);
						model.pingma = array2.getString(6);
						model.tema = array2.getString(7);
						list.add(model);
						model = null;
					}
					array2 = null;
				}
				return list;
			}
		} catch (Exception e) {
			LogWriter.write("getWeiShuDaXiao:" + e.toString());
		}
		return null;
	}

	/**
	 * Returns four rows in the order itemArray1, dataArray1, itemArray2, dataArray2, each
	 * converted by handleArray. The array is assigned only after all four convert, so the result
	 * is either complete or null. The methods that follow repeat this pattern against their own
	 * endpoints.
	 */
	public static String[][] getTeMaLiShi(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_TEMA_LISHI, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")),
						handleArray(obj.getJSONArray("itemArray2")),
						handleArray(obj.getJSONArray("dataArray2")) };
			}
		} catch (Exception e) {
			LogWriter.write("getTeMaLiShi:" + e.toString());
		}
		return table;
	}

	/**
	 * Copies the JSON array element by element into a String[] of the same length and order,
	 * reading each element with getString.
	 */
	private static String[] handleArray(JSONArray array)
			throws JSONException {
		int len = array.length();
		String[] data = new String[len];
		for (int i = 0; i < len; i++) {
			data[i] = array.getString(i);
		}
		return data;
	}

	public static String[][] getPingMaLiShi(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr
					.httpByGet(LhCons.LHC_PINGMA_LISHI, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")),
						handleArray(obj.getJSONArray("itemArray2")),
						handleArray(obj.getJSONArray("dataArray2")) };
			}
		} catch (Exception e) {
			LogWriter.write("getPingMaLiShi:" + e.toString());
		}
		return table;
	}

	public static String[][] getShengXiaoTeMa(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_SHENGXIAO_TEMA, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")),
						handleArray(obj.getJSONArray("itemArray2")),
						handleArray(obj.getJSONArray("dataArray2")) };
			}
		} catch (Exception e) {
			LogWriter.write("getShengXiaoTeMa:" + e.toString());
		}
		return table;
	}

	public static String[][] getShengXiaoPingMa(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_SHENGXIAO_PINGMA, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")),
						handleArray(obj.getJSONArray("itemArray2")),
						handleArray(obj.getJSONArray("dataArray2")) };
			}
		} catch (Exception e) {
			LogWriter.write("getShengXiaoPingMa:" + e.toString());
		}
		return table;
	}

	public static String[][] getSeBoTeMa(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_SEBO_TEMA, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")),
						handleArray(obj.getJSONArray("itemArray2")),
						handleArray(obj.getJSONArray("dataArray2")) };
			}
		} catch (Exception e) {
			LogWriter.write("getSeBoTeMa:" + e.toString());
		}
		return table;
	}

	public static String[][] getSeBoPingMa(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_SEBO_PINGMA, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")),
						handleArray(obj.getJSONArray("itemArray2")),
						handleArray(obj.getJSONArray("dataArray2")) };
			}
		} catch (Exception e) {
			LogWriter.write("getSeBoPingMa:" + e.toString());
		}
		return table;
	}

	/**
	 * Only the first header/data pair is read here, so the result has two rows: itemArray1 and
	 * dataArray1.
	 */
	public static String[][] getTeMaLiangMian(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_TEMA_LIANGMIAN, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")) };
			}
		} catch (Exception e) {
			LogWriter.write("getTeMaLiangMian:" + e.toString());
		}
		return table;
	}

	public static String[][] getTeMaWeiShu(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_TEMA_WEISHU, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")),
						handleArray(obj.getJSONArray("itemArray2")),
						handleArray(obj.getJSONArray("dataArray2")) };
			}
		} catch (Exception e) {
			LogWriter.write("getTeMaWeiShu:" + e.toString());
		}
		return table;
	}

	public static String[][] getPingMaWeiShu(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_PINGMA_WEISHU, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")),
						handleArray(obj.getJSONArray("itemArray2")),
						handleArray(obj.getJSONArray("dataArray2")) };
			}
		} catch (Exception e) {
			LogWriter.write("getPingMaWeiShu:" + e.toString());
		}
		return table;
	}

	/**
	 * Like getTeMaLiangMian, this reads just itemArray1 and dataArray1, giving a two-row result.
	 */
	public static String[][] getZhengMaZongFen(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_ZHENGMA_ZONGFEN,
					data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")) };
			}
		} catch (Exception e) {
			LogWriter.write("getZhengMaZongFen:" + e.toString());
		}
		return table;
	}

	public static String[][] getHaoMaBoDuan(String qishu) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = null;
			if (qishu != null) {
				data = new HashMap<String, Object>();
				data.put("qishu", qishu);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_HAOMA_BODUAN, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[][] {
						handleArray(obj.getJSONArray("itemArray1")),
						handleArray(obj.getJSONArray("dataArray1")),
						handleArray(obj.getJSONArray("itemArray2")),
						handleArray(obj.getJSONArray("dataArray2")) };
			}
		} catch (Exception e) {
			LogWriter.write("getHaoMaBoDuan:" + e.toString());
		}
		return table;
	}

	/**
	 * Parses each row as the title at index 0, seven numbers at indices 1-7 and their names at
	 * 8-14, so number k pairs with name k+7. year is the first four characters of the title and
	 * period the three characters before its last one: "1234年第056期" gives year "1234" and period
	 * "056". A row with fewer than 15 entries or a title shorter than four characters throws, and
	 * the whole list is lost.
	 */
	public static ArrayList<LiShi> getLiShiKaiJiang(String year) {
		try {
			HashMap<String, Object> data = null;
			if (year != null) {
				data = new HashMap<String, Object>();
				data.put("year", year);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_LISHI_KAIJIANG, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				JSONArray array1 = obj.getJSONArray("itemArray");
				int len = array1.length();
				JSONArray array2;
				LiShi model;
				ArrayList<LiShi> list = new ArrayList<LiShi>();
				String temp, temp1;
				for (int i=0; i<len; i++) {
					array2 = array1.getJSONArray(i);
					model = new LiShi();
					temp = array2.getString(0);
					model.title = temp;
					model.year = temp.substring(0, 4);
					model.period = temp.substring(temp.length()-4, temp.length()-1);
					temp1 = array2.getString(1);
					model.num1 = temp1;
					// Colours are derived locally from the number text, not read from the reply.
					model.color1 = ConverterMgr.getColor(temp1);
					model.name1 = array2.getString(8);
					temp1 = array2.getString(2);
					model.num2 = temp1;
					model.color2 = ConverterMgr.getColor(temp1);
					model.name2 = array2.getString(9);
					temp1 = array2.getString(3);
					model.num3 = temp1;
					model.color3 = ConverterMgr.getColor(temp1);
					model.name3 = array2.getString(10);
					temp1 = array2.getString(4);
					model.num4 = temp1;
					model.color4 = ConverterMgr.getColor(temp1);
					model.name4 = array2.getString(11);
					temp1 = array2.getString(5);
					model.num5 = temp1;
					model.color5 = ConverterMgr.getColor(temp1);
					model.name5 = array2.getString(12);
					temp1 = array2.getString(6);
					model.num6 = temp1;
					model.color6 = ConverterMgr.getColor(temp1);
					model.name6 = array2.getString(13);
					temp1 = array2.getString(7);
					model.num7 = temp1;
					model.color7 = ConverterMgr.getColor(temp1);
					model.name7 = array2.getString(14);
					list.add(model);
					model = null;
					array2 = null;
				}
				return list;
			}
		} catch (Exception e) {
			LogWriter.write("getLiShiKaiJiang:" + e.toString());
		}
		return null;
	}

	/**
	 * Sends year and period only when period is non-null, so a null period fetches with no
	 * parameters even if year is given. The returned list always has two entries: index 0 is a
	 * String[] built from the first row inside itemArray1, and index 1 is the paired matrix from
	 * handleLiShiTuijian over itemArray0, which may be null. Callers cast each entry back to its
	 * array type.
	 */
	public static ArrayList<Object> getLiShiXiangXi(String year, String period) {
		try {
			HashMap<String, Object> data = null;
			if (period != null) {
				data = new HashMap<String, Object>();
				data.put("year", year);
				data.put("period", period);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_LISHI_XIANGXI, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				ArrayList<Object> list = new ArrayList<Object>();
				
				JSONArray array1 = obj.getJSONArray("itemArray1");
				int temp;
				String[] data1 = null;
				if (array1 != null) {
					// Only the first inner row of itemArray1 is used; an empty itemArray1 throws
					// here and the method returns null.
					array1 = array1.getJSONArray(0);
					temp = array1.length();
					data1 = new String[temp];
					for (int i=0; i<temp; i++) {
						data1[i] = array1.getString(i);
					}
				}
				list.add(data1);
				
				JSONArray array0 = obj.getJSONArray("itemArray0");
				String[][] data0 = handleLiShiTuijian(array0);
				list.add(data0);
				
				return list;
			}
		} catch (Exception e) {
			LogWriter.write("getLiShiXiangXi:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Skips element 0 and packs the rest two per row into {a[0], a[1], b[0], b[1]}. With 5
	 * elements, temp is 4 and the rows come from (1,2) and (3,4). With 6 elements, temp is 5 and
	 * three rows come from (1,2), (3,4) and (5, blank), the blank half holding single spaces. A
	 * one-element array returns null; an empty one takes the odd branch with zero rows and returns
	 * an empty matrix.
	 */
	private static String[][] handleLiShiTuijian(JSONArray array)
			throws JSONException {
		String[][] data0 = null;
		if (array != null) {
			int temp = array.length() - 1;
			if (temp == 0) {
				return null;
			} else {
				JSONArray item0, item1;
				int len0;
				if (temp % 2 == 0) {
					len0 = temp / 2;
					data0 = new String[len0][4];
					for (int i = 1; i < len0 + 1; i++) {
						item0 = array.getJSONArray(i * 2 - 1);
						data0[i - 1][0] = item0.getString(0);
						data0[i - 1][1] = item0.getString(1);
						item1 = array.getJSONArray(i * 2);
						data0[i - 1][2] = item1.getString(0);
						data0[i - 1][3] = item1.getString(1);
					}
				} else {
					len0 = (temp + 1) / 2;
					data0 = new String[len0][4];
					for (int i = 1; i < len0 + 1; i++) {
						item0 = array.getJSONArray(i * 2 - 1);
						data0[i - 1][0] = item0.getString(0);
						data0[i - 1][1] = item0.getString(1);
						if (i != len0) {
							item1 = array.getJSONArray(i * 2);
							data0[i - 1][2] = item1.getString(0);
							data0[i - 1][3] = item1.getString(1);
						} else {
							data0[i - 1][2] = " ";
							data0[i - 1][3] = " ";
						}
					}
				}
			}
		}
		return data0;
	}
	
	/**
	 * Unlike handleLiShiTuijian, nothing is skipped and only the first value of each inner array
	 * is kept: elements (0,1), (2,3) and so on become ball1 and ball2 of one TuiJian. For 5
	 * elements the rows are (0,1), (2,3) and (4, " "), because the odd branch sets ball2 of the
	 * last row to a single space. An empty array gives an empty list.
	 */
	private static ArrayList<TuiJian> handleKaiJiangTuijian(JSONArray array)
			throws JSONException {
		ArrayList<TuiJian> list = null;
		if (array != null) {
			list = new ArrayList<TuiJian>();
			JSONArray item;
			int temp = array.length();
			if (temp % 2 == 0) {
				int len0 = temp / 2;
				TuiJian tuijian;
				for (int i = 0; i < len0; i++) {
					tuijian = new TuiJian();
					item = array.getJSONArray(i * 2);
					tuijian.ball1 = item.getString(0);
					item = array.getJSONArray(i * 2 + 1);
					tuijian.ball2 = item.getString(0);
					list.add(tuijian);
					tuijian = null;
				}
			} else {
				int len0 = (temp + 1) / 2;
				TuiJian tuijian;
				for (int i = 1; i < len0 + 1; i++) {
					tuijian = new TuiJian();
					item = array.getJSONArray((i - 1) * 2);
					tuijian.ball1 = item.getString(0);
					if (i != len0) {
						item = array.getJSONArray(i * 2 - 1);
						tuijian.ball2 = item.getString(0);
					} else {
						tuijian.ball2 = " ";
					}
					list.add(tuijian);
					tuijian = null;
				}
			}
		}
		return list;
	}

	/**
	 * Builds a 29-slot array from the current draw reply: 0-20 raw "ma" entries, 21 type, 22 week,
	 * 23 a year/day/next-period label, 24 that label plus time, 25 year and day, 26 a next-draw
	 * notice, 27 a result sentence, 28 id. Each group falls back on its own when keys are missing,
	 * so a partial reply still yields a full array. Because the method is static synchronized,
	 * concurrent callers run this parse one at a time.
	 */
	public static synchronized Object[] getBenQiKaiJiang() {
		try {
			String response = HttpMgr.httpByGet(LhCons.LHC_BENQI_KAIJIANG, null);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				Object[] data = new Object[29];
				
				JSONArray array = null;
				try {
					array = obj.getJSONArray("ma");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 没有"ma"数组时在此抛出，整体返回null
				array.length();
				// Slots 0-20 are always filled: a "ma" array shorter than 21 leaves the tail as
				// empty strings, and entries past index 20 are ignored.
				for (int i=0, len=21; i<len; i++) {
					try {
						data[i] = array.getString(i);
					} catch (Exception e) {
						data[i] = "";
					}
				}
				
				try {
					data[21] = obj.getInt("type");
				} catch (Exception e) {
					data[21] = 0;
				}
				
				// These five slots are all-or-nothing: if week, year, day, nextid or time is
				// missing, all of slots 22-26 become empty strings, including any already set.
				try {
					data[22] = obj.getString("week");
					// 年份 + 日期 + 第N期
					data[23] = obj.getString("year") + "年"
							+ obj.getString("day") + "第" + obj.getString("nextid") + "期";
					// 期数 + 开奖时间
					data[24] = data[23] + obj.getString("time");
					// 年份 + 日期
					data[25] = obj.getString("year") + "年" + obj.getString("day");
					// 下期开奖时间提示
					data[26] = "第" + obj.getString("nextid") + "期開獎時間：\n" + obj.getString("year") 
							+ "年" + obj.getString("day") + obj.getString("time") + " " + obj.getString("week") 
							+ "\n敬請期待,祝您好運!";
				} catch (Exception e) {
					data[22] = "";
					data[23] = "";
					data[24] = "";
					data[25] = "";
					data[26] = "";
				}
				
				// Uses entries 0, 3, 6, 9, 12, 15 and 18 of "ma" as the six numbers and the
				// special number. If "ma" is too short or "id" is missing, the catch writes a
				// no-result sentence instead. That sentence reads nextid as well, so when nextid
				// is also absent the exception reaches the outer catch and the method returns
				// null.
				try {
					// 本期开奖结果：六个平码及特码
					data[27] = "六合彩第"
							+ obj.getString("id")
							+ "期開獎結果："
							+ array.getString(0) + "," + array.getString(3) + ","
							+ array.getString(6) + "," + array.getString(9) + ","
							+ array.getString(12) + "," + array.getString(15)
							+ ",特碼:" + array.getString(18) + "。";
				} catch (Exception e) {
					// 暂无开奖结果
					data[27] = "第" + obj.getString("nextid") + "期開獎結果：暫無。";
				}
				
				// A missing or non-integer id gives 0.
				try {
					//开奖期号
					data[28] = obj.getInt("id");
				} catch (Exception e) {
					data[28] =0;
				}
				return data;
			}
		} catch (Exception e) {
			LogWriter.write("getBenQiKaiJiang:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Fills a Base with the pair rows of itemArray via handleKaiJiangTuijian, period from the
	 * first entry of itemArray2, and year1 and period1 read as plain strings from itemArray4 and
	 * itemArray5. All four keys are required; a missing key makes the result null rather than a
	 * partial Base.
	 */
	public static Base getBenQiTuiJian() {
		try {
			String response = HttpMgr.httpByGet(LhCons.LHC_BENQI_TUIJIAN, null);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				Base base = new Base();
				JSONArray array = obj.getJSONArray("itemArray");
				if (array != null) {
					base.conList = handleKaiJiangTuijian(array);
				}
				JSONArray date = obj.getJSONArray("itemArray2");
				if (date != null) {
					base.period = date.getString(0);
				}
				base.year1 = obj.getString("itemArray4");
				base.period1 = obj.getString("itemArray5");
				return base;
			}
		} catch (Exception e) {
			LogWriter.write("getBenQiTuiJian:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Takes year and period from the first row of itemArray20. Then each of itemArray0-19 adds a
	 * title TuiJian "X第Y期" built from its first row, followed by its content rows. The same title
	 * objects go into both titleList and conList, so conList reads title, rows, title, rows, and
	 * each title in titleList is the very object stored in conList. If any of the 21 arrays is
	 * missing, the result is null.
	 */
	public static Base getGengDuoTuiJian(String year, String period) {
		try {
			HashMap<String, Object> data = null;
			if (period != null) {
				data = new HashMap<String, Object>();
				data.put("year", year);
				data.put("period", period);
			}
			String response = HttpMgr.httpByGet(LhCons.LHC_GENGDUO_TUIJIAN, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				Base base = new Base();
				JSONArray last = obj.getJSONArray("itemArray20");
				JSONArray temp = last.getJSONArray(0);
				// Keeps the text before the first "年": "1234年" gives "1234", and text without "年"
				// is kept whole.
				base.year = temp.getString(0).split("年")[0];
				base.period = temp.getString(1);
				String[] keys = new String[] {"itemArray0", "itemArray1", 
						"itemArray2", "itemArray3", "itemArray4", "itemArray5", "itemArray6", 
						"itemArray7", "itemArray8", "itemArray9", "itemArray10", "itemArray11", 
						"itemArray12", "itemArray13", "itemArray14", "itemArray15", "itemArray16", 
						"itemArray17", "itemArray18", "itemArray19"};
				int len = keys.length;
				JSONArray array, titleArr;
				TuiJian titleTj;
				ArrayList<TuiJian> titleList = new ArrayList<TuiJian>();
				ArrayList<TuiJian> conList = new ArrayList<TuiJian>();
				for (int i=0; i<len; i++) {
					array = obj.getJSONArray(keys[i]);
					titleArr = array.getJSONArray(0);
					titleTj = new TuiJian();
					titleTj.title = titleArr.getString(0) + "第" + titleArr.getString(1) + "期";
					titleList.add(titleTj);
					conList.add(titleTj);
					handleGengDuoTuijian(array, conList);
					titleArr = null;
					titleTj = null;
				}
				base.titleList = titleList;
				base.conList = conList;
				return base;
			}
		} catch (Exception e) {
			LogWriter.write("getGengDuoTuiJian:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Appends to conList instead of returning a list. Row 0, the title row, is skipped, and the
	 * remaining rows are paired into TuiJian objects carrying ball and result for each side. With
	 * 4 elements the pairs are (1,2) and (3, blank), the blanks being single spaces; a one-element
	 * array adds nothing.
	 */
	private static void handleGengDuoTuijian(JSONArray array, ArrayList<TuiJian> conList)
			throws JSONException {
		if (array != null) {
			int temp = array.length() - 1;
			if (temp == 0) {
				return;
			} else {
				JSONArray item1, item2;
				TuiJian info1, info2;
				if (temp % 2 == 0) {
					int len0 = temp / 2;
					for (int i = 1; i < len0 + 1; i++) {
						info1 = new TuiJian();
						item1 = array.getJSONArray(i * 2 - 1);
						info1.ball1 = item1.getString(0);
						info1.result1 = item1.getString(1);
						item2 = array.getJSONArray(i * 2);
						info1.ball2 = item2.getString(0);
						info1.result2 = item2.getString(1);
						conList.add(info1);
						info1 = null;
						item1 = null;
						item2 = null;
					}
				} else {
					int len0 = (temp + 1) / 2;
					for (int i = 1; i < len0 + 1; i++) {
						item1 = array.getJSONArray(i * 2 - 1);
						info2 = new TuiJian();
						info2.ball1 = item1.getString(0);
						info2.result1 = item1.getString(1);
						if (i != len0) {
							item2 = array.getJSONArray(i * 2);
							info2.ball2 = item2.getString(0);
							info2.result2 = item2.getString(1);
						} else {
							info2.ball2 = " ";
							info2.result2 = " ";
						}
						conList.add(info2);
						item1 = null;
						item2 = null;
						info2 = null;
					}
				}
			}
		}
	}

	/**
	 * Signs the form with the current Unix time in whole seconds and the MD5 of that text followed
	 * by SIGN_KEY, sent under HttpMgr.TIMESTAMP and HttpMgr.SIGN_CODE; checkReply, readFeedBack
	 * and getVersionInfo sign the same way. The device is identified by ConverterMgr.getMacMd5().
	 * Returns true only when the reply's "success" is the JSON boolean true; a missing key, a
	 * non-boolean value or a failed request gives false.
	 */
	public static boolean postAdvice(String name, String content) {
		String timestamp = (new Date().getTime()) / 1000 + "";
		String md5 = ConverterMgr.getMD5Str(timestamp + SIGN_KEY);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("feedback.Type", "4");
		data.put("ajaxhandler", "feedback");
		data.put("feedback.UserName", name);
		data.put("feedback.Content", content);
		data.put("feedback.userMac", ConverterMgr.getMacMd5());
		data.put(HttpMgr.TIMESTAMP, timestamp);
		data.put(HttpMgr.SIGN_CODE, md5);
		try {
			String response = HttpMgr.httpByPost(LhCons.SUBMIT_ADVICE, data);
			if (response != null) {
				JSONObject object = new JSONObject(response);
				boolean result = (Boolean) object.get("success");
				if (result == true) {
					return true;
				}
			}
		} catch (Exception e) {
			LogWriter.write("postAdvice:" + e.toString());
		}
		return false;
	}
	
	/**
	 * Returns true when the reply's "message" is a non-empty string. Its parameter names (Type,
	 * ajaxHandler, userMac) differ from those used by postAdvice and readFeedBack, so each request
	 * keeps its own spelling.
	 */
	public static boolean checkReply() {
		LogWriter.write("检测是否有最新回复。。");
		String timestamp = (new Date().getTime()) / 1000 + "";
		String md5 = ConverterMgr.getMD5Str(timestamp + SIGN_KEY);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("Type", "4");
		data.put("ajaxHandler", "GetFeedBack");
		data.put("userMac", ConverterMgr.getMacMd5());
		data.put(HttpMgr.TIMESTAMP, timestamp);
		data.put(HttpMgr.SIGN_CODE, md5);
		try {
			String response = HttpMgr.httpByPost(LhCons.CHECK_NEW_REPLY, data);
			if (response != null) {
				JSONObject object = new JSONObject(response);
				String result = (String) object.get("message");
				if (result != null && !result.equals("")) {
					return true;
				}
			}
		} catch (Exception e) {
			LogWriter.write("checkReply:" + e.toString());
		}
		return false;
	}

	/**
	 * Returns the device's feedback entries with name, content, creation time and reply, in the
	 * order the reply lists them. It returns null, not an empty list, when "data" is empty, absent
	 * or the request fails; the list created before the try is returned only once at least one
	 * entry has been read. Each entry needs all four keys, or the whole call returns null.
	 */
	public static ArrayList<Reply> readFeedBack() {
		String timestamp = (new Date().getTime()) / 1000 + "";
		String md5 = ConverterMgr.getMD5Str(timestamp + SIGN_KEY);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("feedBackType", "4");
		data.put("dataHandler", "GetFeedBackList");
		data.put("userMac", ConverterMgr.getMacMd5());
		data.put(HttpMgr.TIMESTAMP, timestamp);
		data.put(HttpMgr.SIGN_CODE, md5);
		ArrayList<Reply> result = new ArrayList<Reply>();
		try {
			String response = HttpMgr.httpByPost(LhCons.READ_REPLY_ADVICE, data);
			if (response != null) {
				JSONObject object = new JSONObject(response);
				JSONArray array = (JSONArray) object.get("data");
				Reply reply = null;
				if (array != null) {
					int len = array.length();
					JSONObject obj;
					if (len > 0) {
						for (int i=0; i<len; i++) {
							obj = (JSONObject) array.get(i);
							reply = new Reply();
							reply.name = obj.getString("name");
							reply.content = obj.getString("content");
							reply.createTime = obj.getString("createTime");
							reply.replycontent = obj.getString("reply");
							result.add(reply);
							reply = null;
						}
						return result;
					}
				}
			}
		} catch (Exception e) {
			LogWriter.write("readFeedBack:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Returns only the first notice in itemArray, or null when error is non-empty, the list is
	 * empty or parsing fails. Every field is cast to String, so a non-string title, color or
	 * content also ends in null.
	 */
	public static Notice getNotice() {
		try {
			String response = HttpMgr.httpByGet(LhCons.NOTICE, null);
			if (response != null) {
				JSONObject object = new JSONObject(response);
				String error = (String) object.get("error");
				if (!"".equals(error) && error != null) {
					return null;
				}
				JSONArray temp = (JSONArray) object.get("itemArray");
				if (temp.length() > 0) {
					Notice notice = new Notice();
					JSONObject obj = (JSONObject) temp.get(0);
					String title = (String) obj.get("title");
					notice.title = title;
					String color = (String) obj.get("color");
					// Color.parseColor accepts forms such as "#RRGGBB"; a value it rejects falls
					// back to black, so the notice is still returned.
					if (color != null) {
						try {
							int colorId = Color.parseColor(color);
							notice.color = colorId;
						} catch (Exception e) {
							notice.color = Color.parseColor("#000000");
						}
					}
					String content = (String) obj.get("content");
					notice.content = content;
					return notice;
				}
			}
		} catch (Exception e) {
			LogWriter.write("getNotice:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Returns {version, date, content} from the signed version query for client "androidlhc", or
	 * null when there is no reply or any of the three is missing or not a string. The raw reply is
	 * logged before it is parsed.
	 */
	public static String[] getVersionInfo() {
		String timestamp = (new Date().getTime()) / 1000 + "";
		String md5 = ConverterMgr.getMD5Str(timestamp + SIGN_KEY);
		String[] info = new String[3];
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("dataHandler","GetVersion");
		data.put("clientName", "androidlhc");
		data.put(HttpMgr.TIMESTAMP, timestamp);
		data.put(HttpMgr.SIGN_CODE, md5);
		String response = null;
		try {
			response = HttpMgr.httpByPost(LhCons.VERSION_CHECK, data);
			LogWriter.write("开始版本检测......getVersionInfo:" + response);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				info[0] = (String) obj.get("version");
				info[1] = (String) obj.get("date");
				info[2] = (String) obj.get("content");
			} else {
				info = null;
			}
		} catch (Exception e) {
			LogWriter.write("getVersionInfo:" + e.toString());
			info = null;
		}
		return info;
	}
	
	/**
	 * Reads the same four header/data arrays as getTeMaLiShi, but sends no parameters.
	 */
	public static String[][] getSeBoShengXiao() {
		String[][] table = null;
		try {
			String response = HttpMgr.httpByGet(LhCons.LHC_SEBO_SHENGXIAO, null);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				table = new String[6][];
				table[0] = handleArray(obj.getJSONArray("itemArray1"));
				table[1] = handleArray(obj.getJSONArray("dataArray1"));
				table[2] = handleArray(obj.getJSONArray("itemArray2"));
				table[3] = handleArray(obj.getJSONArray("dataArray2"));
				return table;
			}
		} catch (Exception e) {
			LogWriter.write("getSeBoShengXiao:" + e.toString());
		}
		return null;
	}
	
	/**
	 * Always sends period, even when it is null, and turns each itemArray object into a {name,
	 * age} row; every object needs both keys or the method returns null.
	 */
	public static String[][] getShengXiaoSeBo(String period) {
		String[][] table = null;
		try {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("period", period);
			String response = HttpMgr.httpByGet(LhCons.LHC_SEBO_SHENGXIAO, data);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONArray("itemArray");
				int len = array.length();
				table = new String[len][2];
				JSONObject item;
				for (int i=0; i<len; i++) {
					item = array.getJSONObject(i);
					table[i][0] = item.getString("name");
					table[i][1] = item.getString("age");
				}
				return table;
			}
		} catch (Exception e) {
			LogWriter.write("getShengXiaoSeBo:" + e.toString());
		}
		return null;
	}

}
