package de.dalsavik.jtrak.update.firmware;

/**
 * One firmware record of the update list: version, checksum and content, as JsonUtils reads and
 * writes it.
 */
public class FirmwareG2
{
	public int		version;
	public int		checksum;
	public String	content;

	public FirmwareG2()
	{
	}

	public FirmwareG2(int version, int checksum, String content)
	{
		this.version = version;
		this.checksum = checksum;
		this.content = content;
	}
}
