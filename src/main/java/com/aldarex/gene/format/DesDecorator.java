/*
 * Declares no members, so all behaviour comes unchanged from Decorator.
 */
package com.aldarex.gene.format;

public class DesDecorator extends Decorator {}
