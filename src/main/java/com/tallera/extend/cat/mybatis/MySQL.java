/*
 * Declares an empty public class with no fields or methods.
 */
package com.tallera.extend.cat.mybatis;

@Deprecated
public class MySQL {  

}
