/*
 * Parses a home-screen JSON reply into a code, a message and a HomeInfo tree. The tree holds a
 * flag, a banner, an app-mall block and a list of app groups, and every type in it is Serializable
 * so it can be passed as one serialized object. The constructor does all the parsing. Once "code"
 * is 0, banner and appMalls are always created even when their JSON objects are absent, while
 * their inner lists exist only when the object is present. Any exception, including a missing key
 * whose lookup returns null, is caught and logged, and everything assigned before it is kept.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeResponse implements Serializable {
	private int code;
	private String msg;
	private HomeInfo info;

	/**
	 * With "code" 0 but no "info" object, info is created and then the flag lookup throws, so
	 * getInfo returns a HomeInfo whose banner, appMalls and apps are all null.
	 */
	public HomeResponse(String responseStr) {
		try {

			JSONObject body = new JSONObject(responseStr);
			this.code = body.optInt("code");
			msg = body.optString("msg");

			// A non-zero code leaves info null, so getInfo then returns null.
			if (this.code == 0) {
				JSONObject homeInfo = body.optJSONObject("info");

				this.info = new HomeInfo();
				// optBoolean yields false when "flag" is missing.
				this.info.flag = homeInfo.optBoolean("flag");

				JSONObject banner = homeInfo.optJSONObject("banner");
				// The banner is always created, so callers get a non-null banner with default
				// fields when "banner" is missing.
				this.info.banner = new HomeInfo.HomeBanner();

				// An empty banner object still passes this test, so its fields get the defaults 0
				// and empty string and its tracks list is empty.
				if (banner != null && !banner.toString().isEmpty()) {
					this.info.banner.setActType(banner.optInt("acttype"));
					this.info.banner.setDesc(banner.optString("desc"));
					this.info.banner.setId(banner.optInt("id"));
					this.info.banner.setImg(banner.optString("img"));
					this.info.banner.setImgVt(banner.optInt("imgvt"));
					this.info.banner.setStid(banner.optString("stid"));
					this.info.banner.setTitle(banner.optString("title"));
					this.info.banner.setUri(banner.optString("uri"));
					
					JSONArray bannerTracks = banner.optJSONArray("tracks");
					// Created only inside this branch, so getTracks returns null when the reply
					// has no banner object.
					this.info.banner.tracks = new ArrayList<>();
					if (bannerTracks != null) {
						for (int i = 0; i < bannerTracks.length(); ++i) {
							JSONObject bannerTrack = bannerTracks
									.getJSONObject(i);
							HomeInfo.HomeBanner.HomeBannerTrack track = new HomeInfo.HomeBanner.HomeBannerTrack();
							track.setType(bannerTrack.optString("type"));
							track.setUrl(bannerTrack.optString("url"));
							this.info.banner.tracks.add(track);
						}
					}
				}

				JSONObject appmalls = homeInfo.optJSONObject("appmalls");
				// Like the banner, this is created even when "appmalls" is absent; its datas list
				// stays null in that case.
				info.appMalls = new HomeInfo.HomeAppMalls();
				if (appmalls != null && !appmalls.toString().isEmpty()) {
					this.info.appMalls.flag = appmalls
							.optString("flag");
					this.info.appMalls.name = appmalls.optString("name");
					this.info.appMalls.total = appmalls.optInt("total");

					JSONArray datas = appmalls.optJSONArray("datas");
					this.info.appMalls.datas = new ArrayList<>();
					if (datas != null) {
						for (int i = 0; i < datas.length(); ++i) {
							HomeInfo.HomeAppMalls.HomeAppMallItem mall = new HomeInfo.HomeAppMalls.HomeAppMallItem();
							// A non-object element makes getJSONObject throw, which stops the rest
							// of the parse, including apps.
							JSONObject tempObj = datas.getJSONObject(i);
							mall.appId = tempObj.optInt("appId");
							mall.appIntro = tempObj.optString("appIntro");
							mall.appName = tempObj.optString("appName");
							mall.appType = tempObj.optInt("appType");
							mall.bean = tempObj.optInt("bean");
							mall.detailUrl = tempObj.optString("detailUrl");
							mall.iconUrl = tempObj.optString("iconUrl");
							mall.packageName = tempObj
									.optString("packageName");
							mall.platform = tempObj.optInt("platform");
							mall.positionType = tempObj
									.optString("positionType");
							this.info.appMalls.datas.add(mall);
						}
					}
				}

				// Set before reading "apps", so a missing "apps" array, which makes apps.length()
				// throw, leaves an empty list rather than null.
				this.info.apps = new ArrayList<>();
				JSONArray apps = homeInfo.optJSONArray("apps");
				// Each group is added only after all its items parse. If a group lacks "datas",
				// the inner loop throws and that group and all later ones are dropped, while
				// earlier groups stay. Example: three groups where the second lacks "datas" give a
				// list holding just the first.
				for (int i = 0; i < apps.length(); ++i) {
					JSONObject appObj = apps.optJSONObject(i);
					HomeInfo.HomeAppGroup group = new HomeInfo.HomeAppGroup();
					group.flag = appObj.optString("flag");
					group.name = appObj.optString("name");
					group.total = appObj.optInt("total");

					JSONArray datas = appObj.optJSONArray("datas");
					group.datas = new ArrayList<>();

					// Items keep the array order of "datas"; total is copied as given and is not
					// compared with the number of items parsed.
					for (int j = 0; j < datas.length(); ++j) {
						JSONObject dataObj = datas.getJSONObject(j);
						HomeInfo.HomeAppGroup.HomeAppGroupItem item = new HomeInfo.HomeAppGroup.HomeAppGroupItem();
						item.appCategory = dataObj.optString("appCategory");
						item.appDesc = dataObj.optString("appDesc");
						item.appId = dataObj.optInt("appId");
						item.appIntro = dataObj.optString("appIntro");
						item.appName = dataObj.optString("appName");
						item.appSize = dataObj.optString("appSize");
						item.appType = dataObj.optInt("appType");
						item.appVersion = dataObj.optString("appVersion");
						item.bean = dataObj.optInt("bean");
						item.beanIntro = dataObj.optString("beanIntro");
						// The JSON key read here is "beanIntroH".
						item.beanIntroHint = dataObj.optString("beanIntroH");
						
						item.detailUrl = dataObj.optString("detailUrl");
						item.downloadUrl = dataObj.optString("downloadUrl");
						item.exchangeTicket = dataObj
								.optInt("exchangeTicket");
						item.iconUrl = dataObj.optString("iconUrl");
						item.pkgName = dataObj.optString("pkgName");
						item.status = dataObj.optInt("status");
						item.urlKey = dataObj.optString("urlKey");
						item.stid = dataObj.optString("stid");

						group.datas.add(item);
					}

					this.info.apps.add(group);
				}
			}

		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * 0 both for success and for text that could not be parsed as JSON.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Null when the code was non-zero or the text could not be parsed.
	 */
	public HomeInfo getInfo() {
		return info;
	}

	public static class HomeInfo implements Serializable {
		private boolean flag;
		private HomeBanner banner;
		private ArrayList<HashMap<String, Object>> extras = new ArrayList<>();
		private HomeAppMalls appMalls;
		
		private List<HomeAppGroup> apps;
		
		public boolean getFlag() {
			return this.flag;
		}
		
		public HomeBanner getBanner() {
			return this.banner;
		}
		
		public List getExtras() {
			return this.extras;
		}
		
		public HomeAppMalls getAppMalls() {
			return this.appMalls;
		}
		
		public List<HomeAppGroup> getApps() {
			return this.apps;
		}
		
		public static class HomeBanner implements Serializable {
			private int actType;
			private String desc;
			private String img;
			private int id;
			private int imgVt;
			private String stid;
			private String title;
			private String uri;
			private List<HomeBannerTrack> tracks;
			
			public static class HomeBannerTrack implements Serializable {
				private String type;
				private String url;

				public String getType() {
					return type;
				}

				public void setType(String type) {
					this.type = type;
				}

				public String getUrl() {
					return url;
				}

				public void setUrl(String url) {
					this.url = url;
				}
			}
			
			public List<HomeBannerTrack> getTracks(){
				return this.tracks;
			}
			
			public void setActType(int actType) {
				this.actType = actType;
			}

			public void setDesc(String desc) {
				this.desc = desc;
			}

			public int getActType() {
				return actType;
			}

			public void setImg(String img) {
				this.img = img;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getImg() {
				return img;
			}

			public void setStid(String stid) {
				this.stid = stid;
			}

			public void setImgVt(int imgVt) {
				this.imgVt = imgVt;
			}

			public String getStid() {
				return stid;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getTitle() {
				return title;
			}

			public void setUri(String uri) {
				this.uri = uri;
			}

			public String getUri() {
				return uri;
			}
		}
		
		public static class HomeAppMalls implements Serializable {
			private String flag;
			private String name;
			private int total;
			private List<HomeAppMallItem> datas;
			
			public static class HomeAppMallItem implements Serializable {
				private int appId;
				private String iconUrl;
				private String appName;
				private String detailUrl;
				private String packageName;
				private String appIntro;
				private int appType;
				private String positionType;
				private int bean;
				private int platform;
				
				public int getAppId() {
					return this.appId;
				}
				
				public String getIconUrl() {
					return this.iconUrl;
				}
			}
			
			public String getName() {
				return name;
			}
			
			public List<HomeAppMallItem> getDatas() {
				return this.datas;
			}
		}
		
		/**
		 * One named section of apps; flag, name and total come straight from the group object.
		 */
		public static class HomeAppGroup implements Serializable {
			private String flag;
			private String name;
			private int total;
			private List<HomeAppGroupItem> datas;
			
			public String getFlag() {
				return flag;
			}
			
			public String getName() {
				return name;
			}
			
			public int getTotal() {
				return total;
			}
			
			public List<HomeAppGroupItem> getDatas() {
				return this.datas;
			}
			
			public static class HomeAppGroupItem implements Serializable {
				private int appId;
				private String pkgName;
				private String downloadUrl;
				private String iconUrl;
				private int appType;
				private String appSize;
				private String beanIntro;
				private String appIntro;
				private String detailUrl;
				private String appCategory;
				private String appName;
				private int status;
				/**
				 * runtimeStatus and mode are not read from JSON; they start at 0 and 1 and change
				 * only through their setters.
				 */
				private int runtimeStatus = 0;
				private int mode = 1;
				private String appDesc;
				private String beanIntroHint;
				private int exchangeTicket;
				private String appVersion;
				private String urlKey;
				private int bean;
				private String stid;
				
				public String getStid() {
					return this.stid;
				}
				
				public void setMode(int mode) {
					this.mode = mode;
				}
				
				public int getMode() {
					return this.mode;
				}
				
				public void setRuntimeStatus(int rs) {
					this.runtimeStatus = rs;
				}
				
				public int getRuntimeStatus() {
					return this.runtimeStatus;
				}
				
				/**
				 * status is first set from the "status" key during parsing; this setter overwrites
				 * it.
				 */
				public void setStatus(int status) {
					this.status = status;
				}
				
				public int getAppId() {
					return this.appId;
				}
				
				public String getAppName() {
					return this.appName;
				}
				
				public String getAppSize() {
					return this.appSize;
				}
				
				public int getBean() {
					return this.bean;
				}
				
				public String getDetailUrl() {
					return this.detailUrl;
				}
				
				public String getDownloadUrl() {
					return this.downloadUrl;
				}
				
				public String getIconUrl() {
					return this.iconUrl;
				}
				
				public String getPkgName() {
					return this.pkgName;
				}
				
				public int getStatus() {
					return this.status;
				}
			}
		}
	}
}
