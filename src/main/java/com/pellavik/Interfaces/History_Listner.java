/*
 * An empty interface that declares no methods.
 */
package com.pellavik.Interfaces;

public interface History_Listner {
}
