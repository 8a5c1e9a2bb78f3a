/*
 * Maps the login and profile reply. data is a UserInfo with the user's ids, member type, phone,
 * token, alias name, email and four address members. Only uid, phone and token have setters, so
 * the client can overwrite just those three and must leave the rest as the reply sent them.
 */
package com.example.zgwk.entity;

/**
 * Reply of the login and of the user's profile; data holds the user.
 */
public class LoginTest {

    /**
     * Stays null if the reply carries no data member, so getData must be checked before its user
     * is read.
     */
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    /** All members are strings, as they are saved to the preferences. */
    public class UserInfo {
        private String uid;
        private String id;
        private String memberType;
        private String phone;
        /**
         * The setter lets the token be replaced without a new login reply.
         */
        private String token;
        private String aliasName;
        private String email;
        private String proviceName;
        private String cityName;
        private String districtName;
        /**
         * The four address members are read-only here, each a separate level of the address.
         */
        private String detailAddress;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getId() {
            return id;
        }

        public String getMemberType() {
            return memberType;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getAliasName() {
            return aliasName;
        }

        public String getEmail() {
            return email;
        }

        public String getProviceName() {
            return proviceName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getDistrictName() {
            return districtName;
        }

        public String getDetailAddress() {
            return detailAddress;
        }
    }
}
