/*
 * Runs a Wi‑Fi Direct file exchange screen. It finds nearby peers and lets the user connect to or
 * disconnect from one in a list. It then either receives files as group owner or sends a picked
 * file to the owner's address. Pressing receive sets transferMode 0, so a successful discovery
 * also creates a group and makes this device its owner; pressing send sets mode 1, and connect
 * requests ask for the lowest owner intent. Framework callbacks for peer lists, connection info
 * and channel loss update the shared devices list, the buttons, the progress bar and the hints. A
 * main-thread handler shows dialogs and starts tasks, and onResume/onPause register and drop the
 * broadcast receiver and stop a running receive task.
 */
package com.nordetra.android.wlandialer.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.BaseFragmentActivity;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.dialog.HintDialog;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.android.wlandialer.view.DeviceConnectView;
import com.nordetra.android.wlandialer.wifidirect.ReceiveFileTask;
import com.nordetra.android.wlandialer.wifidirect.task.ReceiveListener;
import com.data.analytics.Analytics;

import java.util.ArrayList;

/**
 * Acts as its own channel, connection-info, peer-list and click listener, so framework P2P
 * callbacks and button presses all land in the methods below.
 */
public class WiFiDirectActivity extends BaseFragmentActivity implements
        ChannelListener, ConnectionInfoListener, PeerListListener,
        OnClickListener {

    /**
     * Callback the adapter fires when a row is tapped, carrying the tapped row view and the device
     * bound to that row.
     */
    public static interface DeviceClickListener {
        public void onDeviceClick(View view, WifiP2pDevice device);
    }

    /**
     * Renders each peer as one text row. The list it holds is the same instance as the activity's
     * devices field, so changes made there show up after notifyDataSetChanged.
     */
    public class DeviceListAdapter extends BaseAdapter {
        private ArrayList<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>();

        private Context context;

        /**
         * Stays null until a non-empty peer list arrives in onPeersAvailable; rows tapped before
         * that do nothing.
         */
        private DeviceClickListener listener;

        public DeviceListAdapter(Context context,
                ArrayList<WifiP2pDevice> devices) {
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from the devices list by position, so no item object is
            // handed out here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is passed in and inflates a new one only when
            // convertView is null.
            View view = convertView;
            try {
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(
                            R.layout.device_info_layout, parent, false);
                }
                TextView deviceName = (TextView) view
                        .findViewById(R.id.device_name);
                String chunk = null;
                final WifiP2pDevice device = devices.get(position);
                // For a CONNECTED device the row shows the device name followed by the status text
                // in parentheses; an empty status, as for INVITED, leaves just the name.
                String status = getDeviceStatusText(device);
                if (status == null || TextUtils.isEmpty(status)) {
                    chunk = device.deviceName;
                } else {
                    chunk = device.deviceName + " (" + (status) + ")";
                }
                deviceName.setText(chunk);
                // The click listener is set again on every bind, because a recycled row would
                // otherwise keep the device of the position it showed before.
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeviceClick(v, device);
                        }
                    }
                });
            } catch (Exception e) {
                // Any binding failure is only logged, and the row is returned as it stands,
                // possibly half filled.
                LogTool.e(e);
            }
            return view;
        }

        /**
         * Replaced each time onPeersAvailable receives a non-empty list.
         */
        public void setListener(DeviceClickListener listener) {
            this.listener = listener;
        }
    }

    private RelativeLayout topLayout;

    private WifiP2pManager manager;

    /**
     * Gates discoverPeers; it starts false and changes only through setP2pEnabled.
     */
    private boolean p2pEnabled = false;

    /**
     * Lets onChannelDisconnected rebuild the channel once; nothing resets it, so a second loss
     * only shows the warning toast.
     */
    private boolean channelRetried = false;

    /**
     * Filled with the four P2P broadcast actions in onCreate and registered together with the
     * receiver in onResume.
     */
    private final IntentFilter intentFilter = new IntentFilter();

    private Channel channel;

    private BroadcastReceiver receiver = null;

    private ListView deviceListView;

    private DeviceListAdapter adapter;

    /**
     * Shared with the adapter, so peers are cleared and refilled in place and the field is never
     * reassigned.
     */
    private ArrayList<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>();

    private boolean discoveryStarted = false;

    private DeviceConnectView connectAnimationView;

    private TextView connectHintView;

    /**
     * Set by onConnectionInfoAvailable; sendFile reads the group owner's address from it.
     */
    private WifiP2pInfo connectionInfo;

    /**
     * Holds the current receive task so that onPause can cancel it and onReceiveEnd can tell
     * whether the screen is still active.
     */
    private ReceiveFileTask sendTask;

    /**
     * 0 means receive and 1 means send; only 0 makes discoverPeers also create a group.
     */
    private int transferMode = 0;

    private TextView sendFileTextView;

    private TextView acceptFileTextView;

    private FrameLayout transferRecordLayout;

    private ProgressBar progressBar;

    private TextView hintText;

    /**
     * Built with no looper argument while the activity is created, so it runs on the main thread.
     * Message 0 opens the sending progress dialog, 1 closes it and shows the success dialog, and 2
     * starts a new receive task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    WlanUtils.showProgressDialog(WiFiDirectActivity.this, true,
                            "正在传送文件中，请稍后", R.drawable.icon);
                    break;
                case 1:
                    WlanUtils.dismissProgressDialog();
                    new HintDialog(WiFiDirectActivity.this,
                            "文件已经传送成功，点击发送文件继续传送！！！").show();
                    break;
                case 2:
                    // When a receive ends, this listener asks for connection info again. That
                    // calls onConnectionInfoAvailable, which starts the next receive while this
                    // device still owns the group.
                    ReceiveListener listener = new ReceiveListener() {

                        @Override
                        public void onReceiveStart() {

                        }

                        @Override
                        public void onReceiveEnd() {
                            if (sendTask != null) {
                                manager.requestConnectionInfo(channel,
                                        WiFiDirectActivity.this);
                            }
                        }
                    };
                    sendTask = new ReceiveFileTask(WiFiDirectActivity.this,
                            null, listener);
                    sendTask.execute();
                    break;

                default:
                    break;
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

    };

    /**
     * Maps the four handled P2P status codes to display text. A null device or any other status,
     * such as INVITED, gives an empty string, which getView treats as having no status.
     */
    public String getDeviceStatusText(WifiP2pDevice device) {
        String statusText = "";
        if (device == null)
            return statusText;
        switch (device.status) {
        case WifiP2pDevice.CONNECTED:
            statusText = "已连接,点击断开连接";
            break;
        case WifiP2pDevice.FAILED:
            statusText = "连接失败";
            break;
        case WifiP2pDevice.AVAILABLE:
            statusText = "当前可用，可连接";
            break;
        case WifiP2pDevice.UNAVAILABLE:
            statusText = "不可用设备";
            break;
        }
        return statusText;
    }

    /**
     * Returns the screen to idle: both buttons are shown and enabled, and the list, progress bar
     * and hint are hidden. Clearing devices also empties the adapter's data, since the two share
     * one list.
     */
    public void resetUi() {
        try {
            this.devices.clear();
            acceptFileTextView.setVisibility(View.VISIBLE);
            sendFileTextView.setVisibility(View.VISIBLE);
            acceptFileTextView.setEnabled(true);
            sendFileTextView.setEnabled(true);
            deviceListView.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Hands the picked content URI to FileTransferService, targeting the group owner's host
     * address on port 8988. It needs connectionInfo, which only onConnectionInfoAvailable sets;
     * while that is null the address lookup throws and the catch logs it. A null Intent or an
     * empty URI sends nothing.
     */
    public void sendFile(Intent data) {
        try {
            if (data == null) {
                Log.d("WiFiDirectActivity", "file is null, return");
                return;
            }
            Uri uri = data.getData();
            Log.d("WiFiDirectActivity", "Intent----------- " + uri);
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                Intent serviceIntent = new Intent(this,
                        FileTransferService.class);
                serviceIntent
                        .setAction("com.nordetra.android.wlandialer.SEND_FILE");
                serviceIntent.putExtra("file_url",
                        uri.toString());
                serviceIntent
                        .putExtra(
                                "go_host",
                                connectionInfo.groupOwnerAddress
                                        .getHostAddress());
                serviceIntent.putExtra(
                        "go_port",
                        8988);
                startService(serviceIntent);
                // Transfer callbacks become handler messages 0 and 1, so the progress and success
                // dialogs are shown on the main thread whichever thread the service reports on.
                FileTransferService
                        .setTransferListener(new FileTransferService.TransferListener() {

                            @Override
                            public void onTransferStart(String fileName) {
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onTransferEnd(String fileName) {
                                handler.sendEmptyMessage(1);
                            }
                        });
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Asks the framework to connect. onSuccess only means the request was accepted; how the group
     * forms is reported separately through connection info. A toast duration of 0 equals
     * Toast.LENGTH_SHORT.
     */
    public void connectToDevice(WifiP2pConfig config) {
        manager.connect(channel, config, new ActionListener() {

            @Override
            public void onSuccess() {
                Toast.makeText(
                        WiFiDirectActivity.this,
                        getResources().getString(
                                R.string.connected_device_success), 0).show();
            }

            @Override
            public void onFailure(int reason) {
                Toast.makeText(
                        WiFiDirectActivity.this,
                        getResources()
                                .getString(R.string.connected_device_failed),
                        0).show();
            }
        });
    }

    /**
     * Binds the views and wires them: the title's left image closes the screen, and the send,
     * receive and history views route their clicks to onClick.
     */
    private void initViews() {
        try {
            CustTitle title = (CustTitle) findViewById(R.id.title);
            title.setCenterText(getString(R.string.eSurfling_fast_transfer));
            title.setLeftImage(R.drawable.left);
            title.setRightImage(R.drawable.file_transfer_wifi);
            title.setOnClickLeftListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            sendFileTextView = (TextView) findViewById(R.id.send_file_text_view);
            acceptFileTextView = (TextView) findViewById(R.id.accept_file_text_view);
            transferRecordLayout = (FrameLayout)findViewById(R.id.transfer_record);
            sendFileTextView.setOnClickListener(this);
            acceptFileTextView.setOnClickListener(this);
            transferRecordLayout.setOnClickListener(this);
            connectAnimationView = (DeviceConnectView) findViewById(R.id.connect_animation_view);
            int minRadius = getResources().getDimensionPixelSize(
                    R.dimen.circle_min_radius);
            int centerRadius = getResources().getDimensionPixelSize(
                    R.dimen.circle_center_radius);
            @SuppressWarnings("unused")
            int outRadius = getResources().getDimensionPixelSize(
                    R.dimen.circle_out_radius);
            int maxRadius = getResources().getDimensionPixelSize(
                    R.dimen.circle_max_radius);
            // The ring animation takes its minimum, centre and maximum radii from dimension
            // resources, already converted to pixels.
            connectAnimationView.setRadii(minRadius, centerRadius, maxRadius);
            connectAnimationView.setAnimationTime(2300);
            connectAnimationView.setEnabled(false);

            topLayout = (RelativeLayout) findViewById(R.id.file_transfer_top_layout);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sizes the top area as full screen width by 0.9595 of that width; for example, 1080
            // px wide gives 1080 × 0.9595 = 1036.26, truncated to 1036 px high.
            LayoutParams lParams = new RelativeLayout.LayoutParams(dm.widthPixels,(int)(dm.widthPixels*0.9595f));
            topLayout.setLayoutParams(lParams);
            deviceListView = (ListView) findViewById(R.id.device_list);
            // The adapter gets the devices field itself rather than a copy, which is why later
            // peer updates change the list in place.
            adapter = new DeviceListAdapter(this, devices);
            deviceListView.setAdapter(adapter);
            connectHintView = (TextView) findViewById(R.id.connect_hint);
            progressBar = (ProgressBar) findViewById(R.id.progress);
            hintText = (TextView) findViewById(R.id.hint_text);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Null or empty text hides the hint view; other text shows and updates it, but only if both
     * the ring view and the hint view were found.
     */
    public void showHint(String hint) {
        try {
            if (hint == null||TextUtils.isEmpty(hint)) {
                connectHintView.setVisibility(View.GONE);
                return;
            }
            if (connectAnimationView != null && connectHintView != null) {
                if (connectHintView.getVisibility() != View.VISIBLE) {
                    connectHintView.setVisibility(View.VISIBLE);
                }
                connectHintView.setText(hint);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * The only writer of p2pEnabled; discoverPeers refuses to search while it is false.
     */
    public void setP2pEnabled(boolean enabled) {
        p2pEnabled = enabled;
    }

    /**
     * Opens a chooser for any openable content. Its result comes back through onActivityResult and
     * then reaches sendFile.
     */
    public void openFilePicker() {
        try {
            Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
            picker.setType("*/*");
            picker.addCategory(Intent.CATEGORY_OPENABLE);
            this.startActivityForResult(picker, 20);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Removes the current P2P group to end the connection. On success the list is refreshed and
     * the screen reset; on failure a toast asks the user to retry.
     */
    public void disconnect() {
        manager.removeGroup(channel, new ActionListener() {

            @Override
            public void onFailure(int reasonCode) {
                Log.d("WiFiDirectActivity", "Disconnect failed. Reason :" + reasonCode);
                Toast.makeText(WiFiDirectActivity.this, "断开失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                resetUi();
            }

        });
    }

    /**
     * Returns true on every path, even when P2P is off or an exception was logged, so both callers
     * always start the ring animation and hint. Found peers are not delivered to this listener;
     * the peer list arrives separately through onPeersAvailable.
     */
    public boolean discoverPeers() {
        try {
            if (!p2pEnabled) {
                Toast.makeText(this,
                        "p2p has been closed!!!",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Fetches the manager again if it is missing; the channel is not rebuilt here.
                if (manager == null) {
                    this.manager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
                }
                manager.discoverPeers(channel, new ActionListener() {
                    @Override
                    public void onSuccess() {
                        // In receive mode a group is created as soon as discovery starts, so this
                        // device becomes the group owner that later runs the receive task. Errors
                        // from group creation are ignored.
                        if (transferMode == 0) {
                            manager.createGroup(channel, new ActionListener() {

                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure(int reasonCode) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int reasonCode) {
                        Toast.makeText(WiFiDirectActivity.this,
                                "查找设备失败,请重试！！！ ", Toast.LENGTH_SHORT)
                                .show();
                        // A failed start stops the ring animation that the caller has just
                        // started.
                        connectAnimationView.stopRingAnimation();
                    }

                });
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return true;
    }

    /**
     * Every result, including a cancelled pick with null data, is passed on; sendFile returns
     * early on null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sendFile(data);
    }

    /**
     * On the first loss it resets the UI and builds a new channel with this activity as its
     * ChannelListener. A further loss calls back here with channelRetried already true and only
     * shows the warning. Without a manager nothing is retried.
     */
    @Override
    public void onChannelDisconnected() {
        try {
            // we will try once more
            if (manager != null && !channelRetried) {
                Toast.makeText(this, "Channel lost. Trying again",
                        Toast.LENGTH_LONG).show();
                resetUi();
                channelRetried = true;
                channel = manager.initialize(this, getMainLooper(), this);
            } else {
                Toast.makeText(
                        this,
                        "Severe! Channel is probably lost premanently. Try Disable/Re-Enable P2P.",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.send_file_text_view:
                // With peers listed, sending needs at least one CONNECTED peer and then opens the
                // file picker. With no peers it switches to send mode and starts a search instead.
                // For example, two listed peers, one AVAILABLE and one CONNECTED, lead straight to
                // the picker.
                if (devices.size() > 0) {
                    boolean hasConnected = false;
                    for (WifiP2pDevice device : devices) {
                        if (device.status == WifiP2pDevice.CONNECTED) {
                            hasConnected = true;
                            break;
                        }
                    }
                    if (hasConnected) {
                        openFilePicker();
                    } else {
                        Toast.makeText(this, "请先选择设备并连接设备",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The mode must be set before discoverPeers, because its success callback
                    // reads it.
                    transferMode = 1;
                    if (discoverPeers()) {
                        if (connectAnimationView.getVisibility() != View.VISIBLE) {
                            connectAnimationView.setVisibility(View.VISIBLE);
                        }
                        connectAnimationView.startRingAnimation();
                        // Tapping the ring cancels the search: the animation stops and the hint is
                        // hidden. On API 16 (JELLY_BEAN) and above, where stopPeerDiscovery
                        // exists, discovery is stopped as well; older devices only stop the
                        // animation.
                        connectAnimationView
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        connectAnimationView
                                                .stopRingAnimation();
                                        showHint("");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            manager.stopPeerDiscovery(channel,
                                                    new ActionListener() {

                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onFailure(
                                                                int reasonCode) {
                                                        }
                                                    });
                                        }

                                    }
                                });
                        showHint("正在查找设备");
                    }
                }
                break;
            case R.id.accept_file_text_view:
                // Mode 0 makes a successful discovery also create a group, so this device waits
                // for senders as group owner.
                transferMode = 0;
                if (discoverPeers()) {
                    if (connectAnimationView.getVisibility() != View.VISIBLE) {
                        connectAnimationView.setVisibility(View.VISIBLE);
                    }
                    connectAnimationView.startRingAnimation();
                    showHint("正在查找设备");
                    connectAnimationView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showHint("");
                            connectAnimationView.stopRingAnimation();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                manager.stopPeerDiscovery(channel,
                                        new ActionListener() {

                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onFailure(
                                                    int reasonCode) {
                                            }
                                        });
                            }
                        }
                    });
                }
                break;
            // Opens the transfer history screen.
            case R.id.transfer_record:
            	startActivity(new Intent(this, FileTransferRecordActivity.class));
                break;
            default:
                break;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Runs for the first connection info and again after each finished receive. As group owner it
     * starts a new receive task and switches to the waiting state. As client it disables the
     * receive button. With no group it restores both buttons. The stored info later gives sendFile
     * the owner's address.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        try {
            this.connectionInfo = info;
            // The owner IP is now known.
            if (info.groupFormed && info.isGroupOwner) {
                ReceiveListener listener = new ReceiveListener() {

                    @Override
                    public void onReceiveStart() {
                    }

                    @Override
                    public void onReceiveEnd() {
                        if (sendTask != null) {
                            manager.requestConnectionInfo(channel,
                                    WiFiDirectActivity.this);
                        }
                    }
                };

                // Off the main thread the task is started through the handler
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // On the main thread the task is built and executed directly with this
                    // listener; message 2 builds an equivalent task with its own matching
                    // listener.
                    sendTask = new ReceiveFileTask(WiFiDirectActivity.this,
                            null, listener);
                    sendTask.execute();
                } else {
                    handler.sendEmptyMessage(2);
                }
                // Each CONNECTED peer applies the same changes (send disabled, buttons hidden,
                // progress shown), so several connected peers end the same as one. With no
                // connected peer listed, the buttons stay as they are.
                if (devices.size() > 0) {
                    for (WifiP2pDevice device : devices) {
                        if (device.status == WifiP2pDevice.CONNECTED) {
                            sendFileTextView.setEnabled(false);
                            connectAnimationView.stopRingAnimation();
                            progressBar.setVisibility(View.VISIBLE);
                            hintText.setVisibility(View.VISIBLE);
                            sendFileTextView.setVisibility(View.GONE);
                            acceptFileTextView.setVisibility(View.GONE);
                        }
                    }
                }

            } else if (info.groupFormed) {
                // Client side of a formed group: the search animation stops and receiving is
                // disabled, leaving the send button and its file picker path.
                connectAnimationView.stopRingAnimation();
                acceptFileTextView.setEnabled(false);
            } else {
                // No group: leave the waiting state and show both buttons again.
                progressBar.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                sendFileTextView.setVisibility(View.VISIBLE);
                acceptFileTextView.setVisibility(View.VISIBLE);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Builds the intent filter, gets the P2P manager and a channel bound to the main looper, then
     * binds the views. A failure at any step is logged, and setup stops where it failed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.file_transfer_main_layout);
            // indicates a change in the Wi-Fi P2P status.
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            // indicates a change in the list of available peers.
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            // indicates the state of Wi-Fi P2P connectivity has changed.
            intentFilter
                    .addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            // indicates this device's details have changed.
            intentFilter
                    .addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            manager = (WifiP2pManager) getSystemService(WIFI_P2P_SERVICE);
            channel = manager.initialize(this, getMainLooper(), null);
            initViews();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Paired with onResume: the receiver registered there is removed here. A running receive task
     * is cancelled with interruption and cleared; if its onReceiveEnd still runs, the null field
     * stops it from requesting another round.
     */
    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(getClass().getSimpleName());
        try {
            unregisterReceiver(receiver);
            WlanUtils.dismissProgressDialog();
            if (sendTask != null
                    && (sendTask.getStatus() == AsyncTask.Status.RUNNING)) {
                sendTask.cancel(true);
                sendTask = null;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Replaces the shared list with the new peers in place and stops the search animation. An
     * empty result shows a retry hint, if the ring is still visible, plus a toast. Otherwise the
     * list takes the ring's place and row taps are bound.
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        try {
            devices.clear();
            devices.addAll(peers.getDeviceList());
            if (connectAnimationView != null) {
                connectAnimationView.stopRingAnimation();
                showHint("");
            }
            if (devices.size() == 0) {
                Log.d("WiFiDirectActivity", "没有搜索到设备");
                if (connectAnimationView.getVisibility() == View.VISIBLE) {
                    showHint("没有找到设备，请重试!!!");
                }
                Toast.makeText(
                        this,
                        "没有搜索到设备，请打开应用进入文件传输，点击“发送文件”或者“接收文件”",
                        Toast.LENGTH_SHORT).show();
            } else {
                if (deviceListView != null
                        && deviceListView.getVisibility() != View.VISIBLE) {
                    deviceListView.setVisibility(View.VISIBLE);
                }
                if (connectAnimationView != null) {
                    connectAnimationView.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.setListener(new DeviceClickListener() {

                        @Override
                        public void onDeviceClick(View v, WifiP2pDevice device) {
                            if (device != null) {
                                WifiP2pConfig config = null;
                                if (device.status == WifiP2pDevice.CONNECTED) {
                                    disconnect();
                                } else {
                                    config = new WifiP2pConfig();
                                    config.deviceAddress = device.deviceAddress;
                                    // Owner intent 0 is the lowest value in the 0 to 15 range, so
                                    // the framework leans toward making the peer the group owner
                                    // and this side the client.
                                    config.groupOwnerIntent = 0;
                                    config.wps.setup = WpsInfo.PBC;
                                    connectToDevice(config);
                                }
                            }
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * A new receiver is built on every resume with the current manager and channel, so a channel
     * rebuilt in onChannelDisconnected is picked up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(getClass().getSimpleName());
        receiver = new WiFiDirectBroadcastReceiver(manager, channel,this);
        registerReceiver(receiver, intentFilter);
    }

}
