/* Stand-in for the Kakao SDK's template Link. */
package com.kakao.sdk.template.model;

public class Link {
    final String webUrl;
    final String mobileWebUrl;

    public Link(String webUrl, String mobileWebUrl) {
        this.webUrl = webUrl;
        this.mobileWebUrl = mobileWebUrl;
    }
}
