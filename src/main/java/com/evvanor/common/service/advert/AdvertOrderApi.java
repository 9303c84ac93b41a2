package com.evvanor.common.service.advert;

/**
 * 广告调用api类
 *
 */
@Deprecated
public class AdvertOrderApi {
}
