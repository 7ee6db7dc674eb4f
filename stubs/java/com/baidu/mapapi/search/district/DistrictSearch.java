// Stand-in for the Baidu map SDK's district search: answers from the data file
// baidustub/districts.txt (city|district|lat,lng;lat,lng;... one boundary ring a line, GCJ-02).
// The city matches with or without a trailing 市, the district exactly; the listener is called
// on the main thread.
package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DistrictSearch {

    private OnGetDistricSearchResultListener listener;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchDistrict(DistrictSearchOption option) {
        // The result carries only the boundary rings and the error code. The SDK's DistrictResult
        // also gives the district's center point and city name, which this result has no fields
        // for.
        final DistrictResult result = new DistrictResult();
        String city = trimCity(option.cityName);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                DistrictSearch.class.getResourceAsStream("/baidustub/districts.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\|");
                if (trimCity(parts[0]).equals(city) && parts[1].equals(option.districtName)) {
                    List<LatLng> ring = new ArrayList<>();
                    for (String point : parts[2].split(";")) {
                        String[] latLng = point.split(",");
                        ring.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                    }
                    result.getPolylines().add(ring);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        result.error = result.getPolylines().isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        final OnGetDistricSearchResultListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onGetDistrictResult(result);
                }
            });
        }
        return true;
    }

    private static String trimCity(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
