package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.Serializable;
import java.util.Date;

/**
 * This class is used to store the data.
 * Report Objects are collected and stored in this class.
 * Getters and Setters for properties is available in order 
 * to set and retrieve data.
 * 
 */

public class GenaralProp implements Serializable {
	
	/**
	 * This field has no initializer, so getBiFileName returns null until setBiFileName is called.
	 * Every other String field except cOwner starts non-null.
	 */
	private String cBiFileName;
	private	String cTitle = "";
	/**
	 * Like cBiFileName, this starts as null, and getOwner returns null until setOwner is called.
	 */
	private	String cOwner;
	private	String cVersion = "1";
	private	String cDisplayOpt = "default.css";
	private	String cPrinter = "0";
	/**
	 * The page defaults to 8.26 x 11.69, which is close to A4 portrait measured in inches. If the
	 * margins use the same unit, the printable width at the defaults is 8.26 - 0.25 - 0.25 = 7.76.
	 */
	private	float cPageWidth = 8.26f;
	/**
	 * Page height in the same unit as cPageWidth. The printable height at the defaults is 11.69 -
	 * 0.25 - 0.25 = 11.19.
	 */
	private	float cPageHeight = 11.69f;
	private	String cOddPage = "0";
	private	String cEvenPage = "0";
	/**
	 * This is parsed once per instance, when it is constructed. If CommonConstants.SAVE_MODE is
	 * not an integer string, Integer.parseInt throws NumberFormatException and no GenaralProp can
	 * be created. A later setRefresh replaces the parsed value.
	 */
	private int cRefresh = (Integer.parseInt(CommonConstants.SAVE_MODE));
	/**
	 * This has no initializer, so it is 0 until set. Its only setter is private to this class.
	 */
	private long cRefInterval;
	/**
	 * This defaults to the moment the object was constructed. setLastRefresh stores the caller's
	 * Date reference and getLastRefresh returns that same reference. Mutating the Date outside
	 * this class therefore changes the value held here.
	 */
	private	Date cLastRefresh = new Date();
	private	String cMailto = "0";
	private	String cCopyto = "0";
	/**
	 * Shared flag as an int, 0 by default. Values are stored as given, with no range check.
	 */
	private int cShared = 0;
	private String cOutputType = "ITM BI";
	/**
	 * The row limit is kept as a String, so callers that need a number must parse it themselves.
	 */
	private String cOutputRows = CommonConstants.DISPLAY_MAX_ROWS;
	private String evenRowColor = "#E9F2F2";
	private String oddRowColor = "#C9E5E7";
	/**
	 * Only private accessors touch isBorder and borderColor for reading. Outside code can set them
	 * but cannot read them back, except through toString.
	 */
	private boolean	isBorder = false;
	private String borderColor = "";
	private String bgColor = "";
	private String units = CommonConstants.UNITS;
	private String anumericFormat = "default";
	private String dateFormat = CommonConstants.DISPLAY_DATE_PATTERN;
	private String colLook = "colLook";
	private String calLook = CommonConstants.CAL_LOOK;
	private String totLook = CommonConstants.TOT_LOOK;
	/**
	 * Graph mode is a String, "0" by default. The accessors for it are named setGraphMode and
	 * getGraphMode, not after the field.
	 */
	private String GMode = "0";
	private String outputWidth = CommonConstants.OUTPUT_WIDTH;
	private boolean isHeader = false;
	/**
	 * Flags like this one, isStatic, isNavigation and editMode are Strings holding "true" or
	 * "false", not booleans. Callers must compare the text, and null is accepted.
	 */
	private String isExcel =  "true";
	
	private boolean isRound = false;
	/**
	 * Format mode is a String, "0" by default. It is reached through setFormatMode and
	 * getFormatMode.
	 */
	private String fMode = "0";
	private String graphLeftPosition = "";
	private String graphTopPosition = "";
	private String datatableLeftPosition = "";
	private String datatableTopPosition = "";
	private String target = "";
	private String isStatic = "false";
	private String isNavigation = "false";
	private String customXsl = "";
	private String xslFo = "";
	private String mimeType = "";
	private String randomNo = "";
	private String editMode = "false";
	private String pattern = CommonConstants.DISPLAY_NUMBER_PATTERN;
	private String suppress = CommonConstants.SUPPRESS;
	private int paging = 0;
	private float marginTop = 0.25f;
	private float marginBottom = 0.25f;
	private float marginLeft = 0.25f;
	private float marginRight = 0.25f;
	private String selectedGroup = "";
	/**
	 * Starts at -1 rather than 0. A count of 0 set through setGroupCount can then be told apart
	 * from one that was never set.
	 */
	private int grpCnt = -1;
	/**
	 * This records whether an error occurred, but nothing in this class sets it. It changes only
	 * through setExcepOccurred.
	 */
	private boolean excepOccurred = false;
	private boolean isFitToWidth = false;
	private boolean isNewPageForGroup = false;
	private boolean isTimeStampInfo = false;
	private boolean isServerFile = false;
	/**
	 * This has no entry of its own among the fields in the same place as the others in toString.
	 * It is printed after isServerFile.
	 */
	private boolean isSuppressGrid = false;
	private String saveType = "";
	private String clientIP = "";
	
	/**
     * Instantiates a new genaral prop.
     */
	public GenaralProp(){
		// Every construction is logged, including instances created only to be populated by a
		// caller.
		BaseLogger.log("1", null,null,"GeneralProp Constructed");
	}
	
	/**
     * Sets the graph top position.
     *
     * @param graphTopPosition the new graph top position
     * @throws Exception the exception
     */
	
	public void setGraphTopPosition(String graphTopPosition)throws Exception{
		try{
			this.graphTopPosition = graphTopPosition;
		}
		catch(Exception e){
			// Every public accessor follows the same catch pattern. It resets the BIException
			// error code to 0, prints the stack trace, and rethrows the same exception. The caller
			// sees the original exception type, so each caller must still handle the declared
			// Exception.
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the graph top position.
     *
     * @return the graph top position
     * @throws Exception the exception
     */
	
	public String getGraphTopPosition()throws Exception{
		try{
			return this.graphTopPosition;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the graph left position.
     *
     * @param graphLeftPosition the new graph left position
     * @throws Exception the exception
     */
	
	public void setGraphLeftPosition(String graphLeftPosition)throws Exception{
		try{
			this.graphLeftPosition = graphLeftPosition;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the graph left position.
     *
     * @return the graph left position
     * @throws Exception the exception
     */
	
	public String getGraphLeftPosition()throws Exception{
		try{
			return this.graphLeftPosition;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the datatable top position.
     *
     * @param datatableTopPosition the new datatable top position
     * @throws Exception the exception
     */
	
	public void setDatatableTopPosition(String datatableTopPosition)throws Exception{
		try{
			this.datatableTopPosition = datatableTopPosition;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the datatable top position.
     *
     * @return the datatable top position
     * @throws Exception the exception
     */
	
	public String getDatatableTopPosition()throws Exception{
		try{
			return this.datatableTopPosition;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the datatable left position.
     *
     * @param datatableLeftPosition the new datatable left position
     * @throws Exception the exception
     */
	
	public void setDatatableLeftPosition(String datatableLeftPosition)throws Exception{
		try{
			this.datatableLeftPosition = datatableLeftPosition;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
     * Gets the datatable left position.
     *
     * @return the datatable left position
     * @throws Exception the exception
     */
	
	public String getDatatableLeftPosition()throws Exception{
		try{
			return this.datatableLeftPosition;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the output width.
     *
     * @param outputWidth the new output width
     * @throws Exception the exception
     */
	
	public void setOutputWidth(String outputWidth)throws Exception{
		try{
			this.outputWidth = outputWidth;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the output width.
     *
     * @return the output width
     * @throws Exception the exception
     */
	
	public String getOutputWidth()throws Exception{
		try{
			return this.outputWidth;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the units.
     *
     * @param units the new units
     * @throws Exception the exception
     */
	
	public void setUnits(String units) throws Exception {
		try {
			this.units = units;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the units.
     *
     * @return the units
     * @throws Exception the exception
     */
	
	public String getUnits() throws Exception {
		try {
			return this.units;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the anumeric format.
     *
     * @param f the new anumeric format
     * @throws Exception the exception
     */
	
	public void setAnumericFormat(String f) throws Exception {
		try {
			this.anumericFormat = f;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the anumeric format.
     *
     * @return the anumeric format
     * @throws Exception the exception
     */
	
	public String getANumericFormat() throws Exception {
		// The getter is spelled getANumericFormat while the setter is setAnumericFormat. JavaBeans
		// introspection will not pair them as one property.
		try {
			return this.anumericFormat;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the date format.
     *
     * @param f the new date format
     * @throws Exception the exception
     */
	
	public void setDateFormat(String f) throws Exception {
		try {
			this.dateFormat = f;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the date format.
     *
     * @return the date format
     * @throws Exception the exception
     */
	
	public String getDateFormat() throws Exception {
		try {
			return this.dateFormat;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the col look.
     *
     * @param colLook the new col look
     * @throws Exception the exception
     */
	
	private void setColLook(String colLook) throws Exception {
		// The private setters catch and rethrow without resetting the error code or printing a
		// trace, unlike the public ones.
		try {
			this.colLook = colLook;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Gets the col look.
     *
     * @return the col look
     * @throws Exception the exception
     */
	
	public String getColLook() throws Exception {
		try {
			return this.colLook;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the cal look.
     *
     * @param calLook the new cal look
     * @throws Exception the exception
     */
	
	private void setCalLook(String calLook) throws Exception {
		try {
			this.calLook = calLook;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Gets the cal look.
     *
     * @return the cal look
     * @throws Exception the exception
     */
	
	public String getCalLook() throws Exception {
		try {
			return this.calLook;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the tot look.
     *
     * @param totLook the new tot look
     * @throws Exception the exception
     */
	
	private void setTotLook(String totLook) throws Exception {
		try {
			this.totLook = totLook;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Gets the tot look.
     *
     * @return the tot look
     * @throws Exception the exception
     */
	
	public String getTotLook() throws Exception {
		try {
			return this.totLook;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the page width.
     *
     * @param mPageWidth the new page width
     * @throws Exception the exception
     */
	public void setPageWidth(float mPageWidth) throws Exception {
		try {
			cPageWidth =  mPageWidth;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Sets the page height.
     *
     * @param mPageHeight the new page height
     * @throws Exception the exception
     */
	public void setPageHeight(float mPageHeight) throws Exception {
		try {
			cPageHeight =  mPageHeight;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Gets the page width.
     *
     * @return the page width
     * @throws Exception the exception
     */
	
	public float getPageWidth() throws Exception {
		try {
			return this.cPageWidth;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the page height.
     *
     * @return the page height
     * @throws Exception the exception
     */
	
	public float getPageHeight() throws Exception {
		try {
			return this.cPageHeight;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the bi file name.
     *
     * @param mBiFileName the new bi file name
     * @throws Exception the exception
     */
	public void setBiFileName(String mBiFileName) throws Exception{
		try {
			cBiFileName = mBiFileName;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the title.
     *
     * @param mTitle the new title
     * @throws Exception the exception
     */
	
	public void setTitle(String mTitle) throws Exception{
		try {
			cTitle = mTitle;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the title.
     *
     * @return the title
     * @throws Exception the exception
     */
	
	public String getTitle() throws Exception{
		try {
			return cTitle;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the output type.
     *
     * @param mOutputType the new output type
     * @throws Exception the exception
     */
	
	public void setOutputType(String mOutputType) throws Exception{
		try {
			cOutputType = mOutputType;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the output type.
     *
     * @return the output type
     * @throws Exception the exception
     */
	
	public String getOutputType() throws Exception{
		try {
			return cOutputType;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the output rows.
     *
     * @param mOutputRows the new output rows
     * @throws Exception the exception
     */
	
	public void setOutputRows(String mOutputRows) throws Exception{
		try {
			cOutputRows = mOutputRows;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the output rows.
     *
     * @return the output rows
     * @throws Exception the exception
     */
	
	public String getOutputRows() throws Exception{
		try {
			return cOutputRows;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the owner.
     *
     * @param mOwner the new owner
     * @throws Exception the exception
     */
	
	public void setOwner(String mOwner) throws Exception{
		try {
			cOwner = mOwner;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the version.
     *
     * @param mVersion the new version
     * @throws Exception the exception
     */
	
	public void setVersion(String mVersion) throws Exception{
		try {
			cVersion = mVersion;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the display opt.
     *
     * @param mDisplayOpt the new display opt
     * @throws Exception the exception
     */
	
	public void setDisplayOpt(String mDisplayOpt) throws Exception{
		try {
			cDisplayOpt = mDisplayOpt;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the printer.
     *
     * @param mPrinter the new printer
     * @throws Exception the exception
     */
	
	private void setPrinter(String mPrinter) throws Exception{
		try {
			cPrinter = mPrinter;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Sets the odd page.
     *
     * @param mOddPage the new odd page
     * @throws Exception the exception
     */
	
	private void setOddPage(String mOddPage) throws Exception{
		try {
			cOddPage = mOddPage;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Sets the even page.
     *
     * @param mEvenPage the new even page
     * @throws Exception the exception
     */
	
	private void setEvenPage(String mEvenPage) throws Exception{
		try {
			cEvenPage = mEvenPage;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Sets the mailto.
     *
     * @param mMailto the new mailto
     * @throws Exception the exception
     */
	
	private void setMailto(String mMailto) throws Exception{
		try {
			cMailto = mMailto;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Sets the copyto.
     *
     * @param mCopyto the new copyto
     * @throws Exception the exception
     */
	
	private void setCopyto(String mCopyto) throws Exception{
		try {
			cCopyto = mCopyto;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Sets the refresh.
     *
     * @param mRefresh the new refresh
     * @throws Exception the exception
     */
	
	public void setRefresh(int mRefresh) throws Exception{
		try {
			cRefresh = mRefresh;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the ref interval.
     *
     * @param mRefInterval the new ref interval
     * @throws Exception the exception
     */
	
	private void setRefInterval(long mRefInterval) throws Exception{
		try {
			cRefInterval = mRefInterval;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Sets the last refresh.
     *
     * @param mLastRefresh the new last refresh
     * @throws Exception the exception
     */
	
	public void setLastRefresh(Date mLastRefresh) throws Exception{
		try {
			cLastRefresh = mLastRefresh;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the shared.
     *
     * @param mShared the new shared
     * @throws Exception the exception
     */
	
	public void setShared(int mShared) throws Exception{
		try {
			cShared = mShared;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the bi file name.
     *
     * @return the bi file name
     * @throws Exception the exception
     */
	
	public String getBiFileName() throws Exception{
		try {
			return cBiFileName;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the owner.
     *
     * @return the owner
     * @throws Exception the exception
     */
	
	public String getOwner() throws Exception{
		try {
			return cOwner;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the version.
     *
     * @return the version
     * @throws Exception the exception
     */
	
	public String getVersion() throws Exception{
		try {
			return cVersion;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the display opt.
     *
     * @return the display opt
     * @throws Exception the exception
     */
	
	public String getDisplayOpt() throws Exception{
		try {
			return cDisplayOpt;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the printer.
     *
     * @return the printer
     * @throws Exception the exception
     */
	
	public String getPrinter() throws Exception{
		try {
			return cPrinter;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the odd page.
     *
     * @return the odd page
     * @throws Exception the exception
     */
	
	public String getOddPage() throws Exception{
		try {
			return cOddPage;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the even page.
     *
     * @return the even page
     * @throws Exception the exception
     */
	
	public String getEvenPage() throws Exception{
		try {
			return cEvenPage;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the mailto.
     *
     * @return the mailto
     * @throws Exception the exception
     */
	
	public String getMailto() throws Exception{
		try {
			return cMailto;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the copyto.
     *
     * @return the copyto
     * @throws Exception the exception
     */
	
	public String getCopyto() throws Exception{
		try {
			return cCopyto;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the refresh.
     *
     * @return the refresh
     * @throws Exception the exception
     */
	
	public int getRefresh() throws Exception{
		try {
			return cRefresh;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the ref interval.
     *
     * @return the ref interval
     * @throws Exception the exception
     */
	
	public long getRefInterval() throws Exception{
		try {
			return cRefInterval;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the last refresh.
     *
     * @return the last refresh
     * @throws Exception the exception
     */
	
	public Date getLastRefresh() throws Exception{
		try {
			return cLastRefresh ;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the shared.
     *
     * @return the shared
     * @throws Exception the exception
     */
	
	public int getShared() throws Exception{
		try {
			return cShared ;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the even row color.
     *
     * @param color the new even row color
     * @throws Exception the exception
     */
	
	public void setEvenRowColor(String color) throws Exception{
		try {
			this.evenRowColor = color;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the odd row color.
     *
     * @param color the new odd row color
     * @throws Exception the exception
     */
	
	public void setOddRowColor(String color) throws Exception{
		try {
			this.oddRowColor = color;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	/**
     * Sets the border color.
     *
     * @param color the new border color
     * @throws Exception the exception
     */
	
	public void setBorderColor(String color) throws Exception{
		try {
			this.borderColor = color;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	/**
     * Sets the bG color.
     *
     * @param color the new bG color
     * @throws Exception the exception
     */
	
	private void setBGColor(String color) throws Exception{
		try {
			this.bgColor = color;
		}
		catch(Exception e){
			throw e;
		}
	}
	/**
     * Sets the border.
     *
     * @param b the new border
     * @throws Exception the exception
     */
	
	public void setBorder(boolean b) throws Exception{
		try {
			this.isBorder = b;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	/**
     * Gets the bG color.
     *
     * @return the bG color
     * @throws Exception the exception
     */
	
	private String getBGColor() throws Exception{
		// This is private, so bgColor can only be read from inside this class or through toString.
		try {
			return bgColor;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Gets the even row color.
     *
     * @return the even row color
     * @throws Exception the exception
     */
	
	public String getEvenRowColor() throws Exception{
		try {
			return this.evenRowColor;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the odd row color.
     *
     * @return the odd row color
     * @throws Exception the exception
     */
	public String getOddRowColor() throws Exception{
		try {
			return this.oddRowColor;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Gets the border color.
     *
     * @return the border color
     * @throws Exception the exception
     */
	private String getBorderColor() throws Exception{
		try {
			return borderColor;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
     * Gets the border.
     *
     * @return the border
     * @throws Exception the exception
     */
	private boolean getBorder() throws Exception{
		try {
			return isBorder;
		}
		catch(Exception e){
			throw e;
		}
	}
	/**
     * Sets the graph mode.
     *
     * @param GMode the new graph mode
     * @throws Exception the exception
     */
	public void setGraphMode(String GMode) throws Exception{
		try {
			this.GMode = GMode;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
     * Gets the graph mode.
     *
     * @return the graph mode
     * @throws Exception the exception
     */
	public String getGraphMode() throws Exception{
		try {
			return GMode;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the format mode.
     *
     * @param fMode the new format mode
     * @throws Exception the exception
     */
	
	public void setFormatMode(String fMode) throws Exception{
		try {
			this.fMode = fMode;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
     * Gets the format mode.
     *
     * @return the format mode
     * @throws Exception the exception
     */
	
	public String getFormatMode() throws Exception{
		try {
			return fMode;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the save type.
     *
     * @param saveType the new save type
     * @throws Exception the exception
     */
	
	public void setSaveType(String saveType) throws Exception{
		try {
			this.saveType = saveType;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
     * Gets the save type.
     *
     * @return the save type
     * @throws Exception the exception
     */
	
	public String getSaveType() throws Exception{
		try {
			return saveType;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the client ip.
     *
     * @param clientIP the new client ip
     * @throws Exception the exception
     */
	
	public void setClientIP(String clientIP) throws Exception{
		try {
			this.clientIP = clientIP;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
    /**
     * Gets the client ip.
     *
     * @return the client ip
     * @throws Exception the exception
     */
	
	public String getClientIP() throws Exception{
		try {
			return clientIP;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the target.
     *
     * @param target the new target
     * @throws Exception the exception
     */
	
	public void setTarget(String target) throws Exception{
		try {
			this.target = target;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the target.
     *
     * @return the target
     * @throws Exception the exception
     */
	
	public String getTarget() throws Exception{
		try {
			return target;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the checks if is static.
     *
     * @param isStatic the new checks if is static
     * @throws Exception the exception
     */
	
	public void setIsStatic(String isStatic) throws Exception{
		try {
			this.isStatic = isStatic;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the checks if is navigation.
     *
     * @param isNavigation the new checks if is navigation
     * @throws Exception the exception
     */
	
	public void setIsNavigation(String isNavigation) throws Exception{
		try {
			this.isNavigation = isNavigation;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Checks if is static.
     *
     * @return the string
     * @throws Exception the exception
     */
	
	public String isStatic() throws Exception{
		// Returns the String flag, not a boolean. A value such as "TRUE" or null is returned as
		// stored.
		try {
			return isStatic;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Checks if is navigation.
     *
     * @return the string
     * @throws Exception the exception
     */
	
	public String isNavigation() throws Exception{
		// Same as isStatic: this returns the stored String flag unchanged.
		try {
			return isNavigation;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the header.
     *
     * @param isHeader the new header
     * @throws Exception the exception
     */
	
	public void setHeader(boolean isHeader) throws Exception {
		try {
			this.isHeader = isHeader;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the header.
     *
     * @return the header
     * @throws Exception the exception
     */
	
	public boolean getHeader() throws Exception {
		try {
			return isHeader;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the round.
     *
     * @param isRound the new round
     * @throws Exception the exception
     */
	
	public void setRound(boolean isRound) throws Exception {
		try {
			this.isRound = isRound;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * Unlike the other accessors, this and setIsExcel declare no checked exception and have no
	 * catch block. Callers need no try for them.
	 */
	public String getIsExcel() {
		return isExcel;
	}

	public void setIsExcel(String isExcel) {
		this.isExcel = isExcel;
	}

	/**
     * Gets the round.
     *
     * @return the round
     * @throws Exception the exception
     */
	
	public boolean getRound() throws Exception {
		try {
			return isRound;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the custom xsl.
     *
     * @param customXsl the new custom xsl
     * @throws Exception the exception
     */
	
	public void setCustomXsl(String customXsl) throws Exception {
		try {
			this.customXsl = customXsl;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the custom xsl.
     *
     * @return the custom xsl
     * @throws Exception the exception
     */
	
	public String  getCustomXsl() throws Exception {
		try {
			return this.customXsl;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the xsl fo.
     *
     * @param xslfo the new xsl fo
     * @throws Exception the exception
     */
	
	public void setXslFo(String xslfo) throws Exception {
		try {
			xslFo = xslfo;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
     * Gets the xsl fo.
     *
     * @return the xsl fo
     * @throws Exception the exception
     */
	
	public String getXslFo() throws Exception {
		try {
			return xslFo ;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the random no.
     *
     * @param randomNo the new random no
     * @return the string
     * @throws Exception the exception
     */
	
	public String setRandomNo(String randomNo) throws Exception{
		// The incoming value is logged before it is stored, so the log shows it even if the
		// assignment were to fail.
		BaseLogger.log("2", null,null,"Data Check  randomNo ::"+randomNo);
		try {
			this.randomNo = randomNo;
			// The value is logged a second time after it is stored.
			BaseLogger.log("3", null,null,"this.randomNo :::::"+ this.randomNo);
			// Returns the value just stored, so a caller can set and use it in one expression.
			return this.randomNo;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the random no.
     *
     * @return the random no
     * @throws Exception the exception
     */
	
	public String getRandomNo() throws Exception{
		try {
			return randomNo;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the mime type.
     *
     * @param mimeType the new mime type
     * @throws Exception the exception
     */
	
	public void setMimeType(String mimeType) throws Exception{
		try {
			this.mimeType = mimeType;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
     * Gets the mime type.
     *
     * @return the mime type
     * @throws Exception the exception
     */
	
	public String getMimeType() throws Exception{
		try {
			return mimeType;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the edits the mode.
     *
     * @param editMode the new edits the mode
     * @throws Exception the exception
     */
	
	public void setEditMode(String editMode) throws Exception{
		try {
			this.editMode = editMode;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the edits the mode.
     *
     * @return the edits the mode
     * @throws Exception the exception
     */
	
	public String getEditMode() throws Exception{
		try {
			return editMode;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the pattern.
     *
     * @param pattern the new pattern
     * @throws Exception the exception
     */
	
	public void setPattern(String pattern) throws Exception{
		try {
			this.pattern = pattern;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the pattern.
     *
     * @return the pattern
     * @throws Exception the exception
     */
	
	public String getPattern() throws Exception{
		try {
			return pattern;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the suppress.
     *
     * @param suppress the new suppress
     * @throws Exception the exception
     */
	
	public void setSuppress(String suppress) throws Exception{
		try {
			this.suppress = suppress;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the suppress.
     *
     * @return the suppress
     * @throws Exception the exception
     */
	
	public String getSuppress() throws Exception{
		try {
			return suppress;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the paging.
     *
     * @param paging the new paging
     * @throws Exception the exception
     */
	
	public void setPaging(int paging) throws Exception{
		try {
			this.paging = paging;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the paging.
     *
     * @return the paging
     * @throws Exception the exception
     */
	
	public int getPaging() throws Exception{
		try {
			return paging;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the margin top.
     *
     * @param marginTop the new margin top
     * @throws Exception the exception
     */
	
	public void setMarginTop(float marginTop) throws Exception{
		try {
			this.marginTop = marginTop;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the margin top.
     *
     * @return the margin top
     * @throws Exception the exception
     */
	
	public float getMarginTop() throws Exception{
		try {
			return marginTop;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the margin bottom.
     *
     * @param marginBottom the new margin bottom
     * @throws Exception the exception
     */
	
	public void setMarginBottom(float marginBottom) throws Exception{
		try {
			this.marginBottom = marginBottom;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the margin bottom.
     *
     * @return the margin bottom
     * @throws Exception the exception
     */
	
	public float getMarginBottom() throws Exception{
		try {
			return marginBottom;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the margin left.
     *
     * @param marginLeft the new margin left
     * @throws Exception the exception
     */
	
	public void setMarginLeft(float marginLeft) throws Exception{
		try {
			this.marginLeft = marginLeft;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the margin left.
     *
     * @return the margin left
     * @throws Exception the exception
     */
	
	public float getMarginLeft() throws Exception{
		try {
			return marginLeft;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the margin right.
     *
     * @param marginRight the new margin right
     * @throws Exception the exception
     */
	
	public void setMarginRight(float marginRight) throws Exception{
		try {
			this.marginRight = marginRight;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the margin right.
     *
     * @return the margin right
     * @throws Exception the exception
     */
	
	public float getMarginRight() throws Exception{
		try {
			return marginRight;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the selected group.
     *
     * @param selectedGroup the new selected group
     * @throws Exception the exception
     */
	
	public void setSelectedGroup(String selectedGroup) throws Exception{
		try {
			// The group is logged before it is assigned. A null argument is logged as "null" and
			// then stored.
			BaseLogger.log("3", null,null,"In selectedGroup :"+selectedGroup);
			this.selectedGroup = selectedGroup;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the selected group.
     *
     * @return the selected group
     * @throws Exception the exception
     */
	
	public String getSelectedGroup() throws Exception{
		try {
			return selectedGroup;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the group count.
     *
     * @param grpCnt the new group count
     * @throws Exception the exception
     */
	
	public void setGroupCount(int grpCnt) throws Exception{
		try {
			// The new count is logged before assignment. Negative values, including -1, are stored
			// as given.
			BaseLogger.log("3", null,null,"Setting Group Count :"+grpCnt);
			this.grpCnt = grpCnt;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Gets the group count.
     *
     * @return the group count
     * @throws Exception the exception
     */
	
	public int getGroupCount() throws Exception{
		try {
			return grpCnt;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Checks if is excep occurred.
     *
     * @return true, if is excep occurred
     * @throws Exception the exception
     */
	
	public boolean isExcepOccurred() throws Exception{
		try {
			return excepOccurred;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
	/**
     * Sets the excep occurred.
     *
     * @param excepOccurred the new excep occurred
     * @throws Exception the exception
     */
	
	public void setExcepOccurred(boolean excepOccurred) throws Exception{
		try {
			this.excepOccurred = excepOccurred;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the fit to width.
     *
     * @param isFitToWidth the new fit to width
     * @throws Exception the exception
     */
	
	public void setFitToWidth(boolean isFitToWidth) throws Exception{
		try {
			this.isFitToWidth = isFitToWidth;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Checks if is fit to width.
     *
     * @return true, if is fit to width
     * @throws Exception the exception
     */
	
	public boolean isFitToWidth() throws Exception{
		try {
			return isFitToWidth;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the new page for group.
     *
     * @param isNewPageForGroup the new new page for group
     * @throws Exception the exception
     */
	
	public void setNewPageForGroup(boolean isNewPageForGroup) throws Exception{
		try {
			this.isNewPageForGroup = isNewPageForGroup;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Checks if is new page for group.
     *
     * @return true, if is new page for group
     * @throws Exception the exception
     */
	
	public boolean isNewPageForGroup() throws Exception{
		try {
			return isNewPageForGroup;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the time stamp info.
     *
     * @param isTimeStampInfo the new time stamp info
     * @throws Exception the exception
     */
	
	public void setTimeStampInfo(boolean isTimeStampInfo) throws Exception{
		try {
			this.isTimeStampInfo = isTimeStampInfo;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Checks if is time stamp info.
     *
     * @return true, if is time stamp info
     * @throws Exception the exception
     */
	
	public boolean isTimeStampInfo() throws Exception{
		try {
			return isTimeStampInfo;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Sets the server file.
     *
     * @param isServerFile the new server file
     * @throws Exception the exception
     */
	
	public void setServerFile(boolean isServerFile) throws Exception{
		try {
			this.isServerFile = isServerFile;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Checks if is server file.
     *
     * @return true, if is server file
     * @throws Exception the exception
     */
	
	public boolean isServerFile() throws Exception{
		try {
			return isServerFile;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * To string.
     *
     * @return the string
     */
	@Override
	public String toString() {
		// Lists every field, including ones that have no public getter, such as bgColor,
		// borderColor and isBorder. This makes it the only way to see those values from outside
		// the class. Float margins and page sizes print with Java's default float formatting, for
		// example 0.25 and 8.26.
		return "GenaralProp [cBiFileName=" + cBiFileName + ", cTitle="
		+ cTitle + ", cOwner=" + cOwner + ", cVersion=" + cVersion
		+ ", cDisplayOpt=" + cDisplayOpt + ", cPrinter=" + cPrinter
		+ ", cPageWidth=" + cPageWidth + ", cPageHeight=" + cPageHeight
		+ ", cOddPage=" + cOddPage + ", cEvenPage=" + cEvenPage
		+ ", cRefresh=" + cRefresh + ", cRefInterval=" + cRefInterval
		+ ", cLastRefresh=" + cLastRefresh + ", cMailto=" + cMailto
		+ ", cCopyto=" + cCopyto + ", cShared=" + cShared + ", cOutputType="
		+ cOutputType + ", cOutputRows=" + cOutputRows + ", evenRowColor="
		+ evenRowColor + ", oddRowColor=" + oddRowColor + ", isBorder="
		+ isBorder + ", borderColor=" + borderColor + ", bgColor="
		+ bgColor + ", units=" + units + ", anumericFormat="
		+ anumericFormat + ", dateFormat=" + dateFormat + ", colLook="
		+ colLook + ", calLook=" + calLook + ", totLook=" + totLook
		+ ", GMode=" + GMode + ", outputWidth=" + outputWidth
		+ ", isHeader=" + isHeader + ", isExcel=" + isExcel
		+ ", isRound=" + isRound + ", fMode=" + fMode
		+ ", graphLeftPosition=" + graphLeftPosition
		+ ", graphTopPosition=" + graphTopPosition
		+ ", datatableLeftPosition=" + datatableLeftPosition
		+ ", datatableTopPosition=" + datatableTopPosition + ", target="
		+ target + ", isStatic=" + isStatic + ", isNavigation="
		+ isNavigation + ", customXsl=" + customXsl + ", xslFo=" + xslFo
		+ ", mimeType=" + mimeType + ", randomNo="
		+ randomNo + ", editMode=" + editMode + ", pattern=" + pattern
		+ ", suppress=" + suppress + ", paging=" + paging
		+ ", marginTop=" + marginTop + ", marginBottom=" + marginBottom
		+ ", marginLeft=" + marginLeft + ", marginRight=" + marginRight
		+ ", selectedGroup=" + selectedGroup + ", grpCnt=" + grpCnt
		+ ", excepOccurred=" + excepOccurred + ", isFitToWidth="
		+ isFitToWidth + ", isNewPageForGroup=" + isNewPageForGroup
		+ ", isTimeStampInfo=" + isTimeStampInfo + ", isServerFile="
		+ isServerFile + ", isSuppressGrid=" + isSuppressGrid 
		+ ", saveType=" + saveType 
		+ ", clientIP=" + clientIP +"]";
	}
	/**
     * Sets the suppress grid.
     *
     * @param isSuppressGrid the new suppress grid
     * @throws Exception the exception
     */
	
	public void setSuppressGrid(boolean isSuppressGrid) throws Exception{
		try {
			this.isSuppressGrid = isSuppressGrid;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
     * Checks if is suppress grid.
     *
     * @return true, if is suppress grid
     * @throws Exception the exception
     */
	
	public boolean isSuppressGrid() throws Exception{
		try {
			return isSuppressGrid;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();throw e;
		}
	}
	
}
