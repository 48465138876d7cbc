package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Puts one text message on the application's JMS queue (the host's broker). The caller sets the
 * message type on getMessage() (FOLLOWUP_ACTIONS, UPDATE_DIRTY_DATAMODEL) and then calls send
 * with the "!~~!" joined data; JMSReceiver takes the message off the queue and does the work.
 * The connection factory and the queue are the resources declared in WEB-INF/resources.xml.
 */
public class JMSSender
{
	/** JNDI names of the resources of WEB-INF/resources.xml, tried in order (openejb: also outside request threads, as JMSReceiver's start-up thread). */
	static final String[] CONNECTION_FACTORY_NAMES = { "java:openejb/Resource/ibase/IbaseJMSConnectionFactory", "java:openejb/Resource/IbaseJMSConnectionFactory", "openejb:Resource/ibase/IbaseJMSConnectionFactory" };
	/**
	 * Each list is tried in order; the first name that resolves is used.
	 */
	static final String[] QUEUE_NAMES = { "java:openejb/Resource/ibase/IbaseJMSQueue", "java:openejb/Resource/IbaseJMSQueue", "openejb:Resource/ibase/IbaseJMSQueue" };

	private UserInfoBean userInfo = null;
	private Connection connection = null;
	private Session session = null;
	private MessageProducer producer = null;
	private TextMessage message = null;

	public JMSSender(UserInfoBean userInfo) throws ITMException
	{
		this.userInfo = userInfo;
		try
		{
			InitialContext ctx = new InitialContext();
			ConnectionFactory connectionFactory = (ConnectionFactory) lookup(ctx, CONNECTION_FACTORY_NAMES);
			Queue queue = (Queue) lookup(ctx, QUEUE_NAMES);
			connection = connectionFactory.createConnection();
			// The session is not transacted, so send delivers the message at once, with no commit.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			producer = session.createProducer(queue);
			// A sender has one message and send closes the connection, so each sender sends only
			// once.
			message = session.createTextMessage();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "JMSSender() Exception :[" + e.getMessage() + "]");
			// This releases a connection left half set up before the failure is rethrown.
			close();
			throw new ITMException(e);
		}
	}

	/** The message that send puts on the queue; the caller sets its JMS type. */
	public TextMessage getMessage()
	{
		return message;
	}

	/** Sends the data as the text of the message and closes the connection. */
	public void send(String data) throws ITMException
	{
		try
		{
			message.setText(data);
			producer.send(message);
			BaseLogger.log("3", userInfo, null, "JMSSender.send() type [" + message.getJMSType() + "] sent, length [" + (data == null ? 0 : data.length()) + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "JMSSender.send() Exception :[" + e.getMessage() + "]");
			throw new ITMException(e);
		}
		finally
		{
			// The connection is closed even when the send failed.
			close();
		}
	}

	private void close()
	{
		try
		{
			if (connection != null)
			{
				connection.close();
				connection = null;
			}
		}
		catch (JMSException e)
		{
			BaseLogger.log("0", userInfo, null, "JMSSender.close() Exception :[" + e.getMessage() + "]");
		}
	}

	static Object lookup(InitialContext ctx, String[] names) throws NamingException
	{
		NamingException last = null;
		for (String name : names)
		{
			try
			{
				return ctx.lookup(name);
			}
			catch (NamingException e)
			{
				last = e;
			}
		}
		// The error of the last name is thrown. An empty array would make this throw null, which
		// is a NullPointerException.
		throw last;
	}
}
