/*
 * Shows a two-page guide. onCreate inflates the layout, binds the pager, builds one fragment per
 * guide image and hands the list to a pager adapter. Any exception during setup is logged, not
 * rethrown, so a failure can leave the pager without an adapter.
 */
package com.nordetra.android.wlandialer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.FragmentListPagerAdapter;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.fragment.NewVersionGuidFragment;

import java.util.ArrayList;
import java.util.List;

public class NewVersionGuideActivity extends BaseFragmentActivity {
	@Bind(R.id.guid_viewpager)
	ViewPager guidViewpager;
	List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_newversion_guide);
			// Binding must follow setContentView, because the pager is looked up in the layout
			// that call inflates.
			ButterKnife.bind(this);
			NewVersionGuidFragment frg1 = new NewVersionGuidFragment();
			frg1.imageRes = R.drawable.guid_1;
			fragments.add(frg1);
			NewVersionGuidFragment frg2 = new NewVersionGuidFragment();
			frg2.imageRes = R.drawable.guid_2;
			fragments.add(frg2);
			// The adapter gets the same list the two fragments were added to, with the first image
			// added first.
			guidViewpager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

}
