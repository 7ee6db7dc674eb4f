/*
 * Turns a coordinate pair into one display string using the platform Geocoder, built on each call
 * from the stored Context. The string joins the first address line with the longitude and latitude
 * the Geocoder returned. If the lookup finds nothing or throws, a fixed fallback message is
 * returned, and a failure also shows a long toast.
 */
package com.tallatro.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class GetAddressUtil {

    Context context;

    public GetAddressUtil(Context context) {
        this.context=context;
    }

    /**
     * Takes longitude before latitude, which is the reverse of Geocoder's argument order, so
     * callers must pass lon first.
     */
    public String getAddress(double lon, double lat) {
        Geocoder geocoder = new Geocoder(context);
        Geocoder.isPresent();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //根据Location经纬度反向Geocoder查询得到具体的地理地址信息
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            Log.e("thistt",addresses.toString());
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                stringBuilder.append(address.getAddressLine(0)).append("-");
                stringBuilder.append("经度：" + address.getLongitude()).append("\n");
                stringBuilder.append("纬度：" + address.getLatitude());
            }
        } catch (Exception e) {
            Toast.makeText(context,"报错",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // An empty builder here means either no address came back or an exception was thrown
        // before anything was appended.
        if(TextUtils.isEmpty(stringBuilder.toString())){
            stringBuilder.append("没有该地址");
        }
        return stringBuilder.toString();
    }

}
