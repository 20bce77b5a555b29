/*
 * An application-wide cache of reverse-geocoded address strings, keyed by coordinates rounded to
 * five decimal places. It builds on Cache with room for 20000 entries and trims to 10000 when
 * full. It is reached only through GetDecomposeAddressCache because the constructor is private.
 * Callers store either a ready address or an address plus a place name, and they read back one
 * combined string, or an empty string when nothing is stored.
 */
package com.tornenex.tracker.cache;

import com.tornenex.tracker.utils.TrackerLog;

public class DecomposeAddressCache extends Cache {

	static final int MAX_COUNT = 20000;
	static final int MIN_COUNT = 10000;
	
	private static DecomposeAddressCache SingleDecomposeAddressCacheObject;
	
	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized DecomposeAddressCache GetDecomposeAddressCache() {
		if (SingleDecomposeAddressCacheObject == null) {
			SingleDecomposeAddressCacheObject = new DecomposeAddressCache(MAX_COUNT, MIN_COUNT);
		}
		return SingleDecomposeAddressCacheObject;
	}
	
	/**
	 * The value stored for each key. Only DecomposeAddress is read back by this class.
	 */
	private class DecomposeAddressObject {
		private double Latitude;			//纬度
		private double Longitude;			//经度
		private String DecomposeAddress;	//解析结果
		private String Address;				//地址
		private String Name;				//地点
		
		public DecomposeAddressObject(double latitude, double longitude, String decomposeAddress) {
			Latitude = latitude;
			Longitude = longitude;
			DecomposeAddress = decomposeAddress;
		}
		
		public DecomposeAddressObject(double latitude, double longitude, String address, String name) {
			Latitude = latitude;
			Longitude = longitude;
			Address = address;
			Name = name;
			// Address and name are joined with no separator, so address X and name Y give XY.
			DecomposeAddress = address + name;
		}

		public double getLatitude() {
			return Latitude;
		}

		public void setLatitude(double latitude) {
			Latitude = latitude;
		}

		public double getLongitude() {
			return Longitude;
		}

		public void setLongitude(double longitude) {
			Longitude = longitude;
		}

		public String getDecomposeAddress() {
			return DecomposeAddress;
		}

		public void setDecomposeAddress(String decomposeAddress) {
			DecomposeAddress = decomposeAddress;
		}

		public String getAddress() {
			return Address;
		}

		public void setAddress(String address) {
			Address = address;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}
	}
	
	private DecomposeAddressCache(int maxCount, int minCount) {
		super(maxCount, minCount);
	}
	
	public void AddDecomposeAddress(double latitude, double longitude, String decomposeAddress) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "Latitude:" + latitude + ", Longitude:" + longitude
				 + ", DecomposeAddress:" + decomposeAddress);
		// Rounding to five decimals lets nearby points share one entry: 22.543214 and 22.543208
		// both become 22.54321. For a duplicate key, the first address stored is kept.
		String key = String.format("%.05f,%.05f", latitude, longitude);
		DecomposeAddressObject object = new DecomposeAddressObject(latitude, longitude, decomposeAddress);
		super.SetObject(key, object);
	}
	
	public void AddDecomposeAddress(double latitude, double longitude, String address, String name) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "Latitude:" + latitude + ", Longitude:" + longitude
				 + ", Address:" + address + ", Name:" + name);
		String key = String.format("%.05f,%.05f", latitude, longitude);
		DecomposeAddressObject object = new DecomposeAddressObject(latitude, longitude, address, name);
		super.SetObject(key, object);
	}
	
	public String GetDecomposeAddress(double latitude, double longitude) {
		// Starts empty so that a miss returns "" rather than null, and AddressLoader treats "" as
		// not cached.
		String address = "";
		// The key must use the same format as the add methods, or lookups never hit.
		String key = String.format("%.05f,%.05f", latitude, longitude);
		DecomposeAddressObject object = (DecomposeAddressObject) GetObject(key);
		if (object != null) {
			address = object.getDecomposeAddress();
			TrackerLog.println(TrackerLog.getFileLineMethod(), "DecomposeAddress:" + address);
		} else {
			TrackerLog.e(TrackerLog.getFileLineMethod(), "DecomposeAddressObject is null!!!!");
		}
		return address;
	}
}
