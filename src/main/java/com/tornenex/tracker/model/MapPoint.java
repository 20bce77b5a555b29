/*
 * Holds one tracked position and decides whether it breaks the owner's fence rules.
 * InitWithLocationPoint copies position, accuracy, battery, signal, time and location method from
 * a LocationPoint. refineBeyondFenceTypeWithLatitude then finds the device's buddy by imei in the
 * active user's list and tests the point against the first two valid fences. It keeps the outcome
 * only as the fence-safe flag. The imei, DateStamp and TimeStamp must be set before that check,
 * because the buddy lookup and the weekday and half-hour schedule test read them.
 */
package com.tornenex.tracker.model;

import com.tornenex.tracker.datamanager.UserConnectList;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MapPoint implements Serializable {
	/**
	 * Result of the fence check. Mode 1 treats the circle as the dangerous zone and any other mode
	 * treats it as the safe zone, so NONE means no rule broken, OUT_SAFE_AREA means outside a
	 * default-mode fence and IN_DANGEROUS_AREA means inside a mode-1 fence.
	 */
	public enum BeyondFenceMode{
		NONE(0),
        OUT_SAFE_AREA(1),
        IN_DANGEROUS_AREA(2);
        
		private int index;
        
        private BeyondFenceMode(int index) {
            this.setIndex(index);
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
	
	/**
	 * Codes stored in LocationMethod, read from outside through the static getters below.
	 */
	static final byte BSLocated = 1, GPSLocated = 2,WiFiLocated=3;
	private final double RAD2DEG = 180.0/Math.PI;
	
	private int Index = 0;
	private double GcjLat = 0,GcjLng = 0;
	private int LocatedAccucy = 300;
	private int VoltPersents = 0,SignalPersents=0;
	private int StayTimeInSecond = 0;
	private byte  LocationMethod = 0;
	
	//跟踪上行信息
	private boolean IsFenceSafe = true;
	private String  Addr = null;
	
	private int stepDistance=0;
	private String DateStamp=null,TimeStamp=null;
	
	private double rotateAngle = 0;
	
	private String nickName = "";
	private boolean isPush = false;
	private int GPSMeterSpeedPerSec = 0;
	private int fenceIndex = 0;
	private String imei = "";
	
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getFenceIndex() {
		return fenceIndex;
	}

	public void setFenceIndex(int fenceIndex) {
		this.fenceIndex = fenceIndex;
	}

	public static byte getWiFiLocated() {
		return WiFiLocated;
	}

	public static byte getGPSLocated() {
		return GPSLocated;
	}

	public static byte getBSLocated() {
		return BSLocated;
	}

	/**
	 * Starts the point as base-station located, fence-safe, with accuracy 10, which replaces the
	 * 300 from the field initializer.
	 */
	public MapPoint(){

		Index = 0;
		GcjLat = 0;
		GcjLng = 0;

		VoltPersents = 0;
		SignalPersents = 0;
		StayTimeInSecond = 0;
		
		LocationMethod = BSLocated;
		LocatedAccucy = 10;
		stepDistance = 0;

		IsFenceSafe = true;
		Addr = null;
		DateStamp=null;
		TimeStamp=null;
		
		GPSMeterSpeedPerSec = 0;
		
		fenceIndex = 0;

	}
	
	/**
	 * The method priority is GPS, then WiFi, then base station when neither flag is set.
	 */
	public void InitWithLocationPoint(LocationPoint P){
		
		this.imei = P.GetIMEI();
		this.Index = P.GetPointIndex();
		this.GcjLat = P.GetMapLat();
		this.GcjLng = P.GetMapLng();
		// Keeps half of the final accuracy, truncated to int, so 151 becomes 75.
		this.LocatedAccucy = (int)(P.GetFinalAcc()/2);
		this.VoltPersents = P.GetVoltPersents();
		this.SignalPersents = P.GetSignalPersents();
		this.DateStamp = P.date;
		this.TimeStamp = P.TimeStamp;
		this.stepDistance = P.stepDistance;
		GPSMeterSpeedPerSec = P.GPSMeterSpeedPerSec;

		if(P.IsGPSLocated) this.LocationMethod = GPSLocated;
		else
			if(P.IsWiFiLocated) this.LocationMethod = WiFiLocated;	
			else this.LocationMethod = BSLocated;
		
	}

	/**
	 * Per-fence status codes: 0 means not checked or outside the fence schedule, 1 inside a
	 * default fence, 2 outside a mode-1 fence, 3 outside a default fence, and 4 inside a mode-1
	 * fence. Statuses 3 and 4 are the unsafe ones. With no buddy for imei or no valid fences, the
	 * point stays safe.
	 */
	public void refineBeyondFenceTypeWithLatitude(){
		MapPoint.BeyondFenceMode beyondFenceMode = BeyondFenceMode.NONE;
		
		Buddy buddy = UserConnectList.getInstance().activedUser.getBuddyWithID(imei);
		
		if (buddy!=null&&buddy.getFencesList()!=null){
			ArrayList<Fence> fencesArray = buddy.getFencesList().getAllValidFences();
			
			if (fencesArray!=null&&fencesArray.size()>0){
				Fence firstFence, secondFence;
				
				int firstStatus = 0;
				int secondStatus = 0;
				
				// Only the first two fences in the list are consulted; later ones are ignored.
				firstFence = fencesArray.get(0);
				boolean isTimeValid = isTimeInFencePeroid(DateStamp, TimeStamp, firstFence);
				
				if (isTimeValid){
					double theLatit,theLgti,dist;
					
					// Example: a latitude gap of 0.003 and a longitude gap of 0.004 give 0.005
					// degrees, scaled to 500, which is then compared with the radius. A point
					// exactly on the radius counts as inside.
					theLatit = firstFence.getCenterLatitude() - GcjLat;
					theLgti =  firstFence.getCenterLongitude() - GcjLng;
					// 以度差近似换算为米
					dist = Math.sqrt(theLatit*theLatit+theLgti*theLgti)*100000.0;
					
					switch (firstFence.getInOutMode()) {
					case 1:
						if (dist>(double)firstFence.getRadius()){
							//点在范围外，即安全区间
							firstStatus = 2;
						}else{
							//点在范围内，即危险区间
							firstStatus = 4;
						}
						break;
	
					default:
						if (dist>(double)firstFence.getRadius()){
							//点在范围外，即危险区间
							firstStatus = 3;
						}else{
							//点在范围内，即安全区间
							firstStatus = 1;
						}
						break;
					}
				}
				
				// Inside a first mode-1 fence is dangerous at once, and the second fence is then
				// not evaluated.
				if (firstStatus == 4){
					beyondFenceMode = BeyondFenceMode.IN_DANGEROUS_AREA;
					firstFence.getName();
				}
				
				// With two fences, the first status is judged only together with the second. A
				// first status of 3 paired with a second status of 0 or 1 leaves the mode NONE.
				if (fencesArray.size()>1){
					if (beyondFenceMode==BeyondFenceMode.NONE){
						secondFence = fencesArray.get(1);
						boolean isTimeValid2 = isTimeInFencePeroid(DateStamp, TimeStamp, secondFence);
						
						if (isTimeValid2){
							double theLatit,theLgti,dist;
							
							theLatit = secondFence.getCenterLatitude() - GcjLat;
							theLgti =  secondFence.getCenterLongitude() - GcjLng;
							// 以度差近似换算为米
							dist = Math.sqrt(theLatit*theLatit+theLgti*theLgti)*100000.0;
							
							switch (secondFence.getInOutMode()) {
							case 1:
								if (dist>(double)secondFence.getRadius()){
									//点在范围外，即安全区间
									secondStatus = 2;
								}else{
									//点在范围内，即危险区间
									secondStatus = 4;
								}
								break;
			
							default:
								if (dist>(double)secondFence.getRadius()){
									//点在范围外，即危险区间
									secondStatus = 3;
								}else{
									//点在范围内，即安全区间
									secondStatus = 1;
								}
								break;
							}
						}
						
						// With two fences, the point is out of the safe area when it is outside
						// both normal fences, or outside the first mode-1 fence while outside a
						// normal second. Other pairs, such as inside either normal fence, stay
						// safe.
						if (secondStatus == 4){
							beyondFenceMode = BeyondFenceMode.IN_DANGEROUS_AREA;
							secondFence.getName();
						}else if (((firstStatus == 3)&&(secondStatus==3))
								||((firstStatus == 2)&&(secondStatus==3))){
							beyondFenceMode = BeyondFenceMode.OUT_SAFE_AREA;
							secondFence.getName();
						}else if ((firstStatus == 3)&&(secondStatus==2)){
							beyondFenceMode = BeyondFenceMode.OUT_SAFE_AREA;
							secondFence.getName();
						}
					}
				}else{
					// With a single fence, only status 3 makes the point unsafe; a fence outside
					// its schedule leaves it safe.
					if ((beyondFenceMode==BeyondFenceMode.NONE)&&(firstStatus==3)){
						beyondFenceMode = BeyondFenceMode.OUT_SAFE_AREA;
						firstFence.getName();
					}
				}
			}
		}
		
		// Both non-NONE modes map to unsafe; the mode itself is not kept on the object.
		boolean fencemode = true;
		
		if (beyondFenceMode==BeyondFenceMode.OUT_SAFE_AREA
				||beyondFenceMode==BeyondFenceMode.IN_DANGEROUS_AREA){
			fencemode = false;
		}
		
		setFenceSafe(fencemode);
	}
	/**
     * 判断给定时间是否在围栏定义的时间区间内
     */
    private boolean isTimeInFencePeroid(String dateStr, String timeStr, Fence currentFence){

        // The result stays false when the date or fence is null, when the text fails to parse, or
        // when the weekday or time is off the fence schedule.
        boolean result = false;
        // The "HH" in this pattern is the 24-hour field, and the hour is read back with
        // HOUR_OF_DAY.
        String defaultDatePattern = "yyyy-MM-dd HH:mm:ss";

        if ((dateStr!=null)&&(dateStr !=null)&&(currentFence != null))
        {
        	// A new formatter in the default time zone is built per call; date and time are joined
        	// with one space to match the pattern.
        	SimpleDateFormat sdf = new SimpleDateFormat(defaultDatePattern);

        	try {
				Date date = sdf.parse(dateStr +" "+timeStr);

				Calendar gc = new GregorianCalendar();

				// This does not change DAY_OF_WEEK values: Sunday stays 1 and Saturday 7.
				gc.setFirstDayOfWeek(Calendar.SUNDAY);

				gc.setTime(date);

				int weekday = gc.get(Calendar.DAY_OF_WEEK);

				int hour = gc.get(Calendar.HOUR_OF_DAY);
				int min = gc.get(Calendar.MINUTE);
				boolean isOn = false;
				int hex = currentFence.getWeekHexValue();

				int dayPow = 1, dayValue;
				// The weekday picks one bit of the fence's week mask: Sunday is bit 0 (value 1),
				// Monday bit 1 (value 2), Saturday bit 6 (value 64).
				int i = weekday -1;//取到当天是星期几
				dayValue = dayPow << i ;
				isOn = ((hex & dayValue) > 0);

				if (isOn) {
					// Indexes count half-hour slots of 1800 seconds, so from 16 and to 36 accept
					// 08:00 through 18:00 with both ends inclusive. Seconds are ignored.
					if ((hour*3600+min*60)>=(currentFence.getTimeFromIndex())*30*60
							&&(hour*3600+min*60)<=(currentFence.getTimeToIndex())*30*60) {
						result = true;
					}
				}
			} catch (ParseException e) {
				// A parse failure is only printed, and the fence is treated as off schedule.
				e.printStackTrace();
			}
        }

        return result;
    }

	public int getIndex() {
		return Index;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean getPush() {
		return isPush;
	}

	public void setPush(boolean isPush) {
		this.isPush = isPush;
	}

	public float getRotateAngle() {
		return (float) rotateAngle;
	}

	public void setRotateAngle(double rotateangle) {
		this.rotateAngle = rotateangle;
	}

	public double getGcjLat() {
		return GcjLat;
	}

	public void setGcjLat(double gcjLat) {
		GcjLat = gcjLat;
	}

	public double getGcjLng() {
		return GcjLng;
	}

	public void setGcjLng(double gcjLng) {
		GcjLng = gcjLng;
	}

	public int getLocatedAccucy() {
		return LocatedAccucy;
	}

	public void setLocatedAccucy(int locatedAccucy) {
		// Integer division by 5, so 500 becomes 100 and 4 becomes 0; the getter returns the
		// reduced value.
		LocatedAccucy = locatedAccucy / 5;
	}

	public int getVoltPersents() {
		return VoltPersents;
	}

	public void setVoltPersents(int voltPersents) {
		VoltPersents = voltPersents;
	}

	public int getSignalPersents() {
		return SignalPersents;
	}

	public void setSignalPersents(int signalPersents) {
		SignalPersents = signalPersents;
	}

	public int getStayTimeInSecond() {
		return StayTimeInSecond;
	}

	public void setStayTimeInSecond(int stayTimeInSecond) {
		StayTimeInSecond = stayTimeInSecond;
	}

	public byte getLocationMethod() {
		return LocationMethod;
	}

	public void setLocationMethod(byte locationMethod) {
		LocationMethod = locationMethod;
	}

	public boolean isFenceSafe() {
		return IsFenceSafe;
	}

	public void setFenceSafe(boolean isFenceSafe) {
		IsFenceSafe = isFenceSafe;
	}

	public String getAddr() {
		return Addr;
	}

	public void setAddr(String addr) {
		Addr = addr;
	}

	public int getStepDistance() {
		return stepDistance;
	}

	public void setStepDistance(int stepDistance) {
		this.stepDistance = stepDistance;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	public int getGPSMeterSpeedPerSec() {
		return GPSMeterSpeedPerSec;
	}

	public String getDateStamp() {
		return DateStamp;
	}

	public void setDateStamp(String dateStamp) {
		DateStamp = dateStamp;
	}
}
