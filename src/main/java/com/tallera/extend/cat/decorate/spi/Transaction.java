/*
 * Defines a unit of work that takes a status, given as a string such as SUCCESS or as a Throwable,
 * plus key-value data, and ends with complete().
 */
package com.tallera.extend.cat.decorate.spi;

/**
 * 	提供Transaction 相对于 Cat 而言的兼容层
 */
@Deprecated
public interface Transaction {

	static final String SUCCESS = "0";

	void setStatus(String status);

	void setStatus(Throwable e);

	void addData(String key, Object value);

	void complete();

}
