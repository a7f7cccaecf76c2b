package com.solvezo.icalldialer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BlockedNumberContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Shared test support. Small cursor-based (MatrixCursor) fake providers for contacts, the call log
 * and blocked numbers, registered with Robolectric for the host, plus the default-dialer role, a
 * default outgoing phone account and the runtime permissions.
 *
 * <p>Call {@link #setUp()} in @Before (or {@link #install()} alone to start as a non-default
 * dialer), then add data with {@link #addContact}, {@link #addCall}, {@link #block}. Queries accept
 * what the app asks: selections {@code col = ?} joined by AND, sort {@code col [ASC|DESC]} or
 * {@code UPPER(col) ...} with an optional {@code LIMIT n} (the call log refuses it, as the platform
 * does, and takes its "limit" parameter). Every change, also through the helpers,
 * notifies the table's CONTENT_URI. The Rx io scheduler runs in place, so a load finishes once the
 * main looper is idled.
 */
public final class TestProviders {

    /**
     * Guards the four tables and nextId, because helper and provider calls may come from worker
     * threads as well as from the test thread.
     */
    private static final Object LOCK = new Object();
    /**
     * One selection term, "column = ?"; group 1 is the column name.
     */
    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*=\\s*\\?");
    /**
     * A trailing LIMIT clause, in any case and preceded by whitespace; "date DESC LIMIT 5" gives 5
     * in group 1.
     */
    private static final Pattern LIMIT = Pattern.compile("(?i)\\s+LIMIT\\s+(\\d+)\\s*$");
    /**
     * Applied with matches(), so the whole sort must fit: "UPPER(display_name) ASC" gives the
     * UPPER( flag, display_name and ASC, while a bare "date" has no direction and sorts ascending.
     */
    private static final Pattern ORDER = Pattern.compile("(?i)(UPPER\\()?\\s*(\\w+)\\s*\\)?\\s*(ASC|DESC)?");

    /**
     * The column orders used when a query passes no projection; a listed column that a row lacks,
     * such as photo_uri, reads as null.
     */
    static final String[] CONTACT_COLS = {"_id", "display_name", "starred", "lookup", "photo_uri", "account_type"};
    static final String[] DATA_COLS = {"_id", "contact_id", "raw_contact_id", "mimetype", "data1", "data2", "data3",
            "display_name", "starred", "lookup", "photo_uri", "account_type"};
    static final String[] LOOKUP_COLS = {"_id", "number", "display_name", "photo_uri", "lookup"};
    static final String[] CALL_COLS = {"_id", "number", "date", "duration", "type", "name", "numberlabel", "numbertype",
            "photo_id", "lookup_uri", "subscription_id", "subscription_component_name"};
    static final String[] BLOCKED_COLS = {"_id", "original_number", "e164_number"};

    /**
     * Data rows point at their contact through contact_id, and joined merges the two at query
     * time.
     */
    private static final List<Map<String, Object>> contacts = new ArrayList<>();
    private static final List<Map<String, Object>> data = new ArrayList<>();
    private static final List<Map<String, Object>> calls = new ArrayList<>();
    private static final List<Map<String, Object>> blocked = new ArrayList<>();
    /**
     * One counter serves every table, so an id is unique across tables; install resets it to 1.
     */
    private static long nextId = 1;

    private TestProviders() {
    }

    /** install(), runtime permissions and the default dialer: the usual start of a test. */
    public static void setUp() {
        install();
        grantPermissions();
        makeDefaultDialer();
    }

    /** Empties the tables, registers the three providers and runs the Rx io scheduler in place. */
    public static void install() {
        synchronized (LOCK) {
            contacts.clear();
            data.clear();
            calls.clear();
            blocked.clear();
            nextId = 1;
        }
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(Calls.class).create(CallLog.AUTHORITY);
        Robolectric.buildContentProvider(Blocked.class).create(BlockedNumberContract.AUTHORITY);
        // With a trampoline in place of the io scheduler, work subscribed on io runs on the
        // subscribing thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The dialer role and default dialer package, and one call-capable default account "SIM 1". */
    public static void makeDefaultDialer() {
        Application app = app();
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_DIALER);
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        ShadowTelecomManager shadow = shadowOf(telecom);
        shadow.setDefaultDialerPackage(app.getPackageName());
        // The handle's component is named "Sim" and its id is "1"; it becomes the default for tel:
        // calls.
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(app, "Sim"), "1");
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, "SIM 1")
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
        shadow.setDefaultOutgoingPhoneAccount(PhoneAccount.SCHEME_TEL, handle);
    }

    /** The number of the last call placed through TelecomManager, or null. */
    public static String lastDialled() {
        List<ShadowTelecomManager.OutgoingCallRecord> calls =
                shadowOf(app().getSystemService(TelecomManager.class)).getAllOutgoingCalls();
        // The scheme-specific part of the address, so "tel:5550100" gives "5550100".
        return calls.isEmpty() ? null : calls.get(calls.size() - 1).address.getSchemeSpecificPart();
    }

    /** A contact with one mobile number per argument; returns its contact id. */
    public static long addContact(String name, boolean starred, String... numbers) {
        long id;
        synchronized (LOCK) {
            // The contact's id is taken before its data rows, so the first contact after install
            // gets 1 and its numbers get 2, 3 and so on.
            id = nextId++;
            Map<String, Object> c = new HashMap<>();
            c.put("_id", id);
            c.put("display_name", name);
            c.put("starred", starred ? 1 : 0);
            // The lookup key comes from the id, e.g. "lookup1".
            c.put("lookup", "lookup" + id);
            contacts.add(c);
            for (String number : numbers) {
                addData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            }
        }
        // Listeners are notified after the lock is released.
        notifyChange(ContactsContract.Contacts.CONTENT_URI);
        return id;
    }

    public static long addContact(String name, String number) {
        return addContact(name, false, number);
    }

    public static void addEmail(long contactId, String email) {
        synchronized (LOCK) {
            // The email becomes a data row of home type, and the change is announced on the
            // contacts URI.
            addData(contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email,
                    ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }
        notifyChange(ContactsContract.Contacts.CONTENT_URI);
    }

    /** The live row of a contact (columns as in CONTACT_COLS), or null when it is gone. */
    public static Map<String, Object> contact(long id) {
        synchronized (LOCK) {
            // The map returned is the table's own row, so a later update through the provider
            // shows in it.
            return find(contacts, id);
        }
    }

    /** A call-log entry (CallLog.Calls.TYPE, DATE in millis, 60 s); cachedName may be null. */
    public static long addCall(String number, String cachedName, int type, long date) {
        // The duration defaults to 60 seconds.
        return addCall(number, cachedName, type, date, 60L);
    }

    /** A call-log entry that lasted durationSeconds. */
    public static long addCall(String number, String cachedName, int type, long date, long durationSeconds) {
        long id;
        synchronized (LOCK) {
            id = nextId++;
            Map<String, Object> row = new HashMap<>();
            row.put("_id", id);
            row.put("number", number);
            // The date is kept as a long, so a date sort compares numbers and not text.
            row.put("date", date);
            row.put("duration", durationSeconds);
            row.put("type", type);
            row.put("name", cachedName);
            // numbertype and photo_id get zeros; the remaining CALL_COLS, such as numberlabel,
            // read as null.
            row.put("numbertype", 0);
            row.put("photo_id", 0L);
            calls.add(row);
        }
        notifyChange(CallLog.Calls.CONTENT_URI);
        return id;
    }

    /** Copies of the call-log rows. */
    public static List<Map<String, Object>> calls() {
        synchronized (LOCK) {
            // The copies let a caller inspect rows without touching the table.
            return copy(calls);
        }
    }

    public static void block(String number) {
        ContentValues values = new ContentValues();
        values.put(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
        // The insert goes through the resolver, so Blocked.insert replaces any row with this
        // number and notifies.
        app().getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
    }

    public static boolean isBlocked(String number) {
        synchronized (LOCK) {
            for (Map<String, Object> row : blocked) {
                // The number is compared exactly as it was stored, so "555-1234" and "5551234" do
                // not match each other.
                if (number.equals(row.get("original_number"))) return true;
            }
            return false;
        }
    }

    // ---- providers ----

    /** com.android.contacts: contacts, data (phones, emails) and phone_lookup. */
    public static class Contacts extends Base {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The first path segment picks the table, and phone_lookup takes the number from the
            // second segment.
            List<String> seg = uri.getPathSegments();
            synchronized (LOCK) {
                switch (seg.get(0)) {
                    case "contacts":
                        // select filters and sorts the list it is given in place, so it gets a
                        // copy and never the table itself.
                        return cursor(projection, CONTACT_COLS, select(copy(contacts), selection, args, sort));
                    case "data":
                        return cursor(projection, DATA_COLS, select(joined(uri), selection, args, sort));
                    case "phone_lookup":
                        // Normalising both sides matches "555-1234" against a stored "5551234";
                        // with no number segment the result is empty, so no row matches.
                        String number = seg.size() > 1 ? PhoneNumberUtils.normalizeNumber(seg.get(1)) : "";
                        List<Map<String, Object>> rows = new ArrayList<>();
                        for (Map<String, Object> d : joined(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                            if (number.isEmpty() || !number.equals(PhoneNumberUtils.normalizeNumber((String) d.get("data1")))) continue;
                            Map<String, Object> r = new HashMap<>(d);
                            // A lookup row is keyed by the contact, while number keeps the stored
                            // form of the phone.
                            r.put("_id", d.get("contact_id"));
                            r.put("number", d.get("data1"));
                            rows.add(r);
                        }
                        return cursor(projection, LOOKUP_COLS, rows);
                    default:
                        // Any other path fails loudly instead of returning an empty cursor.
                        throw new IllegalArgumentException("fake contacts provider: " + uri);
                }
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int n;
            synchronized (LOCK) {
                n = 0;
                // Whatever the URI, only contact rows are updated, in place, through the same
                // selection matcher that queries use.
                for (Map<String, Object> row : contacts) {
                    if (!matches(row, selection, args)) continue;
                    for (String key : values.keySet()) row.put(key, values.get(key));
                    n++;
                }
            }
            // Listeners are notified even when no row changed.
            notifyChange(ContactsContract.Contacts.CONTENT_URI);
            return n;
        }

        /** contacts/.../{id} removes the contact; data/... removes the matching data rows. */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = 0;
            synchronized (LOCK) {
                if ("contacts".equals(uri.getPathSegments().get(0))) {
                    // The id is the last path segment.
                    long id = ContentUris.parseId(uri);
                    Map<String, Object> c = find(contacts, id);
                    if (c != null) {
                        contacts.remove(c);
                        // The contact's data rows go with it; the boxed contact_id equals the
                        // boxed id because both are Longs.
                        data.removeIf(d -> d.get("contact_id").equals(id));
                        n = 1;
                    }
                } else {
                    // Joined rows carry the data row's _id, so each match can be found again and
                    // removed from the data table.
                    for (Map<String, Object> d : select(joined(uri), selection, args, null)) {
                        data.remove(find(data, (Long) d.get("_id")));
                        n++;
                    }
                }
            }
            notifyChange(ContactsContract.Contacts.CONTENT_URI);
            return n;
        }
    }

    /** call_log: calls. As on the platform, the row cap comes from the "limit" parameter, not the sort. */
    public static class Calls extends Base {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A LIMIT inside the sort is refused, so the app must use the limit parameter here.
            if (sort != null && LIMIT.matcher(sort).find()) throw new IllegalArgumentException("invalid token LIMIT: " + sort);
            String limit = uri.getQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY);
            synchronized (LOCK) {
                List<Map<String, Object>> rows = select(copy(calls), selection, args, sort);
                // The limit applies after filtering and sorting: ten matching rows with limit "3"
                // leave the first three.
                if (limit != null) rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(limit)));
                return cursor(projection, CALL_COLS, rows);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id;
            synchronized (LOCK) {
                id = nextId++;
                Map<String, Object> row = new HashMap<>();
                // photo_id gets a default that the values may override, and _id is set last so a
                // caller cannot choose it.
                row.put("photo_id", 0L);
                for (String key : values.keySet()) row.put(key, values.get(key));
                row.put("_id", id);
                calls.add(row);
            }
            notifyChange(CallLog.Calls.CONTENT_URI);
            return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // deleteRows takes the lock itself and removes either one id from the path or the rows
            // that the selection matches.
            int n = deleteRows(calls, uri, selection, args);
            notifyChange(CallLog.Calls.CONTENT_URI);
            return n;
        }
    }

    /** com.android.blockednumber: blocked. Inserting a number again replaces its row. */
    public static class Blocked extends Base {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            synchronized (LOCK) {
                return cursor(projection, BLOCKED_COLS, select(copy(blocked), selection, args, sort));
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id;
            synchronized (LOCK) {
                String number = values.getAsString("original_number");
                // Removing the earlier row first means a repeated number gets a new id.
                blocked.removeIf(r -> number.equals(r.get("original_number")));
                id = nextId++;
                Map<String, Object> row = new HashMap<>();
                row.put("_id", id);
                row.put("original_number", number);
                // e164_number holds only the normalised form, not a true E.164 number.
                row.put("e164_number", PhoneNumberUtils.normalizeNumber(number));
                blocked.add(row);
            }
            notifyChange(BlockedNumberContract.BlockedNumbers.CONTENT_URI);
            return ContentUris.withAppendedId(BlockedNumberContract.BlockedNumbers.CONTENT_URI, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = deleteRows(blocked, uri, selection, args);
            notifyChange(BlockedNumberContract.BlockedNumbers.CONTENT_URI);
            return n;
        }
    }

    /**
     * Provides onCreate, getType and refusing insert and update; query and delete are left to each
     * table's provider.
     */
    public abstract static class Base extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException("fake provider insert: " + uri);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException("fake provider update: " + uri);
        }
    }

    // ---- tables ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void notifyChange(Uri uri) {
        app().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Callers must already hold LOCK, because this advances nextId and appends to data.
     */
    private static void addData(long contactId, String mime, String value, int type) {
        Map<String, Object> d = new HashMap<>();
        d.put("_id", nextId++);
        d.put("contact_id", contactId);
        d.put("raw_contact_id", contactId);
        d.put("mimetype", mime);
        d.put("data1", value);
        d.put("data2", type);
        data.add(d);
    }

    /** Data rows with their contact's columns; data/phones and data/emails keep only their kind. */
    private static List<Map<String, Object>> joined(Uri uri) {
        List<String> seg = uri.getPathSegments();
        // With no second segment every kind is kept, "phones" keeps phone rows, and any other
        // second segment keeps email rows.
        String mime = seg.size() < 2 ? null : "phones".equals(seg.get(1))
                ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : data) {
            if (mime != null && !mime.equals(d.get("mimetype"))) continue;
            // The contact's columns go in first and the data row's go on top, so _id is the data
            // row's id while the name and starred flag come from the contact.
            Map<String, Object> row = new HashMap<>(find(contacts, (Long) d.get("contact_id")));
            row.putAll(d);
            rows.add(row);
        }
        return rows;
    }

    private static int deleteRows(List<Map<String, Object>> table, Uri uri, String selection, String[] args) {
        synchronized (LOCK) {
            int before = table.size();
            // When the path ends in an id, only that row is removed and the selection is ignored.
            if (uri.getPathSegments().size() > 1) {
                long id = ContentUris.parseId(uri);
                table.removeIf(r -> r.get("_id").equals(id));
            } else {
                table.removeIf(r -> matches(r, selection, args));
            }
            // The count is the change in table size.
            return before - table.size();
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> table, long id) {
        for (Map<String, Object> row : table) {
            // The stored _id is a Long and the argument is boxed to a Long, so equals compares the
            // values.
            if (row.get("_id").equals(id)) return row;
        }
        return null;
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> table) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table) rows.add(new HashMap<>(row));
        return rows;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        // A null or blank selection matches every row.
        if (selection == null || selection.trim().isEmpty()) return true;
        int a = 0;
        // Arguments are consumed in term order: "type = ? AND number = ?" with {"1", "555"} checks
        // type against "1" and number against "555".
        for (String term : selection.trim().split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) throw new IllegalArgumentException("fake provider selection: " + selection);
            // Values are compared as text, so the stored integer 1 matches "1" and a missing
            // column matches only the string "null".
            if (!String.valueOf(row.get(m.group(1))).equals(args[a++])) return false;
        }
        return true;
    }

    private static List<Map<String, Object>> select(List<Map<String, Object>> rows, String selection,
                                                    String[] args, String sort) {
        rows.removeIf(r -> !matches(r, selection, args));
        if (sort == null) return rows;
        int limit = Integer.MAX_VALUE;
        Matcher lim = LIMIT.matcher(sort);
        // The LIMIT clause is cut off before the rest of the sort is parsed.
        if (lim.find()) {
            limit = Integer.parseInt(lim.group(1));
            sort = sort.substring(0, lim.start());
        }
        Matcher m = ORDER.matcher(sort.trim());
        if (!m.matches()) throw new IllegalArgumentException("fake provider sort: " + sort);
        boolean upper = m.group(1) != null;
        String col = m.group(2);
        Comparator<Map<String, Object>> order = (x, y) -> compare(x.get(col), y.get(col), upper);
        // DESC reverses the whole comparator, which also moves null values to the end.
        rows.sort("DESC".equalsIgnoreCase(m.group(3)) ? order.reversed() : order);
        // The limit is applied after sorting, and the kept rows are copied out of the subList
        // view.
        return rows.size() > limit ? new ArrayList<>(rows.subList(0, limit)) : rows;
    }

    private static int compare(Object x, Object y, boolean upper) {
        // Ascending order puts null values first.
        if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
        // Two numbers compare as longs, so an Integer and a Long with the same value are equal.
        if (x instanceof Number && y instanceof Number) {
            return Long.compare(((Number) x).longValue(), ((Number) y).longValue());
        }
        String a = String.valueOf(x), b = String.valueOf(y);
        // With UPPER both sides are upper-cased, so "bob" sorts beside "Bob".
        return upper ? a.toUpperCase().compareTo(b.toUpperCase()) : a.compareTo(b);
    }

    private static Cursor cursor(String[] projection, String[] all, List<Map<String, Object>> rows) {
        // A requested column that a row lacks becomes a null cell.
        String[] cols = projection != null ? projection : all;
        MatrixCursor cursor = new MatrixCursor(cols);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) values[i] = row.get(cols[i]);
            cursor.addRow(values);
        }
        return cursor;
    }
}
