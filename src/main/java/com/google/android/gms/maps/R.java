package com.google.android.gms.maps;

public final class R {

    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static final int ambientEnabled = 0x7f010001;

        public static final int backgroundColor = 0x7f010002;
        public static final int cameraBearing = 0x7f010004;

        public static final int cameraMaxZoomPreference = 0x7f010005;
        public static final int cameraMinZoomPreference = 0x7f010006;

        public static final int cameraTargetLat = 0x7f010007;

        public static final int cameraTargetLng = 0x7f010008;

        public static final int cameraTilt = 0x7f010009;

        public static final int cameraZoom = 0x7f01000a;

        public static final int latLngBoundsNorthEastLatitude = 0x7f010019;

        public static final int latLngBoundsNorthEastLongitude = 0x7f01001a;

        public static final int latLngBoundsSouthWestLatitude = 0x7f01001b;

        public static final int latLngBoundsSouthWestLongitude = 0x7f01001c;

        public static final int liteMode = 0x7f01001d;
        public static final int mapId = 0x7f01001e;
        public static final int mapType = 0x7f01001f;

        public static final int uiCompass = 0x7f010022;

        public static final int uiMapToolbar = 0x7f010023;

        public static final int uiRotateGestures = 0x7f010024;

        public static final int uiScrollGestures = 0x7f010025;

        public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f010026;
        public static final int uiTiltGestures = 0x7f010027;

        public static final int uiZoomControls = 0x7f010028;

        public static final int uiZoomGestures = 0x7f010029;

        public static final int useViewLifecycle = 0x7f01002a;

        public static final int zOrderOnTop = 0x7f01002b;

    }

    public static final class id {

        private id() {
        }

        public static final int hybrid = 0x7f05005b;
        public static final int none = 0x7f050095;
        public static final int normal = 0x7f050096;
        public static final int satellite = 0x7f0500a4;
        public static final int terrain = 0x7f0500bb;

    }

    public static final class styleable {

        private styleable() {
        }

        public static final int MapAttrs_ambientEnabled = 0;

        public static final int MapAttrs_backgroundColor = 1;

        public static final int MapAttrs_cameraBearing = 2;

        public static final int MapAttrs_cameraMaxZoomPreference = 3;

        public static final int MapAttrs_cameraMinZoomPreference = 4;

        public static final int MapAttrs_cameraTargetLat = 5;

        public static final int MapAttrs_cameraTargetLng = 6;

        public static final int MapAttrs_cameraTilt = 7;

        public static final int MapAttrs_cameraZoom = 8;

        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;

        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;

        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;

        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;

        public static final int MapAttrs_liteMode = 13;

        public static final int MapAttrs_mapId = 14;
        public static final int MapAttrs_mapType = 15;
        public static final int MapAttrs_uiCompass = 16;

        public static final int MapAttrs_uiMapToolbar = 17;

        public static final int MapAttrs_uiRotateGestures = 18;

        public static final int MapAttrs_uiScrollGestures = 19;

        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;

        public static final int MapAttrs_uiTiltGestures = 21;

        public static final int MapAttrs_uiZoomControls = 22;

        public static final int MapAttrs_uiZoomGestures = 23;

        public static final int MapAttrs_useViewLifecycle = 24;

        public static final int MapAttrs_zOrderOnTop = 25;
        public static final int[] MapAttrs = new int[] {
                0x7f010001, 0x7f010002, 0x7f010004, 0x7f010005,
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
                0x7f01000a, 0x7f010019, 0x7f01001a, 0x7f01001b,
                0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
                0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
                0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
                0x7f01002a, 0x7f01002b
        };

    }
}
