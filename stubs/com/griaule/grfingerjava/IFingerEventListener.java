// Stand-in for the fingerprint reader's SDK: told when a finger is placed on or drawn out of a sensor.
package com.griaule.grfingerjava;

public interface IFingerEventListener {

    void onFingerDown(String idSensor);

    void onFingerUp(String idSensor);
}
