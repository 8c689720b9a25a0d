package com.tallera.support.architect;

/**
 * 区域管理接口
 **/
public interface IArea {

}
