/*
 * Converts a ground radius in meters into on-screen pixels for an AMap view. radiusToPixel
 * projects two screen points 100 pixels apart to map coordinates and removes the GCJ-02 offset
 * from each with Gcj2WGSreverse. It then measures their great-circle distance with getDistance and
 * scales the radius by it. Gcj2WGSreverse inverts transform_coordinate by bisection, and
 * transform_coordinate builds the forward offset from transformLat, transformLon and the
 * outOfChina box.
 */
package com.tornenex.tracker.utils;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.tornenex.tracker.model.CoordinationPoint;

public class CalculatePoint {

	
	
	/**
	 * Earth radius in meters, used by getDistance, so its distances come out in meters.
	 */
	static final int EARTH_RADIUS = 6378137;
	static final double DEG_TO_RAD = 0.017453292519943295;
	static final double semiMajorAxis = 6378245.0;//长半轴
	static final double ee = 0.00669342162296594323;//偏心率平方
	static final double pi = 3.14159265358979324;
	
	public static float radiusToPixel(AMap mAMap, int radius){
		float PixelWidth;
		
		Point Pa = new Point(0,0);
		Point Pb = new Point(100,0);
		CoordinationPoint CaIn = new CoordinationPoint();
		CoordinationPoint CbIn = new CoordinationPoint();
		CoordinationPoint CaOut = new CoordinationPoint();
		CoordinationPoint CbOut = new CoordinationPoint();
		
		Projection project = mAMap.getProjection();
		LatLng La = project.fromScreenLocation(Pa);
		CaIn.lat = La.latitude;
		CaIn.lng = La.longitude;
		
		Gcj2WGSreverse(CaIn, CaOut);
				
		LatLng Lb = project.fromScreenLocation(Pb);
		CbIn.lat = Lb.latitude;
		CbIn.lng = Lb.longitude;
		
		Gcj2WGSreverse(CbIn, CbOut);
		
		float distance = CalculatePoint.getDistance(CaOut, CbOut);
		// Meters per 100 pixels gives the scale. For example, if the 100 pixels span 50 m, a 200 m
		// radius gives 200*100/50 = 400 pixels. A zero distance makes the result infinite, or NaN
		// when the radius is also 0.
		PixelWidth = (float) (radius * 100.0 /distance);
		
		return PixelWidth;
	}
	
	/**
	 * Haversine great-circle distance in meters, rounded to 4 decimals. For example, two points
	 * 0.001 degrees of latitude apart on one meridian give 1.7453e-5 rad * 6378137, about 111.3195
	 * m.
	 */
	public static float getDistance(CoordinationPoint Pa, CoordinationPoint Pb){
		double lat1 = CalculatePoint.radians(Pa.lat);
		double lat2 = CalculatePoint.radians(Pb.lat);
		double a = lat1 - lat2;
		double b = CalculatePoint.radians(Pa.lng) - CalculatePoint.radians(Pb.lng);
		
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(lat1)*Math.cos(lat2)*Math.pow(Math.sin(b/2),2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return (float) s;
	}
	
	private static double radians(double a){
		return a * DEG_TO_RAD;
	}
	
	//将gcj02的经纬度转回WGS-84 
	private static void Gcj2WGSreverse(CoordinationPoint in, CoordinationPoint out){
	    // Each axis is bisected separately within a bracket of plus and minus 0.01 degrees, so the
	    // true point must lie inside that bracket on both axes. Otherwise the bounds collapse onto
	    // the nearest edge.
	    double step = 1e-2, threshold = 1e-6;
	    double dLat = step, dLon = step;
	    double mLat = in.lat - dLat;
	    double mLon = in.lng - dLon;
	    double pLat = in.lat + dLat;
	    double pLon = in.lng + dLon;
	    int i = 0;
	            
	    CoordinationPoint tmp = new CoordinationPoint();
	    // bisection search: narrow the bounds until the forward transform hits the input
	    do {
	        out.lat = (mLat + pLat) / 2;
	        out.lng = (mLon + pLon) / 2;
	    
	        transform_coordinate(out, tmp);
	            
	        dLat = tmp.lat - in.lat;
	        dLon = tmp.lng - in.lng;
	        // Outside the China box, transform_coordinate returns its input unchanged. The first
	        // midpoint is the input itself, so it already matches and the loop exits at once.
	        if (Math.abs(dLat) < threshold && Math.abs(dLon) < threshold){
	        	break;
	        }
	        // A forward result above the input means the guess is too high, so the upper bound
	        // moves down. This relies on the forward transform rising with its input on each axis.
	        if (dLat > 0){
	        	pLat = out.lat;
	        } else {
	        	mLat = out.lat;
	        }
	        if (dLon > 0){
	        	pLon = out.lng;
	        } else {
	        	mLon = out.lng;
	        }
	    } while (++i <= 10000);
	            
	            return;
	}
	
	
	private static void transform_coordinate(CoordinationPoint in, CoordinationPoint out){
		// The labeled block serves as an early exit for points outside the box, which are copied
		// through unchanged.
		lab_out_china:
    	{
			if (outOfChina(in.lat, in.lng)) {
				out.lat = in.lat;
				out.lng = in.lng;
    	    	
    	    	break lab_out_china;
    	    }
    	    // Offsets are computed from coordinates shifted by 105 degrees of longitude and 35
    	    // degrees of latitude.
    	    double dLat = transformLat(in.lng - 105.0, in.lat- 35.0);
    	    double dLon = transformLon(in.lng - 105.0, in.lat- 35.0);
    	    double radLat = in.lat / 180.0 * pi;
    	    double magic = Math.sin(radLat);
    	    // magic is 1 - ee*sin^2(lat). The latitude divisor is the meridian radius of curvature
    	    // a(1-ee)/magic^1.5, and the longitude divisor is the parallel radius
    	    // a*cos(lat)/sqrt(magic). Each is multiplied by pi/180, which turns the meter offsets
    	    // into degrees.
    	    magic = 1 - ee * magic * magic;
    	    double sqrtMagic = Math.sqrt(magic);
    	    dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
    	    dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
    	    out.lat = in.lat + dLat;
    	    out.lng = in.lng + dLon;
    	}//end lab_out_china;
	}
	
	/**
	 * Rough bounding box; the comparisons are strict, so a point exactly on an edge counts as
	 * inside.
	 */
	private static boolean outOfChina(double lat, double lng){
	    if (lng < 72.004 || lng > 137.8347)
	        return true;
	    if (lat < 0.8293 || lat > 55.8271)
	        return true;
	    return false;
	}
	
	/**
	 * Polynomial plus sine terms in x = lng - 105 and y = lat - 35; transform_coordinate divides
	 * the result by a length per degree.
	 */
	private static double transformLat(double x, double y){
	    double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(ABSDOUBLE(x));
	    ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
	    ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
	    ret += (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
	    return ret;
	}
	
	private static double ABSDOUBLE(double x){
		return (x>0)?x:-1*x;
	}
	
	private static double transformLon(double x, double y){
	    double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(ABSDOUBLE(x));
	    ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
	    ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
	    ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
	    return ret;
	}
}
