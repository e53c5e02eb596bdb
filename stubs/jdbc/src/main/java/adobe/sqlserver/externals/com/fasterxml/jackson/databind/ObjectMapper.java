// Stand-in (not the vendor's code) for the copy of Jackson's ObjectMapper bundled in the vendor's
// SQL Server driver, as OutlookAuthHandler uses it: it hands on to Jackson (jackson-databind).
package adobe.sqlserver.externals.com.fasterxml.jackson.databind;

import java.io.IOException;
import java.io.Reader;

public class ObjectMapper
{
	private final com.fasterxml.jackson.databind.ObjectMapper m_mapper = new com.fasterxml.jackson.databind.ObjectMapper();

	public <T> T readValue(Reader src, Class<T> valueType) throws IOException
	{
		return m_mapper.readValue(src, valueType);
	}

	public <T> T readValue(String content, Class<T> valueType) throws IOException
	{
		return m_mapper.readValue(content, valueType);
	}
}
