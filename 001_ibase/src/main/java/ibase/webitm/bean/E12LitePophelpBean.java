package ibase.webitm.bean;

import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.E12LitePophelpEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;

/**
 * Builds the registration pick lists as HTML: each getter fetches XML from E12LitePophelpEJB and
 * runs it through a wizard XSL chosen by language and country. No setter changes user_lang or
 * user_country, so the XSL names always end in "_en_US.xsl".
 */
public class E12LitePophelpBean
{
	// Variable Declaratoions
	private String user_lang = "en";
	/**
	 * Part of every XSL file name below, for example "e12Registration_city_list_wiz_en_US.xsl", so
	 * a file with that exact name must exist in the wizard folder.
	 */
	private String user_country = "US";
	
	/**
	 * This will holde the XML and convert it to HTML format with applying xsl style
	 * on the server. this returns the ListBusiness for lite registration. 
	 * @param selectedBusiness Name of Selected Business
	 * @param domID Domain Name
	 * @param transDB Transaction DB
	 * @return Business List Data 
	 */
	
	public String getBusinessListData(String selectedBusiness, String domID, String transDB)
	{
		// Stays "" only if the EJB call throws. If the XSL lookup or transform fails, this holds
		// the raw XML from the EJB, so callers can get XML instead of HTML.
		String activityCodeData = "";
		E12LitePophelpEJB e12LitePophelpEJB = new E12LitePophelpEJB();
		
		// Generic variables
		String fileNameWithPath = "";
		String tempPath = "";
		E12GenericUtility e12GenericUtility = null;
		
		try
		{
			// The EJB method name is spelled this way here and must match that class.
			activityCodeData = e12LitePophelpEJB.getListOfBusienss(selectedBusiness, domID, transDB);
			
			// Get wizard's XSL file 
			fileNameWithPath = getWizardXSLFileName("e12Registration_business_list_wiz_" + this.user_lang + "_" + this.user_country + ".xsl");
			
			// The temp folder is joined with a separator here, while getWizardXSLFileName adds
			// "webitm" straight after APPLICATION_CONTEXT; both forms only agree if the context
			// ends in a separator.
			tempPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
			e12GenericUtility = new E12GenericUtility();
			// The transformed HTML replaces the XML in the same variable, so a successful call
			// returns only HTML.
			activityCodeData = e12GenericUtility.transformToString(fileNameWithPath, activityCodeData, tempPath, "Output", ".html");
		}
		catch (Exception e)
		{
			// Errors are printed and swallowed; callers see only what activityCodeData held when
			// the failure happened.
			e.printStackTrace();
			System.out.println("E12LitePophelpBean:getBusinessListData:" + e.getMessage());
		}
		
		// return the value
		return activityCodeData;
	}
	/**
	 * This will holde the XML and convert it to HTML format with applying xsl style
	 * on the server. this returns the Country List Data for lite registration. 
	 * @param selectedCountry Name of Selected Country
	 * @param domID Domain Name 
	 * @param transDB Transaction DB
	 * @return Country List Data
	 */
	
	public String getCountryListData(String selectedCountry, String domID, String transDB)
	{
		// Same fetch and transform flow as getBusinessListData, using the country list XSL.
		String activityCodeData = "";
		E12LitePophelpEJB e12LitePophelpEJB = new E12LitePophelpEJB();
		
		// Generic variables
		String fileNameWithPath = "";
		String tempPath = "";
		E12GenericUtility e12GenericUtility = null;
		
		try
		{
			activityCodeData = e12LitePophelpEJB.getListOfCountry(selectedCountry, domID, transDB);
			
			// Get wizard's XSL file 
			fileNameWithPath = getWizardXSLFileName("e12Registration_country_list_wiz_" + this.user_lang + "_" + this.user_country + ".xsl");
			
			tempPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
			e12GenericUtility = new E12GenericUtility();
			activityCodeData = e12GenericUtility.transformToString(fileNameWithPath, activityCodeData, tempPath, "Output", ".html");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("E12LitePophelpBean:getCountryListData:" + e.getMessage());
		}
		
		// return the value
		return activityCodeData;
	}
	
	/**
	 * This will holde the XML and convert it to HTML format with applying xsl style
	 * on the server. this returns the State List Data for lite registration. 
	 * @param selectedState Name of Selected State
	 * @param selectedCountCode Country Code
	 * @param domID Domain Name
	 * @param transDB Transaction DB 
	 * @return State List Data
	 */
	
	public String getStateListData(String selectedState, String selectedCountCode, String domID, String transDB)
	{
		// The state list is narrowed by the chosen country code, which is passed straight to the
		// EJB.
		String activityCodeData = "";
		E12LitePophelpEJB e12LitePophelpEJB = new E12LitePophelpEJB();
		
		// Generic variables
		String fileNameWithPath = "";
		String tempPath = "";
		E12GenericUtility e12GenericUtility = null;
		
		try
		{
			activityCodeData = e12LitePophelpEJB.getListOfState(selectedState, selectedCountCode, domID, transDB);
			
			// Get wizard's XSL file 
			fileNameWithPath = getWizardXSLFileName("e12Registration_state_list_wiz_" + this.user_lang + "_" + this.user_country + ".xsl");
			
			tempPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
			e12GenericUtility = new E12GenericUtility();
			activityCodeData = e12GenericUtility.transformToString(fileNameWithPath, activityCodeData, tempPath, "Output", ".html");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("E12LitePophelpBean:getStateListData:" + e.getMessage());
		}
		
		// return the value
		return activityCodeData;
	}
	
	/**
	 * This will holde the XML and convert it to HTML format with applying xsl style
	 * on the server. this returns the TimeZone Data for lite registration. 
	 * @param selectedTimezone Name of Selected TimeZone
	 * @param domID Domain Name 
	 * @param transDB Transaction DB
	 * @return TimeZone Data
	 */
	
	public String getTimeZoneData(String selectedTimezone, String domID, String transDB)
	{
		// Same flow as the other lists, using the time zone XSL; the EJB call returns "" or its
		// XML when the XSL step fails.
		String activityCodeData = "";
		E12LitePophelpEJB e12LitePophelpEJB = new E12LitePophelpEJB();
		
		// Generic variables
		String fileNameWithPath = "";
		String tempPath = "";
		E12GenericUtility e12GenericUtility = null;
		
		try
		{
			activityCodeData = e12LitePophelpEJB.getListTimeZone(selectedTimezone, domID, transDB);
			
			// Get wizard's XSL file 
			fileNameWithPath = getWizardXSLFileName("e12Registration_time_zone_list_wiz_" + this.user_lang + "_" + this.user_country + ".xsl");
			
			tempPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
			e12GenericUtility = new E12GenericUtility();
			activityCodeData = e12GenericUtility.transformToString(fileNameWithPath, activityCodeData, tempPath, "Output", ".html");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("E12LitePophelpBean:getTimeZoneData:" + e.getMessage());
		}
		
		// return the value
		return activityCodeData;
	}
	
	/**
	 * This will holde the XML and convert it to HTML format with applying xsl style
	 * on the server. this returns the OrgType List Data for lite registration. 
	 * @param selectedOrgType Name of Selected OrgType
	 * @param domID Domain Name
	 * @param transDB Transaction DB
	 * @return OrgType List Data 
	 */
	
	public String getOrgTypeData(String selectedOrgType, String domID, String transDB)
	{
		// Fetches through getOrgTypeZone and renders it with the org type list XSL.
		String activityCodeData = "";
		E12LitePophelpEJB e12LitePophelpEJB = new E12LitePophelpEJB();
		
		// Generic variables
		String fileNameWithPath = "";
		String tempPath = "";
		E12GenericUtility e12GenericUtility = null;
		
		try
		{
			activityCodeData = e12LitePophelpEJB.getOrgTypeZone(selectedOrgType, domID, transDB);
			
			// Get wizard's XSL file 
			fileNameWithPath = getWizardXSLFileName("e12Registration_org_type_list_wiz_" + this.user_lang + "_" + this.user_country + ".xsl");
			
			tempPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
			e12GenericUtility = new E12GenericUtility();
			activityCodeData = e12GenericUtility.transformToString(fileNameWithPath, activityCodeData, tempPath, "Output", ".html");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("E12LitePophelpBean:getOrgTypeData:" + e.getMessage());
		}
		
		// return the value
		return activityCodeData;
	}
	
	/**
	 * This will holde the XML and convert it to HTML format with applying xsl style
	 * on the server. this returns the City Data for lite registration. 
	 * @param selectedCity Name of Selected City
	 * @param selectedStateCode State Code
	 * @param domID Domain Name
	 * @param transDB Transaction DB
	 * @return City Data
	 */
	
	public String getCityData(String selectedCity, String selectedStateCode, String domID, String transDB)
	{
		// The city list is narrowed by the chosen state code, which is passed straight to the EJB.
		String activityCodeData = "";
		E12LitePophelpEJB e12LitePophelpEJB = new E12LitePophelpEJB();
		
		// Generic variables
		String fileNameWithPath = "";
		String tempPath = "";
		E12GenericUtility e12GenericUtility = null;
		
		try
		{
			activityCodeData = e12LitePophelpEJB.getListOfCity(selectedCity, selectedStateCode, domID, transDB);
			
			// Get wizard's XSL file 
			fileNameWithPath = getWizardXSLFileName("e12Registration_city_list_wiz_" + this.user_lang + "_" + this.user_country + ".xsl");
			
			tempPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
			e12GenericUtility = new E12GenericUtility();
			activityCodeData = e12GenericUtility.transformToString(fileNameWithPath, activityCodeData, tempPath, "Output", ".html");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("E12LitePophelpBean:getCityData:" + e.getMessage());
		}
		
		// return the value
		return activityCodeData;
	}
	
	/**
	 * This will holde the XML and convert it to HTML format with applying xsl style
	 * on the server. this returns the Bank Data for lite registration. 
	 * @param selectedBank Name of Selected Bank
	 * @param domID Domain Name
	 * @param transDB Transaction DB
	 * @return Bank Data 
	 */
	
	public String getBankData(String selectedBank, String domID, String transDB)
	{
		// Same flow as the other lists, using the bank name XSL.
		String activityCodeData = "";
		E12LitePophelpEJB e12LitePophelpEJB = new E12LitePophelpEJB();
		
		// Generic variables
		String fileNameWithPath = "";
		String tempPath = "";
		E12GenericUtility e12GenericUtility = null;
		
		try
		{
			activityCodeData = e12LitePophelpEJB.getListOfBankName(selectedBank, domID, transDB);
			
			// Get wizard's XSL file 
			fileNameWithPath = getWizardXSLFileName("e12Registration_bank_name_list_wiz_" + this.user_lang + "_" + this.user_country + ".xsl");
			
			tempPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
			e12GenericUtility = new E12GenericUtility();
			activityCodeData = e12GenericUtility.transformToString(fileNameWithPath, activityCodeData, tempPath, "Output", ".html");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// This log label reads getCityData, so bank errors show up under that name in the
			// output.
			System.out.println("E12LitePophelpBean:getCityData:" + e.getMessage());
		}
		
		// return the value
		return activityCodeData;
	}
	
	/**
	 * Returns the profile id pick list as HTML, or the raw XML if the XSL step fails, or "" if the
	 * fetch fails.
	 */
	public String getProfileIdData(String selectedProfileId, String domID, String transDB)
	{
		String activityCodeData = "";
		E12LitePophelpEJB e12LitePophelpEJB = new E12LitePophelpEJB();
		
		// Generic variables
		String fileNameWithPath = "";
		String tempPath = "";
		E12GenericUtility e12GenericUtility = null;
		
		try
		{
			activityCodeData = e12LitePophelpEJB.getListOfProfileId(selectedProfileId, domID, transDB);
			
			// Get wizard's XSL file 
			fileNameWithPath = getWizardXSLFileName("e12Registration_profileid_list_wiz_" + this.user_lang + "_" + this.user_country + ".xsl");
			
			tempPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
			e12GenericUtility = new E12GenericUtility();
			activityCodeData = e12GenericUtility.transformToString(fileNameWithPath, activityCodeData, tempPath, "Output", ".html");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("getProfileIdData:" + e.getMessage());
		}
		
		// return the value
		return activityCodeData;
	}
/**
	 * This method takes name of the file as its parameter and check whether this file exists in 
	 * "xsl" directory or not. If it exists, then it return it else it throws exception
	 * @param xslFileName Name of the Wizard file
	 * @return Name of the file with path
	 * @exception ITMException
	 */
	private String getWizardXSLFileName(String xslFileName) throws ITMException
	{
		// Null is never returned: the method either returns a path or throws.
		String retFileName = null;
	
		try
		{
			String defaultPath = null;
		
			System.out.println("...................In bean...............");
			
			// Without an application context the path is resolved relative to the working
			// directory, which assumes the process starts one level below webapps.
			if(CommonConstants.APPLICATION_CONTEXT != null)
			{
				defaultPath = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator;
			}
			else
			{
				defaultPath = ".."+ File.separator + "webapps" + File.separator +"ibase"+ File.separator +"webitm"+ File.separator ;
			}

			// The path is <base>/xsl/<THEME>/WIZARD. A doubled separator can appear here, since
			// defaultPath already ends in one.
			File xslPath = new File (defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME + File.separator + "WIZARD" );
			// The directory is created if missing, but the file check below still throws, so a new
			// empty folder does not stop the failure.
			if( !xslPath.exists() )
				xslPath.mkdir();
		
			File xslFile = new File(xslPath, xslFileName);
			if( !xslFile.exists() )
				throw new ITMException( new Exception("Wizard XSL file Not Found") );
			else
				retFileName = xslFile.getAbsolutePath();
		}
		catch(Exception e)
		{
			// The "not found" ITMException above is caught here too and wrapped a second time.
			throw new ITMException(e);
		}
		
		// return the value
		return retFileName;
	}

}
