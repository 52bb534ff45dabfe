/*
 * Checks a remote update service for newer versions of locally registered modules, downloads each
 * offered package, verifies its MD5 checksum and applies it through the module's own backup and
 * update calls, saving what was applied so it can be reverted. ACNUpdateManager is a singleton,
 * and init must run first because it sets the context, the working folders, the server URL and the
 * default modules. In update(), local module info goes to getUpdatePackagesInfo, which builds a
 * SOAP body with buildPostBody and parses the reply with getUpdateResponse; the result goes to
 * downLoadAvailableUpdates, then to updateModules, which writes updateInfo.dat through
 * saveUpdateInfo. The volatile flags mUpdating and mCancelUpdate, together with the stored
 * HttpGet, let calcelUpdate on another thread stop a running update. Each stage reports progress
 * to an optional Listener as an action string plus payload.
 */
package com.ixtetor.wifi.update;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.external.commons.codec.digest.DigestUtils;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.utility.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ACNUpdateManager {

	public static final int ERR_NO_MODULE_FOUND = 1051;
	
	/**
	 * No update found.
	 */
	public static final int ERR_NO_UPDATE_FOUND = 1052;

	/**
	 * Dependence error
	 */
	public static final int ERR_UPDATE_DEPENDENCE_ERR = 1053;

	/**
	 * Module specified in update response is not registered in "ACNUpdateManager"
	 */
	public static final int ERR_UPDATE_MODULE_UNREGISTERED = 1054;

	/**
	 * Reponse does not contain all update information, or the information
	 * cannot be recocognized
	 */
	public static final int ERR_UPDATE_RESPONSE_CONTENT_ERR = 1055;

	/**
	 * Failed to do revert because no modules was updated successfully.
	 */
	public static final int ERR_UPDATE_CANNOT_REVERT = 1056;

	/**
	 * Unknown update response code
	 */
	public static final int ERR_UPDATE_UNKNOWN_RESPONSE_CODE = 1057;

	/**
	 * Partial update success
	 */
	public static final int ERR_UPDATE_PARTLY_SUCCESS = 1058;

	/**
	 * Update cancelled
	 */
	public static final int ERR_UPDATE_CANCELED = 1059;

	/**
	 * Returned by checkAvailableUpdate and update when the check request throws
	 * SocketTimeoutException.
	 */
	public static final int ERR_UPDATE_TIMEOUT = 1060;

	/**
	 * Returned by checkAvailableUpdate when the server answers with code 50 or offers no module
	 * entries; getUpdatePackagesInfo matches the same literal 50.
	 */
	public static final int UPDATE_NO_UPDATE_FOUND = 50;

	/**
	 * Returned by checkAvailableUpdate when at least one module entry comes back with server code
	 * 51, the value getUpdatePackagesInfo accepts as success.
	 */
	public static final int UPDATE_FIND_UPDATE = 51;

	public static final String UP_MODULE_NAME_ROAMING_PB = "phonebook";
	
	public static final String UP_MODULE_NAME_ROAMING_JAR = "roamingjar";
	
	public static final String UP_MODULE_NAME_ROAMING_CFG = "configdb";

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ACNUpdateManager instance = null;

	private static final String TAG = "ACNUpdateManager";

	/**
	 * Receives an action string at each stage; null means no notifications, and every call site
	 * checks for null before calling it.
	 */
	private Listener mListener;

	/** true if canceling an update */
	private volatile boolean mCancelUpdate;
	
	/** true if is in updating status */
	private volatile boolean mUpdating;

	/** Not NULL if is downloading the update */
	private HttpGet mHttpDownloader;

	/**
	 * Set by init to the app files directory plus "update"; holds updateInfo.dat and is the parent
	 * of the revert, download and updatePackage folders. It is null until init runs.
	 */
	private String updateFolder;

	/**
	 * Backups go here as revert/<module name>, one file per module, so a later backup of the same
	 * module replaces the earlier one.
	 */
	private String revertFolder;

	/**
	 * Each package is saved as download/<module name>; isInDownloadFolder keeps resolved paths
	 * inside this folder.
	 */
	private String downloadFolder;

	/**
	 * Created by init next to the other update folders.
	 */
	private String updatePackageFolder;

	/**
	 * Supplies the files directory in init and the TelephonyManager used for the device id.
	 */
	private Context mContext;

	/* The URL for the SOAP updating web service */
	private String updateServerURL;

	/**
	 * Keyed by the name from each module's getModuleInfo; updateModules and revert look modules up
	 * by the name the server or the saved file gives.
	 */
	private Map<String, ACNUpdateableModule> mRegisteredModules = new HashMap<String, ACNUpdateableModule>();

	/**
	 * results is null for stage events, {moduleName, newVersion} for per-module failures, and {Map
	 * of name to new version} for UPDATE_FOUND.
	 */
	public interface Listener {
		public void onUpdate(String intentAction, Object[] results);
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private ACNUpdateManager() {
	}

	/**
	 * Serializes a SOAP checkVersion request holding general device information and then one
	 * module element per entry, each with its name and version, in list order. Returns the XML
	 * text; serializer failures surface as IOException to getUpdatePackagesInfo.
	 */
	private String buildPostBody(ACNUpdateGeneralInfo updateGeneralInfo,
			List<ACNModuleInfo> localModulesInfo) throws IOException {
		// Create a new instance of soap envelope
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();
		// Output is collected in memory so the whole envelope can be returned as one String for
		// logging and posting.
		serializer.setOutput(writer);

		// <?xml version='1.0' encoding='UTF-8' ?>
		serializer.startDocument("UTF-8", null);

		// <soap:Envelope />
		serializer.startTag("", "soap:Envelope");

		// <xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/" >
		serializer.attribute("", "xmlns:soap",
				"http://schemas.xmlsoap.org/soap/envelope/");
		// <xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" >
		serializer.attribute("", "xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		// <xmlns:xsd="http://www.w3.org/2001/XMLSchema" >
		serializer.attribute("", "xmlns:xsd",
				"http://www.w3.org/2001/XMLSchema");

		// <soap:Body>
		serializer.startTag("", "soap:Body");

		// <checkVersion xmlns="..." >
		serializer.startTag("", "checkVersion");
		// The call element declares its own default namespace; the nested request element below
		// resets it to empty so its children are unqualified.
		serializer.attribute("", "xmlns",
				"http://portal.updates.example/");

		// <ACNUpdateRequest xmlns="">
		serializer.startTag("", "ACNUpdateRequest");
		serializer.attribute("", "xmlns", "");

		// <generalInformation>
		serializer.startTag("", "generalInformation");

		// <CID >
		serializer.startTag("", "CID");
		// Customer id read from the "CustomerID" config key by getUpdateGeneralInfo.
		serializer.text(updateGeneralInfo.getCID());
		// </CID >
		serializer.endTag("", "CID");

		// <DID >
		serializer.startTag("", "DID");
		// Device id from TelephonyManager; getUpdateGeneralInfo has already turned a null id into
		// empty text.
		serializer.text(updateGeneralInfo.getDID());
		// </DID >
		serializer.endTag("", "DID");

		// <OS>
		serializer.startTag("", "OS");
		serializer.text(updateGeneralInfo.getOS());
		// </OS>
		serializer.endTag("", "OS");

		// <OSVersion>
		serializer.startTag("", "OSVersion");
		serializer.text(updateGeneralInfo.getOSVersion());
		// </OSVersion>
		serializer.endTag("", "OSVersion");

		// <service>
		serializer.startTag("", "service");
		serializer.text(updateGeneralInfo.getService());
		// </service>
		serializer.endTag("", "service");

		// <lastUpdateDatetime >
		serializer.startTag("", "lastUpdateDatetime");
		// Date.toGMTString text of the last recorded update, or of the current time when none is
		// recorded.
		serializer.text(updateGeneralInfo.getLastUpdateTime());
		// </lastUpdateDatetime>
		serializer.endTag("", "lastUpdateDatetime");

		// <testFlag >
		serializer.startTag("", "testFlag");
		// Test flag taken from the config database at build time, not from updateGeneralInfo.
		serializer.text(String.valueOf(ACNConfigDb.getInstance().getTestFlag()));
		// </testFlag>
		serializer.endTag("", "testFlag");

		// </generalInformation>
		serializer.endTag("", "generalInformation");

		// <modules>
		serializer.startTag("", "modules");

		// <module>
		for (ACNModuleInfo moduleInfo : localModulesInfo) {
			// One module element per registered module, so the server sees every local version in
			// a single request.
			serializer.startTag("", "module");

			// <name>
			serializer.startTag("", "name");
			serializer.text(moduleInfo.getName());
			// </name>
			serializer.endTag("", "name");

			// <version>
			serializer.startTag("", "version");
			serializer.text(moduleInfo.getVersion());
			// </version>
			serializer.endTag("", "version");

			// </module>
			serializer.endTag("", "module");
		}

		// </modules>
		serializer.endTag("", "modules");

		// </ACNUpdateRequest>
		serializer.endTag("", "ACNUpdateRequest");

		// </checkVersion>
		serializer.endTag("", "checkVersion");

		// </soap:Body>
		serializer.endTag("", "soap:Body");

		// </soap:Envelope />
		serializer.endTag("", "soap:Envelope");

		// endDocument closes any tags still open and flushes the serializer into the StringWriter
		// before it is read.
		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Downloads packages one at a time in list order. It stops at the first failure, fires
	 * DOWNLOAD_UPDATE_FAILED with that module's name and new version and returns the failing code.
	 * A null list gives 1028, and an empty list gives 0 with nothing fetched. Example: with three
	 * entries where the second fails, its code is returned and the third is never requested.
	 */
	private int downLoadAvailableUpdates(List<ACNModuleUpdateInfo> updatesInfo) {
		int ret = 0;

		if (updatesInfo == null) {
			ACNLog.d(TAG, "parameter is null");
			ret = 1028;
			// Invalid parameter
		} else if (updatesInfo.size() == 0) {
			// No changes to update.
			ACNLog.d(TAG, "No update package to download.");
		} else {
			for (ACNModuleUpdateInfo moduleUpdateInfo : updatesInfo) {
				// Checking before each download lets a cancel made between packages stop the loop
				// without starting another request.
				if (mCancelUpdate) {
					break;
				}

				ret = downloadUpdatePackage(moduleUpdateInfo);
				if (ret != 0) {
					ACNLog.d(TAG, "download failed");
					if (mListener != null) {
						mListener.onUpdate(
								"com.ixtetor.wifi.roaming.action.DOWNLOAD_UPDATE_FAILED",
								new Object[] {
										moduleUpdateInfo.getModuleName(),
										moduleUpdateInfo.getNewVersion() });
					}

					return ret;
				}
			}

			// A loop left through the cancel flag reports ERR_UPDATE_CANCELED; otherwise ret holds
			// the last download's 0.
			if (mCancelUpdate) {
				return ERR_UPDATE_CANCELED;
			}
		}

		return ret;
	}

	/**
	 * Chunk size, in bytes, for copying the HTTP body to the package file.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * GETs one package, writes it to download/<moduleName>, then takes the MD5 of the written file
	 * and compares it with the checksum from the response. On a match it records the file path in
	 * updateInfo and returns 0. Because ret starts at ERR_NO_UPDATE_FOUND, a response with no
	 * entity or an unreadable content stream returns 1052, not 1000.
	 */
	private int downloadUpdatePackage(ACNModuleUpdateInfo updateInfo) {
		int ret = ERR_NO_UPDATE_FOUND;

		// A null info or empty URL gives 1028, and so does a module name that resolves outside the
		// download folder. Both are rejected before any request is made.
		if (updateInfo == null
				|| ACNUtility.isStringEmptyOrNull(updateInfo.getDownloadURL())) {
			ret = 1028;
		} else if (!isInDownloadFolder(updateInfo.getModuleName())) {
			ACNLog.e(TAG, "Invalid module name: " + updateInfo.getModuleName());
			ret = 1028;
		} else {

			String downloadURL = updateInfo.getDownloadURL();
			ACNLog.d(TAG, "download: " + updateInfo.getModuleName()
					+ " at url: " + downloadURL);

			HttpClient httpClient = new DefaultHttpClient();
			// Kept in a field so calcelUpdate on another thread can abort the request in flight.
			mHttpDownloader = new HttpGet(downloadURL);

			HttpResponse response = null;

			try {
				// If execute throws, ret becomes 1000 and response stays null, so everything below
				// is skipped.
				response = httpClient.execute(mHttpDownloader);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = 1000;
			} catch (IOException e) {
				e.printStackTrace();
				ret = 1000;
			}

			if (response != null) {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					InputStream inputStream = null;
					try {
						inputStream = httpEntity.getContent();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (inputStream != null) {

						String filePathToWrite = "";
						FileOutputStream fileOutputStream = null;

						// The file is named after the module, so downloading the same module again
						// overwrites the earlier package.
						filePathToWrite = downloadFolder + "/"
								+ updateInfo.getModuleName();

						File targetFile = new File(filePathToWrite);

						if (!targetFile.exists()) {
							// Cannot call mkdirs, which will create a directory
							// in the path specified.
							try {
								targetFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						try {
							fileOutputStream = new FileOutputStream(
									filePathToWrite);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						// If the output file cannot be opened, the HTTP stream is closed and 1000
						// is returned without verification.
						if (fileOutputStream == null) {
							IOUtils.closeQuietly(inputStream);
							return 1000;
						} else {
							// Download file to local
							byte[] buffer = new byte[BUFFER_SIZE];
							int lenth = 0;

							try {
								// read returns -1 at end of body; each chunk is written with its
								// actual length so a short last read adds no stale buffer bytes.
								while ((lenth = inputStream.read(buffer)) != -1) {
									fileOutputStream.write(buffer, 0, lenth);
								}
							} catch (IOException e) {
								ACNLog.e(TAG,
										"Dowload failed with error: "
												+ e.toString());
								ACNLog.e(TAG, e);

								// Aborting the HttpGet makes the pending read fail with
								// IOException, so the cancel flag decides whether this is reported
								// as cancellation or as failure 1000.
								if (mCancelUpdate) {
									ret = ERR_UPDATE_CANCELED;
								} else {
									ret = 1000;
								}
								return ret;
							} finally {
								// Runs on both the normal and the error return: the entity is
								// consumed before the input and output streams are closed.
								try {
									httpEntity.consumeContent();
								} catch (IOException e) {
									e.printStackTrace();
								}

								IOUtils.closeQuietly(inputStream);
								IOUtils.closeQuietly(fileOutputStream);
							}
						}

						// Download is completed.

						if (mCancelUpdate) {
							// Checked again after the copy because a cancel can arrive after the
							// last read has completed.
							return ERR_UPDATE_CANCELED;
						}

						// Verify the update file
						FileInputStream input = null;

						// The file is reopened from disk so the checksum covers exactly the bytes
						// written, not the network stream.
						try {
							input = new FileInputStream(new File(filePathToWrite));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return 1000;
						}

						if (mCancelUpdate) {
							IOUtils.closeQuietly(input);
							return ERR_UPDATE_CANCELED;
						}						
						String checkSum = null;
						try {
							// md5Hex yields lowercase hex; the input is closed in finally whether
							// hashing succeeds or throws.
							checkSum = DigestUtils.md5Hex(input);
						} catch (IOException e) {
							e.printStackTrace();
							return 1000;
						} finally {
							IOUtils.closeQuietly(input);
						}

						// equalsIgnoreCase accepts an uppercase server checksum. A null expected
						// checksum compares as false and gives 1000.
						if (checkSum
								.equalsIgnoreCase(updateInfo.getUpdateChecksum())) {
							// The path is stored on the same info object that updateModules later
							// passes to the module's backup and update calls.
							updateInfo.setUpdateFilePath(filePathToWrite);
							// update succeed, so return ret.
							ret = 0;
						} else {
							ACNLog.d(TAG, "Checksum error");
							ret = 1000;
						}

					}
				}
			}
		}

		return ret;
	}

	private boolean isInDownloadFolder(String fileName) {
		try {
			// Both paths are canonicalized so "..", "." and symlinks are resolved before
			// comparing.
			String base = new File(downloadFolder).getCanonicalPath();
			String target = new File(downloadFolder + "/" + fileName)
					.getCanonicalPath();
			// The separator suffix requires a real child. For example, "phonebook" gives
			// download/phonebook and passes, "../revert/x" resolves to update/revert/x and fails,
			// and an empty name resolves to the folder itself and fails.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static ACNUpdateManager getInstance() {

		// The instance is created on first use, and the second null check inside the lock stops
		// two threads that both saw null from each creating one.
		if (instance == null) {

			synchronized (ACNUpdateManager.class) {
				if (instance == null) {
					instance = new ACNUpdateManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Get all registered modules' information
	 * 
	 * @return list of modules' information
	 */
	private List<ACNModuleInfo> getLocalModulesInfo() {
		// Walks all registered modules in HashMap order, which is unspecified, logging each via
		// dump; the list order becomes the module order in the request.
		Iterator<ACNUpdateableModule> iter = mRegisteredModules.values()
				.iterator();

		List<ACNModuleInfo> localModulesInfo = new ArrayList<ACNModuleInfo>();
		while (iter.hasNext()) {
			ACNModuleInfo moduleInfo = iter.next().getModuleInfo();
			moduleInfo.dump();

			localModulesInfo.add(moduleInfo);
		}

		// Null rather than an empty list when nothing is registered, which callers read as nothing
		// to check.
		return localModulesInfo.size() == 0 ? null : localModulesInfo;
	}

	private ACNUpdateGeneralInfo getUpdateGeneralInfo() {
		// Without a customer id the method returns null, and getUpdatePackagesInfo then abandons
		// the whole check.
		String CCB = ACNConfigDb.getInstance().getValueForKey(
				"CustomerID");
		if (ACNUtility.isStringEmptyOrNull(CCB)) {
			ACNLog.d(TAG, "Can not get CCB SSID from config database");
			return null;
		}

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device id is sent as empty text, not as a missing element.
		String DID = tm.getDeviceId();
		if (DID == null) {
			DID = "";
		}

		// Falls back to the current time when updateInfo.dat is missing or unreadable.
		Date lastUpdateTime = getLastUpdateDate();
		if (lastUpdateTime == null) {
			lastUpdateTime = new Date();
		}
		String lastUpdateTimeString = lastUpdateTime.toGMTString();

		String OSVersion = Build.VERSION.RELEASE;

		ACNUpdateGeneralInfo updateGenearlInfo = new ACNUpdateGeneralInfo();
		updateGenearlInfo.setCID(CCB);
		updateGenearlInfo.setDID(DID);
		updateGenearlInfo.setLastUpdateTime(lastUpdateTimeString);
		updateGenearlInfo.setService("WIFI");
		updateGenearlInfo.setOS("Android");
		updateGenearlInfo.setOSVersion(OSVersion);
		return updateGenearlInfo;
	}

	/**
	 * Returns null for null input, missing general info, an empty body or no parsable reply. Code
	 * 51 returns the parsed package list, which itself is null when the reply has no module
	 * elements. Code 50 returns null. Any other code throws ACNOperationException with
	 * ERR_UPDATE_UNKNOWN_RESPONSE_CODE, which checkAvailableUpdate turns into its return value.
	 */
	private List<ACNModuleUpdateInfo> getUpdatePackagesInfo(
			List<ACNModuleInfo> localModulesInfo) throws ACNOperationException,
			IOException, ParserConfigurationException, SAXException {
		List<ACNModuleUpdateInfo> updatePackageInfos = null;

		if (localModulesInfo == null) {
			return null;
		}

		ACNUpdateGeneralInfo generalInfo = getUpdateGeneralInfo();
		if (generalInfo == null) {
			ACNLog.e(TAG, "Failed to get general information to do update.");
			return null;
		}

		String requestBody = buildPostBody(generalInfo, localModulesInfo);

		ACNLog.d(TAG, "Request:" + requestBody);

		if (ACNUtility.isStringEmptyOrNull(requestBody)) {
			ACNLog.e(TAG, "Failed to get post body for update request.");
			return null;
		}

		ACNUpdateResponse updateResponse = getUpdateResponse(requestBody);
		if (updateResponse == null) {
			ACNLog.d(TAG, "Can not get update response");
			return null;
		}

		// 51 and 50 are the values of UPDATE_FIND_UPDATE and UPDATE_NO_UPDATE_FOUND.
		switch (updateResponse.getResponseCode()) {
		case 51:
			// update reponse code okay, return updatePackagesInfo
			updatePackageInfos = updateResponse.getUpdatePackagesInfo();
			break;
		case 50:
			// no update found
			ACNLog.d(TAG, "No update information found");
			break;
		default:
			ACNLog.w(TAG, "Update request return error code: "
					+ updateResponse.getResponseCode());
			ACNLog.w(TAG, "Update request return reply message: "
					+ updateResponse.getReplyMessage());
			throw new ACNOperationException(ERR_UPDATE_UNKNOWN_RESPONSE_CODE,
					"Unknown update reponse code: "
							+ updateResponse.getResponseCode());
		}

		return updatePackageInfos;
	}

	/**
	 * POSTs the SOAP body and parses the reply with DOM. The first replyMessage text must have the
	 * form "code:message"; for example, "51: ok" gives code 51 and message "ok". It returns null
	 * when that element or its text is missing, or when the text does not split into exactly two
	 * parts. Each module element then becomes one ACNModuleUpdateInfo from its child elements.
	 */
	private ACNUpdateResponse getUpdateResponse(String requestBody)
			throws IOException, ParserConfigurationException, SAXException {
		ACNUpdateResponse updateResponse = null;

		ACNLog.d(TAG, "Try to get update information at: " + updateServerURL);

		// Send post to get update information
		URL url = new URL(updateServerURL);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		// The body is encoded once so that both the fixed streaming length and the Content-Length
		// header count UTF-8 bytes, not chars; with non-ASCII text the two counts differ.
		byte[] requestBytes = requestBody.getBytes("UTF-8");
		connection.setFixedLengthStreamingMode(requestBytes.length);
		connection.setRequestProperty("Content-Type",
				"text/xml; charset=utf-8");
		connection.setRequestProperty("User-Agent", "Ixtetor Wi-Fi/3.2.0");
		connection.setRequestProperty("SOAPAction",
				"http://updates.example/ACNUpdateRequest");
		connection.setRequestProperty("Content-Length",
				String.valueOf(requestBytes.length));
		// Headers and streaming mode must be set before connect, and the body must be written
		// before getInputStream.
		connection.connect();

		// Send POST output.
		OutputStreamWriter out = new OutputStreamWriter(
				connection.getOutputStream(), "UTF-8");
		// Written through a UTF-8 writer, giving exactly the byte count declared above.
		out.write(requestBody);
		out.flush();
		out.close();

		InputStream inputStream = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Reject DOCTYPE declarations to prevent external entity resolution
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Feature not supported by this parser
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document document;
		try {
			// HttpURLConnection reports HTTP error statuses here as IOException, which reaches the
			// caller; the stream is closed and the connection dropped before the in-memory
			// document is read.
			inputStream = connection.getInputStream();
			document = db.parse(inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
			connection.disconnect();
		}
		Element element = document.getDocumentElement();
		// <ns2:replyMessage>xxx</ns2:replyMessage>
		NodeList items = element.getElementsByTagName("replyMessage");
		// Only the first replyMessage element is used.
		Node item = items.item(0);
		if (item == null) {
			ACNLog.e(TAG, "Reply message error");
			return updateResponse;
		}

		item = item.getFirstChild();
		if (item == null) {
			ACNLog.e(TAG, "Reply text is null");
			return updateResponse;
		}

		String replyMessage = item.getNodeValue();
		// Splitting on every colon means a message that itself contains a colon, such as "51:a:b",
		// yields three parts and the reply is rejected.
		String errorCodeAndMesssage[] = replyMessage.split(":");

		updateResponse = new ACNUpdateResponse();

		if (errorCodeAndMesssage.length != 2) {
			ACNLog.e(TAG, "Reply message error");
			updateResponse = null;
			return updateResponse;
		}

		String errorCode = errorCodeAndMesssage[0];
		String helpMessage = errorCodeAndMesssage[1].trim();

		// Only the message part is trimmed; the code text is handed to Integer.valueOf as is.
		updateResponse.setResponseCode(Integer.valueOf(errorCode));
		updateResponse.setReplyMessage(helpMessage);

		// Parse response info
		items = element.getElementsByTagName("module");
		// Every module element in the reply becomes an entry, even one missing name or URL;
		// downloadUpdatePackage later rejects an empty URL.
		int count = items.getLength();

		if (count > 0) {
			ArrayList<ACNModuleUpdateInfo> updatePackageInfos = new ArrayList<ACNModuleUpdateInfo>();
			for (int i = 0; i < count; i++) {
				ACNModuleUpdateInfo updatePackageInfo = new ACNModuleUpdateInfo();
				Node module = items.item(i);
				// <name> or <version> or xxx or empty line
				NodeList moduleInfo = module.getChildNodes();
				// Child nodes include whitespace text nodes; their name is "#text", so they reach
				// the unknown-tag branch and are only logged.
				for (int j = 0; j < moduleInfo.getLength(); j++) {

					Node moduleInfoItem = moduleInfo.item(j);
					// <name> or <version> or xxx</version> or /name
					String tagName = moduleInfoItem.getNodeName();
					// Childless elements such as an empty checksum tag are skipped, so each branch
					// below can call getFirstChild without a null check.
					if (moduleInfoItem.getNodeType() == Node.ELEMENT_NODE
							&& moduleInfoItem.getFirstChild() == null) {
						ACNLog.w(TAG, "Empty update response tag:" + tagName);
						continue;
					}

					// Recognized tags are name, version, checksum, restart, url and way; restart
					// is true only for the text "true" in any case, as Boolean.parseBoolean reads
					// it.
					if (tagName.equals("name")) {
						// <name>
						// tagName = name, tagValue = xxx
						updatePackageInfo.setModuleName(moduleInfoItem
								.getFirstChild().getNodeValue());
					} else if (tagName.equals("version")) {
						// <version>
						updatePackageInfo.setNewVersion(moduleInfoItem
								.getFirstChild().getNodeValue());
					} else if (tagName.equals("checksum")) {
						// <checksum>
						updatePackageInfo.setUpdateChecksum(moduleInfoItem
								.getFirstChild().getNodeValue());
					} else if (tagName.equals("restart")) {
						// <restart>
						updatePackageInfo
								.setRestart(Boolean
										.parseBoolean(moduleInfoItem
												.getFirstChild()
												.getNodeValue()));
					} else if (tagName.equals("url")) {
						// <url>
						String prefix = ACNConfigDb.getInstance().getValueForKey(
								"UpdateDownloadURLPrefix");
						// The server's URL text is appended directly to the configured prefix with
						// no separator added, so the prefix must carry any needed slash.
						updatePackageInfo.setDownloadURL(prefix
								+ moduleInfoItem.getFirstChild()
										.getNodeValue());
					} else if (tagName.equals("way")) {
						updatePackageInfo.setUpdateWay(moduleInfoItem
								.getFirstChild().getNodeValue());
					} else {
						ACNLog.w(TAG, "Unknown update response tag name:"
								+ tagName);
					}
				}

				// Added even when some fields were absent or empty.
				updatePackageInfos.add(updatePackageInfo);
			}

			// Set only when at least one module element exists; otherwise the response's package
			// list is left unset.
			updateResponse.setUpdatePackagesInfo(updatePackageInfos);
		}

		return updateResponse;
	}

	private void registerDefaultModules() {
		// Each wrapper is stored under the name its own module info reports.
		registerUpdateModule(new ACNPhoneBookUpdateWrapper());

		registerUpdateModule(new ACNRoamingJarUpdateWrapper());
	}

	/**
	 * Overwrites updateInfo.dat with the date object first and the list second. getLastUpdateDate
	 * reads only the first object, and getUpdatedModulesInfo reads both in that order. Returns 0,
	 * or 1000 on any IOException.
	 */
	private int saveUpdateInfo(Date updateDate,
			ArrayList<ACNModuleUpdateInfo> updatedModulesInfo) {
		int ret = 0;

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			fos = new FileOutputStream(updateFolder + "/updateInfo.dat");
			oos = new ObjectOutputStream(fos);

			oos.writeObject(updateDate);
			oos.writeObject(updatedModulesInfo);

			// Closing here flushes the object stream, so a write failure is caught as IOException
			// and reported as 1000; the finally closes are then no-ops.
			oos.close();

		} catch (IOException e) {
			ret = 1000;
			ACNLog.e(TAG, "Failed to save update information");
			ACNLog.e(TAG, e);
		} finally {
			IOUtils.closeQuietly(oos);
			IOUtils.closeQuietly(fos);
		}

		return ret;
	}

	/**
	 * For each downloaded package it finds the registered module by name and sets the target path
	 * to the module's path and the backup path to revert/<name>, then calls backup and update.
	 * Names with no registered module are logged and skipped. If a backup or update fails before
	 * anything succeeded it returns 1000; after a success it saves the succeeded entries and
	 * returns ERR_UPDATE_PARTLY_SUCCESS. Example: A succeeds and B's update fails, so [A] is saved
	 * and 1058 is returned.
	 */
	private int updateModules(List<ACNModuleInfo> localModulesInfo,
			List<ACNModuleUpdateInfo> readyModulesInfo) {
		int ret = 0;

		if (localModulesInfo == null) {
			ACNLog.d(TAG, "localModulesInfo is null");
			ret = 1028;
		}

		else if (localModulesInfo.size() == 0) {
			ACNLog.d(TAG, "localModulesInfo contains no element");
			ret = 1028;
		}

		else if (readyModulesInfo.size() == 0) {
			// No ready packages is treated as success with nothing to apply.
			ACNLog.d(TAG, "readyModulesInfo contains no element");
			ret = 0;
		}

		else {
			Iterator<ACNModuleUpdateInfo> readyIter = readyModulesInfo
					.iterator();
			ArrayList<ACNModuleUpdateInfo> updatedModulesInfo = new ArrayList<ACNModuleUpdateInfo>();

			while (readyIter.hasNext()) {
				ACNModuleUpdateInfo readyModuleUpdateInfo = readyIter.next();
				String readyModuleName = readyModuleUpdateInfo.getModuleName();
				ACNUpdateableModule updateableModule = mRegisteredModules
						.get(readyModuleName);

				if (updateableModule == null) {
					ACNLog.e(TAG, "unregistred module: " + readyModuleName);
					continue;
				}

				// The old version is read before update changes the module, and the date read
				// below comes from updateInfo.dat before this run saves it, so it is the previous
				// update's date or null.
				String oldVersion = updateableModule.getModuleInfo()
						.getVersion();

				// Get the update date
				Date dateOfUpdate = getLastUpdateDate();

				String backupFilePath = revertFolder + "/"
						+ updateableModule.getModuleInfo().getName();
				readyModuleUpdateInfo.setTargetFilePath(updateableModule
						.getModuleInfo().getPath());
				readyModuleUpdateInfo.setBackupFilePath(backupFilePath);

				// Backup happens before update so that revert has the prior file to restore.
				if (!updateableModule.backup(readyModuleUpdateInfo)) {
					ACNLog.e(TAG, "Failed to backup module: " + readyModuleName);

					if (updatedModulesInfo.size() == 0) {
						// Failed to update the first module, and there are no
						// updated modules. so return that no module is updated
						return 1000;
					} else {
						// The first module may be updated successfully, so
						// return ERR_UPDATE_PARTLY_SUCCESS
						saveUpdateInfo(new Date(), updatedModulesInfo);
						return ERR_UPDATE_PARTLY_SUCCESS;
					}
				}

				if (!updateableModule.update(readyModuleUpdateInfo)) {
					ACNLog.e(TAG, "Failed to update module: " + readyModuleName);
					// Only an update failure fires UPDATE_FAILED for the module; a backup failure
					// is only logged.
					if (mListener != null) {
						mListener.onUpdate("com.ixtetor.wifi.roaming.action.UPDATE_FAILED",
								new Object[] {
										readyModuleUpdateInfo.getModuleName(),
										readyModuleUpdateInfo.getNewVersion() });
					}
					if (updatedModulesInfo.size() == 0) {
						// Failed to update the first module, and there are no
						// updated modules. so return that no module is updated
						return 1000;
					} else {
						// The first module may be updated successfully, so
						// return ERR_UPDATE_PARTLY_SUCCESS
						saveUpdateInfo(new Date(), updatedModulesInfo);
						return ERR_UPDATE_PARTLY_SUCCESS;
					}
				} else {
					// Save the oldversion
					readyModuleUpdateInfo.setOldVersion(oldVersion);
					// The old version and the previous date are saved with the entry so revert has
					// what it needs.
					readyModuleUpdateInfo.setOldVersionUpdateDate(dateOfUpdate);
					// Succeed to update the module, then add the updated module
					// to updatedModulesInfo
					updatedModulesInfo.add(readyModuleUpdateInfo);
				}
			}

			// The file is rewritten only when something changed; if every entry was unregistered,
			// the file is left alone and 0 is returned.
			if (updatedModulesInfo.size() != 0) {
				saveUpdateInfo(new Date(), updatedModulesInfo);
			}

			ACNLog.d(TAG, "Finish update");
		}

		return ret;
	}

	/**
	 * Acts only while an update runs and no cancel is already pending. It sets the flag that
	 * update checks between stages and aborts any in-flight download. Returns 0 when a cancel was
	 * requested and 1000 otherwise; update's finally clears the flag.
	 */
	public int calcelUpdate() {
		ACNLog.d(TAG, "cancelUpdate");

		int ret;
		if (mUpdating && !mCancelUpdate) {
			mCancelUpdate = true;
			ACNLog.d(TAG, "cancelling Update");
			// mHttpDownloader stays set after its download finishes, so the isAborted test avoids
			// aborting a request twice.
			if (mHttpDownloader != null && !mHttpDownloader.isAborted()) {
				ACNLog.d(TAG, "HttpDownloader.abort");
				mHttpDownloader.abort();
			}
			ret = 0;
		} else {
			ret = 1000;
		}
		return ret;
	}

	/**
	 * Runs only the version check, without mUpdating, downloads or file changes. It reports
	 * START_TO_CHECK_UPDATE, then either CHECK_UPDATE_FAILED with a mapped error code,
	 * NO_UPDATE_FOUND with UPDATE_NO_UPDATE_FOUND, or UPDATE_FOUND with a name-to-version map and
	 * UPDATE_FIND_UPDATE.
	 */
	public int checkAvailableUpdate() {
		List<ACNModuleUpdateInfo> updatesInfo = null;

		if (mListener != null) {
			mListener.onUpdate(
					"com.ixtetor.wifi.roaming.action.START_TO_CHECK_UPDATE", null);
		}

		// Stored as epoch milliseconds before the request, so isAllowedUpgrade measures its
		// interval from each attempt, failed ones included.
		ACNConfigDb.getInstance().setValueForKey(
				"UpdateLastCheckTime",
				String.valueOf(System.currentTimeMillis()));

		// SocketTimeoutException is a subclass of IOException, so its catch must come first to
		// return ERR_UPDATE_TIMEOUT instead of 1000.
		try {
			updatesInfo = getUpdatePackagesInfo(getLocalModulesInfo());
		} catch (ACNOperationException e) {
			ACNLog.w(TAG, "Check update failed with error: " + e.toString());
			if (mListener != null) {
				mListener.onUpdate(
						"com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			}
			return e.getErrorCode();
		} catch (SocketTimeoutException e) {
			if (mListener != null) {
				mListener.onUpdate(
						"com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			}
			ACNLog.d(TAG, e);
			return ACNUpdateManager.ERR_UPDATE_TIMEOUT;
		} catch (IOException e) {
			if (mListener != null) {
				mListener.onUpdate(
						"com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			}
			ACNLog.d(TAG, e);
			return 1000;
		} catch (ParserConfigurationException e) {
			if (mListener != null) {
				mListener.onUpdate(
						"com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			}
			ACNLog.d(TAG, e);
			return ERR_UPDATE_RESPONSE_CONTENT_ERR;
		} catch (SAXException e) {
			if (mListener != null) {
				mListener.onUpdate(
						"com.ixtetor.wifi.roaming.action.CHECK_UPDATE_FAILED", null);
			}
			ACNLog.d(TAG, e);
			return ERR_UPDATE_RESPONSE_CONTENT_ERR;
		}

		// A null list covers both server code 50 and the local early exits in
		// getUpdatePackagesInfo.
		if (updatesInfo == null || updatesInfo.size() == 0) {
			ACNLog.d(TAG, "No update found");
			if (mListener != null) {
				mListener.onUpdate(
						"com.ixtetor.wifi.roaming.action.NO_UPDATE_FOUND", null);
			}
			return UPDATE_NO_UPDATE_FOUND;
		} else { 
			if (mListener != null) {
				// Keyed by module name, so if two entries share a name the later version wins.
				Map<String,String> updateInfos = new HashMap<String, String>();
				for(int i=0;i<updatesInfo.size();i++)
				{
					updateInfos.put(updatesInfo.get(i).getModuleName(), updatesInfo.get(i).getNewVersion());
				}
				mListener.onUpdate(
						"com.ixtetor.wifi.roaming.action.UPDATE_FOUND",
						new Object[] { updateInfos });
				
			}
			return UPDATE_FIND_UPDATE;
		}
	}

	/**
	 * Reads only the first object in updateInfo.dat. It returns null when the file is missing or
	 * cannot be read or deserialized.
	 */
	public Date getLastUpdateDate() {
		String updateInfoFilePath = updateFolder + "/updateInfo.dat";
		File updateInfoFile = new File(updateInfoFilePath);

		if (!updateInfoFile.exists()) {
			return null;
		} else {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			Date date = null;

			try {
				fis = new FileInputStream(updateInfoFilePath);
				ois = new ObjectInputStream(fis);

				// The cast assumes saveUpdateInfo's write order, where the Date comes first.
				date = (Date) ois.readObject();
			} catch (IOException e) {
				date = null;
				ACNLog.w(TAG, "getLastUpdateDate: " + e);
			} catch (ClassNotFoundException e) {
				date = null;
				ACNLog.w(TAG, "getLastUpdateDate: " + e);
			}

			finally {
				IOUtils.closeQuietly(ois);
				IOUtils.closeQuietly(fis);
			}

			return date;
		}
	}

	/**
	 * Returns the module list saved by the last updateModules run, or null when the file is absent
	 * or unreadable; a missing file arrives as FileNotFoundException, an IOException.
	 */
	public ArrayList<ACNModuleUpdateInfo> getUpdatedModulesInfo() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Date lastUpdateDate = null;
		ArrayList<ACNModuleUpdateInfo> modulesInfo = null;

		try {
			fis = new FileInputStream(updateFolder + "/updateInfo.dat");
			ois = new ObjectInputStream(fis);

			// The date is read only to move the stream past it to the list.
			lastUpdateDate = (Date) ois.readObject();
			modulesInfo = (ArrayList<ACNModuleUpdateInfo>) ois.readObject();
			ois.close();
		} catch (IOException e) {
			ACNLog.w(TAG, "Failed to get update information with exception: "
					+ e.toString());
			modulesInfo = null;
		} catch (ClassNotFoundException e) {

			ACNLog.w(TAG, "Failed to get update information with exception: "
					+ e.toString());
			modulesInfo = null;
		} finally {
			IOUtils.closeQuietly(ois);
			IOUtils.closeQuietly(fis);
		}

		return modulesInfo;
	}

	/**
	 * Must be called before any other instance method, since the folder paths, context and server
	 * URL are null until set here. Calling it again registers the default modules again, replacing
	 * the previous ones under the same names.
	 */
	public void init(Context context, String updateServerURL) {
		mContext = context;

		// The files directory is created if absent before the update folders are built beneath it.
		File folder = mContext.getFilesDir();
		if (!folder.exists()) {
			folder.mkdirs();
		}

		String filePath = mContext.getFilesDir().getAbsolutePath();

		// mkdirs on each folder below creates missing parents too, and existing folders are left
		// as they are.
		updateFolder = filePath + File.separator + "update";
		revertFolder = updateFolder + File.separator + "revert";
		downloadFolder = updateFolder + File.separator + "download";
		updatePackageFolder = updateFolder + File.separator + "updatePackage";

		// Check if setup folders already exist, if not create them.
		folder = new File(updateFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		folder = new File(revertFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		folder = new File(downloadFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		folder = new File(updatePackageFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		this.updateServerURL = updateServerURL;

		registerDefaultModules();
	}

	/**
	 * Synchronized test-and-set, so of two concurrent update calls only one sees true; the other
	 * returns at once.
	 */
	private synchronized boolean startUpdating() {
		if (mUpdating) {
			return false;
		}
		mUpdating = true;
		return true;
	}

	/**
	 * Runs check, download and apply in sequence and returns 0 on full success. If another update
	 * is already running it returns 1000 at once, with no listener events. Early returns inside
	 * the try still pass through finally, so ERR_NO_UPDATE_FOUND and ERR_UPDATE_PARTLY_SUCCESS are
	 * both reported to the listener as UPDATE_FAILED.
	 */
	public int update() {
		int ret = 1000;

		if (startUpdating()) {

			if (mListener != null) {
				mListener.onUpdate(
						"com.ixtetor.wifi.roaming.action.START_DOWNLOAD_UPDATE", null);
			}

			try {
				List<ACNModuleInfo> localModulesInfo = getLocalModulesInfo();
				// No registered modules counts as nothing to update.
				if (localModulesInfo == null) {
					ACNLog.d(TAG, "No update found");
					ret = ERR_NO_UPDATE_FOUND;
					return ret;
				}

				List<ACNModuleUpdateInfo> updatesInfo = getUpdatePackagesInfo(localModulesInfo);
				// Null covers server code 50 as well as missing general info or an unreadable
				// reply.
				if (updatesInfo == null) {
					ACNLog.d(TAG, "No update found");
					ret = ERR_NO_UPDATE_FOUND;
					return ret;
				}

				// A cancel that arrives during the version check stops the update before any
				// download starts.
				if (mCancelUpdate) {
					ret = ERR_UPDATE_CANCELED;
					return ret;
				}

				// Sequentially download and update modules
				ret = downLoadAvailableUpdates(updatesInfo);

				// A cancel during downloading takes precedence over whatever code the download
				// loop returned.
				if (mCancelUpdate) {
					ret = ERR_UPDATE_CANCELED;
					return ret;
				}

				// Modules are applied only when every package downloaded and verified.
				if (ret != 0) {
					ACNLog.d(TAG, "Failed to download update packages");
					return ret;
				}

				// Partial success returns ERR_UPDATE_PARTLY_SUCCESS, which the finally treats as
				// failure.
				ret = updateModules(localModulesInfo, updatesInfo);
			} catch (ACNOperationException e) {
				ret = 1000;
				ACNLog.d(TAG, "Update failed with error: " + e.toString());
				ACNLog.e(TAG, e);
			} catch (SocketTimeoutException e) {
				ret = ACNUpdateManager.ERR_UPDATE_TIMEOUT;
				ACNLog.d(TAG, e);
			} catch (IOException e) {
				ret = 1000;
				ACNLog.d(TAG, e);
			} catch (ParserConfigurationException e) {
				ret = ERR_UPDATE_RESPONSE_CONTENT_ERR;
				ACNLog.d(TAG, e);
			} catch (SAXException e) {
				ret = ERR_UPDATE_RESPONSE_CONTENT_ERR;
				ACNLog.d(TAG, e);
			} finally {

				// Only a full success records PhonebookLastUpdateTime, formatted as year-month-day
				// hours:minutes:seconds in the device's local time zone.
				if (ret == 0) {
					ACNLog.d(TAG,
							"Update success, update last update time in cfg db");
					String updateDate = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(new Date());
					ACNConfigDb.getInstance().setValueForKey(
							"PhonebookLastUpdateTime",
							updateDate);

					
					if (mListener != null) {
						mListener.onUpdate(
								"com.ixtetor.wifi.roaming.action.UPDATE_SUCCESS",
								null);
					}
				} else {

					if (mListener != null) {
						// The cancel flag is still set at this point, so a cancelled run is
						// reported as cancelled, not failed.
						String intentAction = mCancelUpdate ? "com.ixtetor.wifi.roaming.action.UPDATE_CANCELED"
								: "com.ixtetor.wifi.roaming.action.UPDATE_FAILED";
						mListener
								.onUpdate(intentAction, null);
					}
				}

				// Reset in finally so that an exception cannot leave mUpdating true and block
				// later updates.
				mCancelUpdate = false;
				mUpdating = false;
				mHttpDownloader = null;
			}
		}

		return ret;
	}

	/**
	 * The network type must first be allowed by the config database. With no recorded check time
	 * the answer is true; otherwise it is true once the configured number of days has passed since
	 * the last check. Example: duration "3" allows an update from last check plus 259200000 ms. A
	 * missing duration gives false.
	 */
	public boolean isAllowedUpgrade(int nwType, int subNwType) {
		ACNConfigDb config = ACNConfigDb.getInstance();
		if (!config.isAllowUpdateNetwork(nwType, subNwType)) {
			return false;
		}

		String last_check_time = config
				.getValueForKey("UpdateLastCheckTime");

		// No recorded check yet means an update is allowed whenever the network permits.
		if (last_check_time == null) {
			ACNLog.d(TAG, "No update check time found");
			return true;
		}
		ACNLog.d(TAG, "Find last update check time");
		// Check interval for the configs.
		long last_check_interval = Long.parseLong(last_check_time);
		// The duration is a whole number of days, parsed with Integer.parseInt.
		String update_duration = config
				.getValueForKey("UpdateCheckDuration");

		if (update_duration == null) {
			ACNLog.e(TAG, "Invalid config db:check duration");
		} else {
			// The int day count is multiplied by a long constant, so the product is computed in
			// long and cannot overflow int.
			long delta = last_check_interval
					+ Integer.parseInt(update_duration) * (24 * 60 * 60 * 1000L);
			return delta <= System.currentTimeMillis(); // duration is in days
		}
		return false;
	}

	public boolean isUpdating() {
		return mUpdating;
	}

	/**
	 * Registers under the module's reported name; a module with the same name replaces the earlier
	 * one and the replacement is logged. Returns 1000 if getModuleInfo throws
	 * ACNOperationException, otherwise 0.
	 */
	public int registerUpdateModule(ACNUpdateableModule module) {
		int ret = 0;

		try {
			// put returns the module previously stored under that name, if any, which is how
			// re-registration is detected.
			ACNUpdateableModule oldModule = mRegisteredModules.put(
					module.getModuleInfo().getName(), module);
			if(oldModule != null) {
				ACNLog.e(TAG, "Re-register module: " + module.getModuleInfo().getName());
			}
		} catch (ACNOperationException e) {
			ACNLog.e(TAG, "Failed to register module: " + e);
			ret = 1000;
		}

		return ret;
	}

	/**
	 * Calls revert on each module saved by the last updateModules run, in saved order, and clears
	 * PhonebookLastUpdateTime only when all succeed. It stops with 1000 at the first unregistered
	 * or failing module, and modules already reverted stay reverted. With no saved info it returns
	 * ERR_UPDATE_CANNOT_REVERT. updateInfo.dat is left in place, so a second call reverts the same
	 * entries again.
	 */
	public int revert() {
		ArrayList<ACNModuleUpdateInfo> updatedModulesInfo = getUpdatedModulesInfo();

		if (updatedModulesInfo != null) {
			Iterator<ACNModuleUpdateInfo> iter = updatedModulesInfo.iterator();

			while (iter.hasNext()) {
				ACNModuleUpdateInfo moduleInfo = iter.next();

				// Looked up by the saved name, so a module must be registered again after a
				// restart before it can be reverted.
				ACNUpdateableModule module = mRegisteredModules.get(moduleInfo
						.getModuleName());
				if (module == null) {
					ACNLog.d(TAG, "Can not find register update module: "
							+ moduleInfo.getModuleName());
					return 1000;
				}

				if (!module.revert(moduleInfo)) {
					ACNLog.d(TAG,
							"Failed to update module: "
									+ moduleInfo.getModuleName());
					return 1000;
				}
			}
			// reset last successful update time
			ACNConfigDb.getInstance().setValueForKey(
					"PhonebookLastUpdateTime", "");
		} else {
			ACNLog.d(TAG,
					"Can not do revert, because updatedModulesInfo is null");
			return ERR_UPDATE_CANNOT_REVERT;
		}

		return 0;
	}

	/**
	 * Replaces any earlier listener; passing null turns off all notifications.
	 */
	public void setListener(Listener updateListener) {
		mListener = updateListener;
	}
}
