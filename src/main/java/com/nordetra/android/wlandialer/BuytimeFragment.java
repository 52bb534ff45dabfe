/*
 * Shows a list of purchasable time cards and opens a payment screen for the card the user taps.
 * onCreateView inflates the layout, attaches a CardListAdapter to the list and routes the refresh,
 * user-center and login buttons to onClick. onResume starts a RefreshCardsTask only when the card
 * list is empty, then sets the user-center icon and login hint from UserSession. The cards list is
 * the state shared with the adapter and the task, which both receive this fragment, and
 * onItemClick indexes it by the tapped row, so its order must match the rows shown.
 */
package com.nordetra.android.wlandialer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.user.LoginActivity;
import com.nordetra.android.wlandialer.user.UserCenterActivity;
import com.nordetra.android.wlandialer.user.UserSession;

import java.util.ArrayList;
import java.util.List;

public class BuytimeFragment extends Fragment implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {
	/**
	 * Indexed by list row position in onItemClick, so it must hold exactly the rows the adapter
	 * shows; an empty list makes onResume reload.
	 */
	List<CardInfo> cards = new ArrayList<CardInfo>();
	CardListAdapter adapter;
	ListView listView;
	View refreshView;
	private View loginHintView;
	TextView messageView;
	private ImageView userCenterIcon;
	View progressView;

	@Override
	public void onClick(View view) {
		// Each refresh tap starts a new RefreshCardsTask.
		switch (view.getId()) {
		case R.id.refresh:
			new RefreshCardsTask(this).execute();
			break;
		case R.id.user_center: {
			Intent intent = new Intent(getActivity(), UserCenterActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.login: {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("auto_close", true);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the MATCH_PARENT params built below are set
		// on the root by hand.
		buytimeView = inflater.inflate(R.layout.buytime, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		userCenterIcon=(ImageView)buytimeView.findViewById(R.id.user_center);
		buytimeView.setLayoutParams(layoutParams);
		listView = (ListView) buytimeView.findViewById(R.id.lvCardlist);

		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new CardListAdapter(this, getActivity());
		listView.setAdapter(adapter);

		progressView = buytimeView.findViewById(R.id.progress);
		messageView = (TextView) buytimeView.findViewById(R.id.message);

		refreshView = buytimeView.findViewById(R.id.refresh);
		refreshView.setOnClickListener(this);
		loadingView = buytimeView.findViewById(R.id.loading);

		loginHintView = buytimeView.findViewById(R.id.login_hint);

		buytimeView.findViewById(R.id.user_center).setOnClickListener(this);
		buytimeView.findViewById(R.id.login).setOnClickListener(this);
		return buytimeView;
	}

	private View buytimeView;
	View loadingView;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		Intent i = new Intent();
		i.putExtra("type", 1);
		// The price depends on login state. A logged-in user is charged memberPrice when it is
		// zero or more, otherwise loginPrice; a guest is always charged price. For example, if
		// memberPrice is -1 and loginPrice is 50, a logged-in user is sent 50.
		i.putExtra("cardId", cards.get(position).cardId);
		if (UserSession.isLoggedIn()) {
			if (cards.get(position).memberPrice >= 0) {
				i.putExtra("price", cards.get(position).memberPrice);
			} else {
				i.putExtra("price", cards.get(position).loginPrice);
			}
		} else {
			i.putExtra("price", cards.get(position).price);
		}
		i.putExtra("cardname", cards.get(position).cardName);
		i.putExtra("usedate", cards.get(position).useDate);
		i.putExtra("usetime", cards.get(position).useTime);

		i.setClass(getActivity(), BuytimePayActivity.class);
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The task runs only when no cards are loaded, so returning to this tab keeps the cards
		// already fetched.
		if (cards.size() == 0) {
			new RefreshCardsTask(this).execute();
		}

		// The icon and the hint are both re-read in each onResume, so logging in or out elsewhere
		// shows here when the user comes back.
		if (UserSession.isLoggedIn()) {
			userCenterIcon.setImageResource(R.drawable.person_center_0);
		} else {
			userCenterIcon.setImageResource(R.drawable.person_center_1);
		}
		if (UserSession.isLoggedIn()) {
			loginHintView.setVisibility(View.GONE);
		} else {
			loginHintView.setVisibility(View.VISIBLE);
		}
	}

	List records = new ArrayList<CardInfo>();
}
