/*
 * Turns one JSON location record into a point with signal, accuracy, raw coordinates, index, step
 * distance, voltage, status flags, speed and a time string. Each constructor stores the IMEI and
 * then calls createPoint, which reads fields from JsonObj through the GetJson helpers and derives
 * the GPS and WiFi flags. It then picks the map coordinates and, inside the bounding box, recovers
 * WGS-84 coordinates by inverting the GCJ-02 transform with a bisection search. A MapPoint for
 * display is built only for points inside the box.
 */
package com.tornenex.tracker.model;

import android.content.Context;

import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPoint {
	private String imei = "";
	public String date = "";
	/**
	 * Filled from key "T"; stays null only if parsing fails before that key is read, and is ""
	 * when the key is absent.
	 */
	public String TimeStamp = null;
	public int GPSMeterSpeedPerSec = 0;
	public int stepDistance = 0;
	public boolean IsGPSLocated = false;
	public boolean IsWiFiLocated = false;

	static final double DEG_TO_RAD = 0.017453292519943295;

	private JSONObject JsonObj = null;

	private MapPoint MapPointForShown = null;

	private int Signal1 = 0;
	private int Acc1 = 0;
	private double Lat1 = 0;
	private double Lng1 = 0;
	private int Index = 0;
	private int Volt = 0;
	public boolean IsWGS84 = false;
	public boolean isSOS = false;
	private int Locationinfo = 0;
	private double FinalLat = 0.0;
	private double FinalLng = 0.0;
	private double FinalWGSLat = 0.0;
	private double FinalWGSLng = 0.0;
	private double stationNumber = 0.0;

	/**
	 * Radius in metres, so getDistance returns metres.
	 */
	static final int EARTH_RADIUS = 6378137;
	/**
	 * Bit masks tested against Locationinfo, which comes from key "G".
	 */
	static final int GPSLocatedTestBit = 1;
	static final int WiFiLocatedTestBit = 2;

	static final int MAX_POINT_CNT = 4;

	static final double SEMI_MAJOR_AXIS = 6378245.0;
	static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;
	static final double PI = 3.14159265358979324;

	private static double ABSDOUBLE(double input) {
		if (input > 0) {
			return 1.0 * input;
		} else {
			return -1.0 * input;
		}
	}

	private static double RAD_TO_DEG(double rad) {
		return rad * (180 / PI);
	}

	private static double radians(double degree) {
		return 0.017453292519943295 * degree;
	}

	// method to determine if location is out of China
	private static boolean outOfChina(double lat, double lng) {
		// Rough bounding box in degrees; points outside it skip the offset in transform_coordinate
		// and get no MapPoint in createPoint.
		return (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) ? true : false;
	}

	/**
	 * x is the longitude offset from 105° and y the latitude offset from 35°; the result is a raw
	 * shift that transform_coordinate scales into degrees.
	 */
	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(ABSDOUBLE(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(ABSDOUBLE(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}

	// Bisection search for the WGS-84 point whose GCJ-02 transform matches the input
	private static void Gcj2WGSreverse(CoordinationPoint in, CoordinationPoint out) {
		// The search brackets ±0.01° around the input and stops once the forward transform of the
		// midpoint lands within 1e-7° of the input on both axes.
		double initDelta = 0.01;
		double threshold = 0.0000001;

		double dLat = initDelta, dLon = initDelta;

		double mLat = in.lat - dLat, mLon = in.lng - dLon;
		double pLat = in.lat + dLat, pLon = in.lng + dLon;
		int MaxIterationCnt = 50;

		double wgsLat, wgsLon;
		int i = 0;
		CoordinationPoint tmp = new CoordinationPoint();
		while (MaxIterationCnt > 0) {
			// The midpoint is written to out on every pass, so out holds the latest estimate even
			// when the 50-pass limit ends the loop.
			wgsLat = out.lat = (mLat + pLat) / 2;
			wgsLon = out.lng = (mLon + pLon) / 2;
			MaxIterationCnt--;
			transform_coordinate(out, tmp);
			dLat = tmp.lat - in.lat;
			dLon = tmp.lng - in.lng;
			if ((Math.abs(dLat) < threshold) && (Math.abs(dLon) < threshold)) { break; }

			// When the transformed midpoint lies above the target, the upper bound moves down to
			// the midpoint; otherwise the lower bound moves up, halving the bracket on each axis.
			if (dLat > 0) {
				pLat = wgsLat;
			} else {
				mLat = wgsLat;
			}
			if (dLon > 0) {
				pLon = wgsLon;
			} else {
				mLon = wgsLon;
			}

			if (++i > 10000) break;
		}
	}

	private static void transform_coordinate(CoordinationPoint in, CoordinationPoint out) {
		if (outOfChina(in.lat, in.lng)) {
			out.lat = in.lat;
			out.lng = in.lng;
			return;
		}
		double dLat = transformLat(in.lng - 105.0, in.lat - 35.0);
		double dLon = transformLon(in.lng - 105.0, in.lat - 35.0);
		double radLat = in.lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The latitude shift is divided by the meridian radius of curvature
		// a(1-e²)/(1-e²sin²φ)^1.5 and the longitude shift by (a/√(1-e²sin²φ))·cosφ, each times
		// π/180, turning metres into degrees.
		dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
		out.lat = in.lat + dLat;
		out.lng = in.lng + dLon;
	}

	/**
	 * Haversine great-circle distance; for example, two points 0.001° of latitude apart give about
	 * 111.3 m, which is returned as 111.
	 */
	public static int getDistance(CoordinationPoint Pa, CoordinationPoint Pb)

	{
		double radLat1 = radians(Pa.lat);

		double radLat2 = radians(Pb.lat);
		double a = radLat1 - radLat2;

		double b = radians(Pa.lng) - radians(Pb.lng);

		double s = EARTH_RADIUS * 2
				* Math.asin(Math
						.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Math.round yields a long, and integer division by 10000 drops the fraction again, so the
		// result is whole metres.
		s = Math.round(s * 10000) / 10000;
		return (int) s;

	}

	/**
	 * A missing key or a non-integer value yields 0 here, whereas the double, long and string
	 * helpers pass a JSONException up to createPoint.
	 */
	private int GetJsonIntValue(String key) {
		int outputVal = 0;
		if (JsonObj.has(key)) {
			try {
				outputVal = (int) JsonObj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return outputVal;
	}

	private double GetJsonDoubleValue(String key) throws JSONException {
		double outputVal = 0.0;
		if (JsonObj.has(key)) {
			outputVal = JsonObj.getDouble(key);
		}
		return outputVal;
	}

	private long GetJsonLongValue(String key) throws JSONException {
		long outputVal = 0;
		if (JsonObj.has(key)) {
			outputVal = JsonObj.getLong(key);
		}
		return outputVal;
	}

	private String GetJsonStringValue(String key) throws JSONException {
		String outputVal = "";
		if (JsonObj.has(key)) {
			outputVal = JsonObj.getString(key);
		}
		return outputVal;
	}

	private void LocationInfoParse() {
		// Bit 1 of "G" marks GPS; bit 2 marks WiFi only when accuracy is under 300, so G=3 with
		// D=500 gives GPS true and WiFi false.
		IsGPSLocated = (Locationinfo & GPSLocatedTestBit) > 0;
		IsWiFiLocated = (Locationinfo & WiFiLocatedTestBit) > 0 && Acc1 < 300;
	}

	public String GetIMEI() {
		return imei;
	}

	public int GetPointIndex() {
		return Index;
	}

	public double GetMapLat() {
		return FinalLat;
	}

	public double GetWGSLat() {
		return FinalWGSLat;
	}

	public double GetWGSLng() {
		return FinalWGSLng;
	}

	public int GetFinalAcc() {
		return Acc1;
	}

	public double GetMapLng() {
		return FinalLng;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	/**
	 * Returns epoch milliseconds parsed with Utils.sdf_Hms, or 0 when parsing throws
	 * ParseException.
	 */
	public long getTimeStampDigit() {
		long digit = 0;
		try {
			digit = Utils.sdf_Hms.parse(TimeStamp).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return digit;
	}

	public int getStepDistance() {
		return stepDistance;
	}

	public MapPoint getMapPointForShown() {
		return MapPointForShown;
	}

	/**
	 * Each table row is {voltage threshold, percent}, and the application's package name can
	 * select another table. Rows are scanned from the last one down, and the first threshold above
	 * Volt gives the percent, or 100 if none. With rows {3500,10},{3700,50} and Volt 3600, the
	 * scan meets 3700 first and returns 50.
	 */
	public int GetVoltPersents() {

		Context context = TorneNexApplication.getInstance().getApplicationContext();

		int[][] temp = Constants.BatteryCapTable;

		if (context.getPackageName().equals("com.huaxunlong.yanxin")) {
			temp = Constants.YanxinBatteryCapTable;
		} else if (context.getPackageName().equals("com.xinke.tracker")) {
			temp = Constants.XinkeBatteryCapTable;
		} else if (context.getPackageName().equals("com.yimi.tracker")) {
			temp = Constants.YiMiBatteryCapTable;
		}

		int percent = 100;
		for (int i = temp.length - 1; i >= 0; i--) {
			if (Volt < temp[i][0]) {
				percent = temp[i][1];
				break;
			}
		}
		return percent;
	}

	public int GetSignalPersents() {
		return Signal1;
	}

	public int GetGPSMeterSpeedPerSec() {
		return GPSMeterSpeedPerSec;
	}

	public double getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(int stationNumber) {
		this.stationNumber = stationNumber;
	}

	/**
	 * Only slot 0 is filled with the parsed values.
	 */
	private void InitRawCoorArrary(CoordinationPoint[] RawPoints) {
		RawPoints[0].lat = Lat1;
		RawPoints[0].lng = Lng1;
		RawPoints[0].acc = Acc1;
		RawPoints[0].rssi = Signal1;
	}

	private boolean isInSafeFence(double latitude, double longitude, String imei) {

		boolean insideTag = true;
		UserConnect ActivedUser = UserConnectList.getInstance().activedUser;

		if (ActivedUser == null) {
			return insideTag;
		}
		Buddy buddy = null;
		buddy = ActivedUser.getBuddyWithID(imei);
		if (buddy != null && buddy.isValid()) {
			ArrayList<Fence> fenceList = buddy.getFencesList().getAllValidFences();
			for (int i = 0; i < fenceList.size(); i++) {
				Fence fence = fenceList.get(i);

				double distance = Math.sqrt(Math.pow((fence.getCenterLatitude() - latitude), 2)
						+ Math.pow((fence.getCenterLongitude() - longitude), 2)) * 100000;
				switch (fence.getInOutMode()) {
					case 1:
						if (distance > fence.getRadius()) {
							insideTag = true;
						} else {
							insideTag = false;
						}
						break;
					default:
						if (distance <= fence.getRadius()) {
							insideTag = true;
						} else {
							insideTag = false;
						}
				}
			}
		}

		return insideTag;
	}

	/**
	 * Key map: S signal, D accuracy, A latitude, N longitude, AC station number, O index, DS step
	 * distance, V voltage, G status bits, SP speed, T time.
	 */
	private void createPoint(String jsonData) {
		try {
			JsonObj = new JSONObject(jsonData);
			Signal1 = GetJsonIntValue("S");
			Acc1 = GetJsonIntValue("D");
			Lat1 = GetJsonDoubleValue("A");
			Lng1 = GetJsonDoubleValue("N");
			this.stationNumber = GetJsonDoubleValue("AC");
			Index = GetJsonIntValue("O");

			stepDistance = GetJsonIntValue("DS");
			Volt = GetJsonIntValue("V");
			Locationinfo = GetJsonIntValue("G");
			GPSMeterSpeedPerSec = GetJsonIntValue("SP");
			TimeStamp = GetJsonStringValue("T");
			TrackerLog.println(TrackerLog.getFileLineMethod(), "TimeStamp :" + TimeStamp);
			// Must come after "D" and "G" are read, since it uses Acc1 and Locationinfo.
			LocationInfoParse();
			CoordinationPoint[] RawPoints = { new CoordinationPoint(), new CoordinationPoint(), new CoordinationPoint(), new CoordinationPoint() };
			InitRawCoorArrary(RawPoints);
			CoordinationPoint outPoint = new CoordinationPoint();
			// With IsWGS84 set, the raw point is shifted by the forward transform; otherwise the
			// raw values are taken as map coordinates.
			if (IsWGS84) {
				transform_coordinate(RawPoints[0], outPoint);
			} else {
				outPoint.lat = Lat1;
				outPoint.lng = Lng1;
			}

			FinalLat = outPoint.lat;
			FinalLng = outPoint.lng;

			// Outside the box, MapPointForShown is null and the WGS fields keep their earlier
			// values (0 on a new point).
			if (outOfChina(FinalLat, FinalLng) == true) {
				MapPointForShown = null;
			} else {
				CoordinationPoint outWGSPoint = new CoordinationPoint();
				Gcj2WGSreverse(outPoint, outWGSPoint);
				FinalWGSLat = outWGSPoint.lat;
				FinalWGSLng = outWGSPoint.lng;
				MapPointForShown = new MapPoint();
				// Runs after the Final fields are set, because the MapPoint is initialised from
				// this point.
				MapPointForShown.InitWithLocationPoint(this);
				MapPointForShown.refineBeyondFenceTypeWithLatitude();
			}

		} catch (JSONException e) {
			// Fields assigned before the failing key keep their values; only JsonObj is cleared.
			e.printStackTrace();
			JsonObj = null;
		}

	}

	/**
	 * Parses at once, so every getter reflects the JSON after construction; date stays "".
	 */
	public LocationPoint(String jasonText, String imei) {
		this.imei = imei;
		createPoint(jasonText);
	}

	public LocationPoint(String date, String jasonText, String imei) {
		this.imei = imei;
		this.date = date;
		createPoint(jasonText);

	}
}
