package com.ixvotec.connector.base;

/**
 *
 * 该类封装了MVP模式中的View层
 */
public interface IView {

}
