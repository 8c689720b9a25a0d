package com.tallera.support.ratelimit;

/**
 * 暂时只做简单的限制
 */
class Introduce{}
