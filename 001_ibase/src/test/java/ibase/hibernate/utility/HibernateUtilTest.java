package ibase.hibernate.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.hibernate.bean.UserDocContent;
import ibase.hibernate.dao.EntityDAO;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

/**
 * Hibernate over the program's own database: the session factory is built from the connection
 * settings file setting/Driver.xml of the web application (the database the tests load).
 */
public class HibernateUtilTest
{
	@BeforeAll
	static void settings()
	{
		CommonConstants.APPLICATION_CONTEXT = new File("001_ibase/src/main/webapp").getAbsolutePath() + File.separator;
	}

	@AfterAll
	static void close()
	{
		HibernateUtil.shutdown("Driver");
	}

	/** EntityDAO reads the employee's name by native SQL through a session of the user's transaction database. */
	@Test
	void entityNameOfEmployee()
	{
		UserInfoBean userInfo = new UserInfoBean();
		userInfo.setTransDB("Driver");
		assertEquals("User One", new EntityDAO(userInfo).getEntityName("E", "EMP0001"));
		assertEquals("", new EntityDAO(userInfo).getEntityName("E", "H27_NONE"));
	}

	/** A content library row saved as an entity is read back by HQL (as SocialEntEJB shares contents) and removed. */
	@Test
	void saveAndReadUserDocContent()
	{
		UserDocContent content = new UserDocContent();
		content.setUserId("H27_U1");
		content.setDocId("H27_D1");
		content.setDescr("H27 shared content");
		Session session = HibernateUtil.getSessionFactory(null).openSession();
		try
		{
			Transaction tx = session.beginTransaction();
			session.save(content);
			tx.commit();
		}
		finally
		{
			session.close();
		}

		session = HibernateUtil.getSessionFactory("DEFAULT").openSession();
		try
		{
			List<UserDocContent> found = session.createQuery("from UserDocContent where docId in (:docIds)", UserDocContent.class)
					.setParameterList("docIds", Arrays.asList("H27_D1")).getResultList();
			assertEquals(1, found.size());
			assertEquals("H27_U1", found.get(0).getUserId());
			assertEquals("H27 shared content", found.get(0).getDescr());

			Transaction tx = session.beginTransaction();
			session.delete(found.get(0));
			tx.commit();
		}
		finally
		{
			session.close();
		}
	}
}
