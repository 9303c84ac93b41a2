/*
 * Generic interface with no members, used only as a type marker.
 */
package com.obbedex.services.external.hex;

public abstract interface ByteCipher<T> {
}
