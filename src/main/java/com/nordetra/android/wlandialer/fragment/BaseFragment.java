/*
 * Reports each fragment's visibility to two analytics agents, using the runtime subclass's simple
 * name as the page name.
 */
package com.nordetra.android.wlandialer.fragment;

import android.support.v4.app.Fragment;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.stats.StatisticsAgent;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment{
    /**
     * A subclass that overrides onResume or onPause must call super, or the page start and end go
     * unreported.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(getActivity(), getClass().getSimpleName());
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(getClass().getSimpleName());

    }
    /**
     * A fragment that is hidden or shown through a transaction gets this call instead of
     * onPause/onResume. Only StatisticsAgent is told here; MobclickAgent gets no page end.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        try
        {
    		super.onHiddenChanged(hidden);
            if (hidden) {
                StatisticsAgent.onPause(getActivity());
            } else {
                StatisticsAgent.onResume(getActivity(),getClass().getSimpleName());
            }
        }catch (Exception e){
            LogTool.e(e);
        }
        }
}
