package com.tornenex.tracker.utils;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IProjection;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.model.CoordinationPoint;
import com.tornenex.tracker.model.LocationPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fence editor's scale: metres between map coordinates, and a radius in screen pixels. */
@RunWith(RobolectricTestRunner.class)
public class CalculatePointTest {

	@After
	public void noUser() {
		// Clears the user that aRadiusIsMeasuredOnTheScreenInWgs84 adds to the shared list.
		UserConnectList.clearUsersList();
	}

	private static CoordinationPoint at(double lat, double lng) {
		CoordinationPoint point = new CoordinationPoint();
		point.lat = lat;
		point.lng = lng;
		return point;
	}

	/** A map whose screen point (x, y) shows left + x * degreesPerPixel east of left, on lat. */
	private static AMap map(final double lat, final double left, final double degreesPerPixel) throws Exception {
		// Any other method gives null, so the code under test may call only fromScreenLocation; a
		// method with a primitive result would throw.
		final IProjection projection = (IProjection) Proxy.newProxyInstance(IProjection.class.getClassLoader(),
				new Class<?>[] { IProjection.class }, (proxy, method, args) -> method.getName().equals("fromScreenLocation")
						? new LatLng(lat, left + ((Point) args[0]).x * degreesPerPixel) : null);
		IAMap delegate = (IAMap) Proxy.newProxyInstance(IAMap.class.getClassLoader(), new Class<?>[] { IAMap.class },
				(proxy, method, args) -> method.getName().equals("getAMapProjection") ? new Projection(projection) : null);
		// The AMap is built on the proxy through its IAMap constructor, reached by reflection.
		Constructor<AMap> constructor = AMap.class.getDeclaredConstructor(IAMap.class);
		constructor.setAccessible(true);
		return constructor.newInstance(delegate);
	}

	/** The WGS-84 place of a GCJ-02 point as the app's waypoints convert it (LocationPoint). */
	private static CoordinationPoint wgs(double lat, double lng) throws Exception {
		LocationPoint point = new LocationPoint("{\"A\":" + lat + ",\"N\":" + lng + ",\"T\":\"08:00:00\"}", "86742602123456");
		return at(point.GetWGSLat(), point.GetWGSLng());
	}

	@Test
	public void theDistanceIsAlongTheEarthInMetres() {
		// 0.001 degree of latitude on a sphere of radius 6378137 m is 111.3195 m.
		assertEquals(111.3195, CalculatePoint.getDistance(at(22.5, 114.0), at(22.501, 114.0)), 1e-3);
		// The same point gives exactly 0, not NaN.
		assertEquals(0, CalculatePoint.getDistance(at(22.5, 114.0), at(22.5, 114.0)), 0);
	}

	@Test
	public void aRadiusIsMeasuredOnTheScreenInWgs84() throws Exception {
		UserConnectList.getInstance().CreateNewUser(RuntimeEnvironment.getApplication(), "13800138000", "");
		// in China the map shows GCJ-02: the 100-pixel run is turned back into WGS-84 and measured
		float pixels = CalculatePoint.radiusToPixel(map(30.0, 114.0, 0.01), 500);
		float wgsDistance = CalculatePoint.getDistance(wgs(30.0, 114.0), wgs(30.0, 115.0));
		float gcjDistance = CalculatePoint.getDistance(at(30.0, 114.0), at(30.0, 115.0));
		assertEquals(500 * 100.0 / wgsDistance, pixels, 500 * 100.0 / wgsDistance * 1e-5);
		// The GCJ-02 result must differ, so skipping the conversion fails.
		assertTrue(Math.abs(500 * 100.0 / gcjDistance - pixels) > 500 * 100.0 / wgsDistance * 1e-4);
		// outside China the coordinates are WGS-84 already
		assertEquals(500 * 100.0 / CalculatePoint.getDistance(at(48.85, 2.0), at(48.85, 3.0)),
				CalculatePoint.radiusToPixel(map(48.85, 2.0, 0.01), 500), 1e-3);
	}
}
