package ibase.system.config.resource;

import java.sql.SQLException;

/**
 * Minimal connection state shared by NoSQL implementations: a catalog name and a closed flag, with
 * no real resource held here.
 */
public class NoSQLConnection
{
    private String catalog = "";
    private boolean isClosed = false;
    /**
     * Retrieves the catalog name stored for this connection.
     * @return A string with the catalog name.
     */
    public String getCatalog()
    {
        return catalog;
    }
    /**
     * Sets the catalog name stored for this connection.
     * @param aCatalog A String with the name of the catalog.
     */
    public void setCatalog(String aCatalog)
    {
        catalog = aCatalog;
    }

    /**
     * Tests to see if a a Connection is closed.
     * @return true if the connection is closed; false if it's open.
     */
    public boolean isClosed()
    {
        return isClosed;
    }

    /**
     * Marks the connection as closed.
     */
    public void close()
    {
        isClosed = true;
    }

    /**
     * Verifies whether the connection is closed.
     * @throws java.sql.SQLException throws a SQLException if the connection is closed.
     */
    public void checkClosed() throws SQLException
    {
        if (isClosed)
        {
            throw new SQLException("Connection was previously closed.");
        }
    }

    /**
     * Always null here; subclasses are expected to return the actual database handle.
     */
    public Object getDatabase() throws SQLException{
        return null;
    }
}
