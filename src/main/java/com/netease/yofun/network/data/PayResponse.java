/*
 * Pay response type that adds no fields or methods to Response.
 */
package com.netease.yofun.network.data;

public class PayResponse extends Response {
}
