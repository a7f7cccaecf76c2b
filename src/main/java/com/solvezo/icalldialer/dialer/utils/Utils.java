/*
 * Two helpers: a colour lookup through ContextCompat, and a phone-number formatter that picks a
 * country code from the telephony service and falls back to the device locale.
 */
package com.solvezo.icalldialer.dialer.utils;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.solvezo.icalldialer.screen.application.ICallUApplication;

import java.util.Locale;

public class Utils {

    public static int getColorWrapper(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Formats a number for the SIM's country, else the network's, else the locale's. A number
     * that cannot be formatted comes back unchanged; null gives "".
     */
    public static String formatPhoneNo(String number) {
        if (number == null) return "";
        // The application context is used, so this can run without an Activity.
        TelephonyManager telephonyManager = (TelephonyManager) ICallUApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = telephonyManager.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = Locale.getDefault().getCountry();
        }
        // The SIM and network give lower-case ISO codes such as "us", and formatNumber takes them
        // upper case, hence the conversion.
        String formatted = PhoneNumberUtils.formatNumber(number, countryIso.toUpperCase(Locale.ROOT));
        // formatNumber gives null for a number it cannot parse, such as a short code, so the raw
        // input is shown instead.
        return formatted == null ? number : formatted;
    }
}
