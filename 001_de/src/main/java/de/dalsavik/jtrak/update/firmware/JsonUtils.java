/*
 * Fetches a JSON firmware-update list with Jackson and turns entries of its "device" array into
 * FirmwareG2 records holding version, checksum and content. The G2 and G2H readers parse the
 * document as a tree, scan its entries for a matching "type" value and fall back to fixed defaults
 * on some failures. The remaining pair writes one fixed record to a path taken from the
 * test-server string and reads the whole server document back as a single record. The only shared
 * state is the logger and the two public URL strings.
 */
package de.dalsavik.jtrak.update.firmware;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class JsonUtils
{
	private static Logger	logger			= Logger.getLogger(JsonUtils.class);

	/**
	 * Public and non-final, and every reader builds its URL from this field at call time, so
	 * assigning it redirects all later reads.
	 */
	public static String	 JsonUrlServer	   = "https://firmware.example/updates/firmwareUpdates.json";
	public static String	 JsonUrlTestServer	 = "file://share.example/deploy/firmwareUpdates.json"; 

	private static final String FIELD_G2 ="G2";
	private static final String FIELD_G2H ="G2H";
	
	private static final String FIELD_TYPE = "type";
			  
	private static final String FIELD_DEVICE = "device";
	private static final String FIELD_VERSION  ="version";
	private static final String FIELD_CHECKSUM = "checksum";
	private static final String FIELD_CONTENT = "content";
	
 	
 
	
	/**
	 * Returns null on a parse error, a malformed URL or a document with no G2 entry, because those
	 * paths leave result unset. Any other I/O failure yields version 32, checksum 0 and empty
	 * content.
	 */
	public static FirmwareG2 getJsonFirmwareVersionG2()
	{
		FirmwareG2 result= null;
		 ObjectMapper mapper = new ObjectMapper();
		   JsonNode root = null;
		     
		
     
        try 
        {
        	URL url =  new URL(JsonUtils.JsonUrlServer);  
		 root = mapper.readTree(url);
		 result = getFirmwareInfo(root);
		} 
		
		catch (JsonProcessingException e) 
		{
			e.printStackTrace();
		} 
		catch (MalformedURLException e) {
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			logger.debug("Firmware updates NOT found");
			result = new  FirmwareG2(32,0,"");
		}
		 return result;
	}
	
	
	
	/**
	 * Builds a record from the last "G2" entry of the "device" array, overwriting earlier G2 entries.
	 * Returns null when the array has no G2 entry or is absent, since a
	 * missing node iterates as empty.
	 */
	private static FirmwareG2 getFirmwareInfo(JsonNode root)
	{
		FirmwareG2 rv= null;
		
		JsonNode deviceNode = root.path(FIELD_DEVICE);
	   
		logger.debug("Firmware updates found:");
		
		
		  for (JsonNode node : deviceNode) 
		  {
	
			  
			  // A missing field reads as an empty string or 0, so an entry without "version" still
			  // builds a record with version 0.
			  String type = node.path(FIELD_TYPE).asText();
			  int version = node.path(FIELD_VERSION).asInt();
			  int checksum = node.path(FIELD_CHECKSUM).asInt();
			  String content = node.path(FIELD_CONTENT).asText();
			 

			  logger.debug("type : "+ type);
			  logger.debug("version : " + version);
			  logger.debug("content : " + content);
			 
			  if (FIELD_G2.equals(type))
				  rv = new FirmwareG2(version, checksum, content);
		
		  }
		  return rv;
	
	}
	
	
	
	/**
	 * Reads the "G2H" entry of the device array. Any I/O or parse failure, or a missing G2H
	 * entry, returns version 20 with checksum 0.
	 */
	public static FirmwareG2 getJsonFirmwareVersionG2H()
	{
		  ObjectMapper mapper = new ObjectMapper();
		  FirmwareG2 obj=null; 
			try 
			{
				// Parse errors are IOExceptions, so this single catch covers both unreachable
				// servers and malformed JSON.
				JsonNode root = mapper.readTree(new URL(JsonUtils.JsonUrlServer));
				for (JsonNode node : root.path(FIELD_DEVICE))
				{
					if (FIELD_G2H.equals(node.path(FIELD_TYPE).asText()))
						obj = new FirmwareG2(node.path(FIELD_VERSION).asInt(), node.path(FIELD_CHECKSUM).asInt(), node.path(FIELD_CONTENT).asText());
				}
				if (obj == null)
					obj = new FirmwareG2(20,0,"");
				logger.debug("Read G2 "   + obj.version  +" " +  obj.checksum);
		
			} 
			
			catch (IOException e) 
			{
				obj  = new FirmwareG2(20,0,"");
				e.printStackTrace();
			}
		  
		  
		  return obj;
	}
	
	
	
	public static void writeJsonFirmwareVersionG2()
	{
		  ObjectMapper mapper = new ObjectMapper();
	
		  // Writes a fixed record with version 32, checksum 123 and empty content.
		  int checksum = 123;
		  FirmwareG2 obj = new FirmwareG2(32, checksum, "");


		try
		{
			// Serialize Java object into JSON file.
		    mapper.writeValue(new File(JsonUrlTestServer), obj);
		} 
		catch (JsonGenerationException e) 
		{
			e.printStackTrace();
		} 
		catch (JsonMappingException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	 public static void readJsonFirmwareVersionG2()
	 {
		  ObjectMapper mapper = new ObjectMapper();
		  FirmwareG2 obj=null; 
		try 
		{
			// Binds the root document itself, not an entry of the "device" array, and only logs
			// the result, since obj is never returned.
			obj = mapper.readValue(new URL(JsonUtils.JsonUrlServer), FirmwareG2.class);
			logger.debug("Read G2 "   + obj.version  +" " +  obj.checksum);
		} 
		catch (JsonParseException e) 
		{
			e.printStackTrace();
		} 
		catch (JsonMappingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	  
	  }
  
  
  

}
