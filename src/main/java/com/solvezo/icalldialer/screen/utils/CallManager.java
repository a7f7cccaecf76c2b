/*
 * Static helpers over the calls held by the app's CallService, which is reached through
 * ICallUApplication.inCallService. They pick and end calls, find active, ringing, held or
 * conference calls, merge calls, take a call off hold, and look up phone accounts behind
 * permission checks. getCallList returns null when the service is not set, and the list helpers
 * accept that null. A call with no parent is a top-level call; calls with a parent are conference
 * members.
 */
package com.solvezo.icalldialer.screen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.telecom.Call;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.utils.DefaultUtils;
import com.solvezo.icalldialer.screen.application.ICallUApplication;
import com.solvezo.icalldialer.screen.service.CallService;

import java.util.ArrayList;
import java.util.List;

public class CallManager {

	/**
	 * Picks which call to end. A conference that isn't on hold is ended. If it is on hold and
	 * another call is active, that active call is ended. With no calls, the activity is
	 * closed. With several calls, the active top-level call is ended, or without one the first
	 * top-level call not on hold.
	 */
	public static void declineCall(Activity activity) {
		List<Call> calls = getCallList(activity.getApplicationContext());
		Call conferenceCall = getConferenceCall(activity.getApplicationContext());
		if (conferenceCall != null) {
			// Whether the conference counts as held is judged only by the conference call's own
			// state.
			boolean isAllOnHold = conferenceCall.getState() == Call.STATE_HOLDING;
			if (!isAllOnHold) {
				disconnect(conferenceCall);
			} else if(getActiveCall(calls) != null) {
				disconnect(getActiveCall(calls));
			} else {
				disconnect(conferenceCall);
			}
		} else {
			if (calls == null || calls.isEmpty()) {
				activity.finish();
			} else if (calls.size() > 1) {
				// With none active (one held beside a ringing or dialing call), the first top-level
				// call that isn't held is ended.
				Call call = getActiveCall(calls);
				for (int i = 0; call == null && i < calls.size(); i++) {
					if (calls.get(i).getParent() == null && calls.get(i).getState() != Call.STATE_HOLDING) call = calls.get(i);
				}
				// If every top-level call is held, call stays null and disconnect ignores it.
				disconnect(call);
			} else {
				disconnect(calls.get(0));
			}
		}
	}

	/**
	 * A null-safe equality check: null equals only null, and otherwise a.equals(b) decides.
	 */
	public static boolean isEqual(Object a, Object b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	public static void disconnect(Call call) {
		if (call != null) {
			// A ringing call is rejected without a reply message; a call in any other state is
			// disconnected.
			if (call.getState() == Call.STATE_RINGING) {
				call.reject(false, null);
			} else {
				call.disconnect();
			}
		}
	}

	/**
	 * Returns the first ACTIVE call that has no parent; conference members are skipped even when
	 * they are active.
	 */
	public static Call getActiveCall(List<Call> calls) {
		if (calls == null || calls.isEmpty()) {
			return null;
		}
		for (int i = 0; i < calls.size(); i++) {
			Call call = calls.get(i);
			if (call.getState() == Call.STATE_ACTIVE && call.getParent() == null) {
				return call;
			}
		}
		return null;
	}

	/**
	 * The first conferenceable call is joined to this call. When there is none, mergeConference is
	 * used if the call has that capability; otherwise nothing happens.
	 */
	public static void merge(Call call) {
		if (call != null) {
			List<Call> conferenceableCalls = call.getConferenceableCalls();
			if (!conferenceableCalls.isEmpty()) {
				call.conference(conferenceableCalls.get(0));
			} else {
				if (call.getDetails().can(Call.Details.CAPABILITY_MERGE_CONFERENCE)) {
					call.mergeConference();
				}
			}
		}
	}

	public static List<Call> getCallList(Context context) {
		// The cast only works when context is the application object itself, which is why callers
		// pass getApplicationContext(); any other context throws ClassCastException.
		ICallUApplication app = (ICallUApplication) context;
		CallService inCallService = app.inCallService;
		if (inCallService == null) {
			return null;
		}
		return inCallService.getCalls();
	}

	public static Call getConferenceCall(Context context) {
		List<Call> calls = getCallList(context);
		if (calls != null && !calls.isEmpty()) {
			for (Call call : calls) {
				// A call counts as a conference only with PROPERTY_CONFERENCE and at least two
				// children, so a conference down to one member is not returned.
				if (call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE) && call.getChildren().size() > 1) {
					return call;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a new list of top-level calls. Null or empty input gives null, not an empty list.
	 */
	public static List<Call> getCallWhichParentNull(List<Call> calls) {
		if (calls != null && !calls.isEmpty()) {
			ArrayList<Call> updatedCalls = new ArrayList<>();
			for (int i = 0; i < calls.size(); i++) {
				Call call = calls.get(i);
				if (call.getParent() == null) {
					updatedCalls.add(call);
				}
			}
			return updatedCalls;
		}
		return null;
	}

	/**
	 * Returns the first ringing top-level call, or null when there is none.
	 */
	public static Call getActionableCall(List<Call> calls) {
		if (calls != null && !calls.isEmpty()) {
			for (int i = 0; i < calls.size(); i++) {
				Call call = calls.get(i);
				if (call.getParent() == null && call.getState() == Call.STATE_RINGING) {
					return call;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the other finders this has no parent check, so a held conference member can be
	 * returned.
	 */
	public static Call getHoldCall(List<Call> calls) {
		if (calls != null && !calls.isEmpty()) {
			for (int i = 0; i < calls.size(); i++) {
				Call call = calls.get(i);
				if (call.getState() == Call.STATE_HOLDING) {
					return call;
				}
			}
		}
		return null;
	}

	public static void unholdCall(Call call) {
		if (call != null) {
			call.unhold();
		}
	}

	public static boolean hasReadPhoneStatePermission(Context context) {
		// Being the default dialer counts as holding this permission, whatever the runtime grant
		// says.
		return DefaultUtils.isAppDefaultSet(context) || hasPermission(context, Manifest.permission.READ_PHONE_STATE);
	}

	private static boolean hasPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns null for a null context, for no call-capable accounts (which also covers a missing
	 * permission, since that gives an empty list), and for a SecurityException.
	 */
	private static PhoneAccount getAccountOrNull(Context context, PhoneAccountHandle accountHandle) {
		if (context == null) {
			return null;
		}

		try {
			List<PhoneAccountHandle> accountHandles = getCallCapablePhoneAccounts(context);
			if (accountHandles == null || accountHandles.isEmpty()) {
				return null;
			}
			return getPhoneAccount(context, accountHandle);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static List<PhoneAccountHandle> getCallCapablePhoneAccounts(Context context) {
		return hasReadPhoneStatePermission(context) ? getCallCapablePhoneAccounts(context, getTelecomManager(context)) : new ArrayList<>();
	}

	private static List<PhoneAccountHandle> getCallCapablePhoneAccounts(Context context, TelecomManager telecomManager) {

		if (telecomManager != null) {
			// Both CALL_PHONE and READ_PHONE_STATE must be granted. Otherwise a Toast is shown and
			// an empty list is returned; Toast.makeText needs a thread with a Looper.
			if (hasPermission(context, Manifest.permission.CALL_PHONE) && hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
						? new ArrayList<>() : telecomManager.getCallCapablePhoneAccounts();
			}
			Toast.makeText(context, context.getString(R.string.allow_phone_permission), Toast.LENGTH_LONG).show();
			return new ArrayList<>();
		}

		return new ArrayList<>();
	}

	private static PhoneAccount getPhoneAccount(Context context, PhoneAccountHandle phoneAccountHandle) {
		return getPhoneAccount(getTelecomManager(context), phoneAccountHandle);
	}

	private static PhoneAccount getPhoneAccount(TelecomManager telecomManager, PhoneAccountHandle phoneAccountHandle) {
		return telecomManager == null ? null : telecomManager.getPhoneAccount(phoneAccountHandle);
	}

	private static TelecomManager getTelecomManager(Context context) {
		return (TelecomManager) (context == null ? null : context.getSystemService(Context.TELECOM_SERVICE));
	}

	/**
	 * Returns the account only when it is found and has a non-null label; in every other case it
	 * returns null.
	 */
	public static PhoneAccount getSimAccount(Context context, PhoneAccountHandle accountHandle) {
		PhoneAccount account = getAccountOrNull(context, accountHandle);
		return account != null && account.getLabel() != null ? account : null;
	}

}
