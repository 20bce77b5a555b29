/*
 * Stand-in for the Tencent LBS search SDK (not served here): the answer to a reverse geocode
 * request; result.address is the address found.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {
	public ReverseAddressResult result;

	public static class ReverseAddressResult {
		public String address;
	}
}
