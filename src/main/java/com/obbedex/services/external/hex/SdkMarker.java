package com.obbedex.services.external.hex;

/**
 * SDK 标记接口
 */
public interface SdkMarker {
}
