package com.evvanor.common.model;

//用户登陆时传递的对象
public class CommonSdkLoginInfo {
}
