package com.netease.yofun.network.data;

/**
 * Base of the hub server's replies; a reply is parsed straight into a subclass.
 */
public class Response {
}
