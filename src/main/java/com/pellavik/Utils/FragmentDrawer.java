/*
 * An empty class with no fields or methods of its own.
 */
package com.pellavik.Utils;

public class FragmentDrawer {
}
