/*
 * Turns a JSON reply string into an ExchangeEntity holding a code, a message and an optional
 * InfoEntity tree. The InfoEntity holds one banner and a list of categories, each with its own
 * list of goods entries. All of the parsing happens in the constructor; the nested classes are
 * plain holders filled through their setters. The tree is built only when the code is 0 and an
 * "info" object is present; otherwise getInfo returns null.
 */
package com.nordetra.android.wlandialer.entity;

import android.text.TextUtils;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeEntity {

	/**
	 * Never throws in practice, because every exception is caught and logged below. A failure
	 * keeps whatever fields were set by then and sets code to -1, so a code of 0 means the whole
	 * reply was read.
	 */
	public ExchangeEntity(String resultData) throws JSONException {
		try {
			JSONObject resultObj = new JSONObject(resultData);
			// optInt gives 0 when "code" is missing or not numeric, so a reply with no code goes
			// down the success path below.
			code = resultObj.optInt("code");
			msg = resultObj.optString("msg");
			// Any non-zero code skips all of the parsing below, leaving info null and msg as the
			// server sent it.
			if (code == 0) {
				JSONObject datainfo = resultObj.optJSONObject("info");
				if(datainfo != null){
					JSONObject bannerInfo = datainfo.optJSONObject("banner");
					// Info is built whether or not a banner object is present, so "data" entries
					// are read either way.
					{
						info = new InfoEntity();
						// This replaces the banner that InfoEntity creates by default. When the
						// reply has no banner object, the else branch is skipped, so the banner
						// keeps its defaults (0, null) and its tracks list stays null.
						info.banner = new InfoEntity.BannerEntity();
						if (bannerInfo == null || "".equals(bannerInfo) || bannerInfo.toString().isEmpty()) {
						}else{
							info.banner.setActtype(bannerInfo.optInt("acttype"));
							info.banner.setDesc(bannerInfo.optString("desc"));
							info.banner.setId(bannerInfo.optInt("id"));
							info.banner.setImg(bannerInfo.optString("img"));
							info.banner.setImgvt(bannerInfo.optInt("imgvt"));
							info.banner.setStid(bannerInfo.optString("stid"));
							info.banner.setTitle(bannerInfo.optString("title"));
							info.banner.setUri(bannerInfo.optString("uri"));
							JSONArray trackArray = bannerInfo.optJSONArray("tracks");
							// The list is created whenever a banner object exists, even with no
							// "tracks" array, so tracks is null only when the banner itself was
							// absent.
							info.banner.tracks = new ArrayList<InfoEntity.BannerEntity.TracksEntity>();
							if (trackArray != null) {
								for (int i = 0; i < trackArray.length(); i++) {
									// getJSONObject throws on an entry that is not an object. The
									// catch then sets code to -1, and info keeps the banner built
									// so far with an empty data list.
									JSONObject jsonObject = trackArray.getJSONObject(i);
									InfoEntity.BannerEntity.TracksEntity te = new InfoEntity.BannerEntity.TracksEntity();
									te.setType(jsonObject.optString("type"));
									te.setUrl(jsonObject.optString("url"));
									info.banner.tracks.add(te);
								}
								
							}
						}
						
						// Categories are collected locally and attached at setData below only
						// after every entry has been read. A failure partway through therefore
						// leaves info.data as InfoEntity's default empty list, not a partial one.
						List<InfoEntity.DataEntity> infoArray = new ArrayList<InfoEntity.DataEntity>();
						JSONArray json= datainfo.optJSONArray("data");
						if (json == null || TextUtils.isEmpty(json.toString())) {
							
						}else{
							for (int i = 0; i < json.length(); i++) {
								InfoEntity.DataEntity dataEntity = new InfoEntity.DataEntity();
								InfoEntity.DataEntity.CategoryEntity ce = new InfoEntity.DataEntity.CategoryEntity();
								// optJSONObject(i) returns null for an entry that is not an
								// object, so the chained call throws and the parse ends with code
								// -1.
								JSONObject o = json.optJSONObject(i).optJSONObject("category");
								// With no category object, setCategory is never called and
								// getCategory returns null for this entry.
								if(o == null || o.toString().isEmpty()){
								}else{
									ce.setDeleted(o.optInt("deleted"));
									ce.setId(o.optInt("id"));
									ce.setName(o.optString("name"));
									dataEntity.setCategory(ce);
								}
								
								// Each category always gets a list, empty when its "data" array is
								// missing. For example, {"category":{"id":7},"data":[{"id":1}]}
								// yields one DataSecondEntity with id 1, 0 in the other int fields
								// and "" in the string fields, since optString gives "" for
								// missing keys.
								List<InfoEntity.DataEntity.DataSecondEntity> data = new ArrayList<InfoEntity.DataEntity.DataSecondEntity>();
								JSONArray j = json.optJSONObject(i).optJSONArray("data");
								if (j == null || TextUtils.isEmpty(j.toString())) {
								}else{
									for (int j1 = 0; j1 < j.length(); j1++) {
										InfoEntity.DataEntity.DataSecondEntity dse = new InfoEntity.DataEntity.DataSecondEntity();
										// A non-object goods entry gives null here, and the next
										// call throws into the catch.
										JSONObject dj = j.optJSONObject(j1);
										dse.setCategoryid(dj.optInt("categoryid"));
										dse.setExetimeDesc(dj.optString("exetimeDesc"));
										dse.setGoodsname(dj.optString("goodsname"));
										dse.setId(dj.optInt("id"));
										dse.setImg(dj.optString("img"));
										dse.setNeedpoint(dj.optInt("needpoint"));
										dse.setNeedticket(dj.optInt("needticket"));
										dse.setOperator(dj.optString("operator"));
										dse.setPointUnit(dj.optString("pointUnit"));
										dse.setStatus(dj.optInt("status"));
										dse.setStatusDesc(dj.optString("statusDesc"));
										dse.setTicketUnit(dj.optString("ticketUnit"));
										dse.setStid(dj.optString("stid"));
										data.add(dse);
									}
								}
								dataEntity.setData(data);
								infoArray.add(dataEntity);
							}
						}
						info.setData(infoArray);
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so callers receive a partly filled object, marked as
			// failed, rather than an exception.
			LogTool.e(e);
			code = -1;
		}
	}

	private String msg;
	private int code;
	/**
	 * Null unless code was 0 and the reply carried an "info" object.
	 */
	private InfoEntity info;

	public void setCode(int code) {
		this.code = code;
	}

	public void setInfo(InfoEntity info) {
		this.info = info;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public InfoEntity getInfo() {
		return info;
	}

	public String getMsg() {
		return msg;
	}

	public static class InfoEntity {
		/**
		 * Both defaults are replaced by the constructor, so these start values are seen only on
		 * instances made directly.
		 */
		private BannerEntity banner = new BannerEntity();
		private List<DataEntity> data = new ArrayList<DataEntity>();

		public void setData(List<DataEntity> data) {
			this.data = data;
		}

		public List<DataEntity> getData() {
			return data;
		}

		public void setBanner(BannerEntity banner) {
			this.banner = banner;
		}

		public BannerEntity getBanner() {
			return banner;
		}

		public static class DataEntity {
			/**
			 * Null when the reply entry had no category object.
			 */
			private CategoryEntity category;

			public void setCategory(CategoryEntity category) {
				this.category = category;
			}

			public void setData(List<DataSecondEntity> data) {
				this.data = data;
			}

			public CategoryEntity getCategory() {
				return category;
			}

			public List<DataSecondEntity> getData() {
				return data;
			}

			/**
			 * Null until setData is called; the constructor always sets it, even to an empty list.
			 */
			private List<DataSecondEntity> data;

			public static class CategoryEntity {
				private int deleted;
				private int id;
				private String name;

				public void setDeleted(int deleted) {
					this.deleted = deleted;
				}

				public void setId(int id) {
					this.id = id;
				}

				public void setName(String name) {
					this.name = name;
				}

				public int getDeleted() {
					return deleted;
				}

				public int getId() {
					return id;
				}

				public String getName() {
					return name;
				}
			}

			public static class DataSecondEntity {
				private int categoryid;
				private String exetimeDesc;
				private String goodsname;
				private String stid;
				public String getStid() {
					return stid;
				}
				public void setStid(String stid) {
					this.stid = stid;
				}
				private int id;
				private String img;
				private int needpoint;
				private int needticket;
				private String operator;
				private String pointUnit;
				private int status;
				private String statusDesc;
				private String ticketUnit;
				public void setCategoryid(int categoryid) {
					this.categoryid = categoryid;
				}
				public void setExetimeDesc(String exetimeDesc) {
					this.exetimeDesc = exetimeDesc;
				}
				public void setGoodsname(String goodsname) {
					this.goodsname = goodsname;
				}
				public void setId(int id) {
					this.id = id;
				}
				public void setImg(String img) {
					this.img = img;
				}
				public void setNeedpoint(int needpoint) {
					this.needpoint = needpoint;
				}
				public void setNeedticket(int needticket) {
					this.needticket = needticket;
				}
				public void setOperator(String operator) {
					this.operator = operator;
				}
				public void setPointUnit(String pointUnit) {
					this.pointUnit = pointUnit;
				}
				public void setStatus(int status) {
					this.status = status;
				}
				public void setStatusDesc(String statusDesc) {
					this.statusDesc = statusDesc;
				}
				public void setTicketUnit(String ticketUnit) {
					this.ticketUnit = ticketUnit;
				}
				public int getCategoryid() {
					return categoryid;
				}
				public String getExetimeDesc() {
					return exetimeDesc;
				}
				public String getGoodsname() {
					return goodsname;
				}
				public int getId() {
					return id;
				}
				public String getImg() {
					return img;
				}
				public int getNeedpoint() {
					return needpoint;
				}
				public int getNeedticket() {
					return needticket;
				}
				public String getOperator() {
					return operator;
				}
				public String getPointUnit() {
					return pointUnit;
				}
				public int getStatus() {
					return status;
				}
				public String getStatusDesc() {
					return statusDesc;
				}
				public String getTicketUnit() {
					return ticketUnit;
				}
			}
		}

		public static class BannerEntity {
			public List<TracksEntity> getTracks() {
				return tracks;
			}
			public void setTracks(List<TracksEntity> tracks) {
				this.tracks = tracks;
			}
			public static class TracksEntity {
				private String type;
				private String url;
				public void setType(String type) {
					this.type = type;
				}
				public void setUrl(String url) {
					this.url = url;
				}
				public String getType() {
					return type;
				}
				public String getUrl() {
					return url;
				}
			}
			
			/**
			 * Null until setTracks is called or the outer constructor assigns a list, which it
			 * does only when a banner object is present.
			 */
			private List<TracksEntity> tracks;
			private int acttype;
			private String desc;
			private int id;
			private String img;
			private int imgvt;
			private String stid;
			private String title;
			private String uri;

			public void setActtype(int acttype) {
				this.acttype = acttype;
			}

			public void setDesc(String desc) {
				this.desc = desc;
			}

			public void setId(int id) {
				this.id = id;
			}

			public void setImg(String img) {
				this.img = img;
			}

			public void setImgvt(int imgvt) {
				this.imgvt = imgvt;
			}

			public void setStid(String stid) {
				this.stid = stid;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setUri(String uri) {
				this.uri = uri;
			}

			public int getActtype() {
				return acttype;
			}

			public String getDesc() {
				return desc;
			}

			public int getId() {
				return id;
			}

			public String getImg() {
				return img;
			}

			public int getImgvt() {
				return imgvt;
			}

			public String getStid() {
				return stid;
			}

			public String getTitle() {
				return title;
			}

			public String getUri() {
				return uri;
			}
		}
	}
}
