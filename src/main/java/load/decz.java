package load;

/*
 * Placeholder for the launcher's string decoder. The launcher's own strings stay hidden,
 * so this is no working decoder: it hands back the bytes of the string it is given.
 */
public class decz
{
	public byte[] decodeBuffer(String str)
	{
		return str.getBytes();
	}
}
