/*
 * Response that holds an invite string and a url; both are null until set.
 */
package com.fentarex.niu.entity;

public class SMSInviteResponse extends BaseResponse {

    private String invite;
    private String url;

    public String getInvite() {
        return invite;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
