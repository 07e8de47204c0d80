package com.fentarex.niu.entity;

/**
 * Holds two logo URLs, both null until set. The comment above the first field shows the JSON keys.
 */
public class BusinessInfo
{

    // "copyrightLogoUrl": "http://xxx",
    // "welcomeLogoUrl": "http://yyy"
    private String copyrightLogoUrl;

    private String welcomeLogoUrl;

    public BusinessInfo()
    {

    }

    public String getCopyrightLogoUrl()
    {
        return copyrightLogoUrl;
    }

    public void setCopyrightLogoUrl(String copyrightLogoUrl)
    {
        this.copyrightLogoUrl = copyrightLogoUrl;
    }

    public String getWelcomeLogoUrl()
    {
        return welcomeLogoUrl;
    }

    public void setWelcomeLogoUrl(String welcomeLogoUrl)
    {
        this.welcomeLogoUrl = welcomeLogoUrl;
    }

}
