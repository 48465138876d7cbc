/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JPEG codec of the old JDKs (removed since
 * Java 7), which the chart library's JPEG encoder (org.jfree.chart.encoders.SunJPEGEncoderAdapter)
 * calls when a BI chart is saved as JPEG. Encodes through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGCodec
{
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out)
	{
		return new JPEGImageEncoder()
		{
			public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
			{
				return new JPEGEncodeParam()
				{
					private float quality = 0.75f;

					public void setQuality(float quality, boolean forceBaseline)
					{
						// forceBaseline is ignored here; the old JDK codec, when it is true,
						// limits the quantization tables to baseline values.
						this.quality = quality;
					}

					public float getQuality()
					{
						return quality;
					}
				};
			}

			public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException
			{
				// JPEG has no alpha channel: an image with one is drawn onto an RGB image first
				BufferedImage rgb = image;
				if (image.getColorModel().hasAlpha())
				{
					rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
					rgb.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
				}
				ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
				ImageWriteParam writeParam = writer.getDefaultWriteParam();
				writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				writeParam.setCompressionQuality(param.getQuality());
				ImageOutputStream ios = ImageIO.createImageOutputStream(out);
				try
				{
					writer.setOutput(ios);
					writer.write(null, new IIOImage(rgb, null, null), writeParam);
				}
				finally
				{
					writer.dispose();
					ios.close();
				}
			}
		};
	}
}
