/*
 * Pairs a phone number with its type and a blocked flag, which is false unless the three-argument
 * constructor sets it.
 */
package com.solvezo.icalldialer.dialer.model;

public class ContactDetailModel {
    public String number;
    public String type;
    public boolean isBlocked = false;

    public ContactDetailModel(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public ContactDetailModel(String number, String type, boolean isBlocked) {
        this.number = number;
        this.type = type;
        this.isBlocked = isBlocked;
    }
}
