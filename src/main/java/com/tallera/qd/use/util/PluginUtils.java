/*
 * Exposes MybatisPluginUtils' inherited members in this package through a final, member-less
 * subclass.
 */
package com.tallera.qd.use.util;

import com.tallera.support.util.MybatisPluginUtils;

public final class PluginUtils extends MybatisPluginUtils{
}
