// Stand-in for AMap's PoiSearch (com.amap.api:search 9.7.1) for the members the app calls: keyword
// and nearby POI search. The served class can be created and called under Robolectric, but it asks
// restapi.amap.com with a registered key and every query ends with 1804 (unknown host); this one
// asks the backend replacement (see PlaceService). The served PoiResult, PoiItem and LatLonPoint
// are used.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceService;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PoiSearch {
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        if (context == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Searches with the query (and bound, if any); blocks, so not on the main thread. */
    public PoiResult searchPOI() throws AMapException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("keywords", query.getQueryString());
        params.put("types", query.getCategory());
        params.put("city", query.getCity());
        params.put("page", String.valueOf(query.getPageNum()));
        params.put("offset", String.valueOf(query.getPageSize()));
        if (bound != null) {
            params.put("location", PlaceService.location(bound.getCenter()));
            params.put("radius", String.valueOf(bound.getRange()));
        }
        JSONObject answer = PlaceService.post("poi", params);
        ArrayList<PoiItem> pois = new ArrayList<>();
        JSONArray list = answer.optJSONArray("pois");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            PoiItem item = new PoiItem(o.optString("id"), PlaceService.point(o.optString("location")),
                    o.optString("name"), o.optString("address"));
            item.setProvinceCode(o.optString("pcode"));
            item.setProvinceName(o.optString("pname"));
            item.setCityCode(o.optString("citycode"));
            item.setCityName(o.optString("cityname"));
            item.setAdCode(o.optString("adcode"));
            item.setAdName(o.optString("adname"));
            item.setTypeDes(o.optString("type"));
            item.setDistance(o.optInt("distance", -1));
            pois.add(item);
        }
        int count = answer.optInt("count", pois.size());
        int pageSize = query.getPageSize() > 0 ? query.getPageSize() : 20;
        // Suggested keywords and suggested cities are always empty lists here, whereas the AMap
        // SDK fills them from the service's answer. The page count is rounded up: a count of 45
        // with 20 per page gives (45 + 19) / 20 = 3 pages.
        return PoiResult.createPagedResult(query, bound, new ArrayList<String>(), new ArrayList<SuggestionCity>(),
                pageSize, (count + pageSize - 1) / pageSize, pois);
    }

    /** Searches with the query; the answer comes to onPoiSearched on the main thread. */
    public void searchPOIAsyn() {
        PlaceService.async(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = searchPOI();
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                final PoiResult answer = result;
                final int rCode = code;
                PlaceService.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(answer, rCode);
                        }
                    }
                });
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * Nothing in this stub ever calls onPoiItemSearched. In the AMap SDK, it receives the
         * answer to searchPOIIdAsyn, a lookup by POI id that this stub does not have.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageNum = 1;
        private int pageSize = 20;

        public Query(String query, String ctgr, String city) {
            this.queryString = query;
            this.category = ctgr;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }
    }
}
