/* Stand-in for the Kakao SDK's FeedTemplate: it gives the template's JSON. */
package com.kakao.sdk.template.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedTemplate {
    private final Content content;

    public FeedTemplate(Content content) {
        this.content = content;
    }

    /**
     * Only the content is written: this stub's template has no buttons or social fields, unlike
     * Kakao's.
     */
    public String toJson() {
        try {
            JSONObject link = new JSONObject()
                    .put("web_url", content.link.webUrl)
                    .put("mobile_web_url", content.link.mobileWebUrl);
            return new JSONObject()
                    .put("object_type", "feed")
                    .put("content", new JSONObject()
                            .put("title", content.title)
                            .put("image_url", content.imageUrl)
                            .put("link", link)
                            .put("description", content.description))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
