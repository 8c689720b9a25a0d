/*
 * A subtype of PageOperate that PageOperateFactory uses to store and return strategies.
 */
package com.tallera.qd.use.service.impl;

public interface PageOperateAdapter extends PageOperate {

}
