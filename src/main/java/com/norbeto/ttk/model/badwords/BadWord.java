/*
 * Holds one filtered word plus two string classifications. It is filled either through the
 * three-argument constructor or through the no-argument constructor followed by the setters.
 */
package com.norbeto.ttk.model.badwords;

public class BadWord {
    private String businessType;
    private String badType;
    private String word;

    public BadWord(String businessType, String badType, String word) {
        this.businessType = businessType;
        this.badType = badType;
        this.word = word;
    }

    /**
     * Leaves all three fields null until the setters are called.
     */
    public BadWord() {
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getBadType() {
        return badType;
    }

    public void setBadType(String badType) {
        this.badType = badType;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
