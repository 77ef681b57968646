// Part of the stand-ins for AMap's search SDK (GeocodeSearch, PoiSearch, Inputtips in stubs/java):
// the served search 9.7.1 asks AMap's web service restapi.amap.com with a registered key, which a
// test run has neither network nor key for (under Robolectric every query ends with 1804). These
// stand-ins ask the backend replacement instead, at the realm the app is configured with
// (ApiConfig.realmUrl, the "ajax_realm" setting):
// POST {realm}/amap/{regeo|poi|tips} with form params, answered with JSON in the shape of AMap's web
// service ({"status":1000, "regeocode":{…}} / {"status":1000, "count":n, "pois":[…]} /
// {"status":1000, "tips":[…]}, "location" as "lon,lat"). "status" is the AMap result code the
// listeners get; a failed connection gives 1806 (CODE_AMAP_CLIENT_NETWORK_EXCEPTION).
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlaceService {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceService() {
    }

    /** Runs a query off the main thread; its callback runs on the main thread, as the SDK's do. */
    public static void async(final Runnable work) {
        EXECUTOR.execute(work);
    }

    public static void onMain(Runnable callback) {
        MAIN.post(callback);
    }

    /** Posts the params to {realm}/amap/{kind} and returns the answer; throws AMapException on failure. */
    public static JSONObject post(String kind, Map<String, String> params) throws AMapException {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    app.api.config.ApiConfig.realmUrl + "/amap/" + kind).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new AMapException("服务不可用", 1, "", AMapException.CODE_AMAP_SERVICE_NOT_AVAILBALE);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
            int status = answer.optInt("status", AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING);
            if (status != AMapException.CODE_AMAP_SUCCESS) {
                throw new AMapException(answer.optString("info"), 1, "", status);
            }
            return answer;
        } catch (AMapException e) {
            throw e;
        } catch (org.json.JSONException e) {
            throw new AMapException("协议解析错误 - ProtocolException", 1, "", AMapException.CODE_AMAP_CLIENT_ERROR_PROTOCOL);
        } catch (Exception e) {
            throw new AMapException("http连接失败 - ConnectionException", 1, "", AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
        }
    }

    /** "lon,lat" → LatLonPoint, null when absent. */
    public static LatLonPoint point(String location) {
        if (location == null || !location.contains(",")) {
            return null;
        }
        String[] parts = location.split(",");
        return new LatLonPoint(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim()));
    }

    /** LatLonPoint → "lon,lat". */
    public static String location(LatLonPoint point) {
        return point.getLongitude() + "," + point.getLatitude();
    }
}
