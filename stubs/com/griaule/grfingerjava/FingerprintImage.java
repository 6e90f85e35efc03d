// Stand-in for the fingerprint reader's SDK: a gray copy of a captured or downloaded image and
// its resolution in dpi.
package com.griaule.grfingerjava;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

public class FingerprintImage extends BufferedImage {

    final int resolution;

    public FingerprintImage(BufferedImage image, int resolution) {
        super(image.getWidth(), image.getHeight(), TYPE_BYTE_GRAY);
        Graphics2D graphics = createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        this.resolution = resolution;
    }

    byte[] pixels() {
        return ((DataBufferByte) getRaster().getDataBuffer()).getData();
    }
}
