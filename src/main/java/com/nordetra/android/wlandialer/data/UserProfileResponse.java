/*
 * Parses a profile body into a code and, only when the code is 0, a UserProfile with age group,
 * phone, profession text, gender, points and tickets. Any other code leaves both the profile and
 * msg null.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class UserProfileResponse {
    private int code;
    private UserProfile profile;
    private String msg;

    public UserProfileResponse(String body) {
        try {
            JSONObject response = new JSONObject(body);
            code = response.optInt("code");
            // optInt gives 0 for a missing code, so a body without "code" counts as success and
            // creates a profile.
            if (code == 0) {
                profile = new UserProfile();
                JSONObject jObj = response.optJSONObject("info");
                // A success body without "info" still yields a non-null profile with null strings
                // and zero counts, so a non-null getProfile does not mean the fields were sent.
                if (jObj != null) {
                    profile.setAgeGroup(jObj.optString("ageGroup"));
                    profile.setPhone(jObj.optString("phone"));
                    profile.setProfessionInfo(jObj.optString("professionInfo"));
                    profile.setGender(jObj.optInt("gender"));
                    profile.setPoints(jObj.optInt("points"));
                    profile.setTickets(jObj.optInt("tickets"));
                }

                // msg is read only on the success path.
                msg = response.optString("msg");
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public int getCode() {
        return code;
    }

    public UserProfile getProfile() {
        // Null when the code was non-zero or the body was not valid JSON.
        return profile;
    }

    /**
     * Counts default to 0 and strings to null until a setter runs. When "info" is present, the
     * parser's optString supplies empty strings for absent keys.
     */
    public static class UserProfile {
        private int gender;
        private int points;
        private int tickets;
        private String ageGroup, professionInfo, phone;

        public String getAgeGroup() {
            return ageGroup;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setAgeGroup(String ageGroup) {
            this.ageGroup = ageGroup;
        }

        public String getProfessionInfo() {
            return professionInfo;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public void setProfessionInfo(String professionInfo) {
            this.professionInfo = professionInfo;
        }

        public int getGender() {
            return gender;
        }

        public void setTickets(int tickets) {
            this.tickets = tickets;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getPoints() {
            return points;
        }

        public int getTickets() {
            return tickets;
        }

        public String getPhone() {
            return phone;
        }
    }
}
