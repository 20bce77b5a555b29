package com.tornenex.tracker.model;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A day of motion samples ("mwp<date>") and a day's totals ("md" item). */
public class MotionsDataTest {

	@Test
	public void aDaysRunningTotalsBecomeWhatEachSampleAdded() throws Exception {
		// out of order; the watch's counter restarts at 10:01, and nothing moves at 10:02
		MotionsData.MotionsGroup day = new MotionsData.MotionsGroup(new JSONObject("{\"mwp2024-05-17\":{"
				+ "\"SN\":\"86742602123456\",\"P\":["
				+ "{\"T\":\"10:00:30\",\"S\":150,\"D\":100,\"C\":6,\"E\":3},"
				+ "{\"T\":\"10:00:00\",\"S\":100,\"D\":70,\"C\":4,\"E\":2},"
				+ "{\"T\":\"10:01:00\",\"S\":40,\"D\":30,\"C\":2,\"E\":5},"
				+ "{\"T\":\"10:02:00\",\"S\":40,\"D\":30,\"C\":2,\"E\":0}]}}"));
		assertEquals("2024-05-17", day.getDate());
		assertEquals("86742602123456", day.getImei());

		MotionsData.StepsList steps = day.getStepsList();
		// The 10:02 sample adds no steps, so it gets no step entry, but it stays in the activities
		// as rest.
		assertEquals(3, steps.getStepsArray().size());
		// After sorting: 100 first, then 150 - 100 = 50, then 40 as sent, since a lower count
		// means a restart.
		assertEquals(100, steps.getStepsArray().get(0).getStepsCount());
		assertEquals(50, steps.getStepsArray().get(1).getStepsCount());
		assertEquals(40, steps.getStepsArray().get(2).getStepsCount());
		assertEquals(190, steps.getTotalStepsValue());
		// The distance follows the same rule: 70 + 30 + 30.
		assertEquals(130, steps.getTotalDistance());
		// This is the largest E, from 10:01.
		assertEquals(5, steps.getFastestSpeed());
		assertEquals(1000, steps.getStepTargetValue()); // no active watch

		MotionsData.ActivitiesList activities = day.getActivitiesList();
		assertEquals(4, activities.getActivitiesArray().size());
		MotionsData.Motion rest = activities.getActivitiesArray().get(3);
		assertTrue(rest.isRest());
		assertFalse(activities.getActivitiesArray().get(2).isRest());
		// The rest runs from 10:01:00 to 10:02:00.
		assertEquals(60, rest.getInterval(), 0);
		assertEquals(60, activities.getTotalActivitiesDuration()); // 0 + 30 + 30 s
		assertEquals(60, activities.getTotalRestDuration());
		// 4 + 2 + 2; the 10:02 sample adds none.
		assertEquals(8, activities.getTotalCalories());
	}

	@Test
	public void aDaysTotalsAsTheSportsListShowsThem() throws Exception {
		MotionData day = new MotionData(new JSONObject("{\"T\":\"2024-05-17\",\"S\":8123,\"D\":5200,\"C\":310,\"O\":81.23}"));
		assertEquals("2024-05-17", day.getDate());
		assertEquals(8123, day.getStep());
		assertEquals(5200, day.getDistance());
		assertEquals(310, day.getCalories());
		assertEquals(81.23, day.getPercent(), 1e-9);
	}
}
