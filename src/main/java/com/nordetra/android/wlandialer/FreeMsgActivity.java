/*
 * Builds a recipient list by picking contacts. Tapping people_address opens the system contact
 * picker with request code 0, and onActivityResult looks up the picked contact's phone number and
 * appends it to the address field followed by a semicolon, so repeated picks accumulate.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class FreeMsgActivity extends Activity implements View.OnClickListener {

	private EditText addressEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_msg);
		findViewById(R.id.people_address).setOnClickListener(this);
		addressEdit = (EditText) findViewById(R.id.address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.people_address:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if(requestCode == 0){
	        if(resultCode == RESULT_OK && data != null){
	            // 得到了联系人的ID号码
	            Uri contactData = data.getData();
	            // The last path segment of the returned contact URI is the contact id, which
	            // queryPhoneNumber matches against the Phone table.
	            String phoneNumber = queryPhoneNumber(contactData.getLastPathSegment());
				if (!TextUtils.isEmpty(phoneNumber)) {
					addressEdit.append(phoneNumber + ";");
				}
	        }
	    }
	}

	private String queryPhoneNumber(String contractId) {
		Cursor contactCur = null;
		try {
			String phoneNumber = "";
			String[] mobileProjection = new String[] { Phone.NUMBER };
			contactCur = getContentResolver().query(Phone.CONTENT_URI,
					mobileProjection, Phone.CONTACT_ID + "=?",
					new String[] { contractId }, null);
			// When a contact has several numbers only the first row is taken; no rows gives an
			// empty string, which the caller skips.
			if (contactCur.moveToFirst()) {
				phoneNumber = contactCur.getString(contactCur.getColumnIndex(Phone.NUMBER));
			}
			return phoneNumber;
		} catch (Exception e) {
			// Any failure, including a null cursor, is printed and gives an empty string; the
			// cursor is closed on every path.
			e.printStackTrace();
		}finally{
			if(contactCur != null){
				contactCur.close();
			}
		}
		return "";
	}

}
