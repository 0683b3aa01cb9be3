/*
 * Holds the payload for a "security_improve" command: headers with the user agent and language
 * taken from MainModel at construction, and a public data block with a user ID and auth value.
 */
package com.zalrano.model.login;

import com.zalrano.oldmodel.MainModel;

public class SecurityImprove {
    static class Headers {
        String ua;
        String lang;
    }

    Headers headers;
    private String cmd = "security_improve";

    public static class Data {
        public String user_id;
        public String auth = "YOUR_AUTH_TOKEN";
    }

    public SecurityImprove() {
        headers = new Headers();
        headers.ua = MainModel.getInstance().getUA();
        headers.lang = MainModel.getInstance().getLang();
    }

    public Data data = new Data();
}
