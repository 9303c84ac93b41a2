package com.obbedex.services.external.hex;

/**
 * The login reply under the name the login screens and MumuApi use; its fields and nested
 * LoginTokenInfo/WebUrlMap are LoginEnvelope's.
 */
public class UserInfo2 extends LoginEnvelope {
}
