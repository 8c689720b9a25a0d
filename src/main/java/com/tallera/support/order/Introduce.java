/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.tallera.support.order;

class Introduce{}
