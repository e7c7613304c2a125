/*
 * Holds a single failure value, so every failed locate reports LocateFail.
 */
package com.milavan.wireless.location;

/**
 * Why a locate task gave no fix.
 */
public enum CNLocateError {
    LocateFail
}
