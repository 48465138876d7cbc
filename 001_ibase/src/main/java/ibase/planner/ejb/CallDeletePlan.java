/*
 * Stateless bean that runs a delete by calling deleteData on a new PlannerEJB instance through
 * reflection, passing objName, primaryKeyCol, primaryKeyType, pkFldValue and tableName in that
 * order and returning deleteData's String result.
 */
package ibase.planner.ejb;

import ibase.system.config.AppConnectParm;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

@Stateless
public class CallDeletePlan implements CallDeletePlanLocal, CallDeletePlanRemote{

	public String calldeleteData(String compName,String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName) throws RemoteException,Exception
	{
		// Holds the deleteData result; when any step fails the catch below rethrows the exception.
		String deletDataStr = "";
		 try 
		   {
			 // Connection properties are loaded and an InitialContext is built from them before
			 // the reflective call, so a failure here stops the delete.
			 AppConnectParm appConnect = new AppConnectParm();
			 Properties properties = appConnect.getProperty();
			 new InitialContext(properties);
			 Class classObj = null;
			 // Both arrays must hold five String entries in deleteData's parameter order,
			 // otherwise getMethod throws NoSuchMethodException.
			 Class argClass[] = new Class[5];
			 String Arg[] = new String[5];
			 argClass[0] =  Class.forName("java.lang.String");
			 argClass[1] =  Class.forName("java.lang.String");
			 argClass[2] =  Class.forName("java.lang.String");
			 argClass[3] =  Class.forName("java.lang.String");
			 argClass[4] =  Class.forName("java.lang.String");

			Arg[0] = objName;
			Arg[1] = primaryKeyCol;
			Arg[2] = primaryKeyType;
			Arg[3] = pkFldValue;
			Arg[4] = tableName;

			PlannerEJB DeletePlanComp = new PlannerEJB();

			// invoke PlannerEJB.deleteData through reflection
			classObj = Class.forName(DeletePlanComp.getClass().getName());

			Method metObj = classObj.getMethod("deleteData",argClass);
			metObj.setAccessible(true);
			// An exception thrown inside deleteData arrives wrapped in InvocationTargetException,
			// which the catch below prints and rethrows unchanged.
			deletDataStr = (String)metObj.invoke(DeletePlanComp,Arg);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return deletDataStr;
	}
}
