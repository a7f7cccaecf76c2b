/*
 * A serializable contact record used for caller ID. It holds ids, the lookup key, names, the
 * number, a type, a starred flag, the contact URI and a row id. Equality and hashing use only
 * contactId, so two beans for the same contact count as one in a set or map even when their other
 * fields differ.
 */
package com.solvezo.icalldialer.screen.utils;

import android.net.Uri;

import java.io.Serializable;
import java.util.Objects;

public class CallerIDContactBean implements Serializable {
    private String contactId;
    private String photoId;
    private String lookUpKey;
    private String originalName;
    private String phoneNumber;
    private String displayName;
    private String type;
    /**
     * A primitive int that defaults to 0 when it is never set.
     */
    private int isStarred;
    // Kept as a String, since Uri is not Serializable.
    private String contactUri;
    /**
     * Defaults to 0 until it is set.
     */
    private long rowId;

    public String getLookUpKey() {
        return lookUpKey;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public int getIsStarred() {
        return isStarred;
    }

    public void setIsStarred(int isStarred) {
        this.isStarred = isStarred;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares contactId only; the other fields are ignored, and null or another
        // type is never equal.
        return o instanceof CallerIDContactBean && Objects.equals(((CallerIDContactBean) o).contactId, contactId);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null contactId hashes to 0, and all beans with a null id are equal to
        // each other.
        return Objects.hashCode(contactId);
    }


    public Uri getContactUri() {
        // The stored string is parsed again on every call, so set and get round-trip through
        // toString().
        return contactUri == null ? null : Uri.parse(contactUri);
    }

    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri == null ? null : contactUri.toString();
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public CallerIDContactBean(String contactId) {
        this.contactId = contactId;
    }

    /**
     * This leaves contactId null, so until it is set the bean equals every other bean whose id is
     * also null.
     */
    public CallerIDContactBean() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
