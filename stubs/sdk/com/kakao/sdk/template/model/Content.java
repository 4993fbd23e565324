/* Stand-in for the Kakao SDK's template Content. */
package com.kakao.sdk.template.model;

public class Content {
    final String title;
    final String imageUrl;
    final Link link;
    final String description;

    public Content(String title, String imageUrl, Link link, String description) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
        this.description = description;
    }
}
