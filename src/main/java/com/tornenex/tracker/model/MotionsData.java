/*
 * Parses one device's motion report, a JSON object keyed by a prefixed date, into time-ordered
 * Motion samples and feeds them into two running summaries. MotionsGroup reads the first key and
 * sorts the "P" entries by their "T" time. It then builds each Motion from the previous sample's
 * raw cumulative totals and time, so the order of construction matters. Every Motion goes into
 * ActivitiesList, which splits calories and durations by the rest flag. Only motions with steps
 * also go into StepsList, which sums steps and distance and tracks the top speed.
 */
package com.tornenex.tracker.model;

import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; it only groups the nested model types.
 */
public class MotionsData {

	/**
	 * One sample whose cumulative device counters are turned into per-sample deltas, along with
	 * the raw totals and elapsed seconds that the next sample needs.
	 */
	public static class Motion implements Serializable{

		private String date;
		private String time;
		private int order;
		private int stepsCount;
		private int sleepCount;
		private int calories;
		private int distance;
		private int speed;

		/**
		 * These hold the raw cumulative values read from this sample's JSON, not the deltas; the
		 * caller passes them into the next Motion so it can subtract them.
		 */
		private int stepsCountLastTotal;
		private int caloriesLastTotal;
		private int distanceLastTotal;
		/**
		 * Seconds since the previous sample's time, or 0 when there is no usable previous time.
		 */
		private double interval;
		private boolean isRest;

		public Motion(JSONObject motion, String date, int stepsCountLastTotal,
									int distanceLastTotal, int caloriesLastTotal, String lastTime) {
			
			// The S, D and C values read here are device running totals, not per-sample amounts.
			int order = Util.getIntegerFromJson(motion, "O");
			int stepsCount = Util.getIntegerFromJson(motion, "S");
			int distance = Util.getIntegerFromJson(motion, "D");
			int speed = Util.getIntegerFromJson(motion, "E");
			int calories = Util.getIntegerFromJson(motion, "C");
			int sleepCount = Util.getIntegerFromJson(motion, "P");
			String time = Util.getStringFromJson(motion, "T");
			
			this.order = order;
			
			// A negative difference means the counter is below the previous total, so the raw
			// value is taken as the delta. Example: last total 1200 and S = 1500 give 300; S = 100
			// gives 100.
			this.stepsCount = stepsCount - stepsCountLastTotal >= 0 ? stepsCount - stepsCountLastTotal : stepsCount;
			this.sleepCount = sleepCount;
			// The same fallback rule as for steps applies to distance here and to calories below.
			this.distance = distance - distanceLastTotal >= 0 ? distance - distanceLastTotal : distance;
			this.speed = speed;
			this.calories = calories - caloriesLastTotal >= 0 ? calories - caloriesLastTotal : calories;

			this.date = date;
			this.time = time;
			
			// These are stored before any subtraction, so the next sample sees the device total
			// even when this delta fell back to the raw value.
			this.stepsCountLastTotal = stepsCount;
			this.distanceLastTotal = distance;
			this.caloriesLastTotal = calories;
			// A sample counts as rest when its step delta is zero or negative; speed and distance
			// play no part.
			if(this.stepsCount > 0){
				this.isRest = false;
			}else{
				this.isRest = true;
			}
			
			double diff = 0;
			// MotionsGroup passes lastTime "" for the first sample, which fails the length check,
			// so the first interval stays 0.
			if(lastTime != null && lastTime.length() >= 8){
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				Date tempTime = Utils.dateFromStringWithFormat(time, sdf);
				Date tempLastTime = Utils.dateFromStringWithFormat(lastTime, sdf);
				if(tempLastTime != null && tempTime != null){
					// Milliseconds are divided by 1000 in long arithmetic before abs, so fractions
					// of a second are dropped. Example: 08:00:00 to 08:05:30 gives 330. Because of
					// abs, an earlier time still yields a positive gap.
					diff = Math.abs((tempTime.getTime() - tempLastTime.getTime()) / 1000);
				}
			}
			this.interval = diff;
		}
		
		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public int getStepsCount() {
			return stepsCount;
		}

		public void setStepsCount(int stepsCount) {
			this.stepsCount = stepsCount;
		}

		public int getSleepCount() {
			return sleepCount;
		}

		public void setSleepCount(int sleepCount) {
			this.sleepCount = sleepCount;
		}

		public int getCalories() {
			return calories;
		}

		public void setCalories(int calories) {
			this.calories = calories;
		}

		public int getStepsCountLastTotal() {
			return stepsCountLastTotal;
		}

		public void setStepsCountLastTotal(int stepsCountLastTotal) {
			this.stepsCountLastTotal = stepsCountLastTotal;
		}

		public int getCaloriesLastTotal() {
			return caloriesLastTotal;
		}

		public void setCaloriesLastTotal(int caloriesLastTotal) {
			this.caloriesLastTotal = caloriesLastTotal;
		}

		public int getDistanceLastTotal() {
			return distanceLastTotal;
		}

		public void setDistanceLastTotal(int distanceLastTotal) {
			this.distanceLastTotal = distanceLastTotal;
		}


		public double getInterval() {
			return interval;
		}

		public void setInterval(double interval) {
			this.interval = interval;
		}

		public int getSpeed() {
			return speed;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}

		public boolean isRest() {
			return isRest;
		}
		public void setRest(boolean isRest) {
			this.isRest = isRest;
		}
		public int getDistance() {
			return distance;
		}
		public void setDistance(int distance) {
			this.distance = distance;
		}
	}
	
	/**
	 * Running totals over the added motions, split into rest and active by each motion's rest
	 * flag. AddMotion updates the totals and the list together, while the setters overwrite each
	 * one independently.
	 */
	public static class ActivitiesList implements Serializable{
		
		private int totalCalories;
		private int totalActivitiesCalories;
		private int totalRestCalories;

		private int totalActivitiesDuration;
		private int totalRestDuration;
		private int 	longestActivitiesDuration;
		private int   longestRestDuration;
		
		ArrayList<Motion> activitiesArray;
		
		public ActivitiesList(){
			this.totalCalories = 0;
			this.totalActivitiesCalories = 0;
			this.totalRestCalories = 0;
			
			this.totalActivitiesDuration = 0;
			this.totalRestDuration = 0;
			this.longestActivitiesDuration = 0;
			this.longestRestDuration = 0;
			activitiesArray = new ArrayList<MotionsData.Motion>();
		}
		
		/**
		 * Null motions are ignored. Calories always go into the grand total and into exactly one
		 * of the rest or active totals, so the grand total equals their sum while only AddMotion
		 * changes them.
		 */
		public void AddMotion(Motion motion){
			if(motion != null){
				totalCalories += motion.getCalories();
				if(motion.isRest){
					totalRestCalories += motion.getCalories();
					// The interval is a double added into an int field; the compound assignment
					// narrows it, which drops any fractional part.
					totalRestDuration += motion.getInterval();
				}else{
					totalActivitiesCalories += motion.getCalories();
					totalActivitiesDuration += motion.getInterval();
				}
				activitiesArray.add(motion);
			}
		}

		public int getTotalCalories() {
			return totalCalories;
		}

		public void setTotalCalories(int totalCalories) {
			this.totalCalories = totalCalories;
		}

		public int getTotalActivitiesCalories() {
			return totalActivitiesCalories;
		}

		public void setTotalActivitiesCalories(int totalActivitiesCalories) {
			this.totalActivitiesCalories = totalActivitiesCalories;
		}

		public int getTotalRestCalories() {
			return totalRestCalories;
		}

		public void setTotalRestCalories(int totalRestCalories) {
			this.totalRestCalories = totalRestCalories;
		}

		public int getTotalActivitiesDuration() {
			return totalActivitiesDuration;
		}

		public void setTotalActivitiesDuration(int totalActivitiesDuration) {
			this.totalActivitiesDuration = totalActivitiesDuration;
		}

		public int getTotalRestDuration() {
			return totalRestDuration;
		}

		public void setTotalRestDuration(int totalRestDuration) {
			this.totalRestDuration = totalRestDuration;
		}

		public int getLongestActivitiesDuration() {
			return longestActivitiesDuration;
		}

		public void setLongestActivitiesDuration(int longestActivitiesDuration) {
			this.longestActivitiesDuration = longestActivitiesDuration;
		}

		public int getLongestRestDuration() {
			return longestRestDuration;
		}

		public void setLongestRestDuration(int longestRestDuration) {
			this.longestRestDuration = longestRestDuration;
		}

		public ArrayList<Motion> getActivitiesArray() {
			return activitiesArray;
		}

		public void setActivitiesArray(ArrayList<Motion> activitiesArray) {
			this.activitiesArray = activitiesArray;
		}

	}
	
	/**
	 * Summary of the motions with steps that MotionsGroup adds, with a step target fixed when the
	 * list is created.
	 */
	public static class StepsList implements Serializable{
		
		private int stepTargetValue;
		private int totalStepsValue;
		
		private int averageSpeed;
		private int fastestSpeed;
		private int totalDistance;
		
		private ArrayList<Motion> stepsArray;
		public StepsList(){
			
			// The target comes from the active Buddy at construction time and falls back to 1000
			// when there is none; later changes to the buddy are not picked up.
			Buddy buddy = TorneNexTool.getActiveBuddy();
			if(buddy == null){
				this.stepTargetValue = 1000;
			}else{
				this.stepTargetValue = buddy.getStepTargetValue();
			}
			this.totalStepsValue = 0;
			this.totalDistance = 0;
			this.averageSpeed = 0;
			this.fastestSpeed = 0;
			stepsArray = new ArrayList<MotionsData.Motion>();
			
		}
		
		/**
		 * Null is ignored. Steps and distance add up the per-sample deltas, and fastestSpeed keeps
		 * the largest speed seen from a start of 0, so negative speeds never replace it.
		 */
		public void AddMotion(Motion motion){
			if(motion!=null){
				totalStepsValue += motion.getStepsCount();
				totalDistance += motion.getDistance();
				fastestSpeed = fastestSpeed > motion.getSpeed() ? fastestSpeed : motion.getSpeed();
				stepsArray.add(motion);
			}
		}
		public int getStepTargetValue() {
			return stepTargetValue;
		}

		public void setStepTargetValue(int stepTargetValue) {
			this.stepTargetValue = stepTargetValue;
		}

		public int getTotalStepsValue() {
			return totalStepsValue;
		}

		public void setTotalStepsValue(int totalStepsValue) {
			this.totalStepsValue = totalStepsValue;
		}

		public int getAverageSpeed() {
			return averageSpeed;
		}

		public void setAverageSpeed(int averageSpeed) {
			this.averageSpeed = averageSpeed;
		}

		public int getFastestSpeed() {
			return fastestSpeed;
		}

		public void setFastestSpeed(int fastestSpeed) {
			this.fastestSpeed = fastestSpeed;
		}

		public int getTotalDistance() {
			return totalDistance;
		}

		public void setTotalDistance(int totalDistance) {
			this.totalDistance = totalDistance;
		}

		public ArrayList<Motion> getStepsArray() {
			return stepsArray;
		}

		public void setStepsArray(ArrayList<Motion> stepsArray) {
			this.stepsArray = stepsArray;
		}
		
	}
	
	/**
	 * One device's day of motions built from a single JSON object; the no-argument constructor
	 * leaves every field null.
	 */
	public static class MotionsGroup implements Serializable{
		
		private String imei;
		private String date;
		private StepsList stepsList;
		private ActivitiesList activitiesList;
		
		public MotionsGroup(){
		}
		
		/**
		 * Instance field initializers, including the comparator declared below, run before this
		 * body, so the sort can use it.
		 */
		public MotionsGroup(JSONObject motionsGroup){
			// Defaults are set first, so empty or unrecognised input still yields empty lists, an
			// empty imei and an empty date.
			this.imei = "";
			this.date = "";
			this.stepsList = new StepsList();
			this.activitiesList = new ActivitiesList();
			
			if(motionsGroup != null && motionsGroup.length() > 0){
				// Only the first key the iterator returns is examined; any other keys in the
				// object are ignored.
				Iterator<String> ite = motionsGroup.keys();
				if(ite!=null && ite.hasNext()){
					String key = ite.next();
					String motionsKey1 = "mwp";
					String motionsKey2 = "md";
					// Keys starting with "mwp" take this branch, and anything else falls through
					// to the "md" check.
					if(key != null && key.length() > 2 && key.startsWith(motionsKey1)){
						try {
							
							JSONObject WaypointsObject = motionsGroup.getJSONObject(key);
							if(WaypointsObject != null){
								// The date and imei are assigned before the array is read, so a
								// later JSONException leaves them set while the lists stay partly
								// filled.
								this.date = key.substring(motionsKey1.length());
								this.imei = WaypointsObject.getString("SN");							
								JSONArray motionsJSONArray = WaypointsObject.getJSONArray("P");
								
								if(motionsJSONArray != null && motionsJSONArray.length() > 0){
									
									ArrayList<JSONObject> motionsArrayList = new ArrayList<JSONObject>();
									
									// The entries are copied into a list so that Collections.sort
									// can reorder them.
									for(int i = 0 ;i<motionsJSONArray.length() ; i++){
										motionsArrayList.add(motionsJSONArray.getJSONObject(i));
									}
									// Each Motion subtracts the previous entry's totals, so the
									// entries must be in time order for the deltas and intervals
									// to line up. Collections.sort is stable, so entries with
									// equal times keep their array order.
									Collections.sort(motionsArrayList, MotionsGroupArrayComparator);
									// Starting totals of 0 make the first motion's deltas equal
									// its raw totals.
									String lastTime = "";
									int lastCalories = 0;
									int lastStepCount = 0;
									int lastDistance = 0;
									for(int i = 0;i < motionsArrayList.size();i++){
										JSONObject motionObject = motionsArrayList.get(i);
										Motion motion = new Motion(motionObject, date, lastStepCount, lastDistance, lastCalories, lastTime);
										this.activitiesList.AddMotion(motion);
										// Every motion feeds the activity totals, but only those
										// with a positive step delta reach the step summary.
										if(!motion.isRest()){
										   this.stepsList.AddMotion(motion);
										}
										// The raw totals, not the deltas, are carried forward for
										// the next subtraction.
										lastTime = motion.getTime();
										lastStepCount = motion.getStepsCountLastTotal();
										lastDistance = motion.getDistanceLastTotal();
										lastCalories = motion.getCaloriesLastTotal();
									}
									
								}
							}
						}catch (JSONException e) {
							// A parse failure is only printed; the constructor still completes
							// with whatever was built so far.
							e.printStackTrace();
						}
					 
					}else{
						// This branch does the same processing as the "mwp" branch; only the
						// prefix length differs.
						if(key != null && key.startsWith(motionsKey2)){
						  
							try {
								
								JSONObject WaypointsObject = motionsGroup.getJSONObject(key);
								if(WaypointsObject != null){
									// For "md" keys the two-character prefix is dropped.
									this.date = key.substring(motionsKey2.length());
									this.imei = WaypointsObject.getString("SN");							
									JSONArray motionsJSONArray = WaypointsObject.getJSONArray("P");
									
									if(motionsJSONArray != null && motionsJSONArray.length() > 0){
										
										ArrayList<JSONObject> motionsArrayList = new ArrayList<JSONObject>();
										
										for(int i = 0 ;i<motionsJSONArray.length() ; i++){
											motionsArrayList.add(motionsJSONArray.getJSONObject(i));
										}
										Collections.sort(motionsArrayList, MotionsGroupArrayComparator);
										String lastTime = "";
										int lastCalories = 0;
										int lastStepCount = 0;
										int lastDistance = 0;
										for(int i = 0;i < motionsArrayList.size();i++){
											JSONObject motionObject = motionsArrayList.get(i);
											Motion motion = new Motion(motionObject, date, lastStepCount, lastDistance, lastCalories, lastTime);
											this.activitiesList.AddMotion(motion);
											if(!motion.isRest()){
											   this.stepsList.AddMotion(motion);
											}
											lastTime = motion.getTime();
											lastStepCount = motion.getStepsCountLastTotal();
											lastDistance = motion.getDistanceLastTotal();
											lastCalories = motion.getCaloriesLastTotal();
										}
										
									}
								}
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		
		/**
		 * Orders entries by their "T" value parsed as H:m:s. A missing or unparsable time counts
		 * as 0, and two non-null entries with equal times compare as 0.
		 */
		transient Comparator<JSONObject> MotionsGroupArrayComparator = new Comparator<JSONObject>() {

			// The comparator is an anonymous class that is not Serializable, so the field is
			// transient and reads back as null after deserialization.
			@Override
			public int compare(JSONObject s1, JSONObject s2) {
				// If either entry is null, the pair compares as equal.
				if(s1!=null && s2!=null){
					String s1Time = Util.getStringFromJson(s1, "T");
					String s2Time = Util.getStringFromJson(s2, "T");
					long s1Datetime = 0;
					long s2Datetime = 0;
					if(s1Time != null){
						try {
							s1Datetime = Utils.sdf_Hms.parse(s1Time).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if(s2Time != null){
						try {
							s2Datetime = Utils.sdf_Hms.parse(s2Time).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Comparing longs and returning only the sign avoids cutting the difference
					// down to an int. Example: 08:00:00 against 09:00:00 gives a negative
					// difference and returns -1.
					long diff = s1Datetime - s2Datetime;
					return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
				}
				return 0;
			}
		};
		public ActivitiesList getActivitiesList() {
			return activitiesList;
		}

		public void setActivitiesList(ActivitiesList activitiesList) {
			this.activitiesList = activitiesList;
		}

		public String getImei() {
			return imei;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public StepsList getStepsList() {
			return stepsList;
		}

		public void setStepsList(StepsList stepsList) {
			this.stepsList = stepsList;
		}
		
	}
}
