/*
 * Reads a binary resource pack: five fixed header bytes, a signed 16-bit entry count, then for
 * each entry a readUTF-style name, a 32-bit data length and that many bytes. The constructor loads
 * every entry into memory, while loadEntry opens a fresh stream and stops at one index after
 * skipping the earlier entries. Both readers close the stream when done, even on error.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源包(Resource-Pack)。
 */
public final class ResourcePack
{
	/**
	 * 资源项目。
	 */
	private NamedData[] entries;

	/**
	 * 构造方法。
	 */
	public ResourcePack(String resourcePath) throws IOException, IllegalArgumentException
	{
		this(resourcePath.getClass().getResourceAsStream(resourcePath));
	}

	/**
	 * 构造方法。
	 */
	private ResourcePack(InputStream inputStream) throws IOException, IllegalArgumentException
	{
		entries = readEntries(inputStream);
	}

	/**
	 * 获取资源项目的数量。
	 */
	public final short getCount()
	{
		// The cast drops no bits because the length came from a 16-bit count.
		return (short)entries.length;
	}

	/**
	 * 获取资源项目。
	 */
	public static NamedData loadEntry(String resourcePath, int entryIndex) throws IOException, IllegalArgumentException
	{
		InputStream inputStream = resourcePath.getClass().getResourceAsStream(resourcePath);

		return readEntry(inputStream, entryIndex);
	}

	/**
	 * 读取资源项目。
	 */
	private static NamedData readEntry(InputStream inputStream, int entryIndex) throws IOException, IllegalArgumentException
	{
		DataInputStream dataInputStream = inputStream instanceof DataInputStream ? (DataInputStream)inputStream : new DataInputStream(inputStream);
		
		try
		{
			// 文件标识:
			checkHeader(dataInputStream);
			
			// 条目数量:
			int entryCount = dataInputStream.readShort();
			
			// An index outside 0 to count-1 never matches, so the whole pack is skipped and null
			// is returned.
			for (int i = 0; i < entryCount; ++i)
			{
				if (i == entryIndex)
				{					
					// 资源名称:
					String resourceName = dataInputStream.readUTF();
					// 数据长度:
					int dataSize = dataInputStream.readInt();
					// 原始数据:
					byte[] data = new byte[dataSize];
		
					dataInputStream.readFully(data);
		
					return new NamedData(resourceName, data);
				}
				else
				{
					// 资源名称:
					dataInputStream.skipBytes(dataInputStream.readUnsignedShort());
					// 数据长度:
					int dataSize = dataInputStream.readInt();
					// 原始数据:
					dataInputStream.skipBytes(dataSize);
				}
			}
			
			return null;
		}
		finally
		{
			if (dataInputStream != null)
			{
				try
				{
					dataInputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * 读取资源项目。
	 */
	private static NamedData[] readEntries(InputStream inputStream) throws IOException, IllegalArgumentException
	{
		DataInputStream dataInputStream = inputStream instanceof DataInputStream ? (DataInputStream)inputStream : new DataInputStream(inputStream);
		
		try
		{
			// 文件标识:
			checkHeader(dataInputStream);
			
			// 条目数量:
			NamedData[] entries = new NamedData[dataInputStream.readShort()];
			
			for (int i = 0; i < entries.length; ++i)
			{
				// 资源名称:
				String resourceName = dataInputStream.readUTF();
				// 数据长度:
				int dataSize = dataInputStream.readInt();
				// 原始数据:
				byte[] data = new byte[dataSize];
			
				dataInputStream.readFully(data);

				entries[i] = new NamedData(resourceName, data);
			}
			
			return entries;
		}
		finally
		{
			if (dataInputStream != null)
			{
				try
				{
					dataInputStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * 获取该对象是否是同一对象的另一实例。
	 * 
	 * @param obj 要比较内容是否相同的另一对象。
	 * @return 两对象的内容相同则返回 true ，否则返回 false 。
	 */
	public final boolean equals(Object obj)
	{
		if (obj instanceof ResourcePack)
		{
			ResourcePack other = (ResourcePack)obj;

			// Packs are equal only when entry counts, each name in order, and each data array byte
			// for byte all match; names are checked for all entries before any data.
			if (entries.length != other.entries.length)
			{
				return false;
			}

			for (int i = 0; i < entries.length; ++i)
			{
				if (!entries[i].name.equals(other.entries[i].name))
				{
					return false;
				}
			}

			for (int i = 0; i < entries.length; ++i)
			{
				if (entries[i].data.length != other.entries[i].data.length)
				{
					return false;
				}

				for (int j = 0; j < entries[i].data.length; ++j)
				{
					if (entries[i].data[j] != other.entries[i].data[j])
					{
						return false;
					}
				}
			}

			return true;
		}
		
		return false;
	}

	/**
	 * 检查文件头。
	 */
	private static void checkHeader(DataInputStream dataInputStream) throws IOException, IllegalArgumentException
	{
		// readByte is signed, so bytes at 0x80 and above are masked: 0x88 reads as -120 and
		// becomes 136 after & 0xFF. The && chain stops reading at the first mismatch.
		if ((dataInputStream.readByte() & 0xFF) == 0x88
				&& dataInputStream.readByte() == 0x42
				&& dataInputStream.readByte() == 0x49
				&& dataInputStream.readByte() == 0x4E
				&& (dataInputStream.readByte() & 0xFF) == 0x09)
		{
			return;
		}
		
		throw new IllegalArgumentException("资源包数据不正确。");
	}
}
