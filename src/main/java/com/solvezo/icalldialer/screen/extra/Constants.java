/*
 * Shared string keys and broadcast action names are kept as static fields. An instance part
 * captures the current time once, at construction, and turns it into date and time strings and a
 * per-day folder under external storage. getPath builds on getDate, and every instance method
 * reads the same captured calendar, so a fresh timestamp needs a new instance.
 */
package com.solvezo.icalldialer.screen.extra;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class Constants {

    public static final String UPDATE_CALL_TO_CONFERENCE = "update_call_to_conference";
    public static final String UPDATE_DETAIL_CHANGED = "update_detail_changed";

    public static final String InternetStatusChanged = "InternetStatusChanged";
    public static final String PhoneInMuteBroadcast = "PhoneInMuteBroadcast";
    public static final String CallDisconnected = "CallDisconnected";
    public static final String CallAudioRouteChangedBroadcast = "CallAudioRouteChanged";

    public static final String CALL_AUDIO_STATE = "CallAudioState";
    public static final String ENABLE_Color = "enable_colo";
    public static final String CALLER_NAME = "caller_name_should_speak";
    public static final String VOCIE_RECOGITION = "voice_recog";
    public static final String LED_FLASH = "led_flash";
    public static final String UPDATE_SENSORS = "UPDATE_SENSORS";
    public static final String UPDATE_CALL_LIST = "update_call_list";
    public static final String UPDATE_CALL_STATE = "update_call_state";
    public static final String UPDATE_CALL_SIZE = "update_call_size";
    public static String UPDATE_CANCEL = "update_cancel";
    public static String PUT_CALL_ON_SPEAKER_TASK = "PUT_CALL_ON_SPEAKER_TASK";
    public static String PUT_CALL_ON_UMUTE_TASK = "PUT_CALL_ON_UMUTE_TASK";

    public static final int Speech_Recognizer_Not_Avilable = 1404;

    public static final String THEME_KEY = "theme";
    public static final String THEME_TYPE = "theme_type";

    /**
     * These two match the android.telecom action and extra names for the missed-call notification;
     * the update action below uses the app's own package prefix.
     */
    public static final String ACTION_SHOW_MISSED_CALLS_NOTIFICATION = "android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION";
    public static final String EXTRA_NOTIFICATION_PHONE_NUMBER = "android.telecom.extra.NOTIFICATION_PHONE_NUMBER";
    public static final String ACTION_UPDATE_MISSED_CALL_NOTIFICATIONS = "com.solvezo.icalldialer.screen.service.UPDATE_MISSED_CALL_NOTIFICATIONS";

    public static final String whoTag = "whoTag";
    public static final String declineTag = "declineTag";
    public static final String acceptTag = "acceptTag";
    public static final String blockTag = "blockTag";
    public static final String autoReplyTag = "autoReply";
    public static final String muteTag = "muteTag";
    public static final String speakerTag = "speakerTag";

    /**
     * Evaluated once when the class loads; the leading dot makes ".color" a hidden folder name on
     * the external storage root.
     */
    public static final String THEME_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.color";

    public static int rateCnt = 3;

    /**
     * Set once in the constructor and never refreshed, so getDate and getTIme report the
     * construction moment, not the time they are called.
     */
    public Calendar calendar;

    public Constants() {
        calendar = Calendar.getInstance();
    }

    public String getDate() {
        int year = calendar.get(Calendar.YEAR);
        // MONTH is zero-based, hence +1; day 5 with month index 2 gives "5_3_" followed by the
        // year, with no zero padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        String dateTIme = String.valueOf(date) + "_" + String.valueOf(month) + "_" + String.valueOf(year);
        Log.d("Inside Service", "Date " + dateTIme);
        return dateTIme;
    }

    public String getPath() {
        String date = getDate();
        String myRootPath = Environment.getExternalStorageDirectory() + "/My Records/";
        File myRoot = new File(myRootPath);
        File myOwn = new File(Environment.getExternalStorageDirectory() + "/My Records/" + date
                + "/");
        // mkdir creates one level only, so the My Records root must exist before the dated
        // subfolder; the order of these two checks matters.
        if (!myRoot.exists()) {
            myRoot.mkdir();
        }
        if (!myOwn.exists()) {
            myOwn.mkdir();
        }
        // The path is returned whether or not either mkdir succeeded, since neither result is
        // checked.
        String absolutePath = myOwn.getAbsolutePath();
        Log.d("Inside Service", "Path " + absolutePath);
        return absolutePath;
    }

    public String getTIme() {
        int sec = calendar.get(Calendar.SECOND);
        int min = calendar.get(Calendar.MINUTE);
        // HOUR is the 12-hour field, 0 to 11, so 0 (noon or midnight) reads "12". No field is
        // zero-padded: 14:05:07 gives "2:5:7 PM".
        int hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
        // AM_PM is either Calendar.AM or Calendar.PM, so exactly one suffix is appended.
        int amPm = calendar.get(Calendar.AM_PM);
        String timeStr = String.valueOf(hour) + ":" + String.valueOf(min) + ":" + String.valueOf(sec) + " ";
        if (amPm == Calendar.PM) {
            timeStr += "PM";
        } else if (amPm == Calendar.AM) {
            timeStr += "AM";
        }
        Log.d("Inside Service", "Date " + timeStr);
        return timeStr;
    }


}
