/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.tallera.support.render;

class Introduce{
}
