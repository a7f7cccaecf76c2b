/*
 * Carries one contact's data as a Serializable bean whose identity is contactId alone. equals and
 * hashCode both use only contactId, so beans with the same id but different numbers or names count
 * as duplicates in sets and maps, and two beans with null ids are equal. The contact URI goes in
 * and out as a Uri but is stored as a String.
 */
package com.solvezo.icalldialer.dialer.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.Objects;

public class ContactBean implements Serializable {
    /**
     * contact id
     */
    private String contactId;

    /**
     * phone number
     */
    private String phoneNumber;

    /**
     * display name
     */
    private String displayName;

    /**
     * contact uri, kept as a String since Uri is not Serializable
     */
    private String contactUri;

    /**
     * row Id
     */
    private long rowId;

    /**
     * type
     */
    private String type;

    /**
     * is contact a favourite
     */
    private int isStarred;

    /**
     * lookup key
     */
    private String lookUpKey;

    /**
     * photo id
     */
    private String photoId;

    private String originalName;

    public ContactBean() {
    }


    public ContactBean(String contactId) {
        this.contactId = contactId;
    }

    /**
     * Two beans are equal when contactIds match; null or another type is never equal.
     */
    @Override
    public boolean equals(Object object) {
        // instanceof also rejects null, and subclasses of ContactBean pass this check.
        if (!(object instanceof ContactBean)) return false;
        ContactBean contact = (ContactBean) object;
        return Objects.equals(contact.contactId, this.contactId);
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: hashing only contactId keeps equal beans in the same hash
        // bucket, and a null id hashes to 0.
        return Objects.hashCode(contactId);
    }

    public String getContactId() {
        return contactId;
    }

    public Uri getContactUri() {
        // Parses the stored String on each call, so callers get a new Uri object each time; null
        // stays null.
        return contactUri == null ? null : Uri.parse(contactUri);
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIsStarred() {
        return isStarred;
    }

    public String getLookUpKey() {
        return lookUpKey;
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

    public long getRowId() {
        return rowId;
    }

    public String getType() {
        return type;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactUri(Uri contactUri) {
        // Stores the string form; a null Uri clears the field rather than throwing.
        this.contactUri = contactUri == null ? null : contactUri.toString();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIsStarred(int isStarred) {
        this.isStarred = isStarred;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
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

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
