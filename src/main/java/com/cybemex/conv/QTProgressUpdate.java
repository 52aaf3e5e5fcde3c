/*
 * A callback through which a conversion reports progress as an integer.
 */
package com.cybemex.conv;

public interface QTProgressUpdate {
    void setProgess(int value);
}
