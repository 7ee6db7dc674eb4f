// Stand-in for the Baidu map SDK's MapView: a plain view (no tiles are drawn) owning one
// BaiduMap. A tap, by touch or performClick, becomes a map click at the tapped point; with no
// touch point or a view of size 0 the tap is at the centre. onDestroy releases the map's overlays
// and click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

    private final BaiduMap baiduMap = new BaiduMap(this);
    private float tapX = Float.NaN;
    private float tapY = Float.NaN;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
        setClickable(true);
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    public void showZoomControls(boolean show) {
    }

    public void onDestroy() {
        baiduMap.clear();
        baiduMap.setOnMapClickListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tapX = event.getX();
            tapY = event.getY();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        float dx = 0;
        float dy = 0;
        if (getWidth() > 0 && getHeight() > 0 && !Float.isNaN(tapX)) {
            dx = tapX - getWidth() / 2f;
            dy = tapY - getHeight() / 2f;
        }
        tapX = Float.NaN;
        tapY = Float.NaN;
        baiduMap.click(dx, dy);
        return true;
    }
}
