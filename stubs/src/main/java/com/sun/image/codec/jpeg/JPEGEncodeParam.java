/*
 * Stand-in for the interface com.sun.image.codec.jpeg.JPEGEncodeParam of the old JDKs (see
 * JPEGCodec): the JPEG quality (0 to 1) the encoder writes at.
 */
package com.sun.image.codec.jpeg;

public interface JPEGEncodeParam
{
	void setQuality(float quality, boolean forceBaseline);

	float getQuality();
}
