/*
 * Fetches one day of step data for a device and the current weather for a city, and delivers each
 * result through a DataRequestListener with a code of 1. Weather takes two chained requests.
 * getWeather asks a location-suggestion service for XML, and parseWoeid pulls an id out of it.
 * fetchWeatherById then requests a forecast feed, and parseWeatherCondition reduces it to a
 * condition code and a temperature. An HTTP failure at either stage reaches the caller's error
 * callback after the base listener's own handling. A parse failure does not reach it; it yields
 * empty strings instead.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.SportStepObject;
import com.fentarex.niu.support.UserMemoryCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 表示计步数据请求
 */
public class SportStepDataRequest extends BaseDataRequest {

	private static final String TAG = SportStepDataRequest.class.getSimpleName();
	
	/* 构造器 */
	public SportStepDataRequest(Context context,Class<?> voClazz) {
		super(context, voClazz);
	}

	/**
	 * 获取所在城市天气
	 * @param city 城市名
	 * @param listener 回调
	 */
	public void getWeather(String city, final DataRequestListener<String[]> listener) {
		// The key matches the {cityName} placeholder in the URL template, which the request
		// template fills from this map.
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityName", city);

		DefaultHttpListener defListener = new DefaultHttpListener<String>
		(getContext(), false) {

			@Override
			protected void onResponseNormal(String responseEntity) {
				handleCityXml(responseEntity);
			}

			protected void handleCityXml(String xml) {
				// Whatever parseWoeid returns is forwarded as the cityId, including the empty
				// string it yields when nothing matched or parsing failed.
				String woid = parseWoeid(xml);
				fetchWeatherById(woid, listener);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The base class handles the error first, then the Volley error is wrapped in a
				// DataRequestException for the caller.
				super.onErrorResponse(error);
				
				DataRequestException e = DataRequestException.fromVolleyError(error);
				listener.onErrorResponse(e, 1);
			}
		};
		
		getRequestTemplate().getForString("http://sugg.us.search.yahoo.net/gossip-gl-location/?appid=weather&output=xml&command={cityName}",
				defListener, params);
	}

	/**
	 * 根据city id获取天气
	 * @param cityId city id
	 * @param listener 回调
	 */
	private void fetchWeatherById(String cityId, final DataRequestListener<String[]> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityId", cityId);

		DefaultHttpListener defListener = new DefaultHttpListener<String>(getContext(), false) {
			@Override
			protected void onResponseNormal(String responseEntity) {
				handleWeatherXml(responseEntity);
			}

			protected void handleWeatherXml(String xml) {
				// The result is {code, temp}; both slots stay empty if no condition element is
				// found or parsing fails.
				String[] weather = parseWeatherCondition(xml);
				listener.onSuccessResponse(weather, 1);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				DataRequestException e = DataRequestException.fromVolleyError(error);
				listener.onErrorResponse(e, 1);
			}
		};
		getRequestTemplate().getForString("http://weather.yahooapis.com/forecastrss?u=c&w={cityId}",defListener, params);
	}
	
	/**
	 * 解析城市的woeid
	 * @param xml
	 * @return woeid，未找到时为空字符串
	 */
	private String parseWoeid(String xml) {
		// The empty string is the not-found result, returned for empty input, on parser or IO
		// errors, or when the first "s" element gives no match.
		String woeid = "";
		if(TextUtils.isEmpty(xml)) {
			return woeid;
		}
		InputStream inStream = null;
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			inStream = new ByteArrayInputStream(xml.getBytes());
			xmlPullParser.setInput(inStream, "UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if("s".equals(xmlPullParser.getName())) {
						// Only the attribute at index 1 of the element is examined; the others are
						// ignored.
						String result = xmlPullParser.getAttributeValue(1);
						if(!TextUtils.isEmpty(result)) {
							// The lazy digit group ends at the first '&', so an attribute
							// containing "woeid=12345&n=x" gives "12345", while digits with no '&'
							// after them do not match.
							Pattern pattern = Pattern.compile("woeid=(\\d*?)&",Pattern.CASE_INSENSITIVE);
			        Matcher matcher = pattern.matcher(result);
			        if(matcher.find() && matcher.group(1) != null) {
			        	woeid = matcher.group(1);
			                }
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if("s".equals(xmlPullParser.getName())) {
						// Returning at the first closing "s" tag means only the first suggestion
						// counts, even when several are listed.
						return woeid;
					}
					break;
				}
				eventCode = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {			
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// Closing happens in finally so the stream is released on both the normal and the
			// exception paths.
			if(inStream!=null ) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return woeid;
	}
	
	/**
	 * 解析天气条件
	 * @param xml
	 * @return 天气条件
	 */
	private String[] parseWeatherCondition(String xml) {
		// Slot 0 holds the condition code and slot 1 the temperature; both start empty so callers
		// always get a two-element array.
		String[] condition = new String[] {"", ""};
		if(TextUtils.isEmpty(xml)) {
			return condition;
		}
		InputStream inStream = null;
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			inStream = new ByteArrayInputStream(xml.getBytes());
			xmlPullParser.setInput(inStream, "UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					// The match includes the prefix, which works because a parser from the default
					// factory is not namespace-aware, so getName returns the qualified name as
					// written. A missing attribute makes getAttributeValue return null in that
					// slot.
					if("yweather:condition".equals(xmlPullParser.getName())) {
						condition[0]= xmlPullParser.getAttributeValue(null,"code");
						condition[1]= xmlPullParser.getAttributeValue(null,"temp");
					}
					break;
				case XmlPullParser.END_TAG:
					if("yweather:condition".equals(xmlPullParser.getName())) {
						// Parsing stops at the end of the first condition element, so any later
						// one is never read.
						return condition;
					}
					break;
				}
				eventCode = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(inStream!=null ) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return condition;
	}
	
	/**
	 * 获取设备的行走数据信息
	 * @param udid 终端号
	 * @param date 具体某天
	 * @param listener 回调
	 */
	public void getSportStep(final String udid, final Date date, final DataRequestListener<SportStepObject> listener) {
	    Map<String, String> params = new HashMap<String, String>();
	    // uid and token are read from the shared cache at the moment of the call, not when the
	    // response arrives.
	    final UserMemoryCache userCache = UserMemoryCache.getInstance();
	    params.put("uid", userCache.getUid());
	    params.put("token", userCache.getToken());
	    params.put("udid", udid);
	    // One formatter is reused by switching patterns. "M" and "d" produce unpadded numbers, so
	    // the ninth month is sent as "9", not "09". Formatting uses the default time zone.
	    SimpleDateFormat format = new SimpleDateFormat("yyyy");
	    params.put("year", format.format(date));
	    format.applyPattern("M");
	    params.put("month", format.format(date));
	    format.applyPattern("d");
	    params.put("day", format.format(date));

	    getRequestTemplate().getForObject("https://api.app-server.example/step/daily?uid={uid}&udid={udid}&year={year}&month={month}&day={day}&token={token}",
		    SportStepObject.class, new DefaultHttpListener<SportStepObject>(getContext()) {

			@Override
			protected void onResponseNormal(SportStepObject responseEntity) {
			    handleSportStep(responseEntity);
			}

			// The listener is notified first, then cacheSportStep receives the same udid and date
			// captured from the outer call.
			protected void handleSportStep(SportStepObject sportStep) {
			    listener.onSuccessResponse(sportStep, 1);

			    cacheSportStep(udid, date, sportStep);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			    super.onErrorResponse(error);

			    DataRequestException e = DataRequestException.fromVolleyError(error);
			    listener.onErrorResponse(e, 1);
			}
	    },params);
	}

	/**
	 * 缓存计步数据（当前不执行任何操作）
	 * @param udid
	 * @param date
	 * @param SportStepObject
	 */
	private void cacheSportStep(String udid, Date date, SportStepObject SportStepObject) {
	}
}
