/*
 * Holds one contact's fields as a Serializable bean whose identity is its contactId alone, so
 * beans for the same contact collapse in hash sets and maps. The contact URI is stored as text and
 * converted in its setter and getter, which keeps every field serializable.
 */
package lb.library;

import android.net.Uri;

import java.io.Serializable;
import java.util.Objects;

public class ContactBean2 implements Serializable {
	
	/**
	 * Sets only the id; every other field stays null or zero until its setter runs.
	 */
	public ContactBean2(String contactId) {
		super();
		this.contactId = contactId;
	}
	
	private String contactId;
	private String displayName;
	private String originalName;
	// Kept as a String, since Uri is not Serializable.
	private String contactUri;
	private String phoneNumber;
	private String type;
	private int isStarred;
	private String photoId;
	private String lookUpKey;
	private long rowId;

    /**
     * Leaves contactId null until setContactId; until then it equals only beans without an id.
     */
    public ContactBean2(){

    }
	
	
    /**
     * Compares contactId only; other fields are ignored, and null or another type is never equal.
     */
    @Override
    public boolean equals(Object o) {
    	return o instanceof ContactBean2 && Objects.equals(((ContactBean2)o).contactId, contactId);
    }

    /**
     * Hashes the same contactId that equals compares, so equal beans share a hash; a null id
     * hashes to zero.
     */
    @Override
    public int hashCode() {
    	return Objects.hashCode(contactId);
    }

	public String getContactId() {
		return contactId;
	}

	/**
	 * Parses a new Uri from the stored string on each call; null stays null.
	 */
	public Uri getContactUri() {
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

	/**
	 * Changing the id of a bean already in a HashSet or used as a HashMap key changes its hash and
	 * can leave it unfindable.
	 */
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setContactUri(Uri contactUri) {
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
