/*
 * Models one geofence (name, centre, radius, weekly active period, safe or danger mode) and turns
 * it into map marker and circle options plus a readable address. The weekday bitmask and the two
 * time indices are the working form of the period; createPeriodAndPlaceHolder rebuilds both the
 * compact period string and its readable placeholder from them, so setters that change them call
 * it again. fillFence and copy load data, then start an address lookup: a cache hit sets
 * localAddress at once, a miss runs an asynchronous reverse geocode whose answer arrives in
 * onRegeocodeSearched. Either way a "getdresssucc" broadcast reports the new address.
 */
package com.tornenex.tracker.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.tornenex.c01tracker.R;
import com.tornenex.tracker.cache.DecomposeAddressCache;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;

public class Fence implements GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Bounds for a fence radius; the default radius of 500 set in clearAllValues lies between
	 * them, and none of the three radius constants is read inside this class.
	 */
	public static final int FENCE_RADIUS_MAX = 1000;
	public static final int FENCE_RADIUS_MIN = 100;
	public static final int FENCE_RADIUS_SEEKBAR_MULTIPLE = 50;
	/**
	 * Values of inOutMode; any value other than FENCE_DANGER gets the safe icon and the safe
	 * stroke colour.
	 */
	public static final int FENCE_DANGER = 1;
	public static final int FENCE_SAFE = 2;

	/**
	 * Stroke colour of safe fences: green at alpha 128 of 255, about half transparent.
	 */
	private int colorSafe = Color.argb(128, 50, 205, 50);
	// 圆形区域的边框颜色
	private int colorDanger = Color.argb(128, 255, 0, 0);

	private int index; // 从1到2，代表第几个围栏
	private boolean inUse;
	private String name;
	private int nameIndex;
	private double centerLatitude;
	private double centerLongitude;
	private int radius;
	/**
	 * Compact period, two lowercase hex digits for the weekday mask, a space, then "from-to" times
	 * taken from timesArray; periodPlaceHolder holds the readable form.
	 */
	private String period;
	private String periodPlaceHolder;
	private int inOutMode;
	private String localAddress;
	private Marker marker;
	private Circle circle;
	private String[] namesArray;
	private String[] weeksArray;
	private String[] timesArray;
	private MarkerOptions markerOption;
	private CircleOptions circleOption;
	/**
	 * Bit i set means weekday i is active, bit 0 being Sunday through bit 6 Saturday, so 0x7f
	 * turns on all seven.
	 */
	private int weekHexValue;
	/**
	 * Positions in timesArray for the start and end times, not times themselves.
	 */
	private int timeFromIndex;
	private int timeToIndex;
	private Context context;
	private GeocodeSearch geocodeSearch;

	/**
	 * The slot index is kept here and survives later calls to clearAllValues.
	 */
	public Fence(Context context, int index) {
		this.context = context;
		this.index = index;
		clearAllValues();
	}

	/**
	 * clearAllValues runs first so the resource arrays are loaded before copy rebuilds the period
	 * text from timesArray.
	 */
	public Fence(Context context, Fence fence) {
		this.context = context;
		clearAllValues();
		this.copy(fence);
	}

	/**
	 * 清空所有的值，用于创建新的围栏
	 */
	public void clearAllValues() {
		// The arrays are reloaded from the current context, so names and times follow its
		// resources.
		namesArray = context.getResources().getStringArray(R.array.fence_name_array);
		weeksArray = context.getResources().getStringArray(R.array.week_days);
		timesArray = context.getResources().getStringArray(R.array.fence_time_array);
		inUse = false;
		nameIndex = 1;
		weekHexValue = 0x7f; // 0x7f 代表每天
		timeFromIndex = 0;
		// Defaults cover the whole range: first time entry to last.
		timeToIndex = timesArray.length - 1;
		name = namesArray[nameIndex - 1];
		centerLatitude = 39.92;
		centerLongitude = 116.46;
		radius = 500;
		inOutMode = FENCE_SAFE;
		localAddress = TorneNexTool.getStringFromR(context, R.string.searching);
		// Marker, circle and the geocoder are dropped, while markerOption and circleOption are
		// kept.
		marker = null;
		circle = null;
		geocodeSearch = null;
		createPeriodAndPlaceHolder();
	}

	/**
	 * True only for slot 1 or 2 with inUse set; a cleared fence is never valid.
	 */
	public boolean isValid() {
		boolean bRet = false;
		if (index > 0 && index <= 2) {
			if (inUse)
				bRet = true;
		}
		return bRet;
	}

	/**
	 * 用给定的信息，填充围栏信息
	 * @param nameindex 名称index
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param fradius 半径
	 * @param fperiod 周期+时间的字符串
	 * @param inout 报警模式
	 */
	public void fillFence(int nameindex, double latitude, double longitude, int fradius, String fperiod, int inout, Context context) {
		// An out-of-range name index is ignored, leaving the previous one.
		setNameIndex(nameindex);
		this.centerLatitude = latitude;
		this.centerLongitude = longitude;
		this.radius = fradius;
		this.period = fperiod;
		this.inOutMode = inout;
		inUse = true;
		// The context is replaced before the period text and address lookup, which both read it.
		this.context = context;
		// If fperiod fails the format check the previous mask and time indices stay, and the next
		// call rewrites period from them, so the stored string is always the rebuilt one.
		decomposePeriod(this.period);
		createPeriodAndPlaceHolder();
		LatLng latLng = new LatLng(centerLatitude, centerLongitude);
		// The centre fields are set above, so the lookup keyed on them matches this point.
		searchLocationAddress(latLng);
	}

	/**
	 * 把一个围栏的信息，复制到另一个围栏
	 * @param fence
	 */
	public void copy(Fence fence) {
		// The context, resource arrays, marker and circle are not copied; this object keeps its
		// own.
		this.index = fence.index;
		this.inUse = fence.inUse;
		this.name = fence.name;
		this.nameIndex = fence.nameIndex;
		this.centerLatitude = fence.centerLatitude;
		this.centerLongitude = fence.centerLongitude;
		this.radius = fence.radius;
		this.weekHexValue = fence.weekHexValue;
		this.timeFromIndex = fence.timeFromIndex;
		this.timeToIndex = fence.timeToIndex;
		this.period = fence.period;
		this.inOutMode = fence.inOutMode;
		this.localAddress = fence.localAddress;
		// Recomputes period from the copied mask and indices, replacing the period string copied
		// above.
		this.createPeriodAndPlaceHolder();
		LatLng latLng = new LatLng(centerLatitude, centerLongitude);
		// Rebuilds fresh marker and circle options and also starts an address lookup, which may
		// later replace the copied localAddress.
		this.createMakerAndCircle(latLng);
	}

	public static boolean isValidFencePeroid(String period) {
		boolean bRet = false;
		// Accepts "hh HH:MM-HH:MM" with lowercase hex for the mask; for example "7f 08:00-18:30"
		// passes, "7F 08:00-18:30" does not.
		String reg = "[0-9a-f]{2}\\s+[0-2]{1}[0-9]{1}:[0-5]{1}[0-9]{1}-[0-2]{1}[0-9]{1}:[0-5]{1}[0-9]{1}";
		if (period != null && period.matches(reg)) {
			bRet = true;
		}
		return bRet;
	}

	// 例如period字符串是 08 00:00-23:59
	private void decomposePeriod(String period) {
		if (period != null && isValidFencePeroid(period)) {
			// Splits on one space only, so a period with several spaces, which the pattern allows,
			// gives more than two parts and is left unparsed.
			String[] periodArray = period.split(" ");
			if (periodArray != null && periodArray.length == 2) {
				// For example "7f" gives 127, every weekday.
				weekHexValue = Integer.parseInt(periodArray[0], 16);
				String times = periodArray[1]; // times 是 00:00-23:59
				if (times != null) {
					String[] timeArray = times.split("-");
					if (timeArray != null && timeArray.length == 2) {
						String strTimeFrom = timeArray[0];
						String strTimeTo = timeArray[1];
						boolean fromFound = false;
						boolean toFound = false;
						// The end time is searched only in entries after the start match, because
						// the else branches are reached only once the start is found; an unmatched
						// time keeps its old index.
						for (int i = 0; i < timesArray.length; i++) {
							String temp = timesArray[i];
							if (!fromFound) {
								if (temp.equals(strTimeFrom)) {
									timeFromIndex = i;
									fromFound = true;
								}
							} else if (!toFound) {
								if (temp.equals(strTimeTo)) {
									timeToIndex = i;
									toFound = true;
								}
							} else {
								break;
							}
						} // for
					}
				} // if (times != null)
			}
		}
	}

	public void createPeriodAndPlaceHolder() {
		// Skips both rebuilds when either index falls outside timesArray, leaving the old strings.
		if (timeFromIndex >= 0 && timeFromIndex < timesArray.length && timeToIndex >= 0 && timeToIndex < timesArray.length) {
			// 这里的时间字符串必须保持2位数，类似于00:00,09:00,12:59之类的形式
			period = String.format("%02x %s-%s", weekHexValue, timesArray[timeFromIndex], timesArray[timeToIndex]);
			// 这里是处理periodPlaceHolder的文字
			StringBuffer holderStringBuffer = new StringBuffer();
			String weeksArrays1[] = {
					context.getString(R.string.week_sun),
					context.getString(R.string.week_mon),
					context.getString(R.string.week_tue),
					context.getString(R.string.week_wed),
					context.getString(R.string.week_thu),
					context.getString(R.string.week_fri),
					context.getString(R.string.week_sat)
			};

			for (int i = 0; i < weeksArrays1.length; i++) {
				// Mask 0x41 sets bits 0 and 6, giving Sunday and Saturday.
				if ((weekHexValue & (0x01 << i)) > 0) {
					holderStringBuffer.append(weeksArrays1[i]);
					holderStringBuffer.append(",");
				}
			}
			// Drops the trailing comma; an empty mask adds nothing, so there is no comma to drop.
			if (holderStringBuffer.length() > 1) {
				holderStringBuffer.deleteCharAt(holderStringBuffer.length() - 1);
			}
			// Two spaces separate the day list from the time range.
			holderStringBuffer.append(String.format("  %s-%s", timesArray[timeFromIndex], timesArray[timeToIndex]));
			periodPlaceHolder = holderStringBuffer.toString() ;
		}
	}

	public void createMakerAndCircle(LatLng latLng) {
		// An invalid point leaves the centre and both options unchanged and starts no lookup.
		if (Util.latLngIsValid(latLng)) {
			centerLatitude = latLng.latitude;
			centerLongitude = latLng.longitude;
			// Only option objects are built here; nothing is added to a map.
			setMarkerOption(new MarkerOptions()
					.position(latLng)
					.title(localAddress)
					.icon(inOutMode == FENCE_DANGER ? BitmapDescriptorFactory
							.fromResource(R.drawable.marker_danger) : BitmapDescriptorFactory
							.fromResource(R.drawable.marker_safe))
					.draggable(false));

			setCircleOption(new CircleOptions()
					.center(latLng)
					.radius(radius)
					.strokeColor(
							inOutMode == FENCE_DANGER ? colorDanger : colorSafe)
					.fillColor(Color.argb(204, 255, 255, 255)).strokeWidth(5f));
			// The centre was just set from latLng, so the lookup below uses this point.
			searchLocationAddress(latLng);
		}
	}

	public void searchLocationAddress(LatLng latLng) {
		if (Util.latLngIsValid(latLng)) {
			// The cache is keyed on the stored centre fields; latLng only decides whether a lookup
			// is made.
			String addraessData  = DecomposeAddressCache.GetDecomposeAddressCache().GetDecomposeAddress(centerLatitude, centerLongitude);
			if ((addraessData != null) && (!"".equals(addraessData))) {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "index=" + addraessData.indexOf("\n"));
				TrackerLog.println(TrackerLog.getFileLineMethod(), "index1=" + addraessData.indexOf("/\n"));
				TrackerLog.println(TrackerLog.getFileLineMethod(), "index2=" + addraessData.indexOf("\\n"));
				
				// Cached text keeps the newline between area and place name, which is removed for
				// display.
				localAddress = addraessData.replace("\n", "");
				context.sendBroadcast(new Intent("getdresssucc"));
				return;
			}
				
			TrackerLog.println(TrackerLog.getFileLineMethod(), "context=" + context);
			// One geocoder is created per fence and reused, and the listener is set again on each
			// call.
			if (geocodeSearch == null) {
				geocodeSearch = new GeocodeSearch(context);
			}
			geocodeSearch.setOnGeocodeSearchListener(this);
			LatLonPoint latLonPoint = new LatLonPoint(centerLatitude, centerLongitude);
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");// 第一个参数表示一个LatLonPoint，第二参数表示范围多少米，第三个参数表示是GPS还是高德
			// The result comes back later through onRegeocodeSearched; until then localAddress
			// keeps its previous text.
			geocodeSearch.getFromLocationAsyn(query);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// On any failure nothing is broadcast and localAddress is unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress address = result.getRegeocodeAddress();
				String province = "";
				String city = "";
				String district = "";
				String poi = "";
				if (address != null) {
					if (address.getProvince() != null
							&& address.getProvince().length() > 0) {
						province = address.getProvince();
					}
					if (address.getCity() != null
							&& address.getCity().length() > 0) {
						city = address.getCity();
					}

					if (address.getDistrict() != null
							&& address.getDistrict().length() > 0) {
						district = address.getDistrict();
					}
					
					// Only the first point of interest is used, and only when its title is not
					// empty.
					if (address.getPois() != null
							&& address.getPois().size() > 0
							&& address.getPois().get(0) != null
							&& !address.getPois().get(0).getTitle().isEmpty()) {
						poi = address.getPois().get(0).getTitle();
					}
				}

				// Province "P", city "C", district "D" and place "X" give "PCD\nX"; missing parts
				// add nothing.
				String mAddress = province + city + district + "\n" + poi;
				
				TrackerLog.println(TrackerLog.getFileLineMethod(), result
						.getRegeocodeAddress().getFormatAddress());
				TrackerLog.println(TrackerLog.getFileLineMethod(), "mAddress= " + mAddress);
				
				// The newline form is cached, so a later cache hit strips it the same way.
				DecomposeAddressCache.GetDecomposeAddressCache().AddDecomposeAddress(centerLatitude, centerLongitude, mAddress);
				
				localAddress = mAddress.replace("\n", "");
				context.sendBroadcast(new Intent("getdresssucc"));
			} else {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "find not result");
			}
		} else if (rCode == 27) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "network is err");
		}
	}  

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public String getName() {
		// Recomputes the name from nameIndex on each call, so a value given to setName is replaced
		// whenever nameIndex is in range.
		if (nameIndex > 0 && nameIndex <= namesArray.length) {
			name = namesArray[nameIndex - 1];
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNameIndex() {
		return nameIndex;
	}

	/**
	 * Accepts 1 to namesArray.length only, keeping nameIndex and name in step.
	 */
	public void setNameIndex(int nameIndex) {
		if (nameIndex > 0 && nameIndex <= namesArray.length) {
			this.nameIndex = nameIndex;
			name = namesArray[this.nameIndex - 1];
		}
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public void setCenterLatitude(double centerLatitude) {
		this.centerLatitude = centerLatitude;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	public void setCenterLongitude(double centerLongitude) {
		this.centerLongitude = centerLongitude;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		// Updates the stored options only, not a circle already placed on the map.
		this.radius = radius;
		if (circleOption != null) {
			circleOption.radius(radius);
		}
	}

	public String getPeriod() {
		return period;
	}

	/**
	 * Does not parse the string, so the mask, time indices and placeholder stay as they were.
	 */
	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriodPlaceHolder() {
		return periodPlaceHolder;
	}

	public void setPeriodPlaceHolder(String periodPlaceHolder) {
		this.periodPlaceHolder = periodPlaceHolder;
	}

	public int getInOutMode() {
		return inOutMode;
	}

	public void setInOutMode(int inOutMode) {
		// Changes icon and stroke on the stored options only; a placed marker or circle keeps its
		// look.
		this.inOutMode = inOutMode;
		if (markerOption != null) {
			markerOption.icon(inOutMode == FENCE_DANGER ? BitmapDescriptorFactory
					.fromResource(R.drawable.marker_danger) : BitmapDescriptorFactory
					.fromResource(R.drawable.marker_safe));
		}
		if (circleOption != null) {
			circleOption.strokeColor(inOutMode == FENCE_DANGER ? colorDanger
					: colorSafe);
		}
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public int getTimeFromIndex() {
		return timeFromIndex;
	}

	/**
	 * Regenerates period and placeholder, which skip the rebuild when the index is out of range.
	 */
	public void setTimeFromIndex(int timeFromIndex) {
		this.timeFromIndex = timeFromIndex;
		this.createPeriodAndPlaceHolder();
	}

	public int getTimeToIndex() {
		return timeToIndex;
	}

	public void setTimeToIndex(int timeToIndex) {
		this.timeToIndex = timeToIndex;
		this.createPeriodAndPlaceHolder();
	}

	public String[] getNamesArray() {
		return namesArray;
	}

	public void setNamesArray(String[] namesArray) {
		this.namesArray = namesArray;
	}

	public String[] getWeeksArray() {
		return weeksArray;
	}

	public void setWeeksArray(String[] weeksArray) {
		this.weeksArray = weeksArray;
	}

	public String[] getTimesArray() {
		return timesArray;
	}

	/**
	 * timesArray bounds the time indices and supplies the text in period strings.
	 */
	public void setTimesArray(String[] timesArray) {
		this.timesArray = timesArray;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Circle getCircle() {
		return circle;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public MarkerOptions getMarkerOption() {
		return markerOption;
	}

	public void setMarkerOption(MarkerOptions markerOption) {
		this.markerOption = markerOption;
	}

	public CircleOptions getCircleOption() {
		return circleOption;
	}

	public void setCircleOption(CircleOptions circleOption) {
		this.circleOption = circleOption;
	}

	public GeocodeSearch getGeocoderSearch() {
		return geocodeSearch;
	}

	public void setGeocoderSearch(GeocodeSearch geocoderSearch) {
		this.geocodeSearch = geocoderSearch;
	}

	public int getWeekHexValue() {
		return weekHexValue;
	}

	/**
	 * Rebuilding keeps period and placeholder in step with the new mask.
	 */
	public void setWeekHexValue(int weekHexValue) {
		this.weekHexValue = weekHexValue;
		this.createPeriodAndPlaceHolder();
	}
}
