/*
 * Shows a full-width dialog with a grid of province names taken from the ProvinceMapper singleton
 * and reports which one the user taps. onCreate builds the grid and its adapter when the dialog is
 * first created. A tap passes the item's position to the ProvinceSelectedListener and then
 * dismisses the dialog. The position is an index into the list returned by getProvinces.
 */
package com.nordetra.android.wlandialer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.ProvinceMapper;

import java.util.ArrayList;

public class ProvinceDialog extends Dialog {
    public ProvinceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private static final String TAG = "Nordetra:"+ProvinceDialog.class.getSimpleName();

    private GridView provinceGrid;
    private ArrayList<ProvinceMapper.Province> provinces;
    private Context context;
    private ProvinceAdapter adapter;
    private ProvinceSelectedListener listener;

    public void setOnProvinceSelectedListener(ProvinceSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped grid position, an index into ProvinceMapper's province list as loaded in
     * onCreate.
     */
    public interface ProvinceSelectedListener {
        void onProvinceSelected(int position);
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_province);
        provinceGrid = (GridView) findViewById(R.id.gv_province_list);
        // A transparent selector hides the grid's default highlight on pressed or focused items.
        provinceGrid.setSelector(new ColorDrawable(0));
        provinces = ProvinceMapper.getInstance().getProvinces();
        adapter = new ProvinceAdapter(context, provinces);
        provinceGrid.setAdapter(adapter);
        provinceGrid.setSelection(0);
        provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listener has no null check, so setOnProvinceSelectedListener must be called
                // before the grid is tapped.
                listener.onProvinceSelected(position);
                ProvinceDialog.this.dismiss();
            }
        });
        WindowManager.LayoutParams lay = ProvinceDialog.this.getWindow().getAttributes();
        // -1 is MATCH_PARENT: the window spans the screen width and keeps its theme height.
        lay.width = -1;
        ProvinceDialog.this.getWindow().setAttributes(lay);
        }catch(Exception e){
        	LogTool.e(e);
        }
    }

    /**
     * Adapter over the province list, showing each entry's name in one recycled item view.
     */
    public class ProvinceAdapter extends BaseAdapter {
        private ArrayList<ProvinceMapper.Province> provinces;
        private Context context;

        public ProvinceAdapter(Context context, ArrayList<ProvinceMapper.Province> provinces) {
            this.context = context;
            this.provinces = provinces;
        }

        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public Object getItem(int position) {
            return provinces.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so the id passed to the click listener equals the
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            ProvinceMapper.Province province = null;
            try {
				province = provinces.get(position);
				// A new row inflates the item layout and stores its TextView in a ViewHolder tag;
				// a recycled row reuses that holder, so findViewById runs once per row view.
				if (convertView == null) {
				    convertView = View.inflate(context, R.layout.dialog_province_item, null);
				    holder = new ViewHolder();
				    holder.nameView = (TextView) convertView.findViewById(R.id.tv_province_item);
				    convertView.setTag(holder);
				} else {
				    holder = (ViewHolder) convertView.getTag();
				}
				holder.nameView.setText(province.name);
			} catch (Exception e) {
				// On failure the error is logged and convertView is returned as it stands, which
				// is null if inflation never happened.
				LogTool.e(e);
			}
            return convertView;
        }

        class ViewHolder {
            public TextView nameView;
        }
    }
}
