package com.tallera.extend.servlet;

/**
 * 介绍本模块
 */
class Introduce {
}
