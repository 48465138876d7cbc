/*
 * Declares the operations a report output writer offers: page size, orientation and margins,
 * report, page and group headers and footers, a table filled cell by cell, CSS and timestamp
 * settings, and writing and closing the document. Every method declares Exception, so callers must
 * handle checked failures from any implementation.
 */
package ibase.bi.utility;

import ibase.bi.ejb.session.Column;

public interface BIContentWriter {
    
  public void setReportHeader(String header)throws Exception;	
  
  public void setPageSize(String pagesize,boolean landscape)throws Exception;  
  
  /**
   * Overload taking explicit width and height instead of a named size and orientation flag.
   */
  public void setPageSize(float Width, float Height)throws Exception; 
  
  public void setPageMargin(float left,float right,float top,float bottom)throws Exception ;
  
  public void setPageHeader(String header, int align,boolean showPageNumber)throws Exception;  
  
  public void setPageFooter(String footer, int align,boolean showPageNumber)throws Exception;
  
  public void setReportFooter(String footer)throws Exception;
  
  public void setHeaderCount(int count)throws Exception; 
  
  public boolean createTable(float [] relColumnWidth, boolean tableBorder)throws Exception;
      
  /**
   * Each cell carries its text, an alignment flag and the Column it belongs to.
   */
  public boolean addDataCell(String data, int alignflag, Column column)throws Exception;
      
  public boolean writeDocument()throws Exception;  
  
  public boolean closeDocument()throws Exception; 
  
  public void setGroupInfo(String groupInfo)throws Exception; 
  
  public void setTableWidthPercentage(float percentage)throws Exception;
  
  public void setCSSFile(String filePath)throws Exception;
  
  public void setNewPageForGroup(boolean pageForGroup)throws Exception;
  
  public void setTimeStampInfo(String stamp)throws Exception;

  public void setSuppressGrid(boolean suppress)throws Exception;

}
