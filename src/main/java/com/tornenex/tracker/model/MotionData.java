/*
 * Turns a JSON object into one day's motion totals: steps, distance, calories and a percent value.
 * Either a single flat sample is read directly, or a wrapper holding many samples is sorted by
 * time with MotionsGroupArrayComparator and its latest sample gives the totals. Parsing errors are
 * printed and leave the affected fields at zero.
 */
package com.tornenex.tracker.model;

import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionData {

	private String date;
	private int step;
	private int distance;
	private int calories;
	private double percent;

	/**
	 * Orders motion samples by their "T" time. A sample with a missing or unparsable time is
	 * treated as time 0.
	 */
	Comparator<JSONObject> MotionsGroupArrayComparator = new Comparator<JSONObject>() {
		public int compare(JSONObject s1, JSONObject s2) {

			int result = 0;

			// Null objects compare equal. The long difference is reduced to its sign instead of
			// cast to int, which could overflow for times far apart.
			if ((s1 != null) && (s2 != null)) {
				String time1 = Util.getStringFromJson(s1,
						"T");
				String time2 = Util.getStringFromJson(s2,
						"T");

				long time1Long = 0;
				long time2Long = 0;

				if (time1 != null) {
					try {
						Date date1 = Utils.sdf_Hms.parse(time1);
						time1Long = date1.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (time2 != null) {
					try {
						Date date2 = Utils.sdf_Hms.parse(time2);
						time2Long = date2.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				long resultLong = (time1Long - time2Long);

				result = resultLong > 0 ? 1 : (resultLong < 0 ? -1 : 0);

			}

			return result;
		}
	};

	/**
	 * Leaves every field at its Java default, so date is null here, while the JSON constructor
	 * starts it as an empty string.
	 */
	public MotionData() {
	}

	/**
	 * Only the first key the iterator returns decides the shape. A key starting with "mwp" marks a
	 * wrapper whose "P" array holds the samples; any other key means the object itself is a
	 * sample. Null or empty input leaves zeros and an empty date.
	 */
	public MotionData(JSONObject json) {
		step = 0;
		date = "";
		distance = 0;
		calories = 0;
		percent = 0;
		if (json != null && json.length() > 0) {
			Iterator<String> iterator = json.keys();
			String tmpKey;

			if (iterator != null && iterator.hasNext()) {
				tmpKey = iterator.next();

				if (tmpKey != null && tmpKey.length() > 2
						&& tmpKey.startsWith("mwp")) {
					JSONObject WaypointsObject = null;
					try {
						WaypointsObject = json.getJSONObject(tmpKey);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (WaypointsObject != null) {

						// The date is the rest of the key after the three-character prefix.
						date = tmpKey.substring(3);
						JSONArray motionsJSONArray = null;
						try {
							motionsJSONArray = WaypointsObject
									.getJSONArray("P");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (motionsJSONArray != null
								&& motionsJSONArray.length() > 0) {

							ArrayList<JSONObject> motionsArrayList = new ArrayList<JSONObject>();

							try {
								for (int i = 0; i < motionsJSONArray.length(); i++) {
									motionsArrayList.add(motionsJSONArray
											.getJSONObject(i));
								}
								// After sorting ascending by time, the latest sample supplies
								// the totals, and percent stays 0 in this branch.
								Collections.sort(motionsArrayList,
										MotionsGroupArrayComparator);

								if (motionsArrayList.size() > 0) {
									JSONObject jsonObject = motionsArrayList.get(motionsArrayList.size() - 1);

									if (jsonObject != null) {
										step = Util.getIntegerFromJson(jsonObject,
												"S");
										distance = Util.getIntegerFromJson(
												jsonObject,
												"D");
										calories = Util.getIntegerFromJson(
												jsonObject,
												"C");
										percent = 0;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				} else {
					// In the flat shape the date comes from the sample's own "T" field, and
					// percent from "O".
					if (json != null) {
						date = Util.getStringFromJson(json,
								"T");
						step = Util.getIntegerFromJson(json,
								"S");
						distance = Util.getIntegerFromJson(json,
								"D");
						calories = Util.getIntegerFromJson(json,
								"C");
						percent = Util.getDoubleFromJson(json,
								"O");
					}
				}
			}

		}

	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

}
