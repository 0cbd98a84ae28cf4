/*
 * Final class with no members, so it holds no state or behaviour.
 */
package com.talvator.dgjqxc.act;

public final class PlaceholderA {
}
