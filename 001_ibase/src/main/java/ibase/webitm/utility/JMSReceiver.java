package ibase.webitm.utility;

import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.E12DataModelComponent;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

/**
 * Takes the messages JMSSender puts on the application's queue (the host's broker, resources of
 * WEB-INF/resources.xml) and does their work, one message at a time, by its JMS type:
 * FOLLOWUP_ACTIONS runs the follow-up actions of the saved transaction (JMSFollowupActions);
 * UPDATE_DIRTY_DATAMODEL marks the data models fed by the object dirty for their users
 * (E12DataModelComponent), the text being objName!~~!data!~~!noOfForms!~~!userInfo.
 * A message of any other type, or a message whose work fails, is logged and dropped.
 * Started once by JMSInitializeServlet; the connection stays open while the application runs.
 */
public class JMSReceiver implements MessageListener
{
	private Connection connection = null;
	private Session session = null;
	private MessageConsumer consumer = null;
	/** The web application's class loader (that of the start-up thread), which a message's work runs with. */
	private final ClassLoader webAppClassLoader = Thread.currentThread().getContextClassLoader();

	public JMSReceiver() throws ITMException
	{
		try
		{
			InitialContext ctx = new InitialContext();
			ConnectionFactory connectionFactory = (ConnectionFactory) JMSSender.lookup(ctx, JMSSender.CONNECTION_FACTORY_NAMES);
			Queue queue = (Queue) JMSSender.lookup(ctx, JMSSender.QUEUE_NAMES);
			connection = connectionFactory.createConnection();
			// With AUTO_ACKNOWLEDGE a message is acknowledged when onMessage returns. onMessage
			// catches every failure, so a failed message is never redelivered.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			consumer = session.createConsumer(queue);
			// The listener is set before start() so that no message arrives before it is in place.
			consumer.setMessageListener(this);
			connection.start();
			JMSLogger.log("3", null, null, "JMSReceiver listening on [" + queue.getQueueName() + "]");
		}
		catch (Exception e)
		{
			JMSLogger.log("0", null, null, "JMSReceiver() Exception :[" + E12GenericUtility.getStackTrace(e) + "]");
			// This releases a connection left half set up before the failure is rethrown.
			close();
			throw new ITMException(e);
		}
	}

	public void onMessage(Message message)
	{
		String jmsType = "";
		// the broker's listener thread may carry the host's class loader, which does not see WEB-INF/lib
		// (e.g. nashorn, the script engine of the follow-up conditions)
		ClassLoader listenerClassLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(webAppClassLoader);
		try
		{
			jmsType = E12GenericUtility.checkNull(message.getJMSType());
			String jmsData = message instanceof TextMessage ? ((TextMessage) message).getText() : null;
			JMSLogger.log("3", null, null, "JMSReceiver.onMessage() type [" + jmsType + "] length [" + (jmsData == null ? 0 : jmsData.length()) + "]");
			if (jmsData == null)
			{
				JMSLogger.log("0", null, null, "JMSReceiver.onMessage() type [" + jmsType + "] has no text, dropped");
			}
			else if ("FOLLOWUP_ACTIONS".equalsIgnoreCase(jmsType))
			{
				new JMSFollowupActions().executeFollowupactions(jmsData);
			}
			else if ("UPDATE_DIRTY_DATAMODEL".equalsIgnoreCase(jmsType))
			{
				updateDirtyDataModel(jmsData);
			}
			else
			{
				JMSLogger.log("0", null, null, "JMSReceiver.onMessage() unknown type [" + jmsType + "], dropped");
			}
		}
		catch (Exception e)
		{
			JMSLogger.log("0", null, null, "JMSReceiver.onMessage() type [" + jmsType + "] Exception :[" + E12GenericUtility.getStackTrace(e) + "]");
		}
		finally
		{
			// The listener thread's own loader is restored even when the work failed.
			Thread.currentThread().setContextClassLoader(listenerClassLoader);
		}
	}

	/** objName!~~!data!~~!noOfForms!~~!userInfo, as ServiceHandlerServlet2, RIADataSyncServlet and XML2DBEJB send it. */
	private void updateDirtyDataModel(String jmsData) throws Exception
	{
		// The -1 limit keeps trailing empty fields, e.g. "a!~~!!~~!2!~~!" gives 4 fields; fields
		// beyond the fourth are ignored.
		String[] inputArr = jmsData.split("!~~!", -1);
		if (inputArr.length < 4)
		{
			JMSLogger.log("0", null, null, "JMSReceiver UPDATE_DIRTY_DATAMODEL needs 4 fields, got [" + inputArr.length + "], dropped");
			return;
		}
		UserInfoBean userInfo = new UserInfoBean(inputArr[3]);
		// A noOfForms that is not a number throws, and onMessage logs it.
		int noOfForms = Integer.parseInt(inputArr[2].trim());
		new E12DataModelComponent().findDirtyDataModels(inputArr[0], inputArr[1], noOfForms, userInfo);
	}

	/** Closes the connection (and with it the session and consumer). */
	public void close()
	{
		try
		{
			if (connection != null)
			{
				// Closing the connection also closes its sessions and consumers.
				connection.close();
				connection = null;
			}
		}
		catch (Exception e)
		{
			JMSLogger.log("0", null, null, "JMSReceiver.close() Exception :[" + e.getMessage() + "]");
		}
	}
}
