package ibase.hibernate.utility;

import java.io.File;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.dialect.MariaDB103Dialect;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.StandardBasicTypes;

import ibase.hibernate.bean.Brand;
import ibase.hibernate.bean.DocContents;
import ibase.hibernate.bean.DocTransLink;
import ibase.hibernate.bean.DocTypeProc;
import ibase.hibernate.bean.DoctorForm;
import ibase.hibernate.bean.ObjAttachConfig;
import ibase.hibernate.bean.ObjUserPref;
import ibase.hibernate.bean.PlaceTimeEntity;
import ibase.hibernate.bean.RefSer;
import ibase.hibernate.bean.Task;
import ibase.hibernate.bean.UserDocContent;
import ibase.hibernate.bean.UserPres;
import ibase.hibernate.bean.UserTask;
import ibase.system.config.ConnDriver;
import ibase.system.config.ConnParams;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

/**
 * Hibernate session factories over the program's own databases, one per connection settings file
 * (setting/Driver*.xml, the transaction database of a user). The driver, URL, user and password are
 * those ConnDriver reads for the same name, so Hibernate works on the database the JDBC code uses.
 * A blank, "null" or "DEFAULT" name means the default settings file "Driver".
 */
public class HibernateUtil
{
	private static final String DEFAULT_DRIVER = "Driver";

	/**
	 * Keyed by the name after getDriverName, so "", "null" and "DEFAULT" share the factory of
	 * "Driver". "driver" in lower case is a separate key. The ConcurrentHashMap lets the first,
	 * unlocked read in getSessionFactory run while another thread builds.
	 */
	private static final Map<String, SessionFactory> sessionFactoryMap = new ConcurrentHashMap<String, SessionFactory>();

	/**
	 * Gives the session factory of the given transaction database, building it at first use.
	 * @param transDB the name of the connection settings file without ".xml" (UserInfoBean.getTransDB())
	 */
	public static SessionFactory getSessionFactory(String transDB)
	{
		String driverName = getDriverName(transDB);
		SessionFactory sessionFactory = sessionFactoryMap.get(driverName);
		// Double-checked: the first read takes no lock. A factory closed by shutdown or elsewhere
		// counts as missing and is rebuilt.
		if (sessionFactory == null || sessionFactory.isClosed())
		{
			synchronized (sessionFactoryMap)
			{
				// Read again under the lock, because another thread may have built the factory
				// since the first check. Without this, two factories could be built for one name.
				sessionFactory = sessionFactoryMap.get(driverName);
				if (sessionFactory == null || sessionFactory.isClosed())
				{
					sessionFactory = buildSessionFactory(driverName);
					// Not reached when the build throws, so nothing is cached and the next call
					// tries again.
					sessionFactoryMap.put(driverName, sessionFactory);
				}
			}
		}
		return sessionFactory;
	}

	/**
	 * Rolls back the session's transaction if it is still active and closes the session, if it is
	 * still open.
	 */
	public static void closeSession(Session session)
	{
		if (session != null && session.isOpen())
		{
			try
			{
				// Only an active transaction is rolled back; a committed one is left alone. The
				// finally closes the session even if the rollback throws.
				if (session.getTransaction().isActive())
				{
					session.getTransaction().rollback();
				}
			}
			finally
			{
				session.close();
			}
		}
	}

	/**
	 * Closes the session factory of the given transaction database; the next getSessionFactory
	 * builds a new one.
	 */
	public static void shutdown(String transDB)
	{
		String driverName = getDriverName(transDB);
		// Removed before closing, so the next getSessionFactory finds no entry and builds a new
		// factory.
		SessionFactory sessionFactory = sessionFactoryMap.remove(driverName);
		if (sessionFactory != null && !sessionFactory.isClosed())
		{
			BaseLogger.log("3", null, null, "HibernateUtil.shutdown() closing session factory of [" + driverName + "]");
			sessionFactory.close();
		}
	}

	private static String getDriverName(String transDB)
	{
		// Trimmed and compared ignoring case, so " Default " also maps to "Driver".
		String driverName = E12GenericUtility.checkNull(transDB).trim();
		if (driverName.length() == 0 || "null".equalsIgnoreCase(driverName) || "DEFAULT".equalsIgnoreCase(driverName))
		{
			driverName = DEFAULT_DRIVER;
		}
		return driverName;
	}

	private static SessionFactory buildSessionFactory(String driverName)
	{
		ConnParams connParams = getConnParams(driverName);
		// An unknown name falls back to the default settings, but the factory is still cached
		// under the requested name. Each such name gets its own factory on the default database.
		if (connParams == null && !DEFAULT_DRIVER.equals(driverName))
		{
			BaseLogger.log("2", null, null, "HibernateUtil: no connection settings [" + driverName + "], using [" + DEFAULT_DRIVER + "]");
			connParams = getConnParams(DEFAULT_DRIVER);
		}
		if (connParams == null)
		{
			throw new IllegalStateException("HibernateUtil: no connection settings found for [" + driverName + "]");
		}
		BaseLogger.log("2", null, null, "HibernateUtil: building session factory for [" + driverName + "] url [" + connParams.getDriverUrl() + "]");

		Properties settings = new Properties();
		settings.put(Environment.DRIVER, E12GenericUtility.checkNull(connParams.getDriverName()));
		settings.put(Environment.URL, E12GenericUtility.checkNull(connParams.getDriverUrl()));
		settings.put(Environment.USER, E12GenericUtility.checkNull(connParams.getDatabaseUsername()));
		settings.put(Environment.PASS, E12GenericUtility.checkNull(connParams.getDatabasePassword()));
		// Always the MariaDB-based dialect below, whatever database the URL names.
		settings.put(Environment.DIALECT, OracleNumberDialect.class.getName());
		// Hibernate's built-in pool: up to 5 connections per factory, one factory per settings
		// file.
		settings.put(Environment.POOL_SIZE, "5");
		// With "thread", getCurrentSession gives the session bound to the calling thread.
		settings.put(Environment.CURRENT_SESSION_CONTEXT_CLASS, "thread");
		settings.put(Environment.SHOW_SQL, "false");
		// The sessions run outside container transactions (callers begin and commit their own).
		settings.put(Environment.TRANSACTION_COORDINATOR_STRATEGY, "jdbc");
		// Hibernate Search is on the class path and the entities are @Indexed; no caller searches
		// the index, so its listeners stay off. Should they be turned on, the index lies under JBOSSHOME.
		settings.put("hibernate.search.autoregister_listeners", "false");
		settings.put("hibernate.search.default.directory_provider", "filesystem");
		// For example JBOSSHOME/hibernate_index/Driver for the default settings.
		settings.put("hibernate.search.default.indexBase", CommonConstants.JBOSSHOME + File.separator + "hibernate_index" + File.separator + driverName);

		// The @Entity classes of ibase.hibernate.bean that the DAOs use (AssocTransDetails has no
		// identifier, so Hibernate cannot map it; no DAO uses ObjDetails).
		Configuration configuration = new Configuration();
		configuration.setProperties(settings);
		// A bean not added here is unknown to Hibernate; the DAOs cannot load or save it.
		configuration.addAnnotatedClass(Brand.class);
		configuration.addAnnotatedClass(DocContents.class);
		configuration.addAnnotatedClass(DocTransLink.class);
		configuration.addAnnotatedClass(DocTypeProc.class);
		configuration.addAnnotatedClass(DoctorForm.class);
		configuration.addAnnotatedClass(ObjAttachConfig.class);
		configuration.addAnnotatedClass(ObjUserPref.class);
		configuration.addAnnotatedClass(PlaceTimeEntity.class);
		configuration.addAnnotatedClass(RefSer.class);
		configuration.addAnnotatedClass(Task.class);
		configuration.addAnnotatedClass(UserDocContent.class);
		configuration.addAnnotatedClass(UserPres.class);
		configuration.addAnnotatedClass(UserTask.class);

		// The registry holds the connection pool, which the factory owns once it is built.
		ServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(configuration.getProperties()).build();
		try
		{
			return configuration.buildSessionFactory(serviceRegistry);
		}
		catch (RuntimeException e)
		{
			BaseLogger.log("0", null, null, "HibernateUtil: session factory for [" + driverName + "] not built :" + e.getMessage());
			// The factory was not built, so the registry is destroyed here to release its pool
			// before rethrowing.
			StandardServiceRegistryBuilder.destroy(serviceRegistry);
			throw e;
		}
	}

	/**
	 * The connection settings ConnDriver uses for the name; setDatabaseVariable loads the settings
	 * file into CommonConstants.connParamsMap when it is not there yet.
	 */
	private static ConnParams getConnParams(String driverName)
	{
		ConnParams connParams = CommonConstants.connParamsMap.get(driverName);
		if (connParams == null)
		{
			try
			{
				// Failures are only logged; the map is read again and gives null when the file was
				// not loaded.
				new ConnDriver().setDatabaseVariable(driverName);
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "HibernateUtil: connection settings [" + driverName + "] not read :" + e.getMessage());
			}
			connParams = CommonConstants.connParamsMap.get(driverName);
		}
		return connParams;
	}

	/**
	 * MariaDB with BIGINT results of native SQL (sequence values, counts) read as BigDecimal, as
	 * the NUMBER results of Oracle the DAOs were written for.
	 */
	public static class OracleNumberDialect extends MariaDB103Dialect
	{
		public OracleNumberDialect()
		{
			// A native COUNT or sequence value then arrives as BigDecimal. Casts written for
			// Oracle NUMBER keep working.
			registerHibernateType(Types.BIGINT, StandardBasicTypes.BIG_DECIMAL.getName());
		}
	}
}
