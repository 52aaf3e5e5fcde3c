/*
 * Empty interface in the conversion package, declaring no methods.
 */
package com.cybemex.conv;

public interface OFXReaderFunctions {

}
