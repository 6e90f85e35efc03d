// Stand-in for the fingerprint reader's SDK: the features extracted from one image, with the
// image's quality.
package com.griaule.grfingerjava;

import com.machinezoo.sourceafis.FingerprintTemplate;

public class Template {

    final FingerprintTemplate features;
    private final int quality;

    Template(FingerprintTemplate features, int quality) {
        this.features = features;
        this.quality = quality;
    }

    /** 0 low, 1 medium, 2 high. */
    public int getQuality() throws GrFingerJavaException {
        return quality;
    }
}
