/*
 * Lays out four game entries, each a container with an icon and a name, inside a LinearLayout
 * whose children come from an inflated layout. A caller runs initViews once the children exist. It
 * then binds an icon URL and a name per slot and attaches a click listener to each slot's
 * container. Icons go straight to ImageLoaderHelper with no DbHelper lookup or save, so every bind
 * asks the loader for the URL.
 */
package com.nordetra.android.wlandialer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.image.ImageLoaderHelper;

@SuppressLint("NewApi")
public class HottestGames extends LinearLayout {
	
	private LinearLayout firstGame;
	private LinearLayout secondGame;
	private LinearLayout thirdGame;
	private LinearLayout fourthGame;
	
	private ImageView firstGameIcon;
	private ImageView secondGameIcon;
	private ImageView thirdGameIcon;
	private ImageView fourthGameIcon;
	private TextView firstGameName;
	private TextView secondGameName;
	private TextView thirdGameName;
	private TextView fourthGameName;
	
	public HottestGames(Context context) {
		super(context);
	}

	public HottestGames(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HottestGames(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must run before any bind or listener setter, because those dereference these fields. The
	 * lookups only find descendants already attached to this view; otherwise the fields stay null.
	 */
	public void initViews() {
		firstGame = (LinearLayout) findViewById(R.id.first_game);
		secondGame = (LinearLayout) findViewById(R.id.second_game);
		thirdGame = (LinearLayout) findViewById(R.id.third_game);
		fourthGame = (LinearLayout) findViewById(R.id.fourth_game);
		
		firstGameIcon = (ImageView) findViewById(R.id.first_game_icon);
		secondGameIcon = (ImageView) findViewById(R.id.second_game_icon);
		thirdGameIcon = (ImageView) findViewById(R.id.third_game_icon);
		fourthGameIcon =(ImageView) findViewById(R.id.fourth_game_icon);
		firstGameName = (TextView) findViewById(R.id.first_game_name);
		secondGameName = (TextView) findViewById(R.id.second_game_name);
		thirdGameName = (TextView) findViewById(R.id.third_game_name);
		fourthGameName = (TextView) findViewById(R.id.fourth_game_name);
	}
	
	/**
	 * The four bind methods differ only in which icon and name views they target. The name shows
	 * immediately, and the icon appears whenever ImageLoaderHelper delivers it.
	 */
	public void bindFirstGame(String icon, CharSequence name) {
		ImageLoaderHelper.displayImage(icon, firstGameIcon);
		firstGameName.setText(name);
	}
	
	public void bindSecondGame(String icon, CharSequence name) {
		ImageLoaderHelper.displayImage(icon, secondGameIcon);
		secondGameName.setText(name);
	}
	
	public void bindThirdGame(String icon, CharSequence name) {
		ImageLoaderHelper.displayImage(icon, thirdGameIcon);
		thirdGameName.setText(name);
	}
	
	public void bindFourthGame(String icon, CharSequence name) {
		ImageLoaderHelper.displayImage(icon, fourthGameIcon);
		fourthGameName.setText(name);
	}
	
	/**
	 * Listeners go on the whole slot container, so a tap anywhere in the entry triggers them;
	 * passing null clears the listener.
	 */
	public void setFirstGameClickListener(OnClickListener listener) {
		firstGame.setOnClickListener(listener);
	}

	public void setSecondGameClickListener(OnClickListener listener) {
		secondGame.setOnClickListener(listener);
	}
	
	public void setThirdGameClickListener(OnClickListener listener) {
		thirdGame.setOnClickListener(listener);
	}
	
	public void setFourthGameClickListener(OnClickListener listener) {
		fourthGame.setOnClickListener(listener);
	}
}
