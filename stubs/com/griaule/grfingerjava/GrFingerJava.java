// Stand-in for the fingerprint reader's SDK: the reader. The sensor is the folder named by the
// system property grfinger.sensor, and each image file in it, in name order, is one finger placed
// on the sensor. Without that folder no sensor is plugged.
package com.griaule.grfingerjava;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Plays back the folder on a non-daemon thread of its own. After the plug, it waits on the class
 * monitor until startCapture sets capturing. Then, for each file that reads as an image, it sends
 * finger-down, the image at 500 dpi and finger-up, and it skips files that don't read as images.
 * After the last file it reports the unplug and waits for finalizeCapture, so stopCapture only
 * pauses playback.
 */
public class GrFingerJava {

    private static final int RESOLUTION = 500;

    // The reader started by the last initializeCapture; null once finalized.
    private static GrFingerJava reader;

    private String idSensor;
    private boolean capturing;
    private boolean finalized;
    private IFingerEventListener fingerListener;
    private IImageEventListener imageListener;

    /** Keeps the program alive on a thread of its own until finalizeCapture. */
    public static synchronized void initializeCapture(IStatusEventListener statusListener) throws GrFingerJavaException {
        GrFingerJava started = new GrFingerJava();
        reader = started;
        String folder = System.getProperty("grfinger.sensor");
        Thread sensor = new Thread(() -> started.run(folder == null ? null : new File(folder), statusListener), "grfinger-sensor");
        sensor.setDaemon(false);
        sensor.start();
    }

    public static synchronized void startCapture(String idSensor, IFingerEventListener fingerListener,
            IImageEventListener imageListener) throws GrFingerJavaException {
        GrFingerJava plugged = plugged(idSensor);
        plugged.fingerListener = fingerListener;
        plugged.imageListener = imageListener;
        plugged.capturing = true;
        GrFingerJava.class.notifyAll();
    }

    public static synchronized void stopCapture(String idSensor) throws GrFingerJavaException {
        plugged(idSensor).capturing = false;
    }

    /** The stand-in draws no minutiae: the image comes back as it is. */
    public static FingerprintImage getBiometricImage(Template template, FingerprintImage image) throws GrFingerJavaException {
        return new FingerprintImage(image, image.resolution);
    }

    public static synchronized void finalizeCapture() throws GrFingerJavaException {
        if (reader != null) {
            reader.finalized = true;
            reader = null;
            GrFingerJava.class.notifyAll();
        }
    }

    private static GrFingerJava plugged(String idSensor) throws GrFingerJavaException {
        if (reader == null || reader.idSensor == null || !reader.idSensor.equals(idSensor)) {
            throw new GrFingerJavaException("El sensor " + idSensor + " no esta conectado.");
        }
        return reader;
    }

    private void run(File folder, IStatusEventListener statusListener) {
        try {
            File[] files = folder == null ? null : folder.listFiles();
            if (files != null) {
                Arrays.sort(files);
                String id = folder.getName();
                synchronized (GrFingerJava.class) {
                    idSensor = id;
                }
                statusListener.onSensorPlug(id);
                for (File file : files) {
                    BufferedImage image = read(file);
                    if (image == null) {
                        continue;
                    }
                    synchronized (GrFingerJava.class) {
                        while (!capturing && !finalized) {
                            GrFingerJava.class.wait();
                        }
                        if (finalized) {
                            return;
                        }
                    }
                    fingerListener.onFingerDown(id);
                    imageListener.onImageAcquired(id, new FingerprintImage(image, RESOLUTION));
                    fingerListener.onFingerUp(id);
                }
                synchronized (GrFingerJava.class) {
                    if (finalized) {
                        return;
                    }
                }
                statusListener.onSensorUnplug(id);
                synchronized (GrFingerJava.class) {
                    idSensor = null;
                }
            }
            synchronized (GrFingerJava.class) {
                while (!finalized) {
                    GrFingerJava.class.wait();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static BufferedImage read(File file) {
        try {
            return ImageIO.read(file);
        } catch (IOException e) {
            return null;
        }
    }
}
