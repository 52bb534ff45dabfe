/*
 * Parses the bean-earning ad-slot reply into a tree of serialisable holders: a top-level reply, an
 * info node with a boolean flag, one banner with tracking records, one app-mall group of app
 * entries, and a list of app groups, each with its own app entries. All parsing runs in the
 * constructor in a fixed order (banner, then app mall, then app groups), walking each array in
 * order. Any exception ends the walk and is logged, and whatever was filled before it is kept, so
 * later parts may stay null. Nested holders are created as soon as parsing reaches them, even when
 * the reply lacks them, and keys missing inside them fall back to 0, false or empty strings.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挣贝广告位实体类
 */
public class EarnBeanEntity implements Serializable {

    /**
     * Reply for the bean-earning ad slot. code and msg are always read; info is read only when
     * code is 0. Built only by the constructor's parsing; a reply that is not JSON leaves code at -1.
     */
    private int code = -1;
    private InfoEntity info;
    private String msg;

    /**
     * Only code and msg are certain to be set once the JSON parses; everything after them may stop
     * part way, because any exception is caught below and only logged.
     */
    public EarnBeanEntity(String json) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(json);
            code = jsonObject.optInt("code");
            msg = jsonObject.optString("msg");
            // A reply with no code key reads as 0 and also enters here; for example, {"msg":"x"}
            // goes on to read info, finds none, and ends with an empty info object.
            if (code == 0) {
                //  data
                JSONObject infoObject = jsonObject.optJSONObject("info");
                // info is assigned before its parts are read, so a failure further down leaves it
                // non-null and partly filled: parts parsed before the failure are set and later
                // ones stay null.
                info = new InfoEntity();
                info.setFlag(infoObject.optBoolean("flag"));

                //  banner
                JSONObject bannerObject = infoObject.optJSONObject("banner");
                // The banner holder is created whether or not the reply has one; with no banner
                // object its fields keep Java defaults, meaning null strings, zero ints and null
                // tracks.
                info.setBanner(new InfoEntity.BannerEntity());
                // An empty banner object serialises as "{}", so it still enters this branch and
                // gets empty strings, zeros and an empty tracks list.
                if (bannerObject != null && !bannerObject.toString().isEmpty()) {


                    info.getBanner().setActtype(bannerObject.optInt("acttype"));
                    info.getBanner().setDesc(bannerObject.optString("desc"));
                    info.getBanner().setId(bannerObject.optInt("id"));
                    info.getBanner().setImg(bannerObject.optString("img"));
                    info.getBanner().setImgvt(bannerObject.optInt("imgvt"));
                    info.getBanner().setStid(bannerObject.optString("stid"));
                    info.getBanner().setTitle(bannerObject.optString("title"));
                    info.getBanner().setUri(bannerObject.optString("uri"));
                    JSONArray tracksArray = bannerObject.optJSONArray("tracks");
                    // tracks is created for any banner object, so it is non-null here even without
                    // a tracks array.
                    info.getBanner().tracks = new ArrayList<>();
                    if (tracksArray != null) {
                        for (int i = 0; i < tracksArray.length(); i++) {
                            // A tracks element that is not an object makes getJSONObject throw,
                            // which ends all parsing and leaves appmalls and apps null.
                            JSONObject tracksObject = tracksArray.getJSONObject(i);
                            InfoEntity.BannerEntity.TracksEntity tracksEntity = new InfoEntity.BannerEntity.TracksEntity();
                            tracksEntity.setType(tracksObject.optString("type"));
                            tracksEntity.setUrl(tracksObject.optString("url"));
                            info.getBanner().tracks.add(tracksEntity);

                        }
                    }
                }

                //  appmalls
                JSONObject appmallsObject = infoObject.optJSONObject("appmalls");

                // Same pattern as the banner: the holder exists from here on and keeps default
                // fields when the reply has no appmalls object.
                info.setAppmalls(new InfoEntity.AppmallsEntity());
                if (appmallsObject != null && !appmallsObject.toString().isEmpty()) {
                    info.getAppmalls().setFlag(appmallsObject.optString("flag"));
                    info.getAppmalls().setName(appmallsObject.optString("name"));
                    // total is taken from the reply as given and is not derived from the size of
                    // datas.
                    info.getAppmalls().setTotal(appmallsObject.optInt("total"));

                    JSONArray datasArray = appmallsObject.optJSONArray("datas");
                    // datas is an empty list, not null, whenever the appmalls object exists.
                    info.getAppmalls().datas = new ArrayList<>();
                    if (datasArray != null) {
                        for (int i = 0; i < datasArray.length(); i++) {
                            InfoEntity.AppmallsEntity.DatasEntity datasEntity = new InfoEntity.AppmallsEntity.DatasEntity();

                            JSONObject datasObject = datasArray.getJSONObject(i);
                            // App-mall entries read the key packageName, while entries under apps
                            // read pkgName.
                            datasEntity.setAppId(datasObject.optInt("appId"));
                            datasEntity.setAppIntro(datasObject.optString("appIntro"));
                            datasEntity.setAppName(datasObject.optString("appName"));
                            datasEntity.setAppType(datasObject.optInt("appType"));
                            datasEntity.setBean(datasObject.optInt("bean"));
                            datasEntity.setDetailUrl(datasObject.optString("detailUrl"));
                            datasEntity.setIconUrl(datasObject.optString("iconUrl"));
                            datasEntity.setPackageName(datasObject.optString("packageName"));
                            datasEntity.setPlatform(datasObject.optInt("platform"));
                            datasEntity.setPositionType(datasObject.optString("positionType"));
                            info.getAppmalls().datas.add(datasEntity);

                        }
                    }
                }

                //  apps


                info.setApps(new ArrayList<InfoEntity.AppsEntity>());
                // apps was just set to an empty list, so it is non-null from here on. When the
                // reply has no apps array, optJSONArray returns null and the length call in the
                // loop throws, ending parsing with apps empty.
                JSONArray appsArray = infoObject.optJSONArray("apps");
                for (int i = 0; i < appsArray.length(); i++) {

                    // A group element that is not an object gives null here and the flag read
                    // throws, so that group and all later ones are dropped.
                    JSONObject datasObject = appsArray.optJSONObject(i);
                    InfoEntity.AppsEntity appsEntity = new InfoEntity.AppsEntity();
                    appsEntity.setFlag(datasObject.optString("flag"));
                    appsEntity.setName(datasObject.optString("name"));
                    appsEntity.setTotal(datasObject.optInt("total"));


                    JSONArray datasArray = datasObject.optJSONArray("datas");
                    appsEntity.datas = new ArrayList<>();
                    // A group without a datas array throws at the length call; because the group
                    // is appended only at the end of its body, it is lost along with any later
                    // groups, while earlier groups stay in apps.
                    for (int j = 0; j < datasArray.length(); j++) {

                        JSONObject dataObject = datasArray.getJSONObject(j);
                        InfoEntity.AppsEntity.DatasEntity datasEntity = new InfoEntity.AppsEntity.DatasEntity();

                        datasEntity.setAppCategory(dataObject.optString("appCategory"));
                        datasEntity.setAppDesc(dataObject.optString("appDesc"));
                        datasEntity.setAppId(dataObject.optInt("appId"));
                        datasEntity.setAppIntro(dataObject.optString("appIntro"));
                        datasEntity.setAppName(dataObject.optString("appName"));
                        datasEntity.setAppSize(dataObject.optString("appSize"));
                        datasEntity.setAppType(dataObject.optInt("appType"));
                        datasEntity.setAppVersion(dataObject.optString("appVersion"));
                        datasEntity.setBean(dataObject.optInt("bean"));
                        datasEntity.setBeanIntro(dataObject.optString("beanIntro"));
                        datasEntity.setBeanIntroH(dataObject.optString("beanIntroH"));
                        datasEntity.setDetailUrl(dataObject.optString("detailUrl"));
                        datasEntity.setDownloadUrl(dataObject.optString("downloadUrl"));
                        datasEntity.setExchangeTicket(dataObject.optInt("exchangeTicket"));
                        datasEntity.setIconUrl(dataObject.optString("iconUrl"));
                        datasEntity.setPkgName(dataObject.optString("pkgName"));
                        datasEntity.setStatus(dataObject.optInt("status"));
                        datasEntity.setUrlKey(dataObject.optString("urlKey"));
                        datasEntity.setStid(dataObject.optString("stid"));
                        appsEntity.datas.add(datasEntity);
                    }
                    // Appending after the inner loop means every group that reaches apps carries
                    // its complete datas list.
                    info.getApps().add(appsEntity);
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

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

    /**
     * Serializable like every nested type here, so the whole tree can be serialised; that succeeds
     * only if every value held in list is itself serialisable, since list stores plain Objects.
     */
    public static class InfoEntity implements Serializable {
        /**
         * Created once and never replaced: setList copies into this same instance, so a reference
         * obtained from getList reflects later setList calls.
         */
        private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        private BannerEntity banner;
        private AppmallsEntity appmalls;
        private List<AppsEntity> apps;
        /**
         * Read with optBoolean, so a missing or non-boolean flag becomes false.
         */
        private boolean flag;

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setBanner(BannerEntity banner) {
            this.banner = banner;
        }

        public BannerEntity getBanner() {
            return banner;
        }

        /**
         * Returns the live list as a raw List, not a copy; changes made through it change this
         * entity.
         */
        public List getList() {
            return list;
        }

        /**
         * Clears before copying, so passing the list returned by getList leaves it empty; a null
         * argument throws after the clear, also leaving it empty.
         */
        public void setList(List list) {
            this.list.clear();
            this.list.addAll(list);
        }

        public void setAppmalls(AppmallsEntity appmalls) {
            this.appmalls = appmalls;
        }

        public void setApps(List<AppsEntity> apps) {
            this.apps = apps;
        }

        public AppmallsEntity getAppmalls() {
            return appmalls;
        }

        public List<AppsEntity> getApps() {
            return apps;
        }

        /**
         * Single banner ad; the outer constructor writes tracks directly instead of calling
         * setTracks.
         */
        public static class BannerEntity implements Serializable {

            private int acttype;
            private String desc;
            private int id;
            private String img;
            private int imgvt;
            private String stid;
            private String title;
            private String uri;
            /**
             * null when the reply has no banner object, otherwise a list in reply order, possibly
             * empty.
             */
            private List<TracksEntity> tracks;

            public List<TracksEntity> getTracks() {
                return tracks;
            }

            public void setTracks(List<TracksEntity> tracks) {
                this.tracks = tracks;
            }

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


            /**
             * One tracking record with a type and a url, each an empty string when the reply omits
             * it.
             */
            public static class TracksEntity implements Serializable {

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
        }

        /**
         * App-mall group; its flag is a string, unlike the boolean flag on InfoEntity.
         */
        public static class AppmallsEntity implements Serializable {
            private String flag;
            private String name;
            private int total;
            /**
             * Non-null whenever the reply had an appmalls object, filled in the order of the datas
             * array.
             */
            private List<DatasEntity> datas;

            public void setFlag(String flag) {
                this.flag = flag;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public void setDatas(List<DatasEntity> datas) {
                this.datas = datas;
            }

            public String getFlag() {
                return flag;
            }

            public String getName() {
                return name;
            }

            public int getTotal() {
                return total;
            }

            public List<DatasEntity> getDatas() {
                return datas;
            }

            /**
             * One app-mall entry, filled from a single datas element by the outer constructor.
             */
            public static class DatasEntity implements Serializable {

                private int appId;
                private String appIntro;
                private String appName;
                private int appType;
                private int bean;
                private String detailUrl;
                private String downloadUrl;
                private String iconUrl;
                private String packageName;
                private int platform;
                private String positionType;

                public void setAppId(int appId) {
                    this.appId = appId;
                }

                public void setAppIntro(String appIntro) {
                    this.appIntro = appIntro;
                }

                public void setAppName(String appName) {
                    this.appName = appName;
                }

                public void setAppType(int appType) {
                    this.appType = appType;
                }

                public void setBean(int bean) {
                    this.bean = bean;
                }

                public void setDetailUrl(String detailUrl) {
                    this.detailUrl = detailUrl;
                }

                public void setDownloadUrl(String downloadUrl) {
                    this.downloadUrl = downloadUrl;
                }

                public void setIconUrl(String iconUrl) {
                    this.iconUrl = iconUrl;
                }

                public void setPackageName(String packageName) {
                    this.packageName = packageName;
                }

                public void setPlatform(int platform) {
                    this.platform = platform;
                }

                public void setPositionType(String positionType) {
                    this.positionType = positionType;
                }

                public int getAppId() {
                    return appId;
                }

                public String getAppIntro() {
                    return appIntro;
                }

                public String getAppName() {
                    return appName;
                }

                public int getAppType() {
                    return appType;
                }

                public int getBean() {
                    return bean;
                }

                public String getDetailUrl() {
                    return detailUrl;
                }

                public String getDownloadUrl() {
                    return downloadUrl;
                }

                public String getIconUrl() {
                    return iconUrl;
                }

                public String getPackageName() {
                    return packageName;
                }

                public int getPlatform() {
                    return platform;
                }

                public String getPositionType() {
                    return positionType;
                }
            }
        }


        /**
         * One app group read from an apps element; datas is written directly by the outer
         * constructor.
         */
        public static class AppsEntity implements Serializable {
            private String flag;
            private String name;
            private int total;
            /**
             * Holds the group's entries in reply order; a group only reaches apps after this list
             * is complete.
             */
            private List<DatasEntity> datas;

            public void setFlag(String flag) {
                this.flag = flag;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public void setDatas(List<DatasEntity> datas) {
                this.datas = datas;
            }

            public String getFlag() {
                return flag;
            }

            public String getName() {
                return name;
            }

            public int getTotal() {
                return total;
            }

            public List<DatasEntity> getDatas() {
                return datas;
            }

            /**
             * One app entry; every field except progress and maxProgress comes from the reply,
             * with missing keys becoming 0 or an empty string.
             */
            public static class DatasEntity implements Serializable {

                private String appCategory;
                private String appDesc;
                private int appId;
                private String appIntro;
                private String appName;
                private String appSize;
                private int appType;
                private String appVersion;
                private int bean;
                private String beanIntro;
                private String beanIntroH;
                private String detailUrl;
                private String downloadUrl;
                private int exchangeTicket;
                private String iconUrl;
                private String pkgName;
                private int status;
                private String urlKey;
                private String stid;
                /**
                 * Not part of the reply: progress starts at 0 and maxProgress at 1, and both
                 * change only through their setters.
                 */
                private int progress = 0;
                private int maxProgress = 1;

                public String getStid() {
                    return stid;
                }

                public void setStid(String stid) {
                    this.stid = stid;
                }

                public int getMaxProgress() {
                    return maxProgress;
                }

                public void setMaxProgress(int maxProgress) {
                    this.maxProgress = maxProgress;
                }

                public int getProgress() {
                    return progress;
                }

                /**
                 * Stored as given, with no bounds check against maxProgress.
                 */
                public void setProgress(int progress) {
                    this.progress = progress;
                }

                public void setAppCategory(String appCategory) {
                    this.appCategory = appCategory;
                }

                public void setAppDesc(String appDesc) {
                    this.appDesc = appDesc;
                }

                public void setAppId(int appId) {
                    this.appId = appId;
                }

                public void setAppIntro(String appIntro) {
                    this.appIntro = appIntro;
                }

                public void setAppName(String appName) {
                    this.appName = appName;
                }

                public void setAppSize(String appSize) {
                    this.appSize = appSize;
                }

                public void setAppType(int appType) {
                    this.appType = appType;
                }

                public void setAppVersion(String appVersion) {
                    this.appVersion = appVersion;
                }

                public void setBean(int bean) {
                    this.bean = bean;
                }

                public void setBeanIntro(String beanIntro) {
                    this.beanIntro = beanIntro;
                }

                public void setBeanIntroH(String beanIntroH) {
                    this.beanIntroH = beanIntroH;
                }

                public void setDetailUrl(String detailUrl) {
                    this.detailUrl = detailUrl;
                }

                public void setDownloadUrl(String downloadUrl) {
                    this.downloadUrl = downloadUrl;
                }

                public void setExchangeTicket(int exchangeTicket) {
                    this.exchangeTicket = exchangeTicket;
                }

                public void setIconUrl(String iconUrl) {
                    this.iconUrl = iconUrl;
                }

                public void setPkgName(String pkgName) {
                    this.pkgName = pkgName;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public void setUrlKey(String urlKey) {
                    this.urlKey = urlKey;
                }

                public String getAppCategory() {
                    return appCategory;
                }

                public String getAppDesc() {
                    return appDesc;
                }

                public int getAppId() {
                    return appId;
                }

                public String getAppIntro() {
                    return appIntro;
                }

                public String getAppName() {
                    return appName;
                }

                public String getAppSize() {
                    return appSize;
                }

                public int getAppType() {
                    return appType;
                }

                public String getAppVersion() {
                    return appVersion;
                }

                public int getBean() {
                    return bean;
                }

                public String getBeanIntro() {
                    return beanIntro;
                }

                public String getBeanIntroH() {
                    return beanIntroH;
                }

                public String getDetailUrl() {
                    return detailUrl;
                }

                public String getDownloadUrl() {
                    return downloadUrl;
                }

                public int getExchangeTicket() {
                    return exchangeTicket;
                }

                public String getIconUrl() {
                    return iconUrl;
                }

                public String getPkgName() {
                    return pkgName;
                }

                public int getStatus() {
                    return status;
                }

                public String getUrlKey() {
                    return urlKey;
                }
            }
        }
    }
}
