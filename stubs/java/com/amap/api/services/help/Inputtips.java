// Stand-in for AMap's Inputtips (com.amap.api:search 9.7.1) for the members the app calls: input tips
// for a keyword in a city. The served class asks restapi.amap.com with a registered key, which a
// test run has neither network nor key for; this one asks the backend replacement (see
// PlaceService). The served Tip is used.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Inputtips {
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) throws AMapException {
        if (context == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        this.listener = listener;
    }

    /** Asks for tips; the answer comes to onGetInputtips on the main thread. */
    public final void requestInputtips(String keyword, String city) throws AMapException {
        if (keyword == null || keyword.length() == 0) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("keywords", keyword);
        params.put("city", city);
        PlaceService.async(new Runnable() {
            @Override
            public void run() {
                final List<Tip> tips = new ArrayList<>();
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    JSONArray list = PlaceService.post("tips", params).optJSONArray("tips");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject o = list.optJSONObject(i);
                        Tip tip = new Tip();
                        tip.setID(o.optString("id"));
                        tip.setName(o.optString("name"));
                        tip.setDistrict(o.optString("district"));
                        tip.setAdcode(o.optString("adcode"));
                        tip.setAddress(o.optString("address"));
                        tip.setPostion(PlaceService.point(o.optString("location")));
                        tips.add(tip);
                    }
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                final int rCode = code;
                PlaceService.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetInputtips(tips, rCode);
                        }
                    }
                });
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
