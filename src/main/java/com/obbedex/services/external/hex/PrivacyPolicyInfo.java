/*
 * Privacy policy response whose three fields map to the JSON keys in their annotations.
 */
package com.obbedex.services.external.hex;

public class PrivacyPolicyInfo extends BaseResponse {

  @SerializeOption
  @JsonField("content")
  public String content;

  @SerializeOption
  @JsonField("update_time")
  public long lastShowTime;

  @SerializeOption
  @JsonField("user_agreement_url")
  public String privacyUrl;

}
