/*
 * Kinds of resource that ViewRes can inject; VIEW is the only one.
 */
package com.talvavia.rhsdk.real.annotation;

public enum ResInjectType {
    VIEW
}
