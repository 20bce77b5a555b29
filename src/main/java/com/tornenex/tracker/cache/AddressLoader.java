/*
 * Puts a readable address for a coordinate into a TextView. It reads the shared
 * DecomposeAddressCache first and otherwise sends a reverse-geocode request through the Tencent
 * location search library. A successful lookup is stored in the cache under the same coordinates,
 * so later rows for that point are filled without a request. Each instance serves one lookup and
 * is run by calling execute.
 */
package com.tornenex.tracker.cache;

import android.content.Context;
import android.widget.TextView;

import com.tornenex.tracker.utils.TrackerLog;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

import org.apache.http.Header;

public class AddressLoader {

    private double latitude;
    private double longitude;
    private TextView tv_address;
    private Context context;

    public AddressLoader(double latitude, double longitude, TextView tv_address, Context context) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.tv_address = tv_address;
        this.context = context;
    }

    public void execute() {
        String addraessData = DecomposeAddressCache.GetDecomposeAddressCache().GetDecomposeAddress(latitude, longitude);
        // The cache returns an empty string on a miss, so both null and empty mean a request is
        // needed.
        if (addraessData != null && !"".equals(addraessData)) {
            tv_address.setText(addraessData);
        } else {
            TrackerLog.println(TrackerLog.getFileLineMethod(), "getLocation lat=" + latitude + " ,lng=" + longitude);

            // Coordinates are narrowed to float for the request, but the cache key written on
            // success uses the original doubles.
            Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat((float) latitude).lng((float) longitude));
            // Asks the service to include nearby points of interest in the result.
            param.get_poi(true);
            TencentSearch tencentSearch = new TencentSearch(context);
            tencentSearch.geo2address(param, new HttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
                    TrackerLog.println(TrackerLog.getFileLineMethod(), "getLocation onSuccess ");
                    Geo2AddressResultObject oj = (Geo2AddressResultObject) object;
                    // Only a non-null result with a non-null address updates the cache and view;
                    // otherwise the TextView keeps its previous text.
                    if (oj.result != null) {
                        String addraess = oj.result.address;
                        if (addraess != null) {
                            DecomposeAddressCache.GetDecomposeAddressCache().AddDecomposeAddress(latitude, longitude, addraess);
                            tv_address.setText(addraess);
                        }
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure is only logged. The TextView is left as it was and no retry is
                    // made.
                    TrackerLog.println(TrackerLog.getFileLineMethod(), "getLocation onFailure ");
                }
            });

        }
    }
}
