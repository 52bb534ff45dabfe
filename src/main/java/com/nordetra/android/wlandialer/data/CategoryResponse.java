/*
 * Turns a JSON reply text into a code, a message and a tree of category data. The constructor does
 * all parsing at once, and the getters expose the result afterwards. The tree is built only when
 * "code" is 0 and both an "info" object and a "banner" object inside it exist. The category groups
 * under "info.data" are read within that same branch, so a reply without a banner yields no
 * categories either. Each group pairs a category header with its list of goods, and any parse
 * error is logged while everything set before it is kept.
 */
package com.nordetra.android.wlandialer.data;

import android.text.TextUtils;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryResponse {
	private int code;
	private String msg;
	/**
	 * Stays null unless the banner branch in the constructor is reached, so callers should test
	 * getResult for null rather than rely on getCode alone.
	 */
	private CategoryData info;

	/**
	 * Unparsable text throws inside the try, so code keeps its default 0 and info stays null; a
	 * caller then sees the same code as a successful reply that has no data.
	 */
	public CategoryResponse(String responseStr) {
		try {
			JSONObject body = new JSONObject(responseStr);

			// optInt and optString yield 0 and an empty string for missing keys, so absent fields
			// never throw here.
			this.code = body.optInt("code");
			msg = body.optString("msg");
			// Any non-zero code skips all data parsing, leaving only code and msg set.
			if (this.code == 0) {
				JSONObject infoObj = body.optJSONObject("info");
				if(infoObj != null){
					JSONObject banner = infoObj.optJSONObject("banner");
					if(banner != null) {
						// Creating the holder here gives it a default banner and category list,
						// which the parsed values below replace.
						this.info = new CategoryData();
						this.info.banner = new CategoryData.CategoryBanner();
						if ("".equals(banner) || banner.toString().isEmpty()) {
						} else {
							this.info.banner.setActType(banner.optInt("acttype"));
							this.info.banner.setDesc(banner.optString("desc"));
							this.info.banner.setId(banner.optInt("id"));
							this.info.banner.setImg(banner.optString("img"));
							this.info.banner.setImgVt(banner.optInt("imgvt"));
							this.info.banner.setStid(banner.optString("stid"));
							this.info.banner.setTitle(banner.optString("title"));
							this.info.banner.setUri(banner.optString("uri"));
							
							JSONArray bannerTracks = banner.optJSONArray("tracks");
							// The track list is created before the null check, so a banner without
							// "tracks" still has an empty, non-null list.
							this.info.banner.tracks = new ArrayList<>();
							if (bannerTracks != null) {
								for (int i = 0; i < bannerTracks.length(); ++i) {
									// getJSONObject throws on a non-object element, which aborts
									// the whole parse through the outer catch.
									JSONObject bannerTrack = bannerTracks
											.getJSONObject(i);
									CategoryData.CategoryBanner.CategoryBannerTrack track = new CategoryData.CategoryBanner.CategoryBannerTrack();
									track.setType(bannerTrack.optString("type"));
									track.setUrl(bannerTrack.optString("url"));
									this.info.banner.tracks.add(track);
								}
							}
						}
						// Example: "data":[{"category":{"id":3,"name":"x"},"data":[{..},{..}]}]
						// gives one group whose header has id 3 and which holds two goods.
						List<CategoryData.CategoryGroup> categories = new ArrayList<>();
						JSONArray datas = infoObj.optJSONArray("data");
						if(datas != null){
							if(TextUtils.isEmpty(datas.toString())){
							} else {
								// Groups are appended in array order, so a list index matches the
								// position in "data".
								for(int i = 0 ; i < datas.length() ; ++i){
									CategoryData.CategoryGroup group = new CategoryData.CategoryGroup();
									CategoryData.CategoryGroup.CategoryGroupInfo gpInfo = new CategoryData.CategoryGroup.CategoryGroupInfo();
									// A null element at index i makes this call throw and ends
									// parsing; a missing "category" key only leaves that group's
									// header null.
									JSONObject info = datas.optJSONObject(i).optJSONObject("category");
									if(info == null || info.toString().isEmpty()){
									} else {
										gpInfo.setDeleted(info.optInt("deleted"));
										gpInfo.setId(info.optInt("id"));
										gpInfo.setName(info.optString("name"));
										group.setInfo(gpInfo);
									}
									// Goods are collected into a fresh list per group, and an
									// absent inner "data" array leaves it empty rather than null.
									List<CategoryData.CategoryGroup.CategoryGoods> goods = new ArrayList<>();
									JSONArray goodsArray = datas.optJSONObject(i).optJSONArray("data");
									if(goodsArray != null){
										if(TextUtils.isEmpty(goodsArray.toString())){
										} else {
											for(int j = 0 ; j < goodsArray.length() ; ++j){
												CategoryData.CategoryGroup.CategoryGoods item = new CategoryData.CategoryGroup.CategoryGoods();
												JSONObject itemObj = goodsArray.optJSONObject(j);
												item.setCategoryId(itemObj.optInt("categoryid"));
												item.setExeTimeDesc(itemObj.optString("exetimeDesc"));
												item.setGoodsName(itemObj.optString("goodsname"));
												item.setId(itemObj.optInt("id"));
												item.setImg(itemObj.optString("img"));
												item.setNeedPoint(itemObj.optInt("needpoint"));
												item.setNeedTicket(itemObj.optInt("needticket"));
												item.setOperator(itemObj.optString("operator"));
												item.setPointUnit(itemObj.optString("pointUnit"));
												item.setStatus(itemObj.optInt("status"));
												item.setStatusDesc(itemObj.optString("statusDesc"));
												item.setTicketUnit(itemObj.optString("ticketUnit"));
												item.setStid(itemObj.optString("stid"));
												goods.add(item);
											}
										}
									}
									group.setGoods(goods);
									categories.add(group);
								}
							}
						}
						// Runs even when "data" is absent, in which case it stores an empty list.
						this.info.setCategories(categories);
					}
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	/**
	 * 0 on success, and also when the text could not be parsed.
	 */
	public int getCode() {
		return code;
	}
	public CategoryData getResult() {
		return info;
	}
	
	public static class CategoryData {
		private List<CategoryGroup> categories;
		private CategoryBanner banner;
		/**
		 * Both fields start non-null; the outer constructor then overwrites them with parsed
		 * values.
		 */
		public CategoryData(){
			this.banner = new CategoryData.CategoryBanner();
			this.categories = new ArrayList<>();
		}
		public List<CategoryGroup> getCategories() {
			return categories;
		}
		public void setCategories(List<CategoryGroup> categories) {
			this.categories = categories;
		}
		public CategoryBanner getBanner() {
			return banner;
		}
		public static class CategoryBanner {
			private int actType;
			private String desc;
			private String img;
			private int id;
			private int imgVt;
			private String stid;
			private String title;
			private String uri;
			private List<CategoryBannerTrack> tracks;
			
			public static class CategoryBannerTrack {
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
			
			public List<CategoryBannerTrack> getTracks(){
				return this.tracks;
			}
			
			public void setDesc(String desc) {
				this.desc = desc;
			}

			public void setActType(int actType) {
				this.actType = actType;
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

			/**
			 * Returns the value parsed from the "img" key.
			 */
			public String getPicUrl() {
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

			/**
			 * Returns the value parsed from the "uri" key, not a track url.
			 */
			public String getUrl() {
				return uri;
			}
			
		}
		
		public static class CategoryGroup {
			private CategoryGroupInfo info;
			private List<CategoryGoods> goods;
			public CategoryGroupInfo getInfo() {
				return info;
			}
			public void setGoods(List<CategoryGoods> goods) {
				this.goods = goods;
			}
			public void setInfo(CategoryGroupInfo info) {
				this.info = info;
			}
			public List<CategoryGoods> getGoods(){
				return this.goods;
			}
			
			public static class CategoryGroupInfo {
				private int deleted;
				private int id;
				private String name;
				/**
				 * Returns the category id parsed from "id"; there is no separate type field.
				 */
				public int getType() {
					return id;
				}
				public void setName(String name) {
					this.name = name;
				}
				public void setDeleted(int deleted) {
					this.deleted = deleted;
				}
				/**
				 * Returns the name parsed from "name".
				 */
				public String getTitle() {
					return name;
				}
				public void setId(int id) {
					this.id = id;
				}
			}
			
			public static class CategoryGoods {
				private int categoryId;
				private int status;
				private String exeTimeDesc;
				private int id;
				private String img;
				private String operator;
				private int needPoint;
				private String pointUnit;
				private String ticketUnit;
				private int needTicket;
				private String goodsName;
				private String statusDesc;
				private String stid;
				
				/**
				 * Returns the value parsed from "stid".
				 */
				public String getCode() {
					return stid;
				}
				public void setStid(String stid) {
					this.stid = stid;
				}
				public void setCategoryId(int categoryId) {
					this.categoryId = categoryId;
				}
				public String getGoodsName() {
					return goodsName;
				}
				public void setExeTimeDesc(String exeTimeDesc) {
					this.exeTimeDesc = exeTimeDesc;
				}
				public void setId(int id) {
					this.id = id;
				}
				public int getGoodsId() {
					return id;
				}
				public String getName() {
					return goodsName;
				}
				public void setGoodsName(String goodsName) {
					this.goodsName = goodsName;
				}
				public void setNeedPoint(int needPoint) {
					this.needPoint = needPoint;
				}
				public String getImg() {
					return img;
				}
				public void setImg(String img) {
					this.img = img;
				}
				public void setNeedTicket(int needTicket) {
					this.needTicket = needTicket;
				}
				public int getNeedPoint() {
					return needPoint;
				}
				/**
				 * Same value as getNeedPoint, parsed from "needpoint".
				 */
				public int getPrice() {
					return needPoint;
				}
				public void setOperator(String operator) {
					this.operator = operator;
				}
				public void setStatus(int status) {
					this.status = status;
				}
				public int getNeedTicket() {
					return needTicket;
				}
				/**
				 * Same value as getNeedTicket, parsed from "needticket".
				 */
				public int getExtraPrice() {
					return needTicket;
				}
				public void setPointUnit(String pointUnit) {
					this.pointUnit = pointUnit;
				}
				public String getPointUnit() {
					return pointUnit;
				}
				/**
				 * Same value as getPointUnit.
				 */
				public String getPriceUnit() {
					return pointUnit;
				}
				public void setStatusDesc(String statusDesc) {
					this.statusDesc = statusDesc;
				}
				public String getStatusDesc() {
					return statusDesc;
				}
				public void setTicketUnit(String ticketUnit) {
					this.ticketUnit = ticketUnit;
				}
				public String getTicketUnit() {
					return ticketUnit;
				}
				/**
				 * Same value as getTicketUnit.
				 */
				public String getExtraPriceUnit() {
					return ticketUnit;
				}
			}
		}
	}
}
