// Stand-in for AMap's GeocodeSearch (com.amap.api:search 9.7.1) for the members the app calls: reverse
// geocoding. The served class can be created and called under Robolectric, but it asks
// restapi.amap.com with a registered key and every query ends with 1804 (unknown host); this one
// asks the backend replacement (see PlaceService). The served RegeocodeQuery, RegeocodeResult and
// RegeocodeAddress are used.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceService;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GeocodeSearch {
    public static final String GPS = "gps";
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
    }

    public final void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Asks for the address at the query's point; blocks, so not on the main thread. */
    public final RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("location", PlaceService.location(query.getPoint()));
        params.put("radius", String.valueOf((int) query.getRadius()));
        params.put("coordsys", query.getLatLonType());
        JSONObject regeocode = PlaceService.post("regeo", params).optJSONObject("regeocode");
        if (regeocode == null) {
            return null;
        }
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress(regeocode.optString("formatted_address", null));
        address.setCountry(regeocode.optString("country"));
        address.setProvince(regeocode.optString("province"));
        address.setCity(regeocode.optString("city"));
        address.setCityCode(regeocode.optString("citycode"));
        address.setDistrict(regeocode.optString("district"));
        address.setAdCode(regeocode.optString("adcode"));
        address.setTownship(regeocode.optString("township"));
        return address;
    }

    /** Asks for the address at the query's point; the answer comes to onRegeocodeSearched on the main thread. */
    public final void getFromLocationAsyn(final RegeocodeQuery query) {
        PlaceService.async(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = new RegeocodeResult(query, getFromLocation(query));
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                final RegeocodeResult answer = result;
                final int rCode = code;
                PlaceService.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(answer, rCode);
                        }
                    }
                });
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
