package com.nordetra.android.wlandialer.fragment;

import android.support.v4.app.Fragment;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.sdk.NordetraStatistics;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment{
    @Override
    public void onResume() {
        super.onResume();
        NordetraStatistics.onResume(getActivity(), getClass().getSimpleName());
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        NordetraStatistics.onPause(getActivity());
        MobclickAgent.onPageEnd(getClass().getSimpleName());

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        try
        {
    		super.onHiddenChanged(hidden);
            if (hidden) {
                NordetraStatistics.onPause(getActivity());
            } else {
                NordetraStatistics.onResume(getActivity(),getClass().getSimpleName());
            }
        }catch (Exception e){
            LogTool.e(e);
        }
        }
}
