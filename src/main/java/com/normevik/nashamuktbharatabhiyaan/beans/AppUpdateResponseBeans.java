/*
 * Parses an app-update JSON reply into read-only fields: apk_url, message, server_url, apk_version
 * and status at the top level, plus a nested Data built from the "data" object. Both constructors
 * read keys in a fixed order inside one try. The first missing or mistyped key therefore stops
 * parsing and leaves that field and every later one at its default (null, 0 or false), with only a
 * stack trace printed.
 */
package com.normevik.nashamuktbharatabhiyaan.beans;

import org.json.JSONObject;

public class AppUpdateResponseBeans {

    private String apkUrl;
    private Data data;
    private String message;
    private String serverUrl;
    private String apkVersion;
    private boolean status;
    public static class Data {

        private int id;
        private String appVersion;
        private String appStatus;
        private String appName;
        private String appServerUrl;
        private String appApkUrl;

        /**
         * Same rule inside data: if "appStatus" is absent, id and appVersion are set while
         * appStatus, appName, appServerUrl and appApkUrl remain null.
         */
        public Data(JSONObject obj) {
            try {
                id = obj.getInt("id");
                appVersion =  obj.getString("appVersion");
                appStatus =  obj.getString("appStatus");
                appName =  obj.getString("appName");
                appServerUrl =  obj.getString("appServerUrl");
                appApkUrl =  obj.getString("appApkUrl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getAppApkUrl() {
            return appApkUrl;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppServerUrl() {
            return appServerUrl;
        }

        public String getAppStatus() {
            return appStatus;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public int getId() {
            return id;
        }
    }


    /**
     * For example, a reply lacking "data" still sets apkUrl, but data, message, serverUrl and
     * apkVersion stay null and isStatus returns false.
     */
    public AppUpdateResponseBeans(JSONObject obj) {
        try {
            apkUrl = obj.getString("apk_url");
            data = new Data(obj.getJSONObject("data"));
            message = obj.getString("message");
            serverUrl = obj.getString("server_url");
            apkVersion = obj.getString("apk_version");
            status = obj.getBoolean("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isStatus() {
        return status;
    }
}
