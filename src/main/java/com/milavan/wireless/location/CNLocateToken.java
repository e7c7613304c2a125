package com.milavan.wireless.location;

/**
 * Names one locate task of CNLocationManager; equal only to itself.
 */
public final class CNLocateToken {
}
