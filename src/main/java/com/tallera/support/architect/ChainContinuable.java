/*
 * Package-private contract for a chain step deciding, from a shared context map, whether to
 * continue.
 */
package com.tallera.support.architect;

import java.util.Map;

/**
 * 责任链是否继续
 */
interface ChainContinuable {

	boolean isContinue(Map<String,Object> ctx);
}
