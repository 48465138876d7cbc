package ibase.system.config.resource;

import ibase.system.config.BaseMongoConnection;

public class NoSQLDriverManager {

    /**
     * Creates a NoSQL database connection; only "MongoDB" is supported.
     * @param noSQLDB The kind of NoSQL database.
     * @param url The database URL.
     * @param userName A String with the name to connect the database.
     * @param password A String with the user login password.
     * @return A MongoDB connection, or null for any other database kind.
     */
    public static NoSQLConnection getConnection(String noSQLDB, String url, String userName, String password) throws Exception {
        NoSQLConnection connection = null;

		// The match is exact and case-sensitive, so "mongodb" or a null kind yields null rather
		// than an error.
		if("MongoDB".equals(noSQLDB))
		{
            connection = new BaseMongoConnection(url, userName, password);
        }		
        return connection;
    }
}
