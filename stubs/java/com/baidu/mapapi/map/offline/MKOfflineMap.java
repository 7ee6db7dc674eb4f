// Stand-in for the Baidu map SDK's offline maps: the city list comes from the data file
// baidustub/offline_cities.txt (id,name,bytes); a started download completes at once, and the
// local maps are kept for the life of the process.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private static final ArrayList<MKOLUpdateElement> LOCAL_MAPS = new ArrayList<>();

    private MKOfflineMapListener listener;

    public MKOfflineMap() {
    }

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MKOfflineMap.class.getResourceAsStream("/baidustub/offline_cities.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split(",");
                MKOLSearchRecord record = new MKOLSearchRecord();
                record.cityID = Integer.parseInt(parts[0].trim());
                record.cityName = parts[1].trim();
                record.dataSize = Long.parseLong(parts[2].trim());
                list.add(record);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }

    public boolean start(final int cityID) {
        MKOLSearchRecord record = null;
        for (MKOLSearchRecord r : getOfflineCityList()) {
            if (r.cityID == cityID) {
                record = r;
            }
        }
        if (record == null) {
            return false;
        }
        MKOLUpdateElement element = find(cityID);
        if (element == null) {
            element = new MKOLUpdateElement();
            element.cityID = cityID;
            element.cityName = record.cityName;
            LOCAL_MAPS.add(element);
        }
        // Progress jumps straight to 100 with status FINISHED, and the listener gets a single
        // TYPE_DOWNLOAD_UPDATE post. The SDK passes through DOWNLOADING and reports the ratio
        // several times as data arrives, so code that waits on intermediate ratios never sees one
        // here.
        element.ratio = 100;
        element.status = MKOLUpdateElement.FINISHED;
        final MKOfflineMapListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
                }
            });
        }
        return true;
    }

    public boolean remove(int cityID) {
        return LOCAL_MAPS.remove(find(cityID));
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<>(LOCAL_MAPS);
    }

    public void destroy() {
        listener = null;
    }

    private static MKOLUpdateElement find(int cityID) {
        for (MKOLUpdateElement e : LOCAL_MAPS) {
            if (e.cityID == cityID) {
                return e;
            }
        }
        return null;
    }
}
