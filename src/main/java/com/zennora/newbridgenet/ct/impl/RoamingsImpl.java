/*
 * Wraps a WISPrInterface instance behind the Roamings contract. It checks an initialized flag
 * before each call to that instance and turns the instance's integer result codes into
 * RoamingStatus constants by ordinal. initialize must run first. It creates the interface and
 * copies the bundled rule, license and purchase files from assets into the app's files directory.
 * On a zero result it also sets the profile, storage path and update server. After that, login,
 * isLogin, update, logoff and the setters delegate only while the flag is set; otherwise they log
 * and return ROAMING_FAILURE or a fixed default. release clears the flag so initialize can run
 * again.
 */
package com.zennora.newbridgenet.ct.impl;

import android.content.Context;
import android.util.Log;

import com.zennora.newbridgenet.ct.RoamingStatus;
import com.zennora.newbridgenet.ct.Roamings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RoamingsImpl implements Roamings
{
//  RoamingsImpl 的实现

	private Context               context          ;
	/**
	 * Last profile id sent to the interface, stored after the four-character expansion in
	 * setProfileId; null until a successful initialize.
	 */
	private String                profileId        ;
	/**
	 * Set only when wispr.Initialize returns 0, and cleared by release or by an exception during
	 * initialize; each delegating method checks it before touching wispr.
	 */
	private boolean               m_bInitialized   ;
	/**
	 * Created anew by each initialize call and null before the first one; the flag checks keep it
	 * from being used before then.
	 */
	private WISPrInterface wispr = null;

	/**
	 * 构造函数
	 * @param context App 环境
	 */
	public RoamingsImpl(Context context) 
	{
		this.context        = context;
		this.m_bInitialized = false;
		this.profileId      = null;
	}

	/**
	 * 是否登录购买管理
	 * @return 始终返回 0
	 */
	@Override
	public int		IsLoginForPurchase() 
	{
		return 0;
	}

	/**
	 * 购买管理登录
	 * @return 始终返回 0
	 */
	@Override
	public int	LoginForPurchase(String loginInfo)  
	{
		return 0;
	}
	
	/**
	 * 将下载的 Phonebook 复制到应用目录
	 */
	protected void downloadPhonebook(String strPbPath) throws IOException
	{
		// Writes to the same file name that initPhonebook seeds from assets, so a downloaded
		// phonebook replaces the bundled copy.
		final String pbName_DwPb  = "wisprrules.dat";
		OutputStream os = null;
		InputStream is = null ;

		try {
			File fileDwPb = new File(strPbPath);

			// A missing source file is ignored without error, leaving the current phonebook in
			// place.
			if (!fileDwPb.exists()) {
				//Error
				return;
			}

			is = new BufferedInputStream(new FileInputStream(fileDwPb));
			os = new BufferedOutputStream(context.openFileOutput(pbName_DwPb, Context.MODE_WORLD_READABLE));

			int bytesread = 0;
			byte[] data = new byte[512];
			// Copies in 512-byte chunks until read returns -1; a 1300-byte file is written as 512,
			// 512 and 276 bytes.
			for (;;) {
				bytesread = is.read(data);

				if (bytesread == -1) {
					//Copy finish
					os.flush();
					break;
				}
				else{
					os.write(data, 0, bytesread);
				}
			}

		}
		catch (IOException e)
		{
			// Rethrown so the finally block still closes both streams; update catches it and
			// returns ROAMING_FAILURE.
			throw e;
		}
		finally
		{
			if (null != is)
				is.close();

			if (null != os)
				os.close();
		}		
	}

	/**
	 * 获取软件版本
	 */
	@Override
	public String getPackageVersion() 
	{
		if (this.m_bInitialized) 
		{
			return this.wispr.GetPackageVersion();
		}
		
		//无 Init() 返回 1.0
		Log.v("Roamings sdk,getPackageVersion()","not call initialize");
		return "1.0" ;
	}
	
	/**
	 * 获取运营商
	 */
	@Override
	public String getProviderName() 
	{
		if (this.m_bInitialized) 
		{
			return this.wispr.GetProviderName(); 
		}
		
		//无 Init() 返回默认名称
		Log.v("Roamings sdk,getProviderName()","not call initialize");
		return "sampleprovider" ;
	}
	
	
	/**
	 * 获取安全密钥（未实现，始终返回空字符串）
	 */
	@Override
	public String getSecureKey(String keyName) 
	{
		// Both branches return an empty string; the flag only changes which message is logged.
		if (this.m_bInitialized == false)
		{
			Log.v("Roamings sdk,getSecureKey()", "not call initialize");
			return "";
		}
		
		Log.v("Roaming SDK", "getSecurity method not implement");
		return "";
	}

	/**
	 * 初始化Rule文件：应用目录中不存在时从 assets 复制
	 */
	protected void initPhonebook(String strAsset) throws IOException
	{
		OutputStream os = null;
		InputStream is = null ;
		// An existing file is never replaced, so a phonebook installed by update survives later
		// initialize calls.
		File rule_file = new File(context.getFilesDir().getPath() + "/" + strAsset);
		if (!rule_file.exists())
		{
			try 
			{
				//从 assets 读取
				is = context.getAssets().open(strAsset);
				is = new BufferedInputStream(is);

				// The copy goes to a ".tmp" sibling and is renamed only after both streams close,
				// so a copy that stops partway never leaves a partial file under the real name for
				// the existence check to accept.
				os = new BufferedOutputStream(context.openFileOutput(strAsset + ".tmp", Context.MODE_WORLD_READABLE));

				int bytesread = 0;
				byte[] data = new byte[512];
				for (;;) 
				{
					bytesread = is.read(data);
					if (bytesread == -1)
					{
						//Copy finish
						os.flush();
						break;
					}
					else
					{
						os.write(data, 0, bytesread);
					}
				}
			}
			catch (IOException e)
			{
				throw e;
			}
			finally
			{
				if (null != is)
					is.close();

				if (null != os)
					os.close();
			}
			// A failed rename surfaces as IOException, which initialize turns into
			// ROAMING_FAILURE.
			File tmp_file = new File(context.getFilesDir().getPath() + "/" + strAsset + ".tmp");
			if (!tmp_file.renameTo(rule_file))
				throw new IOException("rename failed: " + strAsset);
		}
	}

	/**
	 * 初始化
	 */
	@Override
	public RoamingStatus initialize() 
	{
		int status;

		RoamingStatus localReturn;
		try
		{
			// A second initialize without release is refused rather than rebuilding the interface.
			if (this.m_bInitialized) 
			{
				Log.v("Roamings sdk,initialize()","recall initialize");
				return RoamingStatus.ROAMING_FAILURE;
			}
			
			wispr = new WISPrInterface();

			// All three files are copied before wispr.Initialize runs; an exception from any copy
			// skips Initialize entirely and returns ROAMING_FAILURE.
			initPhonebook("wisprrules.dat");	//Init Phonebook
			initPhonebook("License.dat");		//Init License
			initPhonebook("purchase-config.dat");	//Init Purchase

			status = this.wispr.Initialize();
			
			if (status == 0)
			{
				// The flag must be set before setProfileId, which does nothing unless initialized;
				// that call also sets the phonebook path.
				this.m_bInitialized = true;
				this.setProfileId("86-1000-111111111111-AND-10");
				wispr.SetStoragePath(context.getFilesDir().getPath());
				wispr.SetUpdateServer("http://update.example:8080/csp/smartClient/smartClientService");
			}
			// Result codes map to enum constants by ordinal, so 0 gives the first constant. A
			// nonzero code within range is returned as its constant while the flag stays false. A
			// code beyond the enum throws ArrayIndexOutOfBoundsException, caught below as
			// ROAMING_FAILURE.
			RoamingStatus localRoamingStatus = RoamingStatus.values()[status];
			localReturn = localRoamingStatus;
		}
		catch (Exception e)
		{
			this.m_bInitialized = false;
			return RoamingStatus.ROAMING_FAILURE;
		}
		return localReturn;
	}

	/**
	 * 是否已经登录
	 */
	@Override
	public RoamingStatus isLogin()	
	{
		int status;

		RoamingStatus localReturn;
		try {
			if (this.m_bInitialized)
			{
				status = this.wispr.IsLogin();
				// Same ordinal mapping as initialize; an out-of-range code also ends as
				// ROAMING_FAILURE.
				RoamingStatus localRoamingStatus = RoamingStatus.values()[status];
				localReturn = localRoamingStatus;
			} 
			else 
			{
				Log.v("Roamings sdk,isLogin()","not call initialize");
				return RoamingStatus.ROAMING_FAILURE;
			}
		}
		catch (Exception e) 
		{
			return RoamingStatus.ROAMING_FAILURE;
		}
		return localReturn;
	}

	/**
	 * 判断用户是不是处于WISPr网络
	 * @param ssidName，当前已经链接网络的SSID
	 * @return 未初始化时返回 0
	 */
	@Override
	public int isWISPrSSID(String ssidName)	
	{
		if (this.m_bInitialized) 
		{
			return this.wispr.IsWISPrSSID(ssidName);
		}
		Log.v("Roamings sdk,isWISPrSSID()","not call initialize");
		return 0;
	}
	
	/**
	 * 运营商登录
	 * @param userName 用户名
	 * @param password 密码
	 */
	@Override
	public RoamingStatus login(String userName, String password, String resultXml) 
	{
		int status;
		RoamingStatus localReturn;
		try {
			if (this.m_bInitialized) 
			{
				status = this.wispr.Login(userName, password, resultXml);

				RoamingStatus localRoamingStatus = RoamingStatus.values()[status];
				localReturn = localRoamingStatus;
			} 
			else 
			{
				Log.v("Roamings sdk,login()","not call initialize");
				return RoamingStatus.ROAMING_FAILURE;
			}
		} catch (Exception e) 
		{
			return RoamingStatus.ROAMING_FAILURE;
		}
		return localReturn;
	}

	/**
	 * 退出登录
	 */
	@Override
	public RoamingStatus	logoff() 
	{
		int status;
		RoamingStatus localReturn;
		try
		{
			if (this.m_bInitialized) 
			{
				status = this.wispr.Logoff();

				RoamingStatus localRoamingStatus = RoamingStatus.values()[status];
				localReturn = localRoamingStatus;
			} 
			else 
			{
				Log.v("Roamings sdk,logoff()","not call initialize");
				return RoamingStatus.ROAMING_FAILURE;
			}
		} 
		catch (Exception e) 
		{
			return RoamingStatus.ROAMING_FAILURE;
		}
		return localReturn;
	}

	/**
	 * 资源回收
	 */
	@Override
	public RoamingStatus release() 
	{
		int status;
		RoamingStatus localReturn;
		try 
		{
			if (this.m_bInitialized) 
			{
				status = this.wispr.Release();
				// Cleared right after Release returns and before the code is mapped, so even an
				// out-of-range code leaves the object ready for a new initialize. If Release
				// throws, the flag stays set.
				this.m_bInitialized = false;
				RoamingStatus localRoamingStatus = RoamingStatus.values()[status];
				localReturn = localRoamingStatus;
			} 
			else 
			{
				Log.v("Roamings sdk,release()","not call initialize");
				return RoamingStatus.ROAMING_FAILURE;
			}
		} catch (Exception e) 
		{
			return RoamingStatus.ROAMING_FAILURE;
		}
		return localReturn;
	}

	/**
	 * 设置 ProfileId
	 * @param profileId 
	 * 完整的 ProfileId，如 86-1000-111111111111-AND-10；
	 * 长度为 4 时按 86-xxxx-1111111111111111-AND-10 拼接
	 */
	@Override
	public void setProfileId(String profileId) 
	{
		if (this.m_bInitialized) 
		{
			// A four-character value is taken as the middle segment, so "1234" becomes
			// "86-1234-1111111111111111-AND-10"; any other length is stored unchanged.
			if (profileId.length() == 4)
			{
				this.profileId = ("86-" + profileId + "-1111111111111111-AND-10");
				this.wispr.SetProfileID(this.profileId);
			}
			else 
			{
				this.profileId = profileId;
				this.wispr.SetProfileID(this.profileId);
			}
			// Each profile change also re-points the interface at the phonebook in the files
			// directory.
			this.wispr.SetPhonebookPath(context.getFilesDir().getPath() + "/" + "wisprrules.dat");
		}
		else 
		{
			Log.v("Roamings sdk,setProfileId()","not call initialize");
		}
	}
	
	/**
	 * 设置升级服务器地址
	 * @param upServer 服务器地址
	 */
	@Override
	public void setUpdateServer(String upServer) 
	{
		if (this.m_bInitialized) 
		{
			this.wispr.SetUpdateServer(upServer);
		}
		else 
		{
			Log.v("Roamings sdk,setUpdateServer()","not call initialize");
		}
	}
	
	/**
	 * 检查配置更新
	 */	
	@Override
	public RoamingStatus update()
	{
		int status;
		RoamingStatus localReturn;
		try
		{
			if (this.m_bInitialized)
			{
				Log.v("RoamingsImpl", "NNNNNNNNNNNNNNNNNNNNNNNn  update dir " + context.getFilesDir().getPath() );
				status = this.wispr.Update();
				
				Log.v("WISPrInterface", "Update ****************************   " + status);
				String downloadPath = this.wispr.GetPbDownloadedPath();
				Log.v("WISPrInterface", "Update ****************************   " + downloadPath);
				// A null path throws here and is caught as ROAMING_FAILURE.
				if (!downloadPath.equals(""))
				{
					// Only status 0 with a path copies the download. Status 2 with a path becomes
					// 0 without copying, and other codes pass on to the ordinal mapping. With an
					// empty path, every status becomes 0.
					if (status == 0)
					{
						downloadPhonebook(downloadPath);
						// Re-sent after the copy so the interface is pointed at the file just
						// overwritten.
						wispr.SetPhonebookPath(context.getFilesDir().getPath() + "/" + "wisprrules.dat");
					}

					if (status == 2)
						status = 0;
				}
				else
				{
					//没有下载路径时视为成功
					status = 0;
				}
				Log.v("WISPrInterface", "status ****************************   " + status);
						
				RoamingStatus localRoamingStatus = RoamingStatus.values()[status];
				localReturn = localRoamingStatus;
			}
			else 
			{
				Log.v("Roamings sdk,update()","not call initialize");
				return RoamingStatus.ROAMING_FAILURE;
			}
		} catch (Exception e)
		{
			return RoamingStatus.ROAMING_FAILURE;
		}
		return localReturn;
	}


}
