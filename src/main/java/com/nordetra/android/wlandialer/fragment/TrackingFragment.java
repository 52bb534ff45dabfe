/*
 * Base fragment that reports page starts and ends under the subclass's simple name. onResume and
 * onPause report to both StatisticsAgent and MobclickAgent. Showing and hiding a fragment does not
 * call onResume or onPause, so onHiddenChanged reports those changes, but to StatisticsAgent only.
 */
package com.nordetra.android.wlandialer.fragment;

import android.support.v4.app.Fragment;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.stats.StatisticsAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * Base fragment that reports page visibility to the statistics services.
 */
public class TrackingFragment extends Fragment {


    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            if (hidden) {
                StatisticsAgent.onPause(getActivity());

            } else {

                // Reports under the subclass name, for example "FindRecommendFragment", so each
                // page is counted separately.
                StatisticsAgent.onResume(getActivity(), getClass().getSimpleName());
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(getActivity(), getClass().getSimpleName());
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

}
