/*
 * Channel reply carrying a list of ad entries, each with an image and a url, mapped from the JSON
 * keys ads, image and url by the field annotations; code and msg come from BaseResponse.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * Reply of other/get_ads: the ads shown on the quit screen.
 */
public class AdsResponse extends BaseResponse {

    @SerializeOption
    @JsonField("ads")
    public ArrayList<AdItem> ads;

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    public static class AdItem {
        @SerializeOption
        @JsonField("image")
        private String image;
        @SerializeOption
        @JsonField("url")
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
