// Stand-in for the Baidu map SDK: the position shown by the "my location" layer. The stand-in map
// draws no such layer, so the Builder's values are accepted and not kept.
package com.baidu.mapapi.map;

public class MyLocationData {

    MyLocationData() {
    }

    public static class Builder {

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
