package com.nordetra.android.wlandialer;

import android.view.View;
import android.widget.AdapterView;

import com.nordetra.android.wlandialer.customer.CustomerManager;
import com.nordetra.android.wlandialer.view.NordetraTextView1;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

final class AccountSetActivity$6 implements AdapterView.OnItemClickListener {
   final AccountSetActivity activity;

   AccountSetActivity$6(AccountSetActivity activity) {
      super();
      this.activity = activity;
   }

   /**
    * The position indexes cityList directly, because the adapter was built from that same list.
    */
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      MobclickAgent.onEvent(this.activity, "to_chooseCity_success");
      AccountSetActivity target = this.activity;
      ArrayList cities = this.activity.cityList;
      target.selectedCity = (CustomerManager.City)cities.get(position);
      NordetraTextView1 cityText = this.activity.cityText;
      String cityName = this.activity.selectedCity.name;
      cityText.setText(cityName);
      this.activity.cityPopup.dismiss();
   }
}
