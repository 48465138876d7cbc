/*
 * Stand-in for the interface com.sun.image.codec.jpeg.JPEGImageEncoder of the old JDKs (see
 * JPEGCodec, which gives the javax.imageio implementation).
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder
{
	JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image);

	void encode(BufferedImage image, JPEGEncodeParam param) throws IOException;
}
