/*
 * Turns a JSON batch of raw location records into an ordered list of MapPoint objects for drawing
 * a track. There are two entry points. One reads the first key of a JSON object, which holds an
 * "SN" serial and a "P" array, and posts the result to a Handler. The other takes the array and
 * serial directly and drops points whose timestamp repeats the previous one. Both fill
 * FinalPointList, then getMapPoints sorts it and builds DirectShowPointList with stay times, and
 * then CalculateDirectionForEachPoint sets rotation angles. Results live in fields, so each call
 * on an instance replaces the earlier ones.
 */
package com.tornenex.tracker.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationWayPoints {
	private Context mContext;
	/**
	 * Degrees per radian, about 57.2958, used to convert the atan2 result to degrees.
	 */
	private final double RAD2DEG = 180 /Math.PI;
	
	
	/**
	 * The output list, rebuilt by getMapPoints. It stays null, or keeps an earlier result, when no
	 * displayable point was parsed.
	 */
	public ArrayList<MapPoint> DirectShowPointList = null;
	/**
	 * Parsed points that have a displayable map point; this list is sorted in place before
	 * conversion.
	 */
	private ArrayList<LocationPoint> FinalPointList = null;
	
	private JSONObject WayPointsJsonObj = null;
	
	/**
	 * When set, this is passed to every LocationPoint constructor; otherwise the constructor
	 * without a date is used.
	 */
	private  String date = null;
	/**
	 * Device serial, read from "SN" or passed in; it is handed to every LocationPoint.
	 */
	private  String imei = null;
	
	
	public  LocationWayPoints() {
		
	}
	
	public  LocationWayPoints(String date) {
		this.date = date;
	}
	
	/**
	 * Only the first key of the object is read. The early null returns skip the Handler message,
	 * while a caught JSONException still posts whatever DirectShowPointList holds.
	 */
	public ArrayList<MapPoint>  LocationWaypoints(JSONObject Way_Pointsobj, Handler handler) {
		ArrayList<MapPoint>  MapPointList = new ArrayList<MapPoint>();
		try {
			WayPointsJsonObj = Way_Pointsobj;
			FinalPointList = new ArrayList<LocationPoint>();
			
			Iterator<String> WayPointKeys = WayPointsJsonObj.keys();
			if (WayPointKeys == null) {
				return null;
			}
			String WayPointKey = WayPointKeys.next();
			// The value under that first key must itself be an object carrying "SN" and "P".
			JSONObject waypointsObject = WayPointsJsonObj.getJSONObject(WayPointKey);
			if (waypointsObject == null) {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "waypointsObject is null!");
				return null;
			}
			
			this.imei = Util.getStringFromJson(waypointsObject, "SN");
			
			JSONArray RawWayPointsArray = Util.getJSONArrayFromJson(waypointsObject, "P");
			
			if (RawWayPointsArray == null) {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "RawWayPointsArray is null");
				return null;
			}
			
			int len = RawWayPointsArray.length();
			for (int i=0; i<len; i++) {
				// Only JSONObject elements become points; any other element is logged and skipped.
				if (RawWayPointsArray.get(i).getClass().equals(JSONObject.class)) {
					JSONObject EachRawPointJsonObj = RawWayPointsArray.getJSONObject(i);
					
					LocationPoint EachRawPoint;
					if (date!=null) {
						EachRawPoint = new LocationPoint(date, EachRawPointJsonObj.toString(), imei);
					} else {
						EachRawPoint = new LocationPoint(EachRawPointJsonObj.toString(), imei);
					}
					// Points without a shown map point are dropped before conversion.
					if (EachRawPoint.getMapPointForShown()!=null) {
						FinalPointList.add(EachRawPoint);
					}
				} else {
					TrackerLog.println(TrackerLog.getFileLineMethod(), "waypointArray value at "+i+" is not JSONObject.");
				}
			}
			
			
			// This must run first, because the direction step reads the DirectShowPointList it
			// builds.
			getMapPoints();
			
			CalculateDirectionForEachPoint();///计算每个点与下一个点的 偏移角度
			
			TrackerLog.println(TrackerLog.getFileLineMethod(), "count = "+ (DirectShowPointList==null ? 0:DirectShowPointList.size()));
		}
		catch (JSONException e) {
				e.printStackTrace();
		}
		
		TrackerLog.println(TrackerLog.getFileLineMethod(), "DirectShowPointList="+DirectShowPointList);
		// The Handler receives the same list instance that this method returns.
		Message msg = handler.obtainMessage();
		msg.obj = DirectShowPointList;
		msg.what = 110202;  
		handler.sendMessage(msg);
		
		MapPointList = DirectShowPointList;
		return  MapPointList;
	}
	
	/**
	 * Works like the JSON-object version, but the caller supplies the serial and no Handler
	 * message is sent.
	 */
	public ArrayList<MapPoint>  LocationWaypoints(JSONArray Way_Pointsarray, String imei, Context context) {
		mContext = context;
		this.imei = imei;
		 ArrayList<MapPoint> MapPointList = new ArrayList<MapPoint>();
		try {
			FinalPointList = new ArrayList<LocationPoint>();
			int len = Way_Pointsarray.length();
			for (int i=0; i<len; i++) {
				if (Way_Pointsarray.get(i).getClass().equals(JSONObject.class)) {
					JSONObject EachRawPointJsonObj = Way_Pointsarray.getJSONObject(i);
					
					LocationPoint EachRawPoint;
					if (date!=null) {
						EachRawPoint = new LocationPoint(date, EachRawPointJsonObj.toString(), imei);
					} else {
						EachRawPoint = new LocationPoint(EachRawPointJsonObj.toString(), imei);
					}
					if (EachRawPoint.getMapPointForShown()!=null) {
						// 跳过与上一个已加入点时间戳相同的点
						if (!FinalPointList.isEmpty() && EachRawPoint.TimeStamp.equals(FinalPointList.get(FinalPointList.size()-1).TimeStamp)) {
							continue;
						}
						FinalPointList.add(EachRawPoint);
					}
				} else {
					TrackerLog.println(TrackerLog.getFileLineMethod(), "waypointArray value at "+i+" is not JSONObject.");
				}
			}
			
			getMapPoints();
			
			CalculateDirectionForEachPoint();///计算每个点与下一个点的 偏移角度
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MapPointList = DirectShowPointList;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "count = "+ (DirectShowPointList==null ? 0:DirectShowPointList.size()));
		return MapPointList;
	}
	
	/**
	 * @param timeS 输入的起始时间
	 * @param timeE 输入的终止时间，格式为：HH:mm:ss
	 * @return 返回的是时间差，以秒计算
	 * @throws PatternSyntaxException
	 * @Description: 输入两个时间，得到两点之间的秒数
	 */
	private  int getTimeInterval(String timeS,String timeE) throws PatternSyntaxException {
		// Returns 0 unless both strings match two digits, colon, two digits, colon, two digits. A
		// null input makes matches throw, and the catch leaves the flags false. For example,
		// "08:00:00" to "08:01:30" gives 90, and an earlier end gives a negative result.
		int timeInt = 0;
		boolean timeSmatch = false;
		boolean timeEmatch = false;
		try {
			timeSmatch = timeS.matches("[0-9]{2}:[0-9]{2}:[0-9]{2}");
			timeEmatch = timeE.matches("[0-9]{2}:[0-9]{2}:[0-9]{2}");
		} catch (Exception e) {
		}

		if (timeS == null || !timeSmatch || timeE == null || !timeEmatch) return timeInt;
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);// 设定日期格式
		Date dateS = null;
		Date dateE = null;
		try {
			dateS = sdf.parse(timeS);
			dateE = sdf.parse(timeE);
			// Both times parse against the same epoch day, so the difference is the seconds within
			// one day.
			timeInt = (int) (dateE.getTime()-dateS.getTime())/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}	 
		return timeInt;
	}
	
	/**
	 * Each point gets the angle toward the point after it; the last point's angle is never set
	 * here. atan2(dLat, dLng) measures counterclockwise from east, and subtracting 90 turns it so
	 * that due north gives 0 and due east gives -90.
	 */
	private void CalculateDirectionForEachPoint(){
		if (DirectShowPointList == null || DirectShowPointList.size() == 0) {return;}
		//根据当前定位点与下一个定位点的经纬度偏移计算方向角度；
		
		MapPoint lastMapPoint = DirectShowPointList.get(0);
		TrackerLog.println(TrackerLog.getFileLineMethod(), "DirectShowPointList size: "+DirectShowPointList.size());
		for (int i=1,len=DirectShowPointList.size(); i<len; i++) {
			MapPoint CurrentMapPoint = DirectShowPointList.get(i);
			
			double Angle_rad = Math.atan2((CurrentMapPoint.getGcjLat()-lastMapPoint.getGcjLat()), (CurrentMapPoint.getGcjLng()-lastMapPoint.getGcjLng()));
			double Angle_deg = Angle_rad * RAD2DEG ;
			lastMapPoint.setRotateAngle(Angle_deg - 90);
			
			lastMapPoint = CurrentMapPoint;
		}
	}
	
	/**判断一个位置点是否有效(带有运动的信息)
	 * **/
	private boolean  CalcPointMovement(LocationPoint Previous, LocationPoint Current) {
		// The tests run in order and the first match decides. The rules cover same station, poor
		// accuracy, same cell with no steps, then the GPS, step and distance cases.
		boolean bHasRealMove = false;
		
		// A nonzero station number that is equal on both points means no movement.
		if (Previous.getStationNumber() !=0 && Current.getStationNumber()!=0 && Previous.getStationNumber()==Current.getStationNumber()) {
			return bHasRealMove;
		}
		
		// Accuracy of 10000 or more rejects the current point outright.
		if(Current.GetFinalAcc() >=10000) {
			return bHasRealMove;
		}
		
		CoordinationPoint PreviousWGS = new CoordinationPoint();
		PreviousWGS.lat =Previous.GetWGSLat();
		PreviousWGS.lng = Previous.GetWGSLng();
		
		CoordinationPoint CurrentWGS = new CoordinationPoint();
		CurrentWGS.lat =Current.GetWGSLat();
		CurrentWGS.lng = Current.GetWGSLng();
		
		
		int DistanceInMeter = LocationPoint.getDistance(PreviousWGS, CurrentWGS);
		int TimeInSec = getTimeInterval(Previous.TimeStamp, Current.TimeStamp);
            
        int StepDistanceInMeter ;
        // If the step count did not grow, for example after a reset, the current reading is taken
        // as the whole distance walked.
        if (Previous.getStepDistance() < Current.getStepDistance()) {
			StepDistanceInMeter = Current.getStepDistance() - Previous.getStepDistance();
		} else {
			StepDistanceInMeter = Current.getStepDistance();
		}
        
        /**计步距离取一半**/
        StepDistanceInMeter = (int)(StepDistanceInMeter / 2.0);
        
        /**判断点是否处于同一个基站小区中**/
        if ((Previous.getStationNumber() !=0 && Current.getStationNumber()!=0) && (((int)Previous.getStationNumber() & 0xFFFF0000) == ((int)Current.getStationNumber() & 0xFFFF0000)) && StepDistanceInMeter == 0 ) //处于同一个基站小区，且计步距离为0
        {
            // This branch is reached when both station numbers share their top 16 bits and the
            // halved step distance is 0.
            TrackerLog.println(TrackerLog.getFileLineMethod(), "基站编码一致----");
            return bHasRealMove;
        } 
             
        double StepSpeedInMeterPerSec = 0;
        // Speeds stay 0 when the interval is zero or negative, and that includes unparsable
        // timestamps.
        if (TimeInSec > 0)
        {
			StepSpeedInMeterPerSec = (double)StepDistanceInMeter/ TimeInSec;
        }
        
        double LocationSpeedInMeterPerSec = 0;
        if (TimeInSec>0)
        {
			LocationSpeedInMeterPerSec = (double)DistanceInMeter/TimeInSec;
        }
        
        int GPSSpeedInMeterPerSec = 0;
        if (Current.IsGPSLocated && Current.GetGPSMeterSpeedPerSec() > 0) {
			// Integer division, so a raw 450 becomes 4.
			GPSSpeedInMeterPerSec = Current.GetGPSMeterSpeedPerSec() / 100;
		}
            
        

        //情况1： 利用GPS的速度，判断是移动 GPS速率大于3 且小于 最大移速
        if(Current.IsGPSLocated && GPSSpeedInMeterPerSec > 3 && LocationSpeedInMeterPerSec < 50.0)
        {
        	// Case 1: a GPS fix, GPS speed above 3, and displacement speed under 50 m/s.
        	TrackerLog.println(TrackerLog.getFileLineMethod(), "1");
        	bHasRealMove = true;
    		return bHasRealMove;
        }
        
        //情况2、如果当前点GPS定位成功 GPS速率很低 计步速率大于0.5
        if(Current.IsGPSLocated && GPSSpeedInMeterPerSec < 3 && StepSpeedInMeterPerSec > 0.5)
        {
        	TrackerLog.println(TrackerLog.getFileLineMethod(), "2");
        	bHasRealMove = true;
    		return bHasRealMove;
        }
        
        // 情况2-1: GPS速率很低 计步速率处于0.3-2.0之间 位移大于10米 且小于 最大移速
        if (GPSSpeedInMeterPerSec < 3  && (StepSpeedInMeterPerSec > 0.3 && StepSpeedInMeterPerSec < 2.0) && DistanceInMeter > 10  && LocationSpeedInMeterPerSec < 50.0)
        {
        	// Unlike case 2, this case does not require a GPS fix. It needs more than 10 m of
        	// displacement and a step speed strictly between 0.3 and 2.0.
        	TrackerLog.println(TrackerLog.getFileLineMethod(), "2.1");
        	bHasRealMove = true;
        	return bHasRealMove;
        }
                
        
      //情况3：位移速度大于最大移速，不算移动
        if (LocationSpeedInMeterPerSec > 50.0)
        {
        	// Any displacement faster than 50 m/s that reached here is rejected, however far it
        	// went.
        	TrackerLog.println(TrackerLog.getFileLineMethod(), "3");
        	bHasRealMove = false;
        	return bHasRealMove;
        }
        
         //常规情况： 位移超过300M 则认为有了移动
        if (DistanceInMeter > 300)
        {
        	// Otherwise more than 300 m of displacement counts as movement.
        	TrackerLog.println(TrackerLog.getFileLineMethod(), "4");
        	 bHasRealMove = true;
        	return bHasRealMove;
        }
		return bHasRealMove;
	}
	
	/**清洗数据获取正确的轨迹坐标点集**/
	private void  CleanUpWaypointsByMotion() {
		// Builds DirectShowPointList like getMapPoints, but it starts at the first point with
		// accuracy under 10000 and adds a later point only when CalcPointMovement passes.
		if(FinalPointList == null || FinalPointList.size()==0) {
			return;
		}
		
		DirectShowPointList = new ArrayList<MapPoint>();
		
		Collections.sort(FinalPointList, new LocationPointSortCompare());
		
		int validPointIndex = getValidPointIndex(FinalPointList); //刚开始几个点可能漂移的很严重，结合精度值，对这些点做些处理,找到有效点的开始位置;

		MapPoint FirstPoint = new MapPoint();
		MapPoint LastAddPoint = FirstPoint;
		
		LocationPoint PrivousLocationPoint = FinalPointList.get(validPointIndex); //手机起始位置
        
		FirstPoint.InitWithLocationPoint(PrivousLocationPoint);
		FirstPoint.refineBeyondFenceTypeWithLatitude();// 将港澳台的坐标转换一下
		DirectShowPointList.add(FirstPoint);
		TrackerLog.println(TrackerLog.getFileLineMethod(), "FirstPoint: order="+FirstPoint.getIndex()+", lat="+FirstPoint.getGcjLat()+", lng="+FirstPoint.getGcjLng()+", time="+FirstPoint.getTimeStamp());
		
		String LastMapPointTimeStamp = FirstPoint.getTimeStamp();
		
		/**判断两点之间是否 有位移,根据相邻两点的情况做Motion检测**/
		for (int i=validPointIndex+1, len = FinalPointList.size(); i<len; i++ ) {
			LocationPoint CurrentLocationPoint = FinalPointList.get(i);
			if(CalcPointMovement(PrivousLocationPoint, CurrentLocationPoint)) {
				MapPoint CurrentPoint = new MapPoint();
				CurrentPoint.InitWithLocationPoint(CurrentLocationPoint);
				CurrentPoint.refineBeyondFenceTypeWithLatitude();// 将港澳台的坐标转换一下
				
                // The previously added point stays until this one, so its stay time is the
                // interval from its timestamp to this one's.
                int StayTime = getTimeInterval(LastMapPointTimeStamp,CurrentLocationPoint.TimeStamp); //计算停留时间
                LastAddPoint.setStayTimeInSecond(StayTime);

				
				DirectShowPointList.add(CurrentPoint);
				LastAddPoint = CurrentPoint; 
				LastMapPointTimeStamp = CurrentPoint.getTimeStamp();
			}
			
			// This advances even when the point was not added, so motion is always tested between
			// neighbouring raw points.
			PrivousLocationPoint = CurrentLocationPoint;
			
			// On the last point, the last added point's stay runs to the final raw timestamp.
			if (i == (len-1)) {
				int StayTime = getTimeInterval(LastMapPointTimeStamp,CurrentLocationPoint.TimeStamp); //计算停留时间
                LastAddPoint.setStayTimeInSecond(StayTime);
			}
			
		}
	}
	
	private void  getMapPoints() {
		// Every point in FinalPointList is kept. Each point's stay time is the interval to the
		// next point, and the last point's stay runs to now or to the end of its day.
		if(FinalPointList == null || FinalPointList.size()==0) {
			return;
		}
		
		DirectShowPointList = new ArrayList<MapPoint>();
		
		Collections.sort(FinalPointList, new LocationPointSortCompare());

		MapPoint FirstPoint = new MapPoint();
		MapPoint LastAddPoint = FirstPoint;
		
		LocationPoint PrivousLocationPoint = FinalPointList.get(0); //手机起始位置
        
		FirstPoint.InitWithLocationPoint(PrivousLocationPoint);
		FirstPoint.refineBeyondFenceTypeWithLatitude();// 将港澳台的坐标转换一下
		DirectShowPointList.add(FirstPoint);
		
		String LastMapPointTimeStamp = FirstPoint.getTimeStamp();
		
		int len = FinalPointList.size();
		/**如果只有一个点坐标 **/
		if (len == 1) {
			int StayTime = 0;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
    		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss",Locale.CHINA);
    		
		    String currentDate = dateFormat.format(new Date());
		    String currentTime = timeFormatter.format(new Date());
		    // If the point is from today, the stay runs until the current clock time; otherwise it
		    // runs until 23:59:59. For example, a single point at 20:00:00 on a past date gets
		    // 14399 s.
		    if (currentDate.equals(FinalPointList.get(0).date)) {
		    	StayTime = getTimeInterval(LastMapPointTimeStamp, currentTime);
			}else {
				StayTime = getTimeInterval(LastMapPointTimeStamp, "23:59:59");
			}
			LastAddPoint.setStayTimeInSecond(StayTime);
		}
		
		/**依次加入每个点，并计算前一个点的停留时间**/
		for (int i=1; i<len; i++ ) {
			LocationPoint CurrentLocationPoint = FinalPointList.get(i);
			MapPoint CurrentPoint = new MapPoint();
			CurrentPoint.InitWithLocationPoint(CurrentLocationPoint);
			CurrentPoint.refineBeyondFenceTypeWithLatitude();// 将港澳台的坐标转换一下
			
            // This sets the stay time of the previous point, not of CurrentPoint.
            int StayTime = getTimeInterval(LastMapPointTimeStamp,CurrentLocationPoint.TimeStamp); //计算停留时间
            LastAddPoint.setStayTimeInSecond(StayTime);

			
			DirectShowPointList.add(CurrentPoint);
			LastAddPoint = CurrentPoint; 
			LastMapPointTimeStamp = CurrentPoint.getTimeStamp();
			
			// Only the final point runs to now or to the end of its day, using the same date rule
			// as the single-point case.
			if (i == (len-1)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	    		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss",Locale.CHINA);
	    		
			    String currentDate = dateFormat.format(new Date());
			    String currentTime = timeFormatter.format(new Date());
			    if (currentDate.equals(CurrentLocationPoint.date)) {
			    	StayTime = getTimeInterval(LastMapPointTimeStamp, currentTime);
				}else {
					StayTime = getTimeInterval(LastMapPointTimeStamp, "23:59:59");
				}
				LastAddPoint.setStayTimeInSecond(StayTime);
			}
			
		}
	}
	
	/**刚开始几个点可能漂移的很严重，结合精度值，对这些点做些处理**/
	private int  getValidPointIndex(ArrayList<LocationPoint> Points) {
		// Returns the first index whose accuracy is below 10000. If no point qualifies, it falls
		// back to 0, so the caller always gets an index it can use in a non-empty list.
		int i=0;
		for (;i<Points.size() ; i++ ) {
			int Accurate= Points.get(i).GetFinalAcc();
			if (Accurate<10000) {
				break;
			}
		}
		// 没有有效点时从第一个点开始
		return i < Points.size() ? i : 0;
	}

}
