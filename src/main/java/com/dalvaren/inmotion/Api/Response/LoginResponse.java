/*
 * Maps a login reply with two parts. The "login" key holds a Login object with the auth token,
 * location and clock flags, country, language, language version, and a string-to-string map under
 * "res". The reply also carries the server's API version, and getServerVersionForAPI substitutes 2
 * when the JSON left that version at 0.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LoginResponse extends Response {

    @SerializedName("login")
    private Login login;

    /**
     * A primitive int, so an absent key leaves it at 0, and the getter treats 0 as unset.
     */
    @SerializedName("serverVersionForAPI")
    private int serverVersionForAPI;

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    /**
     * Writes 2 back into the field on the first read when it is 0, so later reads and any later
     * serialization of this object see 2. A server that really sent 0 cannot be told apart from a
     * missing key.
     */
    public int getServerVersionForAPI() {
        if (serverVersionForAPI == 0) {
            // default will be version 2
            serverVersionForAPI = 2;
        }
        return serverVersionForAPI;
    }

    public void setServerVersionForAPI(int serverVersionForAPI) {
        this.serverVersionForAPI = serverVersionForAPI;
    }

    public class Login {

        @SerializedName("auth_token")
        private String authToken;

        /**
         * Boxed Boolean fields are null when their key is absent.
         */
        @SerializedName("is_single_location")
        private Boolean isSingleLocation;

        @SerializedName("is_24_hour")
        private Boolean is24Hour;

        @SerializedName("country")
        private String country;

        @SerializedName("language")
        private String language;

        @SerializedName("language_version")
        private String languageVersion;

        /**
         * Keys and values are both strings; the map is null when "res" is absent.
         */
        @SerializedName("res")
        private Map<String, String> res;

        public Map<String, String> getRes() {
            return res;
        }

        public void setRes(Map<String, String> res) {
            this.res = res;
        }

        public String getLanguageVersion() {
            return languageVersion;
        }

        public void setLanguageVersion(String languageVersion) {
            this.languageVersion = languageVersion;
        }


        public Boolean getIsSingleLocation() {
            return isSingleLocation;
        }

        public void setIsSingleLocation(Boolean isSingleLocation) {
            this.isSingleLocation = isSingleLocation;
        }

        public String getAuthToken() {
            return authToken;
        }

        public void setAuthToken(String authToken) {
            this.authToken = authToken;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public Boolean getIs24Hour() {
            return is24Hour;
        }

        public void setIs24Hour(Boolean is24Hour) {
            this.is24Hour = is24Hour;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

    }
}
