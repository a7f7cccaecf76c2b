/*
 * Holds call history for a caller as a Serializable bean: details keeps HistoryDetailBean entries,
 * each with its call-log id, and getAllIds joins those ids. Photo references are kept as Strings.
 * The second constructor builds a bean from a single call-log row, leaving contact fields null for
 * later setters. The display name has two readings: a placeholder for the screen and null for
 * notifications.
 */
package com.solvezo.icalldialer.dialer.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactHistoryBean implements Serializable {

    private String contactId;

    private String displayName;

    private String originalName;

    private String photoId;

    private String phoneNumber;

    public ArrayList<HistoryDetailBean> details;

    private String numberLabel;

    private String sort;

    private String sim;

    public String simIndex;

    public int simColor;

    private String lookUpKey;


    /**
     * Sets every field directly; details is stored as passed, not copied, so later changes to the
     * caller's list show here.
     */
    public ContactHistoryBean(String contactId, String displayName, String originalName, String photoId, String phoneNumber, ArrayList<HistoryDetailBean> details, String numberLabel, String sort, String sim, String simIndex, int simColor, String lookUpKey) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.originalName = originalName;
        this.photoId = photoId;
        this.phoneNumber = phoneNumber;
        this.details = details;
        this.numberLabel = numberLabel;
        this.sort = sort;
        this.sim = sim;
        this.simIndex = simIndex;
        this.simColor = simColor;
        this.lookUpKey = lookUpKey;
    }

    /**
     * One call-log row, as CallLogAsyncObserver reads it, with a single detail whose duration the
     * caller sets. The description is "Calling:name | duration", "name | SIM:sim" or "name"; sim
     * is the part after " | SIM:". The photo URI is kept as a String, since Uri is not
     * Serializable. numberType is not kept.
     */
    public ContactHistoryBean(String number, String description, long date, int callType, String cachedName, Uri photoUri, String numberLabel, String callLogId, String numberType) {
        // Delegates with contactId, sort, sim, simIndex and lookUpKey null and simColor 0;
        // displayName and originalName both start as cachedName, and details is a fresh list.
        this(null, cachedName, cachedName, photoUri == null ? null : photoUri.toString(), number,
                new ArrayList<>(), numberLabel, null, null, null, 0, null);
        // description must be non-null. lastIndexOf finds the last marker, e.g. "Bob | SIM:2"
        // gives sim "2"; with no marker sim stays null.
        int simStart = description.lastIndexOf(" | SIM:");
        if (simStart >= 0) {
            this.sim = description.substring(simStart + " | SIM:".length());
        }
        this.details.add(new HistoryDetailBean(date, null, callType, callLogId));
    }

    /**
     * Joins every detail's callLogId with commas, e.g. ids "12" and "15" give "12,15"; null or
     * empty details give "", and a null id appears as "null".
     */
    public String getAllIds() {
        StringBuilder ids = new StringBuilder();
        if (this.details != null && this.details.size() > 0) {
            for (int i = 0; i < this.details.size(); i++) {
                ids.append(this.details.get(i).callLogId).append(",");
            }
            // Drops the trailing comma; the size check above guarantees at least one id was
            // appended.
            ids = new StringBuilder(ids.substring(0, ids.length() - 1));
        }
        return ids.toString();
    }

    public String getContactId() {
        return contactId;
    }

    public ArrayList<HistoryDetailBean> getDetails() {
        return details;
    }

    public String getDisplayName() {
        // Null or empty names fall back to the literal "Unknown" for display.
        if (this.displayName == null || this.displayName.equals("")) {
            return "Unknown";
        } else {
            return this.displayName;
        }
    }

    public String getDisplayNameForNotification() {
        // Same test as getDisplayName, but a missing name returns null rather than "Unknown".
        if (this.displayName == null || this.displayName.equals("")) {
            return null;
        } else {
            return this.displayName;
        }
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public String getNumberLabel() {
        return numberLabel;
    }

    public String getOriginalName() {
        return originalName;
    }


    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getSim() {
        return sim;
    }

    public String getSort() {
        return sort;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public void setNumberLabel(String numberLabel) {
        this.numberLabel = numberLabel;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

}
