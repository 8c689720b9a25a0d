/*
 * Declares an empty main method that does nothing when run.
 */
package com.tallera.support.classloader;

class Introduce {

    public static void main(String[] args) {
    }

}
