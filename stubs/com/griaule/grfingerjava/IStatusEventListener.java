// Stand-in for the fingerprint reader's SDK: told when a sensor is plugged in or out.
package com.griaule.grfingerjava;

public interface IStatusEventListener {

    void onSensorPlug(String idSensor);

    void onSensorUnplug(String idSensor);
}
