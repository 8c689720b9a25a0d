package com.tallera.support.util;

/**
 * 图片压缩处理
 */
class ImageCompressUtil {
}
