package io.rong.imlib;

/** Stand-in for RongCloud IMLib's AnnotationNotFoundException: a message type registered without its MessageTag. */
public class AnnotationNotFoundException extends RuntimeException {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
