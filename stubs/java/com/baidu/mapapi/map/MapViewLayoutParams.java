// Baidu map SDK stand-in (native, Android-only): a map child's layout; only width and height count.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {
    public enum ELayoutMode {
        absoluteMode
    }

    MapViewLayoutParams(int width, int height) {
        super(width, height);
    }

    public static class Builder {
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;

        public Builder layoutMode(ELayoutMode mode) {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Point and align are ignored in this stub, unlike the SDK, which places the child at that
         * point in absolute mode.
         */
        public Builder point(Point point) {
            return this;
        }

        public Builder align(int horizontal, int vertical) {
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(width, height);
        }
    }
}
