package com.solvezo.icalldialer.screen.service.telephonic;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;

import java.io.IOException;
import java.io.InputStream;

public class ContactsHandler {

	/**
	 * The contact's photo for a number, or null when no contact matches or it has no photo.
	 * Needs READ_CONTACTS.
	 */
	public static Bitmap contactPhotoFromNumber(String number, Context context) throws IOException {
		String id = PhoneBookUtils.getContactId(context, number);
		// "0" means no match and the number itself means the lookup failed: no contact either way.
		if (id == null || id.equals("0") || id.equals(number)) return null;
		InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
		if (inputStream == null) return null;
		try {
			return BitmapFactory.decodeStream(inputStream);
		} finally {
			inputStream.close();
		}
	}
}
