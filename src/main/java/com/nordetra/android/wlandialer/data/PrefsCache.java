/*
 * Process-wide cache of the card number, cuid, session token, type, mode and a daily interval. It
 * is loaded once through LocalDataDao.loadUserInfo, and each setter writes through to
 * LocalDataDao. Setters and most getters lock on the class object, so they serialize with each
 * other and with singleton creation. The interval falls back to 30 when a new calendar day is
 * detected. loadSessionId marks the application ready the first time it sees a non-empty token.
 */
package com.nordetra.android.wlandialer.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.WlanApplication;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.util.WlanUtils;

import java.util.Date;

public class PrefsCache {

    /**
     * volatile so that the unlocked first read in getInstance sees a fully assigned reference.
     */
    private static volatile PrefsCache instance;
    private String cardNo;
    private String cuid;
    private String sessionId;
    private int type, mode;
    private int interval;
    /**
     * Date of the last interval stamp. It stays null until restore receives a positive time,
     * setInterval stamps it, or getInterval resets it.
     */
    private Date lastDate;
    private SQLiteDatabase database = null;

    /**
     * These defaults hold until restore runs: interval 30, mode 0 and an empty session id, so
     * hasSessionId is false.
     */
    public PrefsCache() {
        interval = 30;
        mode = 0;
        sessionId = "";
    }

    public static PrefsCache getInstance() {
        // The outer check skips locking once the instance exists. The inner check under the lock
        // stops two threads from both loading. The field is assigned only after loadUserInfo
        // returns.
        if (instance == null) {
            synchronized (PrefsCache.class) {
                if (instance == null) {
                    instance = LocalDataDao.loadUserInfo(new PrefsCache());
                }
            }
        }
        return instance;
    }

    /**
     * Compares the day of month, year and month of now with lastDate using the Date getters, which
     * work in the default time zone. A null lastDate counts as a different day.
     */
    private boolean isSameDay() {
        try {
            Date now = new Date(System.currentTimeMillis());
            return lastDate != null
                    && now.getDate() == lastDate.getDate()
                    && now.getYear() == lastDate.getYear()
                    && now.getMonth() == lastDate.getMonth();
        } catch (Exception e) {
            LogTool.e(e);
        }
        return false;
    }

    public int getMode() {
        synchronized (PrefsCache.class) {
            return mode;
        }
    }

    public String loadSessionId(Context context) {
        synchronized (PrefsCache.class) {
            try {
                // Only the first call that finds a non-empty token while the application's ready
                // flag is false triggers WlanUtils.checkTokenIfPresent. Setting ready first keeps
                // later calls from repeating the check. The token is returned either way.
                if (!TextUtils.isEmpty(sessionId) && !WlanApplication.getInstance().ready) {
                    WlanApplication.getInstance().ready = true;
                    WlanUtils.checkTokenIfPresent(context);
                }
            } catch (Exception e) {
                LogTool.e(e);
            }

            return sessionId;
        }
    }

    public void setMode(int mode) {
        synchronized (PrefsCache.class) {
            // Each setter persists through LocalDataDao before updating the field, so if the DAO
            // call throws, the in-memory value stays unchanged.
            LocalDataDao.setTicket(mode);
            this.mode = mode;
        }
    }

    public void setCardNo(String cardNo) {
        synchronized (PrefsCache.class) {
            LocalDataDao.setNick(cardNo);
            this.cardNo = cardNo;
        }

    }

    /**
     * Fills the fields directly, without taking the lock or writing to LocalDataDao. A lastDate of
     * 0 or less leaves the stored date as it was.
     */
    public void restore(String cardNo, String cuid, int type, int mode, String token, int freeMin, long lastDate) {

        this.cardNo = cardNo;
        this.cuid = cuid;
        this.type = type;
        this.mode = mode;
        this.sessionId = token;
        this.interval = freeMin;
        if (lastDate > 0) {
            this.lastDate = new Date(lastDate);
        }
    }

    public void setType(int type) {
        synchronized (PrefsCache.class) {
            LocalDataDao.setBean(type);
            this.type = type;
        }
    }

    public void setCuid(String cuid) {
        synchronized (PrefsCache.class) {
            LocalDataDao.setHeadImg(cuid);
            this.cuid = cuid;
        }
    }

    public String getCardNo() {
        synchronized (PrefsCache.class) {
            return cardNo;
        }
    }

    /**
     * The date is stamped only when none exists yet, so later calls change the interval without
     * moving lastDate.
     */
    public void setInterval(int min) {
        synchronized (PrefsCache.class) {
            try {
                interval = min;
                LocalDataDao.setFreeMin(min);
                if (lastDate == null) {
                    long today = System.currentTimeMillis();
                    lastDate = new Date(today);
                    LocalDataDao.setDate(today);
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }

    public void setSessionId(String token) {
        synchronized (PrefsCache.class) {
            LocalDataDao.setToken(token);
            this.sessionId = token;
        }
    }

    public int getType() {
        synchronized (PrefsCache.class) {
            return type;
        }
    }

    public String getSessionId() {
        synchronized (PrefsCache.class) {
            return sessionId;
        }

    }

    public int getInterval() {
        synchronized (PrefsCache.class) {
            try {
                // Resets to 30 and restamps the date when the day has changed and the interval is
                // not already 30. For example, an interval of 10 set yesterday reads as 30 today,
                // while an interval of 30 keeps its old date.
                if (!isSameDay() && interval != 30) {
                    interval = 30;
                    LocalDataDao.setFreeMin(interval);
                    long now = System.currentTimeMillis();
                    LocalDataDao.setDate(now);
                    lastDate = new Date(now);
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
            return interval;
        }
    }

    /**
     * Reads sessionId without the class lock, unlike getSessionId.
     */
    public boolean hasSessionId() {
        return !TextUtils.isEmpty(sessionId);
    }
}
