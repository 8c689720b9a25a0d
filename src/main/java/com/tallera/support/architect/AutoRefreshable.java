package com.tallera.support.architect;

/**
 * 支持自动刷新的对象
 **/
@Deprecated
public interface AutoRefreshable {
}
