package com.tornenex.tracker.model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The watch's two fences: as the server gives them, a new one in a free slot, an edit on a copy. */
@RunWith(RobolectricTestRunner.class)
public class FenceListTest {

	/** Slot 1 a danger fence at school on weekdays 08:00-17:30; slot 2 has no place, so no fence. */
	private static FenceList fences() throws Exception {
		FenceList fences = new FenceList(RuntimeEnvironment.getApplication());
		// FA and FN carry degrees times 1,000,000, so 22543100 reads as 22.5431.
		fences.addFence(new JSONObject().put("FNA1", 2).put("FA1", 22543100).put("FN1", 114057900).put("FR1", 300)
				.put("FT1", "3e 08:00-17:30").put("FIN1", Fence.FENCE_DANGER)
				.put("FNA2", 1).put("FA2", 0).put("FN2", 0).put("FR2", 200).put("FIN2", Fence.FENCE_SAFE));
		return fences;
	}

	@Test
	public void theServersFencesAreReadInDegreesAndOnlyValidOnesCount() throws Exception {
		FenceList fences = fences();
		Fence school = fences.getFenceWithIndex(1);
		assertTrue(school.isValid());
		assertEquals(22.5431, school.getCenterLatitude(), 1e-9);
		assertEquals(114.0579, school.getCenterLongitude(), 1e-9);
		assertEquals(300, school.getRadius());
		assertEquals(Fence.FENCE_DANGER, school.getInOutMode());
		assertEquals(2, school.getNameIndex());
		// FT carries the week in hex ahead of the period.
		assertEquals(0x3e, school.getWeekHexValue());
		assertEquals("3e 08:00-17:30", school.getPeriod());
		assertFalse(fences.getFenceWithIndex(2).isValid());
		assertEquals(1, fences.getAllValidFences().size());
		assertTrue(fences.hasInvalidFence());
	}

	@Test
	public void aNewFenceTakesTheFreeSlotAndCountsOnceSaved() throws Exception {
		FenceList fences = fences();
		// Slot 2 is invalid, so a new fence takes it; the fence stays invalid until saved.
		assertTrue(fences.createModifyFence());
		Fence added = fences.getWillModifiedFence();
		assertEquals(2, added.getIndex());
		assertFalse(added.isValid());
		fences.saveModifyFence(added);
		assertTrue(fences.getFenceWithIndex(2).isValid());
		assertEquals(2, fences.getAllValidFences().size());
		assertFalse(fences.hasInvalidFence());
		// With both slots valid, no slot is left free for another fence.
		fences.clearModifyFence();
		assertFalse(fences.createModifyFence());
		assertNull(fences.getWillModifiedFence());
	}

	@Test
	public void anEditChangesACopyUntilItIsSaved() throws Exception {
		FenceList fences = fences();
		// Copying an invalid slot leaves nothing to edit.
		fences.copyFenceToModifyParameterWithIndex(2);
		assertNull(fences.getWillModifiedFence());
		fences.copyFenceToModifyParameterWithIndex(1);
		Fence copy = fences.getWillModifiedFence();
		// The edit is a separate object; the stored fence changes only on save.
		assertNotSame(fences.getFenceWithIndex(1), copy);
		copy.setRadius(500);
		assertEquals(300, fences.getFenceWithIndex(1).getRadius());
		fences.saveModifyFence();
		assertEquals(500, fences.getFenceWithIndex(1).getRadius());
		assertTrue(fences.getFenceWithIndex(1).isValid());
	}
}
