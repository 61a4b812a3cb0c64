package com.mapbox.mapboxsdk.views.util.constants;

public interface MathConstants {

    float DEG2RAD = (float) (Math.PI / 180f);

    float RAD2DEG = (float) (180f / Math.PI);

    float PI = (float) Math.PI;

    float PI_2 = (float) (Math.PI / 2d);

    float PI_4 = (float) (Math.PI / 4d);

}
