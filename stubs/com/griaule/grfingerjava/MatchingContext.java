// Stand-in for the fingerprint reader's SDK: extraction and matching, handed on to SourceAFIS.
package com.griaule.grfingerjava;

import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;

/**
 * Matches through SourceAFIS and accepts a score of 40 or more; quality is 0 for a gray deviation
 * under 25, 1 under 50, else 2.
 */
public class MatchingContext {

    private static final double THRESHOLD = 40;

    public MatchingContext() throws GrFingerJavaException {
    }

    /** The quality comes from the contrast: the standard deviation of the gray levels. */
    public Template extract(FingerprintImage image) throws GrFingerJavaException {
        byte[] pixels = image.pixels();
        double sum = 0;
        double squares = 0;
        for (byte pixel : pixels) {
            int gray = pixel & 0xff;
            sum += gray;
            squares += gray * gray;
        }
        double mean = sum / pixels.length;
        double deviation = Math.sqrt(squares / pixels.length - mean * mean);
        int quality = deviation < 25 ? 0 : deviation < 50 ? 1 : 2;
        FingerprintTemplate features = new FingerprintTemplate(new com.machinezoo.sourceafis.FingerprintImage(
                image.getWidth(), image.getHeight(), pixels, new FingerprintImageOptions().dpi(image.resolution)));
        return new Template(features, quality);
    }

    public boolean verify(Template query, Template reference) throws GrFingerJavaException {
        return new FingerprintMatcher(query.features).match(reference.features) >= THRESHOLD;
    }

    public void destroy() throws GrFingerJavaException {
    }
}
