package ibase.webService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.ws.rs.core.StreamingOutput;

/**
 * One range of a media file as a response body: length bytes from the file's current position;
 * the file is closed when they have been written.
 */
public class MediaStreamer implements StreamingOutput
{
	private int length;
	private RandomAccessFile raf;
	private final byte[] buf = new byte[4096];

	public MediaStreamer(int length, RandomAccessFile raf)
	{
		this.length = length;
		this.raf = raf;
	}

	@Override
	public void write(OutputStream outputStream) throws IOException
	{
		try
		{
			int remaining = length;
			while (remaining > 0)
			{
				// Never asks for more than remaining, so no byte past the range is written.
				int read = raf.read(buf, 0, Math.min(buf.length, remaining));
				// At end of file the loop stops early and the body is shorter than length.
				if (read == -1)
				{
					break;
				}
				outputStream.write(buf, 0, read);
				remaining -= read;
			}
		}
		finally
		{
			// The file is closed even when writing fails, so the same RandomAccessFile cannot be
			// streamed again.
			raf.close();
		}
	}

	public int getLenth()
	{
		return length;
	}
}
