/*
 * Shows the stored dialer accounts in a RecyclerView, with an add-account button as the last row,
 * and lets the user edit or delete them. On each resume it moves accounts from the older
 * WlandialerDbHelper store into LocalDataDao and reloads the list. It then starts two lookups for
 * each account whose name passes WlanUtils.isValidAccountName: a signed balance request and a
 * CardLifeTask that checks expiry. Both write their results into the shared Account objects and
 * call notifyDataSetChanged, so rows redraw with remaining time and expiry status. The title bar's
 * right button toggles an editing flag on every account, and the adapter reads that flag to show
 * the modify and delete actions.
 */
package com.nordetra.android.wlandialer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.Request;
import okhttp3.Response;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.CardLifeBean;
import com.nordetra.android.wlandialer.common.JsonApi;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PaymentResult;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.util.WlandialerDbHelper;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.api.ctwifi.service.OrderInfo;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountActivity extends BaseSwipeBackActivity {
	private AccountAdapter adapter;
	private RecyclerView accountList;
	private CustTitle title;
	/**
	 * Replaced in onResume by the list from LocalDataDao; the adapter built there wraps this same
	 * list, so callbacks and the title toggle change the objects it shows.
	 */
	private ArrayList<Account> accounts;
	{
		accounts = new ArrayList<Account>();
	}
	private class AccountAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private OtherAccountHolder otherHolder;
		private TimeCardHolder timeCardHolder;
		private Context context;
		/**
		 * The same list instance the activity passes in, so a delete here also removes the account
		 * from the activity's list.
		 */
		private ArrayList<Account> accounts;

		public AccountAdapter(Context context, ArrayList<Account> accounts) {
			this.context = context;
			this.accounts = accounts;
		}

		@Override
		public int getItemCount() {
			return accounts.size() + 1;
		}
		@Override
		public int getItemViewType(int position) {
			if (accounts.size() == position) {
				return 2;
			}
			if (WlanUtils.isValidAccountName(accounts.get(position).getAccountName())) {
				return 0;
			}
			return 1;
		}
		/**
		 * Fills a row from the Account at that position; AddAccountHolder rows match neither
		 * branch and take no data. Exceptions are logged, so one bad row does not abort the bind.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			try {
				RecyclerView.ViewHolder vh = holder;
				if (vh instanceof TimeCardHolder) {
					timeCardHolder = (TimeCardHolder) vh;
					Account account = accounts.get(position);
					timeCardHolder.setName(account.getAccountName());
					String leftTime = account.getLeftTime();
					// Setting an empty string clears text left over when the view is recycled from
					// another account.
					if(leftTime != null && !TextUtils.isEmpty(leftTime)){
						timeCardHolder.setLeftTime(leftTime);
					}
					else{
						timeCardHolder.setLeftTime("");
					}
					// Status comes from CardLifeTask: 1 and 2 show the not-expired or expired
					// label, while 0 and any other value hide the label.
					int status = account.getExpireStatus();
					switch(status){
					case 1:
						timeCardHolder.statusView.setVisibility(View.VISIBLE);
						timeCardHolder.statusView.setText(getResources().getString(R.string.not_expired));
						break;
					case 2:
						timeCardHolder.statusView.setVisibility(View.VISIBLE);
						timeCardHolder.statusView.setText(getResources().getString(R.string.expired));
						break;
					case 0:
					default:
						timeCardHolder.statusView.setVisibility(View.GONE);
						break;
					}
					// The modify tag holds the account's stored position, sent as the "position"
					// extra to AccountSetActivity; the delete tag holds the adapter index, used to
					// remove the entry from this list.
					timeCardHolder.setModifyPosition(accounts.get(position).getPosition());
					timeCardHolder.setDeletePosition(position);
					// The editing flag set by the title button decides whether the modify and
					// delete actions appear.
					if(account.isEditing()){
						timeCardHolder.setActionVisibility(View.VISIBLE);
					}
					else{
						timeCardHolder.setActionVisibility(View.GONE);
					}
				} else if (vh instanceof OtherAccountHolder) {
					otherHolder = (OtherAccountHolder) vh;
					Account account = accounts.get(position);
					otherHolder.setName(account.getAccountName());
					otherHolder.setModifyPosition(accounts.get(position).getPosition());
					otherHolder.setDeletePosition(position);
					if(account.isEditing()){
						otherHolder.setActionVisibility(View.VISIBLE);
					}
					else{
						otherHolder.setActionVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				LogTool.e(e);
			}

		}

		/**
		 * Returns null for any view type other than 0, 1 or 2; getItemViewType produces only these
		 * three.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			AccountHolder holder = null;
			if (viewType == 0) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.time_card_account, parent, false);
				holder = new TimeCardHolder(view);
			} else if (viewType == 1) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.other_account, parent, false);
				holder = new OtherAccountHolder(view);
			} else if (viewType == 2) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.add_new_account_button_layout, parent, false);
				holder = new AddAccountHolder(view);
			}
			return holder;
		}

		/**
		 * Time-card row, which adds a remaining-time view and an expiry-status view to the base
		 * holder.
		 */
		private class TimeCardHolder extends AccountHolder {
			private TextView leftTimeView;
			private TextView statusView;
			public TimeCardHolder(View container) {
				super(container);
				try {
					this.nameView = (TextView) container
							.findViewById(R.id.account_name);
					this.leftTimeView = (TextView) container
							.findViewById(R.id.left_time);
					this.statusView = (TextView)container.findViewById(R.id.isEpressed);
					this.modifyView = (TextView) container
							.findViewById(R.id.modification);
					this.deleteView = (TextView) container
							.findViewById(R.id.delete);
					// Actions start hidden until onBindViewHolder applies the account's editing
					// flag.
					modifyView.setVisibility(View.GONE);
					deleteView.setVisibility(View.GONE);
					bindActions();
				} catch (Exception e) {
					LogTool.e(e);
				}
			}

			public void setLeftTime(String leftTime) {
				this.leftTimeView.setText(leftTime);
			}
		}

		
		
		private class OtherAccountHolder extends AccountHolder {
			public OtherAccountHolder(View container) {
				super(container);
				try {
					this.nameView = (TextView) container
							.findViewById(R.id.account_name);
					this.modifyView = (TextView) container
							.findViewById(R.id.modification);
					this.deleteView = (TextView) container
							.findViewById(R.id.delete);
					modifyView.setVisibility(View.GONE);
					deleteView.setVisibility(View.GONE);
					bindActions();
				} catch (Exception e) {
					LogTool.e(e);
				}
			}
		}

		/**
		 * Subclasses look up the three views before calling bindActions; each setter skips a view
		 * left null, as in AddAccountHolder.
		 */
		private class AccountHolder extends RecyclerView.ViewHolder {
			protected TextView nameView;
			protected TextView modifyView;
			protected TextView deleteView;
			public AccountHolder(View container) {
				super(container);
			}

			public void bindActions() {
				try {
					// Listeners are attached only when both action views were found in the layout.
					if(modifyView != null && deleteView != null){
						modifyView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The position is read from the tag at click time, so it reflects
								// the most recent bind of this recycled view.
								Object positionObj = v.getTag();
								if(positionObj != null && positionObj instanceof Integer){
									int position = (Integer)positionObj;
									Intent intent = new Intent(context,AccountSetActivity.class);
									intent.putExtra("position", position);
									context.startActivity(intent);
								}
							}
						});
						
						deleteView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Object positionObj = v.getTag();
								if(positionObj != null && positionObj instanceof Integer){
									int position = (Integer)positionObj;
									// Deletes from storage, then removes the same object from the
									// list, then redraws every row so the remaining delete tags
									// are renumbered.
									LocalDataDao.deleteAccount(accounts.get(position));
									accounts.remove(accounts.get(position));
									AccountAdapter.this.notifyDataSetChanged();
								}
							}
						});
					}
				} catch (Exception e) {
					LogTool.e(e);
				}
			}
			public void setModifyPosition(int position){
				if(modifyView != null){
					modifyView.setTag(position);
				}
			}
			public void setName(String code){
				if(nameView != null){
					nameView.setText(code);
				}
			}
			public void setDeletePosition(int position){
				if(deleteView != null){
					deleteView.setTag(position);
				}
			}
			public void setActionVisibility(int visibility){
				if(modifyView != null){
					modifyView.setVisibility(visibility);
				}
				if(deleteView != null){
					deleteView.setVisibility(visibility);
				}
			}
		}

		/**
		 * Opens AccountSetActivity without a "position" extra, unlike the modify action.
		 */
		private class AddAccountHolder extends AccountHolder {
			private Button addButton;

			public AddAccountHolder(View container) {
				super(container);
				try {
					addButton = (Button) container
							.findViewById(R.id.add_new_account);
					addButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AccountActivity.this,
									AccountSetActivity.class);
							AccountActivity.this.startActivity(intent);
						}
					});
				} catch (Exception e) {
					LogTool.e(e);
				}
			}

		}

	}
	

	
	/**
	 * Fetches card-life JSON for one account on a background thread through JsonApi.GetCardLife,
	 * using its name and password. Back on the main thread it sets the account's expiry status and
	 * redraws the list.
	 */
	public class CardLifeTask extends
			AsyncTask<String, Void, JSONObject> {

		private Context context;
		private Account account;

		public CardLifeTask(Context context, Account account) {
			this.context = context;
			this.account = account;
		}

		/**
		 * optInt, optString and optLong return defaults for missing keys, so a reply without
		 * "result" reads as 0.
		 */
		public CardLifeBean parseCardLife(JSONObject jobj) {
			CardLifeBean cardLife = null;
			try {
				cardLife = new CardLifeBean();
				cardLife.setResult(jobj.optInt("result"));
				cardLife.setDescription(jobj.optString("description"));
				cardLife.setExpiredate(jobj.optLong("expiredate"));
			} catch (Exception e) {
				LogTool.e(e);
				cardLife = null;
			}
			return cardLife;
		}

		/**
		 * The params are ignored. The method returns null when the call throws, and
		 * onCardLifeLoaded then leaves the account unchanged.
		 */
		protected JSONObject fetchCardLife(String... params) {
			JSONObject jobj = null;
			try {
				jobj = JsonApi.getInstance().GetCardLife(context,
						account.getAccountName(), account.getPassword());
			} catch (Exception e) {
				LogTool.e(e);
			}
			return jobj;
		}

		protected void onCardLifeLoaded(JSONObject jobj) {
			if (jobj == null) {
				return;
			} else {
				try {
					CardLifeBean balance = parseCardLife(jobj);
					// Only result 0 updates the status. Expiredate is compared with
					// currentTimeMillis, so it is treated as epoch milliseconds: earlier than now
					// gives 2, otherwise 1.
					if (balance.getResult() == 0) {
						
						if(balance.getExpiredate() < System.currentTimeMillis())
						{
							account.setExpireStatus(2);//过期
						}else{
							account.setExpireStatus(1);//未过期
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					LogTool.e(e);
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return fetchCardLife(params);
		}

		@Override
		protected void onPostExecute(JSONObject jobj) {
			onCardLifeLoaded(jobj);
		}
	}

	/**
	 * The left image finishes the activity. The right text alternates between the editor and
	 * finish states, tracked in the clicked view's tag as "editor" or "finish"; a missing or
	 * non-string tag counts as "editor".
	 */
	private void setupTitleBar() {
		try {
			title.setLeftImage(R.drawable.left);
			title.setCenterText(R.string.account_management);
			title.setOnClickLeftListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountActivity.this.finish();
				}
			});
			title.setRightText(R.string.account_editor);			
			title.setRightLayoutTag("editor");
			title.setOnClickRightListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object tagObj = v.getTag();
					String tag = "editor";
					if(tagObj != null && tagObj instanceof String){
						tag = (String)tagObj; 
					}
					if(tag.equals("editor")){
						title.setRightText(R.string.account_editor_finish);
						v.setTag("finish");
						// Sets the flag on every account, then a single notify redraws all rows
						// with their actions shown.
						for(Account account:accounts){
							account.setEditing(true);
						}
					}
					else
					{
						title.setRightText(R.string.account_editor);
						v.setTag("editor");						
						for(Account account:accounts){
							account.setEditing(false);
						}
					}
					adapter.notifyDataSetChanged();					
				}
			});
		}
		catch(Exception e){
			LogTool.e(e);
		}
	}
	
	/**
	 * Posts one signed get.Balance request for each account with a valid name; replies update that
	 * account's left time.
	 */
	private void refreshBalances(){
		try{
		    final String left_time_mainland = getResources().getString(R.string.left_time_mainland);
			// A single JSONObject is shared by the loop. Each pass overwrites sign, timestamp and
			// cardnumber before toString, so each request carries its own card.
			JSONObject obj = new JSONObject();
			obj.put("op", "get.Balance");
			obj.put("partner","YOUR_PARTNER_ID");
			for(Account account:accounts) {			
				if (!WlanUtils.isValidAccountName(account.getAccountName())) {
					continue;
				}		
				final Account temp = account;
				String cardNumber = account.getAccountName();
				// The sign is the hex digest of partner, card number and key joined as a query
				// string, then lowercased.
				String digest = WlanUtils.digestToHex(
						"partner=" + "YOUR_PARTNER_ID" + "&cardnumber=" + cardNumber
								+ "&key=YOUR_SIGN_KEY");
				digest = digest.toLowerCase();
				obj.put("sign", digest);
				obj.put("timestamp", System.currentTimeMillis() + "");
				obj.put("cardnumber", cardNumber);		
				NordetraHttpUtil.getInstance().postWithPolicy(
		    			"http://203.0.113.10//wlanapi/WlanSignServer.fcgi",
		    			CachePolicy.ONLY_NETWORK,
		    			obj.toString(), null,new Callback() {
				
						@Override
						public void onFinish() {						
						}
				
						@Override
						public void onSuccess(String str, int result, Request request) {
							try {
								PaymentResult rt = new PaymentResult(str);
								// On result 0 the balance is formatted with formatSeconds,
								// prefixed with the left_time_mainland label and stored on the
								// captured account temp.
								if (rt.getResult() == 0) {
									String lefttime = WlanUtils
											.formatSeconds(rt.getBalance());
									
									lefttime = left_time_mainland + lefttime;
									temp.setLeftTime(lefttime);
									adapter.notifyDataSetChanged();									
								}
							} catch (Exception e) {
								LogTool.e(e);
							}
						}
				
						@Override
						public void onStart() {
						}
				
						// Failures are ignored, so the row keeps whatever left time it had.
						@Override
						public void onFailure(Request request,
								Exception e) {							
						}
				
						@Override
						public void onResponse(Response response) {
							
						}
					});		
			}
		}
		catch(Exception e){
			LogTool.e(e);
		}
	}
	
	/**
	 * Starts one CardLifeTask for each account with a valid name; the others keep expiry status 0
	 * and show no label.
	 */
	private void queryCardLife(){
		for(Account account:accounts) {			
			if (!WlanUtils.isValidAccountName(account.getAccountName())) {
				continue;
			}			
			new CardLifeTask(this, account).execute("");
		}
	}
	/**
	 * Only sets up the layout and title here; data loads in onResume, so returning from
	 * AccountSetActivity shows the changes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_account);
			title = (CustTitle) findViewById(R.id.title);
			accountList = (RecyclerView) findViewById(R.id.account_list);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					this);
			accountList.setLayoutManager(linearLayoutManager);
			
			setupTitleBar();
		}
		catch(Exception e){
			LogTool.e(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Resets the title button to the editor state on every resume.
			title.setRightLayoutTag("editor");
			title.setRightText(R.string.account_editor);
			List<OrderInfo> oldAccounts =  WlandialerDbHelper.getInstance(this).queryAccounts("ChinaNet");
			// Copies each old record into a new Account, saves it to LocalDataDao, then clears the
			// old table so the records are not migrated again.
			if(oldAccounts.size() > 0){
				for(OrderInfo order : oldAccounts){
					Account account = new Account();
					account.setAccountName(order.errorDescription);
					account.setPassword(order.phoneNumber);
					account.setEditing(false);
					account.setStandby(order.standby);
					LocalDataDao.saveAccount(account);
				}
				WlandialerDbHelper.getInstance(this).clearAccounts();
			}
			accounts = LocalDataDao.getAccounts();
			if(accounts.size() > 0){
				title.setRightLayoutVisibility(View.VISIBLE);	
			}
			else{
				title.setRightLayoutVisibility(View.GONE);
			}
			
			// Both lookups reach the adapter field through their callbacks; that field is assigned
			// just below.
			refreshBalances();
			queryCardLife();
			// A new adapter is built on every resume to wrap the freshly loaded list.
			adapter = new AccountAdapter(this, accounts);
			accountList.setAdapter(adapter);
			adapter.notifyDataSetChanged();			
		}
		catch(Exception e){
			LogTool.e(e);
		}
	}
	
	
}
