/*
 * Opens the contact picker on phone numbers once, using the "contactNum" and "where" extras to
 * choose the preference prefix and the side. The chosen contact's name, its first letter and its
 * phone number are saved in the "setting" preferences. The activity then starts the left or right
 * edge service and finishes. A cancelled pick stores nothing but still finishes.
 */
package com.app.skillist.gesturebar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;

import com.app.skillist.gesturebar.etc.EventLogger;
import com.app.skillist.gesturebar.service.EdgeScreenLeftService;
import com.app.skillist.gesturebar.service.EdgeScreenRightService;

public class SelectContactActivity extends AppCompatActivity {
    /**
     * onActivityResult handles only this request code; results for any other code are ignored.
     */
    public final int REQUEST_PICK_CONTACT = 2015;
    /**
     * Stays true until the picker has been launched, so the picker opens only on the first onStart
     * and not again when the activity returns to the front afterwards.
     */
    boolean pickPending = true;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String slotKey, where;

    String logTag = "SelectContactActivity";

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        String phoneNum, displayName;

        switch (reqCode) {
            case REQUEST_PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    // The pick targets the phone data list, so the returned row carries both the
                    // number and the display name.
                    if (c.moveToFirst()) {
                        int phoneNumberColumnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumnIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        phoneNum = c.getString(phoneNumberColumnIndex);
                        displayName = c.getString(nameColumnIndex);
                        EventLogger.logEvent("주소록", "" + phoneNumberColumnIndex + " " + phoneNum + " " + nameColumnIndex + " " + displayName);
                    }

                    else {
                        phoneNum = null;
                        displayName = null;
                    }

                    c.close();
                    // Only the first character is kept as the short name, e.g. "Anna" gives "A";
                    // an empty name gives an empty one, and an unread row stores nothing.
                    // Keys take the form slotKey plus a suffix, e.g. "contactImages3 Name".
                    prefsEditor.putString(slotKey + " ShortName", org.apache.commons.lang3.StringUtils.left(displayName, 1));
                    prefsEditor.putString(slotKey + " Name", displayName);
                    prefsEditor.putString(slotKey + " PhoneNumber", phoneNum);
                    prefsEditor.commit();

                    // StringUtils.equals handles null, so any value other than "left", including a
                    // missing extra, starts the right-edge service.
                    if(org.apache.commons.lang3.StringUtils.equals(where, "left"))
                        startService(new Intent(getApplicationContext(), EdgeScreenLeftService.class));

                    else
                        startService(new Intent(getApplicationContext(), EdgeScreenRightService.class));
                }

                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (pickPending) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
               slotKey = bundle.getString("contactNum");
               where = bundle.getString("where");
            } else
               EventLogger.logEvent(logTag, "null");
            pickPending = false;
            Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(pickIntent, REQUEST_PICK_CONTACT);
        }
    }
}
