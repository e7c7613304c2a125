/*
 * Holds the reply's status code and message as strings, and the tracks as a list of Track. The
 * list stays null until set, so callers must check it for null before reading it.
 */
package com.norbeto.ttk.model.track;

import java.util.List;

/**
 * The reply to a track query: code "1000" is success, result the waybills' tracks.
 */
public class TrackResponse {
    private String code;
    private String message;
    private List<Track> result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Track> getResult() {
        return result;
    }

    public void setResult(List<Track> result) {
        this.result = result;
    }
}
