/*
 * Contract for a named, aliased, terminable component with a singleton flag.
 */
package com.aldarex.gene.service;

public interface Service {
    public abstract void terminate();
    public abstract String getName();
    public abstract String getAlias();
    public abstract boolean isSingleton();
}
