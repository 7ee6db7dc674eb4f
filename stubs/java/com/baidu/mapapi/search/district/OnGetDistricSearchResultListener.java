// Stand-in for the Baidu map SDK (the SDK's own spelling): receives DistrictSearch results.
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
