/*
 * Holds a token's application name, identifier, start time and valid days, and turns that state
 * into a string by serializing it with JSONUtil and encoding the JSON as Base32 and then Base64;
 * validation rebuilds that string and compares it.
 */
package com.tallera.support.token;

import cn.hutool.core.codec.Base32;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.RandomUtilExtend;
import cn.hutool.core.util.StringUtil;

import com.tallera.support.util.JSONUtil;

import java.util.Date;

class SimpleToken implements Token<String> {

    private int legallyDays;
    private String identy;
    private String appName;
    private Date startTime;

    public SimpleToken() {
    }

    public SimpleToken(String appName, String identy, int days) {
        // Hutool's Assert throws IllegalArgumentException here, so a day count of 0 or less never
        // yields a token.
        Assert.isTrue(days > 0, "param [ day : {} ] must more than zero.", days);
        this.appName = appName;
        this.legallyDays = days;

        // 未指定标识时随机生成
        this.identy = StringUtil.isEmpty(identy) ? RandomUtilExtend.simpleUUID() : identy;
        // The start time is the moment of construction, and TokenManager's expiry check counts
        // days from it.
        this.startTime = new Date();
    }

    public String getIdenty() {
        return identy;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public int getLegallyDays() {
        return legallyDays;
    }

    public void setLegallyDays(int legallyDays) {
        this.legallyDays = legallyDays;
    }

    public void setIdenty(String identy) {
        this.identy = identy;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public String generate() {
        String jsonStr = JSONUtil.stringify(this);

        return Base64.encode(Base32.encode(jsonStr, "UTF-8"));
    }

    @Override
    public boolean validate(String token) {

        // A string passes only if it equals the encoding of this object's current fields, so
        // changing any value through a setter makes earlier issued strings fail.
        return this.generate().equals(token);
    }

}
