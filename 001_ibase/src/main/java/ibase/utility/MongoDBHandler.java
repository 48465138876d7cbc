package ibase.utility;

import ibase.system.config.resource.NoSQLConnection;

import java.sql.SQLException;
import java.util.Map;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.json.JSONObject;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

/**
 * Reads and writes the documents of one collection of the database of a NoSQL (MongoDB)
 * connection.
 */
public class MongoDBHandler
{
	private final MongoCollection<Document> collection;

	/**
	 * Fails with SQLException when the connection is null, its database is not a MongoDatabase, or
	 * the collection name is blank. The name is trimmed before use.
	 */
	public MongoDBHandler(NoSQLConnection connection, String collectionName) throws SQLException
	{
		if (connection == null)
		{
			throw new SQLException("No NoSQL connection available");
		}
		Object database = connection.getDatabase();
		if (!(database instanceof MongoDatabase))
		{
			throw new SQLException("Connection [" + connection.getCatalog() + "] is not a MongoDB connection");
		}
		if (collectionName == null || collectionName.trim().length() == 0)
		{
			throw new SQLException("Collection name is not set");
		}
		this.collection = ((MongoDatabase) database).getCollection(collectionName.trim());
	}

	/**
	 * Inserts one document with the given fields.
	 * @return the id of the new document
	 */
	public ObjectId insert(Map<String, String> dataMap)
	{
		Document document = new Document();
		if (dataMap != null)
		{
			for (Map.Entry<String, String> entry : dataMap.entrySet())
			{
				document.append(entry.getKey(), entry.getValue());
			}
		}
		// The id is made here so it can be logged and returned. It replaces any "_id" given in
		// dataMap.
		ObjectId id = new ObjectId();
		document.put("_id", id);
		this.collection.insertOne(document);
		BaseLogger.log("3", null, null, "MongoDBHandler.insert document id [" + id + "]");
		return id;
	}

	/**
	 * @return the document of the given id as JSON, or null when there is none
	 */
	public JSONObject retrieve(ObjectId id)
	{
		Document document = this.collection.find(Filters.eq("_id", id)).first();
		if (document == null)
		{
			BaseLogger.log("3", null, null, "MongoDBHandler.retrieve no document of id [" + id + "]");
			return null;
		}
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : document.entrySet())
		{
			Object value = entry.getValue();
			// An ObjectId becomes its hex text. A null becomes JSONObject.NULL, because putting
			// plain null would drop the key.
			json.put(entry.getKey(), value instanceof ObjectId ? value.toString() : (value == null ? JSONObject.NULL : value));
		}
		return json;
	}

	/**
	 * Sets field updateField to updateValue in the documents whose field keyField has value keyValue
	 * (an "_id" value given as text is taken as the document id).
	 */
	public void update(String keyField, String keyValue, String updateField, String updateValue)
	{
		Object key = keyValue;
		// Only text that is a valid ObjectId is converted. Other "_id" text matches only documents
		// whose id is that string.
		if ("_id".equals(keyField) && keyValue != null && ObjectId.isValid(keyValue))
		{
			key = new ObjectId(keyValue);
		}
		// Counts only documents actually changed, so a match already holding updateValue is not
		// counted.
		long count = this.collection.updateMany(Filters.eq(keyField, key), Updates.set(updateField, updateValue)).getModifiedCount();
		BaseLogger.log("3", null, null, "MongoDBHandler.update [" + keyField + "=" + keyValue + "] set [" + updateField + "] documents [" + count + "]");
	}
}
