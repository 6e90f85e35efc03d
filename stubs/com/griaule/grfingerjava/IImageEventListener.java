// Stand-in for the fingerprint reader's SDK: told of each image that a sensor acquires.
package com.griaule.grfingerjava;

public interface IImageEventListener {

    void onImageAcquired(String idSensor, FingerprintImage image);
}
