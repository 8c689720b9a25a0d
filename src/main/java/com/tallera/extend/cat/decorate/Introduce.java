/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tallera.extend.cat.decorate;

class Introduce {

}
