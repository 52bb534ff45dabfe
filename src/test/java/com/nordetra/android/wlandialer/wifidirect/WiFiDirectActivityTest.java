package com.nordetra.android.wlandialer.wifidirect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.database.LocalDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The test plays the Wi-Fi P2P framework: it sends the P2P broadcasts and sets the connection info
 * that Robolectric's WifiP2pManager shadow hands out. The file goes over a real socket on port 8988.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void listsThePeersThatP2pReports() {
		WiFiDirectActivity activity = Robolectric.buildActivity(WiFiDirectActivity.class).setup().get();
		p2pEnabled();
		activity.findViewById(R.id.send_file_text_view).performClick();
		assertEquals("正在查找设备", text(activity, R.id.connect_hint));

		peers(device("Lan's phone", WifiP2pDevice.AVAILABLE), device("Office tablet", WifiP2pDevice.UNAVAILABLE));

		ListView list = activity.findViewById(R.id.device_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.connect_animation_view).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		ArrayList<String> rows = new ArrayList<String>();
		rows.add(rowText(list, 0, R.id.device_name));
		rows.add(rowText(list, 1, R.id.device_name));
		assertTrue(rows.contains("Lan's phone (当前可用，可连接)"));
		assertTrue(rows.contains("Office tablet (不可用设备)"));
	}

	@Test
	public void sendsAChosenFileThatArrivesWholeAndListsBothTransfers() throws Exception {
		WiFiDirectActivity receiver = Robolectric.buildActivity(WiFiDirectActivity.class).setup().get();
		WiFiDirectActivity sender = Robolectric.buildActivity(WiFiDirectActivity.class).setup().get();
		p2pEnabled();
		receiver.findViewById(R.id.accept_file_text_view).performClick();
		sender.findViewById(R.id.send_file_text_view).performClick();
		peers(device("Receiving phone", WifiP2pDevice.AVAILABLE));
		ListView list = sender.findViewById(R.id.device_list);
		list.getAdapter().getView(0, null, list).performClick();
		idle();

		groupFormed(receiver, true);
		groupFormed(sender, false);
		peers(device("Receiving phone", WifiP2pDevice.CONNECTED));
		connectionChanged(true);
		assertEquals(View.VISIBLE, receiver.findViewById(R.id.progress).getVisibility());
		assertFalse(sender.findViewById(R.id.accept_file_text_view).isEnabled());
		waitFor(WiFiDirectActivityTest::receiverListens);

		byte[] content = new byte[150 * 1024 + 77];
		new Random(11).nextBytes(content);
		chooseFile(sender, "holiday.png", content);
		int recordsBefore = LocalDataDao.getFileRecords().size();
		runStartedService();
		waitFor(() -> LocalDataDao.getFileRecords().size() == recordsBefore + 2);
		groupFormedNoMore(receiver);
		idle();

		File received = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/holiday.png");
		assertArrayEquals(content, Files.readAllBytes(received.toPath()));
		assertTrue(hintsShown().contains("文件已经传送成功，点击发送文件继续传送！！！"));
		assertTrue(hintsShown().contains(" 文件已经接收成功，请到传输记录中查看！！！"));
		assertEquals(View.VISIBLE, receiver.findViewById(R.id.accept_file_text_view).getVisibility());

		FileTransferRecordActivity records = openRecords(sender);
		ListView recordList = records.findViewById(R.id.record_list);
		assertEquals("holiday.png", rowText(recordList, 0, R.id.file_name));
		assertEquals("holiday.png", rowText(recordList, 1, R.id.file_name));
		ArrayList<String> states = new ArrayList<String>();
		states.add(rowText(recordList, 0, R.id.transfer_status));
		states.add(rowText(recordList, 1, R.id.transfer_status));
		assertTrue(states.contains("发送成功"));
		assertTrue(states.contains("接收成功"));
		int receivedRow = states.indexOf("接收成功");
		recordList.getAdapter().getView(receivedRow, null, recordList).performClick();
		Intent view = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals(received.getAbsolutePath(), view.getData().getPath());
	}

	@Test
	public void aSendThatThePeerRefusesIsRecordedAsFailed() throws Exception {
		WiFiDirectActivity sender = Robolectric.buildActivity(WiFiDirectActivity.class).setup().get();
		p2pEnabled();
		peers(device("Receiving phone", WifiP2pDevice.CONNECTED));
		groupFormed(sender, false);
		connectionChanged(true);
		assertFalse(receiverListens());

		chooseFile(sender, "notes.txt", "nobody listens".getBytes("UTF-8"));
		int recordsBefore = LocalDataDao.getFileRecords().size();
		runStartedService();
		waitFor(() -> LocalDataDao.getFileRecords().size() == recordsBefore + 1);
		idle();

		assertFalse(hintsShown().contains("文件已经传送成功，点击发送文件继续传送！！！"));
		ListView recordList = openRecords(sender).findViewById(R.id.record_list);
		assertEquals("notes.txt", rowText(recordList, 0, R.id.file_name));
		assertEquals("发送失败", rowText(recordList, 0, R.id.transfer_status));
	}

	private void p2pEnabled() {
		app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
		idle();
	}

	private void peers(WifiP2pDevice... devices) {
		WifiP2pDeviceList list = new WifiP2pDeviceList();
		for (WifiP2pDevice device : devices) {
			list.update(device);
		}
		app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, list));
		idle();
	}

	private void connectionChanged(boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI_P2P, 0, true, connected);
		app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info));
		idle();
	}

	/** What the framework reports to this device once the group forms; the owner is this machine. */
	private static void groupFormed(WiFiDirectActivity activity, boolean isGroupOwner) {
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = isGroupOwner;
		info.groupOwnerAddress = InetAddress.getLoopbackAddress();
		setConnectionInfo(activity, info);
	}

	private static void groupFormedNoMore(WiFiDirectActivity activity) {
		setConnectionInfo(activity, new WifiP2pInfo());
	}

	private static void setConnectionInfo(WiFiDirectActivity activity, WifiP2pInfo info) {
		ShadowWifiP2pManager shadow = Shadow.extract(activity.getSystemService(Context.WIFI_P2P_SERVICE));
		shadow.setConnectionInfo(ReflectionHelpers.getField(activity, "channel"), info);
	}

	private static WifiP2pDevice device(String name, int status) {
		WifiP2pDevice device = new WifiP2pDevice();
		device.deviceName = name;
		device.deviceAddress = "02:00:00:00:00:" + Integer.toHexString(name.length());
		device.status = status;
		return device;
	}

	/** Taps "send file" on a connected screen and answers the file picker with a new file. */
	private void chooseFile(WiFiDirectActivity sender, String name, byte[] content) throws Exception {
		File file = new File(app.getCacheDir(), name);
		Files.write(file.toPath(), content);
		sender.findViewById(R.id.send_file_text_view).performClick();
		Intent picker = shadowOf(sender).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(sender).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private void runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.nordetra.android.wlandialer.SEND_FILE", intent.getAction());
		Robolectric.buildService(FileTransferService.class, intent).create().startCommand(0, 1);
	}

	private static FileTransferRecordActivity openRecords(WiFiDirectActivity activity) {
		activity.findViewById(R.id.transfer_record).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(FileTransferRecordActivity.class, intent).setup().get();
	}

	/** Whether something listens on the receive port, read from the kernel's socket table. */
	private static boolean receiverListens() {
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			try {
				for (String line : Files.readAllLines(new File(table).toPath())) {
					String[] cols = line.trim().split("\\s+");
					if (cols[1].endsWith(":231C") && "0A".equals(cols[3])) {
						return true;
					}
				}
			} catch (Exception e) {
				// no such table
			}
		}
		return false;
	}

	private static ArrayList<String> hintsShown() {
		ArrayList<String> hints = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.hint_text) instanceof TextView) {
				hints.add(((TextView) dialog.findViewById(R.id.hint_text)).getText().toString());
			}
		}
		return hints;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}
}
