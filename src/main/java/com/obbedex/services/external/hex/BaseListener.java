/*
 * Marker type that adds nothing to the KeyEvents.KeyBackListener contract it inherits.
 */
package com.obbedex.services.external.hex;

public interface BaseListener extends KeyEvents.KeyBackListener {

}
