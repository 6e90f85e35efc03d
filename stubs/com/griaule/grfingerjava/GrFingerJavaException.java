// Stand-in for the fingerprint reader's SDK: the error that its methods throw.
package com.griaule.grfingerjava;

public class GrFingerJavaException extends Exception {

    public GrFingerJavaException(String message) {
        super(message);
    }
}
