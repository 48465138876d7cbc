/*
 * Stateless bean behind both external-service views; getExtServiceData ignores its six arguments
 * and always returns an empty string.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import javax.ejb.Stateless;

@Stateless
public class E12ExtServiceEJB implements E12ExtServiceRemote,E12ExtServiceLocal 
{

	@Override
	public String getExtServiceData(String argX, String argY, String argZ,String argDataModel, String argSql, String argProcess)throws ITMException 
	{
		return "";
	}
	

}
