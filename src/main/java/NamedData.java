/**
 * 保存命名数据
 */
public final class NamedData
{

	public final String name;
	public final byte[] data;

	/**
	 * Pairs a name with a byte array; the array is stored as given.
	 */
	public NamedData(String name, byte[] data)
	{
		this.name = name;
		this.data = data;
	}
}
