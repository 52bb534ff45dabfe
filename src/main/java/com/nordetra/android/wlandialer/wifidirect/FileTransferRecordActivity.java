/*
 * Shows stored file transfer records in a list, newest first, and opens a tapped record's file in
 * an outside viewer. onCreate copies the records from LocalDataDao into the activity's list in
 * reverse order, hands that same list to RecordAdapter, and gives the adapter a click listener.
 * Each row reports its position through ItemClickListener, and the activity uses that position to
 * index the shared list and build a view intent. Resume and pause send page start and end to an
 * analytics agent.
 */
package com.nordetra.android.wlandialer.wifidirect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.BaseFragmentActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.view.CustTitle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileTransferRecordActivity extends BaseFragmentActivity {

	private ListView recordList;
	private ArrayList<TransferRecord> records = new ArrayList<TransferRecord>();
	private RecordAdapter adapter;
	private CustTitle titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure during setup is only logged, so the screen keeps whatever views were already
		// set.
		try {
			setContentView(R.layout.file_transfer_record_activity);

			recordList = (ListView) findViewById(R.id.record_list);

			// newest records first
			ArrayList<TransferRecord> records_src = LocalDataDao
					.getFileRecords();
			// Walks the source list backwards: with three records the copy holds indices 2, 1, 0;
			// an empty source leaves the list empty.
			for (int i = records_src.size() - 1; i >= 0; i--) {
				records.add(records_src.get(i));
			}

			adapter = new RecordAdapter(this, records);
			recordList.setAdapter(adapter);

			// 导航条
			titleBar = (CustTitle) findViewById(R.id.title);
			titleBar.setLeftImage(R.drawable.left);
			titleBar.setCenterText(R.string.transfer_record);
			titleBar.setOnClickLeftListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The listener is set after the adapter is attached, and rows read it only when
			// clicked, so clicks work once this line has run.
			adapter.setListener(new ItemClickListener() {

				@Override
				public void onItemClick(View view, int position) {
					try {
						// The position comes from the adapter that shares this list, and the
						// bounds check guards against an index past its end.
						if (position < records.size()) {
							TransferRecord record = records.get(position);
							if (record != null) {
								String path = record.getPath();
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								String type = TransferFileType.getFileType(path);
								if ("image" == type) {
									intent.setDataAndType(Uri.parse("file://"
											+ path), "image/*");
								} else if ("video" == type) {
									intent.setDataAndType(Uri.parse("file://"
											+ path), "video/*");
								} else {
									intent.setDataAndType(Uri.parse("file://"
											+ path), "*/*");
								}
								startActivity(intent);
							}
						}
					} catch (Exception e) {
						LogTool.e(e);
					}
				}
			});

		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	public interface ItemClickListener {
		public void onItemClick(View view, int position);
	}

	/**
	 * Holds the activity's own list by reference, not a copy, so row positions match indices in
	 * the click handler.
	 */
	public class RecordAdapter extends BaseAdapter {

		private ArrayList<TransferRecord> records = new ArrayList<TransferRecord>();
		private Context context;
		private ItemClickListener listener;

		public void setListener(ItemClickListener listener) {
			this.listener = listener;
		}

		public RecordAdapter(Context context,
				ArrayList<TransferRecord> records) {
			this.context = context;
			this.records = records;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				try {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.transfer_record_item, parent, false);
				} catch (Exception e) {
					LogTool.e(e);
					return convertView;
				}
			}

			try {
				// The click handler is set again on every call because a recycled row must report
				// its current position, not the one it was first built for.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(v, position);
						}
					}
				});

				ImageView file_type = (ImageView) convertView
						.findViewById(R.id.file_type);
				TextView file_name = (TextView) convertView
						.findViewById(R.id.file_name);
				TextView transfer_time = (TextView) convertView
						.findViewById(R.id.transfer_time);
				TextView file_size = (TextView) convertView
						.findViewById(R.id.file_size);
				TextView transfer_status = (TextView) convertView
						.findViewById(R.id.transfer_status);

				TransferRecord record = records.get(position);

				String type = record.getFileType();
				int imgsrc = R.drawable.data;
				if ("image".equals(type)) {
					imgsrc = R.drawable.image;
				} else if ("video".equals(type)) {
					imgsrc = R.drawable.video;
				}

				file_type.setImageResource(imgsrc);

				String path = record.getPath();
				// Keeps the text after the last slash: "/sdcard/a/b.jpg" gives "b.jpg"; a path
				// with no slash gives lastIndexOf -1, so the whole path is kept.
				String name = path.substring(path.lastIndexOf("/") + 1,
						path.length());
				file_name.setText(name);

				// The record time is read as epoch milliseconds, since Date(long) takes
				// milliseconds.
				Date date = new Date(record.getTime());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String ftime = sdf.format(date);
				transfer_time.setText(ftime);

				// Status 1 means success, anything else failure; direction 0 marks a received
				// file, and any other value a sent one, which picks the label and colour.
				if (record.getStatus() == 1) {
					transfer_status
							.setTextColor(getResources().getColor(
									R.color.mainThemeColor));
					String state = "发送成功";
					if(record.getDirection() == 0){
						transfer_status.setTextColor(getResources().getColor(
								R.color.drop_list_light));
						state = "接收成功";
					}
					transfer_status.setText(state);
				} else {
					String state = "发送失败";
					if (record.getDirection() == 0) {
						state = "接收失败";
					}
					transfer_status
							.setTextColor(getResources().getColor(
									R.color.my_food_num));
					transfer_status.setText(state);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}
			return convertView;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page that onResume started, keyed by the simple class name.
		com.umeng.analytics.MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

}
