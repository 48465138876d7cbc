/*
 * Print stream whose println(String) writes each line straight to a file stream unless
 * CommonConstants.DEBUG_LEVEL is 0, when the line is dropped.
 */
package ibase.utility;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class BasePrintStream extends PrintStream
{
  /**
   * Static, so the newest instance's stream serves every instance.
   */
  static FileOutputStream fos = null;
  
  public BasePrintStream(OutputStream out)
  {
    super(out);
    fos = (FileOutputStream)out;
  }
  
  public void println(String x)
  {
    try
    {
      if (!CommonConstants.DEBUG_LEVEL.equals("0")) {
        // Each line is followed by the platform line separator.
        fos.write(x.getBytes());
        fos.write(System.getProperty("line.separator").getBytes());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
