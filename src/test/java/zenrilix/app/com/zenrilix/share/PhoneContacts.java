package zenrilix.app.com.zenrilix.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the contact picker: the device's contacts (the provider of
 * ContactsContract.AUTHORITY) holding the contacts a test adds, each with its phone numbers.
 * It answers a contact's row (_id, has_phone_number) and the phone rows of a contact
 * (selection contact_id=&lt;id&gt;).
 */
public class PhoneContacts extends ContentProvider {

    private static final Map<String, List<String>> contacts = new LinkedHashMap<>();

    /**
     * Adds a contact with the numbers and returns its content uri, as the picker hands it back.
     */
    static Uri add(String id, String... numbers) {
        List<String> list = new ArrayList<>();
        for (String number : numbers) {
            list.add(number);
        }
        contacts.put(id, list);
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
    }

    @Override
    public boolean onCreate() {
        contacts.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (Map.Entry<String, List<String>> contact : contacts.entrySet()) {
                if (selection == null || selection.replace(" ", "").equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact.getKey())) {
                    for (String number : contact.getValue()) {
                        phones.addRow(new Object[]{contact.getKey(), number});
                    }
                }
            }
            return phones;
        }
        MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        String id = uri.getLastPathSegment();
        if (contacts.containsKey(id)) {
            rows.addRow(new Object[]{id, contacts.get(id).isEmpty() ? "0" : "1"});
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
