/*
 * Returns the contact photo for a phone number, or null when the number is blank, READ_CONTACTS is
 * not granted, or the lookup throws.
 */
package com.solvezo.icalldialer.screen.service.images;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.solvezo.icalldialer.screen.application.ICallUApplication;
import com.solvezo.icalldialer.screen.service.telephonic.ContactsHandler;

public class UsersImageHandler  {


	public static Bitmap userImageForPhoneNumber(String phoneNumber) {
		Bitmap photo = null;
		try {
			Context context = ICallUApplication.getApplication();
			// A null number makes trim() throw, and the catch turns that into a null result as
			// well; the permission is checked before any contact query is made.
			if (!phoneNumber.trim().isEmpty() && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				photo = ContactsHandler.contactPhotoFromNumber(phoneNumber, context);
			}
		} catch (Exception e) {
			//ignore any error here
		}
		return photo;
	}
}
