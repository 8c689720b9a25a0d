package com.tallera.support.classloader;

/**
 * Kinds of source that classes can be read from.
 */
public enum RepositoryType {
    /**
     * < Classes in a specified directory
     */
    DIR,
    /**
     * < Classes in a set of specified directories
     */
    GLOB,
    /**
     * < Classes in a specified Jar file
     */
    JAR,
    /**
     * < Classes in the named resource
     */
    URL;
}
