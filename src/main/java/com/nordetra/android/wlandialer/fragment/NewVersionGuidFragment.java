/*
 * Shows one page of a version guide using the drawable in imageRes. It keeps that value across
 * recreation through the saved-instance bundle. When the page shows the last guide image, a tap
 * stores the app's current versionCode under "versioncode" in the "NORDETRA" preferences. It then
 * finishes the hosting activity and starts MainActivity.
 */
package com.nordetra.android.wlandialer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.common.LogTool;

public class NewVersionGuidFragment extends TrackingFragment {

    @Bind(R.id.guidimg)
    ImageView guidimg;

    /**
     * Set by whoever creates the fragment. A value of 0 means no image, and the layout's own
     * drawable is kept.
     */
    public int imageRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Passing the current value as the default keeps it when the key is missing from the
            // bundle.
            imageRes = savedInstanceState.getInt("imageRes", imageRes);
        }
        View rowView = inflater.inflate(R.layout.newversion_guid_fragment, null);
        try {
            ButterKnife.bind(this, rowView);


            if (imageRes != 0) {
                guidimg.setImageResource(imageRes);
            }

            // The last guide page stores the current version code and opens the main screen on tap
            if (imageRes == R.drawable.guid_2) {
                guidimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Stays 0 if the package lookup fails, and 0 is then what gets stored.
                            int versionCode = 0;
                            String packageName = getActivity().getPackageName();
                            try {
                                versionCode = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                LogTool.e(e);
                            }

                            // commit writes synchronously, so the stored versionCode is on disk
                            // before MainActivity starts.
                            getActivity().getSharedPreferences("NORDETRA", Context.MODE_PRIVATE).edit().putInt("versioncode", versionCode).commit();

                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            // Finishing first removes the guide from the back stack. The same
                            // activity reference is still used for startActivity.
                            getActivity().finish();
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            LogTool.e(e);
                        }


                    }
                });


            }

        } catch (Exception e) {
            LogTool.e(e);
        }
        return rowView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreateView can restore it after the fragment is recreated.
        outState.putInt("imageRes", imageRes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
