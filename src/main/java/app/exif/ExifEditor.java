package app.exif;

import app.iptc.ExifTagList;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * 	Class used for modifying image EXIF data. All editing is done in memory.
 */
public final class ExifEditor
{
	//	Main data
	public String filePath = null;
	public ExifData exif;

	//	End of the APP segments. Used for updating the file.
	public int segmentEnd = -1;

	//	Stores info about EXIF tags.
	public static final class TagInfo
	{
		public int tag;
		public int type;
		public int count;

		//	0 - image
		//	1 - exif
		//	2 - gps
		//	3 - thumbnail (IFD 1)
		public int ifd;

		//	0 if the tag is kept when stripping
		//	and created by initDefaults.
		public int preserve;

		public TagInfo(int tag, int type, int count, int ifd, int preserve)
		{
			this.tag = tag;
			this.type = type;
			this.count = count;
			this.ifd = ifd;
			this.preserve = preserve;
		}
	}

	// 	As defined by JEITA/CIPA.
	//	Tag codes, type data types and their count (-1 is unspecified).
	public static TagInfo[] tagTable = new TagInfo[] {
		//	Image tags
		new TagInfo(270, 2, -1, 0, 1),	//	image description
		new TagInfo(271, 2, -1, 0, 1),	//	manufacturer
		new TagInfo(272, 2, -1, 0, 1),	//	model
		new TagInfo(274, 3, 1, 0, 1),	//	orientation
		new TagInfo(282, 5, 1, 0, 0),	//	resolution X
		new TagInfo(283, 5, 1, 0, 0),	//	resolution Y
		new TagInfo(296, 3, 1, 0, 0),	//	resolution unit
		new TagInfo(306, 2, 20, 0, 1),	//	DateTime
		new TagInfo(531, 3, 1, 0, 0),	//	YCbCr Positioning
		new TagInfo(34665, 4, 1, 0, 0), //	[PointerTag] ExifIFD pointer
		new TagInfo(34853, 4, 1, 0, 2), //	[PointerTag] Information GPS-IFD pointer
		new TagInfo(315, 2, -1, 0, 1),	//	[Optional Image Tag] Artist

		//	Exif tags
		new TagInfo(36864, 7, 4, 1, 0),	//	ExifVersion
		new TagInfo(40960, 7, 4, 1, 0),	//	FlashpixVersion
		new TagInfo(40961, 3, 1, 1, 0),	//	ColorSpace
		new TagInfo(37121, 7, 4, 1, 0),	//	ComponentsConfiguration
		new TagInfo(40962, 4, 1, 1, 0),	//	PixelXDimension
		new TagInfo(40963, 4, 1, 1, 0),	//	PixelYDimension
		new TagInfo(36867, 2, 20, 1, 2),//	DateTimeOriginal
		new TagInfo(40965, 4, 1, 1, 2), //	[PointerTag] Interoperability IFD pointer

		//	GPS tags
		new TagInfo(0, 1, 4, 2, 2),		//	GPS Tag Version
		new TagInfo(1, 2, 2, 2, 2),		//	GPS Latitude Reference
		new TagInfo(2, 5, 3, 2, 2),		//	GPS Latitude
		new TagInfo(3, 2, 2, 2, 2),		//	GPS Longitude Reference
		new TagInfo(4, 5, 3, 2, 2),		//	GPS Longitude
		new TagInfo(5, 1, 1, 2, 2),		//	GPS Altitude Reference
		new TagInfo(6, 5, 1, 2, 2),		//	GPS Altitude
		new TagInfo(7, 5, 3, 2, 2),		//	GPS Time (atomic clock)
		new TagInfo(8, 2, -1, 2, 2),	//	GPS Satellites
		new TagInfo(9, 2, 2, 2, 2),		//	GPS Status
		new TagInfo(10, 2, 2, 2, 2),	//	GPS Measure Mode
		new TagInfo(11, 5, 1, 2, 2),	//	GPS DOP
		new TagInfo(12, 2, 2, 2, 2),	//	GPS Speed Reference
		new TagInfo(13, 5, 1, 2, 2),	//	GPS Speed
		new TagInfo(14, 2, 2, 2, 2),	//	GPS Track Reference
		new TagInfo(15, 5, 1, 2, 2),	//	GPS Track
		new TagInfo(16, 2, 2, 2, 2),	//	GPS Img Direction Reference
		new TagInfo(17, 5, 1, 2, 2),	//	GPS Img Direction
		new TagInfo(18, 2, -1, 2, 2),	//	GPS Map Datum
		new TagInfo(19, 2, 2, 2, 2),	//	GPS Destination Latitude Reference
		new TagInfo(20, 5, 3, 2, 2),	//	GPS Destination Latitude
		new TagInfo(21, 2, 2, 2, 2),	//	GPS Destination Longitude Reference
		new TagInfo(22, 5, 3, 2, 2),	//	GPS Destination Longitude
		new TagInfo(23, 2, 2, 2, 2),	//	GPS Destination Bearing Reference
		new TagInfo(24, 5, 1, 2, 2),	//	GPS Destination Bearing
		new TagInfo(25, 2, 2, 2, 2),	//	GPS Destination Distance Reference
		new TagInfo(26, 5, 1, 2, 2),	//	GPS Destination Distance
		new TagInfo(27, 7, -1, 2, 2),	//	GPS Processing Method
		new TagInfo(28, 7, -1, 2, 2),	//	GPS Area Information
		new TagInfo(29, 2, 11, 2, 2),	//	GPS Date Stamp
		new TagInfo(30, 3, 1, 2, 2),	//	GPS Differential
		new TagInfo(31, 5, 1, 2, 2),	//	GPS Horizontal Positioning Error
	};

	//	Generic class for reading and storing EXIF data.
	//	All types of EXIF IFDs inherit from it.
	public class Ifd
	{
		//	Buffer used for optimization (to prevent allocating a new one every time).
		public byte[] buffer = new byte[1024];

		//	Byte order
		public short byteOrder = ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN;

		//	Number of entries.
		public int entryCount = 0;

		//	Range
		public int start = 0;
		public int pos = 0;
		public int nextOffset = 0;
		public int size = 0;
		public int valuesStart = 0;

		//	Array of IFD entries.
		public ArrayList entries;

		//	Adds an entry.
		public final boolean addEntry(IfdEntry entry)
		{
			//	Initialize the array list.
			if(entries == null)
				entries = new ArrayList();

			//	Find where to insert.
			//	Entries are kept sorted by their unsigned tag value.
			for(int i = 0; i < entries.size(); i++)
			{
				if((entry.tag & 0xFFFF) < (((IfdEntry)entries.get(i)).tag & 0xFFFF))
				{
					entries.add(i, entry);
					return true;
				}
			}

			return entries.add(entry);
		}

		//	Retains the listed tags,
		//	removes the rest.
		public final void retainTags(ArrayList preservedTags)
		{
			//	No entries.
			if(entries == null || entries.isEmpty())
				return;

			for(Iterator it = entries.iterator(); it.hasNext();)
			{
				IfdEntry entry = (IfdEntry)it.next();

				//	The entry is in the preserved tags array.
				if(preservedTags != null && preservedTags.contains(entry.tag))
					continue;

				//	Remove entry.
				it.remove();
			}
		}

		//	Removes the specified EXIF entry.
		//	Returns false if the tag isn't present, true
		//	if successful.
		public final boolean removeEntry(short tag)
		{
			for(Iterator it = entries.iterator(); it.hasNext();)
			{
				IfdEntry entry = (IfdEntry)it.next();

				//	Entry found
				if(entry.tag == tag)
				{
					entries.remove(entry);
					return true;
				}
			}

			//	Entry not found.
			return false;
		}

		//	Finds specified EXIF entry.
		//	Returns null if the tag isn't present.
		public final IfdEntry findEntry(short tag)
		{
			if(entries != null)
			{
				for(Iterator it = entries.iterator(); it.hasNext();)
				{
					IfdEntry entry = (IfdEntry)it.next();

					//	Entry found
					if(entry.tag == tag)
						return entry;
				}
			}

			//	Entry not found.
			return null;
		}

		public void read(BufferedInputStream in)
								throws java.io.IOException
		{
			//	read the number of entries (short).
			in.read(buffer, 0, 2);
			entryCount = ByteOrderUtil.readShort(byteOrder, buffer);
			pos += 2;

			//	Read the entries.
			for(int i = 0; i < entryCount; i++)
			{
				IfdEntry entry = new IfdEntry();

				//	Field Tag.
				in.read(buffer, 0, 2);
				short tag = ByteOrderUtil.readShort(byteOrder, buffer);

				//	Field Type.
				in.read(buffer, 0, 2);
				short type = ByteOrderUtil.readShort(byteOrder, buffer);

				//	Field Count.
				in.read(buffer, 0, 4);
				int count = ByteOrderUtil.readInt(byteOrder, buffer);

				//	Field Offset.
				in.read(buffer, 0, 4);
				pos += 12;

				//	Ignore makernotes
				if(tag == (short)0x927C)
					continue;

				//	Size of the value.
				int sz = ByteOrderUtil.valueSize(type, count);

				//	Ignore values that don't fit in the buffer
				if(sz > buffer.length)
					continue;

				//	Value is an offset. See where it points.
				if(sz > 4)
				{
					int offset = ByteOrderUtil.readInt(byteOrder, buffer);
					int nextOffset = offset + start;
					int skip = nextOffset - pos;

					//	Mark the current position, so that reading can later continue.
					in.mark(0);

					//	Skip
					while(skip > 0)
						skip -= in.skip(skip);

					//	Read
					in.read(buffer, 0, sz);

					//	Reset
					in.reset();
				}

				//	Init entry.
				entry.init(tag, type, count, byteOrder, buffer);

				//	Add to structure.
				addEntry(entry);
			}

			//	Read the next IFD offset.
			in.read(buffer, 0, 4);
			nextOffset = ByteOrderUtil.readInt(byteOrder, buffer);
			pos += 4;
		}

		public final void setRange(int start, int end)
		{
			this.start = start;
			this.pos = end;
			this.size = end - start;
		}

		public void write(byte[] outBuffer)
		{
			ArrayList<IfdEntry> largeValueEntries = new ArrayList<IfdEntry>();

			//	Number of entries
			ByteOrderUtil.writeShort(byteOrder,
						buffer,
						(short)entries.size());

			System.arraycopy(buffer, 0, outBuffer, pos, 2);
			pos += 2;

			//	Write entries
			for(Iterator it = entries.iterator(); it.hasNext();)
			{
				IfdEntry entry = (IfdEntry)it.next();

				//	Tag
				short tag = entry.tag;
				short type = entry.type;
				int count = entry.count;

				//	Tag
				ByteOrderUtil.writeShort(byteOrder, buffer, tag);
				System.arraycopy(buffer, 0, outBuffer, pos, 2);
				pos += 2;

				//	Type
				ByteOrderUtil.writeShort(byteOrder, buffer, type);
				System.arraycopy(buffer, 0, outBuffer, pos, 2);
				pos += 2;

				//	Count
				ByteOrderUtil.writeInt(byteOrder, buffer, count);
				System.arraycopy(buffer, 0, outBuffer, pos, 4);
				pos += 4;
				entry.offset = pos;

				//	Size of the value.
				int sz = ByteOrderUtil.valueSize(type, count);

				//	Value is an offset.
				if(sz > 4)
				{
					largeValueEntries.add(entry);
				}
				//	Regular value.
				else
				{
					byte[] v = entry.data;
					System.arraycopy(v, 0, outBuffer, pos, v.length);
				}

				//	Offset (it will be updated later)
				pos += 4;
			}

			//	Save the position of the next IFD offset
			valuesStart = pos;

			//	Next offset (4 zero-bytes)
			byte[] z = new byte[4];
			System.arraycopy(z, 0, outBuffer, pos, 4);
			pos += 4;

			//	Offset value.
			z = new byte[1];
			for(Iterator it = largeValueEntries.iterator(); it.hasNext();)
			{
				IfdEntry entry = (IfdEntry)it.next();
				byte[] v = entry.data;

				//	Value.
				System.arraycopy(v, 0, outBuffer, pos, v.length);

				//	Offset
				ByteOrderUtil.writeInt(byteOrder, buffer, pos - start);
				System.arraycopy(buffer, 0, outBuffer, entry.offset, 4);
				pos += v.length;

				//	Add padding (must be at an even offset).
				if((pos % 2) != 0)
				{
					System.arraycopy(z, 0, outBuffer, pos, 1);
					pos += 1;
				}
			}
		}
	}

	//	IFD 0
	public final class ImageIfd extends Ifd
	{
		//	Offsets from pointers (extracted when reading).
		public int gpsOffset;
		public int exifOffset;

		//	Pointer tags
		public IfdEntry gpsPointer;
		public IfdEntry exifPointer;

		@Override
		public final void read(BufferedInputStream in)
						throws java.io.IOException
		{
			//	Read the entries.
			super.read(in);

			//	Extract pointers.
			loadPointers();
		}

		@Override
		public final void write(byte[] outBuffer)
		{
			//	Write
			super.write(outBuffer);

			//	Extract pointers.
			loadPointers();
		}

		public final void loadPointers()
		{
			//	Load gps pointer
			gpsPointer = findEntry((short)0x8825);
			if(gpsPointer != null)
				gpsOffset = ByteOrderUtil.readInt(gpsPointer.byteOrder, gpsPointer.data);

			//	Load exif pointer
			exifPointer = findEntry((short)0x8769);
			if(exifPointer != null)
				exifOffset = ByteOrderUtil.readInt(exifPointer.byteOrder, exifPointer.data);
		}
	}

	//	IFD - EXIF IFD
	public final class ExifIfd extends Ifd
	{
		public int interopOffset;
		public IfdEntry interopEntry;

		@Override
		public final void read(BufferedInputStream in)
						throws java.io.IOException
		{
			//	Read the entries.
			super.read(in);

			//	Locate the interoperability sub-IFD
			interopEntry = findEntry((short)0xa005);
			if(interopEntry != null)
				interopOffset = ByteOrderUtil.readInt(interopEntry.byteOrder, interopEntry.data);
		}
	}

	//	IFD - GPS
	public final class GpsIfd extends Ifd
	{
	}

	//	IFD 1 - Thumbnail
	public final class ThumbnailIfd extends Ifd
	{
		public int thumbOffset = 0;
		public int thumbLength = 0;

		public IfdEntry offsetEntry;
		public IfdEntry lengthEntry;

		@Override
		public final void read(BufferedInputStream in)
						throws java.io.IOException
		{
			//	Read the entries.
			super.read(in);

			loadPointers();
		}

		public final void loadPointers()
		{
			IfdEntry entry = findEntry((short)0x0201);
			offsetEntry = entry;
			if(entry != null)
				thumbOffset = ByteOrderUtil.readInt(entry.byteOrder, entry.data);

			entry = findEntry((short)0x0202);
			lengthEntry = entry;
			if(entry != null)
				thumbLength = ByteOrderUtil.readInt(entry.byteOrder, entry.data);
		}
	}

	//	Class for storing an EXIF entry: tag, type, count, value.
	public final class IfdEntry
	{
		public short tag = 0;
		public short type = 0;
		public int count = 0;
		public short byteOrder = 0;
		public int offset = 0;

		public byte[] data;

		//	Initializes the entry.
		//	Values larger than 4 bytes copy only their size from the buffer,
		//	smaller ones copy the whole buffer.
		public final void init(	short tag,
					short type,
					int count,
					short byteOrder,
					byte[] data)
		{
			//	Init members.
			this.tag = tag;
			this.type = type;
			this.count = count;
			this.byteOrder = byteOrder;

			//	Size of the value.
			int sz = ByteOrderUtil.valueSize(type, count);

			//	Data
			if(sz > 4)
			{
				this.data = new byte[sz];
				System.arraycopy(data, 0, this.data, 0, sz);
			}
			else
			{
				this.data = new byte[data.length];
				System.arraycopy(data, 0, this.data, 0, data.length);
			}
		}

		//	Replaces the value if the buffer is large enough.
		//	A string takes the length of the new value.
		public final boolean matches(byte[] v)
		{
			if(this.type == 2)
				this.count = v.length;

			//	Size of the value.
			int sz = ByteOrderUtil.valueSize(this.type, this.count);

			if(v.length < sz)
				return false;

			this.init(tag, type, count, byteOrder, v);
			return true;
		}
	}

	//	Used for reading/writing multi-byte values
	//	in various byte order (BIG_ENDIAN or LITTLE_ENDIAN).
	public static final class ByteOrderUtil
	{
		//	File is big-endian (motorola).
		private static final short BYTE_ORDER_BIG_ENDIAN = 0x4D4D;

		//	File is little endian (intel).
		private static final short BYTE_ORDER_LITTLE_ENDIAN = 0x4949;

		//	Read 4 bytes from the specified buffer as an integer,
		//	taking the specified byte order into account.
		public static int readInt(short byteOrder, byte[] src)
		{
			int intValue = 0;

			if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN)
			{
				intValue |= ((src[3] << 24) & 0xFF000000);
				intValue |= ((src[2] << 16) & 0x00FF0000);
				intValue |= ((src[1] << 8) & 0x0000FF00);
				intValue |= (src[0] & 0x000000FF);
			}
			else
			{
				intValue |= ((src[0] << 24) & 0xFF000000);
				intValue |= ((src[1] << 16) & 0x00FF0000);
				intValue |= ((src[2] << 8) & 0x0000FF00);
				intValue |= (src[3] & 0x000000FF);
			}

			return intValue;
		}

		//	Read 2 bytes from the specified buffer as a short,
		//	taking the specified byte order into account.
		public static short readShort(short byteOrder, byte[] src)
		{
			short intValue = 0;

			if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN)
			{
				intValue |= ((src[1] << 8) & 0xFF00);
				intValue |= (src[0] & 0x00FF);
			}
			else
			{
				intValue |= ((src[0] << 8) & 0xFF00);
				intValue |= (src[1] & 0x00FF);
			}

			return intValue;
		}

		public static boolean writeShort(short byteOrder, byte[] dest, short v)
		{
			//	Not enough room.
			if(dest.length < 2)
				return false;

			if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN)
			{
				dest[1] = (byte)((v & 0xFF00) >> 8);
				dest[0] = (byte)((v & 0x00FF) >> 0);
			}
			else
			{
				dest[0] = (byte)((v & 0xFF00) >> 8);
				dest[1] = (byte)((v & 0x00FF) >> 0);
			}

			return true;
		}

		public static boolean writeInt(short byteOrder, byte[] dest, int v)
		{
			//	Not enough room.
			if(dest.length < 4)
				return false;

			if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN)
			{
				dest[3] = (byte)((v & 0xFF000000) >> 24);
				dest[2] = (byte)((v & 0x00FF0000) >> 16);
				dest[1] = (byte)((v & 0x0000FF00) >> 8);
				dest[0] = (byte)((v & 0x000000FF) >> 0);
			}
			else
			{
				dest[0] = (byte)((v & 0xFF000000) >> 24);
				dest[1] = (byte)((v & 0x00FF0000) >> 16);
				dest[2] = (byte)((v & 0x0000FF00) >> 8);
				dest[3] = (byte)((v & 0x000000FF) >> 0);
			}

			return true;
		}

		public static void writeRational(short byteOrder,
						byte[] dest,
						int numerator,
						int denominator)
		{
			//	Not enough room.
			if(dest.length < 8)
				return;

			if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN)
			{
				dest[3] = (byte)((numerator & 0xFF000000) >> 24);
				dest[2] = (byte)((numerator & 0x00FF0000) >> 16);
				dest[1] = (byte)((numerator & 0x0000FF00) >> 8);
				dest[0] = (byte)((numerator & 0x000000FF) >> 0);
				dest[7] = (byte)((denominator & 0xFF000000) >> 24);
				dest[6] = (byte)((denominator & 0x00FF0000) >> 16);
				dest[5] = (byte)((denominator & 0x0000FF00) >> 8);
				dest[4] = (byte)((denominator & 0x000000FF) >> 0);
			}
			else
			{
				dest[0] = (byte)((numerator & 0xFF000000) >> 24);
				dest[1] = (byte)((numerator & 0x00FF0000) >> 16);
				dest[2] = (byte)((numerator & 0x0000FF00) >> 8);
				dest[3] = (byte)((numerator & 0x000000FF) >> 0);
				dest[4] = (byte)((denominator & 0xFF000000) >> 24);
				dest[5] = (byte)((denominator & 0x00FF0000) >> 16);
				dest[6] = (byte)((denominator & 0x0000FF00) >> 8);
				dest[7] = (byte)((denominator & 0x000000FF) >> 0);
			}
		}

		public static int valueSize(short type, int count)
		{
			int sz;

			//	Size of the value.
			switch(type)
			{
				case 3:
				{
					sz = count * 2;
					break;
				}
				case 4:
				case 9:
				{
					sz = count * 4;
					break;
				}
				case 5:
				case 10:
				{
					sz = count * 8;
					break;
				}
				default:
				{
					sz = count * 1;
					break;
				}
			}

			return sz;
		}
	}

	//	Defines the image EXIF data
	public final class ExifData
	{
		//	Byte order
		public short byteOrder = ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN;

		//	Directories
		public ImageIfd imageIfd;
		public ExifIfd exifIfd;
		public ThumbnailIfd thumbnailIfd;
		public GpsIfd gpsIfd;
		public Ifd interopIfd;

		//	Binary thumbnail data (usually JPEG thumbnail)
		public byte[] thumbnail;
		public int thumbnailLength;

		//	Position in the serialized EXIF segment.
		public int position = 0;

		//	The offset at which the TIFF structure begins
		//	(with the byte order value).
		public int tiffStart = 0;

		//	The length of the APP1 segment
		public int app1Length = 0;

		//	Buffer used for reading values.
		public byte[] scratch = new byte[1024];

		//	Removes an entry from directories,
		//	if present.
		public final void removeEntry(short tag)
		{
			boolean removed = false;

			//	Remove from image ifd
			if(imageIfd != null)
				removed = imageIfd.removeEntry(tag);

			//	Remove from exif ifd
			if(exifIfd != null && removed == false)
			{
				removed = exifIfd.removeEntry(tag);

				if(exifIfd.entries.size() == 0)
				{
					//	Null tag and free space
					imageIfd.exifPointer = null;
					imageIfd.exifOffset = 0;

					//	Empty exif ifd. Remove it.
					exifIfd = null;
				}
			}

			//	Remove from thumbnail ifd
			if(thumbnailIfd != null && removed == false)
			{
				removed = thumbnailIfd.removeEntry(tag);
			}

			//	Remove from gps ifd
			if(gpsIfd != null && removed == false)
			{
				removed = gpsIfd.removeEntry(tag);

				if(gpsIfd.entries.size() == 0)
				{
					//	Null tag and free space
					imageIfd.gpsPointer = null;
					imageIfd.gpsOffset = 0;

					//	Empty gps ifd. Remove it.
					gpsIfd = null;

					//	Remove gps pointer
					removeEntry((short)0x8825);
				}
			}
		}

		//	Finds an entry.
		public final IfdEntry getEntry(int tag)
		{
			IfdEntry entry = null;

			//	Search in image ifd
			if(imageIfd != null)
				entry = imageIfd.findEntry((short)tag);

			//	Search in exif ifd
			if(exifIfd != null && entry == null)
				entry = exifIfd.findEntry((short)tag);

			//	Search in thumbnail ifd
			if(thumbnailIfd != null && entry == null)
				entry = thumbnailIfd.findEntry((short)tag);

			//	Search in gps ifd
			if(gpsIfd != null && entry == null)
				entry = gpsIfd.findEntry((short)tag);

			//	Search in interop ifd
			if(interopIfd != null && entry == null)
				entry = interopIfd.findEntry((short)tag);

			return entry;
		}

		public final boolean setValue(int tag, byte[] v)
		{
			//	The entry exists. So update it.
			IfdEntry entry = getEntry(tag);
			if(entry != null)
				return entry.matches(v);

			//	The entry is missing, but it is defined in the database
			//	(so create it)
			for(int i = 0; i < ExifEditor.tagTable.length; i++)
			{
				TagInfo tagInfo = ExifEditor.tagTable[i];
				if(tagInfo.tag != tag)
					continue;

				//	Init entry
				IfdEntry entry1 = new IfdEntry();
				int type = tagInfo.type;
				int count = tagInfo.count;

				//	Total entry count
				if(count == -1)
				{
					switch(type)
					{
						case 3:
						{
							count = v.length / 2;
							break;
						}
						case 4:
						{
							count = v.length / 4;
							break;
						}
						case 5:
						{
							count = v.length / 8;
							break;
						}
						case 9:
						{
							count = v.length / 8;
							break;
						}
						case 10:
						{
							count = v.length / 16;
							break;
						}
						default:
						{
							count = v.length;
							break;
						}
					}
				}

				//	Initialize the entry
				entry1.init((short)tag, (short)type, count, byteOrder, v);

				//	Add the entry
				switch(tagInfo.ifd)
				{
					case 0:
					{
						if(imageIfd == null)
						{
							imageIfd = new ImageIfd();
							imageIfd.byteOrder = byteOrder;
						}

						return imageIfd.addEntry(entry1);
					}
					case 1:
					{
						if(exifIfd == null)
						{
							exifIfd = new ExifIfd();
							exifIfd.byteOrder = byteOrder;

							//	Add exif pointer
							setValue(0x8769, new byte[4]);
						}

						return exifIfd.addEntry(entry1);
					}
					case 2:
					{
						if(gpsIfd == null)
						{
							//	Initialize
							gpsIfd = new GpsIfd();
							gpsIfd.byteOrder = byteOrder;

							//	Add gps pointer
							for(int y = 0; y < tagTable.length; y++)
							{
								TagInfo info = tagTable[y];
								if(info.tag == 0x8825)
								{
									IfdEntry entry2 = new IfdEntry();
									int sz = ByteOrderUtil.valueSize((short)info.type, info.count);
									if(sz < 4)
										sz = 4;
									byte[] buf = new byte[sz];
									entry2.init(	(short)info.tag,
											(short)info.type,
											info.count,
											byteOrder,
											buf);

									imageIfd.addEntry(entry2);
								}
							}

							//	GPS tag version
							byte[] b = new byte[4];
							if(byteOrder == ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN)
							{
								b[0] = 0x02;
								b[1] = 0x03;
								b[2] = 0x00;
								b[3] = 0x00;
							}
							else
							{
								b[0] = 0x00;
								b[1] = 0x00;
								b[2] = 0x03;
								b[3] = 0x02;
							}
							exif.setValue(0x0000, b);
						}

						return gpsIfd.addEntry(entry1);
					}
					case 3:
					{
						if(thumbnailIfd == null)
						{
							thumbnailIfd = new ThumbnailIfd();
							thumbnailIfd.byteOrder = byteOrder;
						}

						return thumbnailIfd.addEntry(entry1);
					}
					default:
				}
			}

			//	Tag isn't defined in the tag table
			return false;
		}

		public final void serialize(byte[] buffer)
		{
			//	Write exif tag
			ByteOrderUtil.writeShort(ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN, scratch, (short)0xFFE1);
			System.arraycopy(scratch, 0, buffer, position, 2);
			position += 2;

			//	APP1 length (will be filled later)
			int segLenOffset = position;
			position += 2;

			//	EXIF
			buffer[position++] = 0x45;
			buffer[position++] = 0x78;
			buffer[position++] = 0x69;
			buffer[position++] = 0x66;
			buffer[position++] = 0x00;
			buffer[position++] = 0x00;

			//	TIFF starts after the APP1 tag marker and length, and EXIF marker string
			//	(6 bytes, last one is padding).
			tiffStart = position;

			//	Byte order
			ByteOrderUtil.writeShort(ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN, scratch, byteOrder);
			System.arraycopy(scratch, 0, buffer, position, 2);
			position += 2;

			//	Marker
			ByteOrderUtil.writeShort(byteOrder, scratch, (short)0x002A);
			System.arraycopy(scratch, 0, buffer, position, 2);
			position += 2;

			//	IFD offset (has to be 8 to include the 8 byte header)
			ByteOrderUtil.writeInt(byteOrder, scratch, 8);
			System.arraycopy(scratch, 0, buffer, position, 4);
			position += 4;

			//	Write IFDs in the order they are defined
			imageIfd.setRange(tiffStart, position);
			imageIfd.write(buffer);
			position = imageIfd.pos;

			//	EXIF Ifd
			int exifOffset = 0;
			if(exifIfd != null)
			{
				//	Write EXIF IFD
				int off = position - tiffStart;
				exifIfd.setRange(tiffStart, position);
				exifIfd.write(buffer);
				position = exifIfd.pos;

				exifOffset = off;
			}

			//	Interoperability IFD
			int interopOffset = 0;
			if(interopIfd != null)
			{
				//	Save offset
				int off = position - tiffStart;

				//	Write
				interopIfd.setRange(tiffStart, position);
				interopIfd.write(buffer);
				position = interopIfd.pos;

				//	Update interop offset
				interopOffset = off;
			}

			//	Gps ifd
			int gpsOffset = 0;
			if(gpsIfd != null)
			{
				gpsOffset = position - tiffStart;

				//	Write GPS
				gpsIfd.setRange(tiffStart, position);
				gpsIfd.write(buffer);
				position = gpsIfd.pos;
			}

			//	Thumbnail ifd (IFD 1)
			if(thumbnailIfd != null)
			{
				//	Write thumbnail IFD
				thumbnailIfd.setRange(tiffStart, position);
				thumbnailIfd.write(buffer);
				position = thumbnailIfd.pos;

				//	Write thumbnail
				if(thumbnail != null)
				{
					//	Write the thumbnail data
					System.arraycopy(thumbnail,
							0,
							buffer,
							position,
							thumbnailLength);

					//	Update offset
					ByteOrderUtil.writeInt(byteOrder, scratch, position - tiffStart);
					System.arraycopy(scratch, 0, buffer, thumbnailIfd.offsetEntry.offset, 4);

					//	Length
					ByteOrderUtil.writeInt(byteOrder, scratch, thumbnailLength);
					System.arraycopy(scratch, 0, buffer, thumbnailIfd.lengthEntry.offset, 4);

					position += thumbnailLength;
				}

				//	Write the IFD 1 offset as the next IFD offset of IFD 0
				ByteOrderUtil.writeInt(byteOrder, scratch, thumbnailIfd.size);
				System.arraycopy(scratch, 0, buffer, imageIfd.valuesStart, 4);
			}

			//	Write app1 length
			ByteOrderUtil.writeShort(ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN,
					scratch,
					(short)(position - 4));
			System.arraycopy(scratch, 0, buffer, segLenOffset, 2);

			//	Update pointers

			//	EXIF pointer
			if(exifIfd != null)
			{
				ByteOrderUtil.writeInt(byteOrder, scratch, exifOffset);
				System.arraycopy(
					scratch,
					0,
					buffer,
					imageIfd.exifPointer.offset,
					4);
			}

			//	Interoperability pointer
			if(interopIfd != null)
			{
				ByteOrderUtil.writeInt(byteOrder, scratch, interopOffset);
				System.arraycopy(
					scratch,
					0,
					buffer,
					exifIfd.interopEntry.offset,
					4);
			}

			//	GPS pointer
			if(gpsIfd != null)
			{
				ByteOrderUtil.writeInt(byteOrder, scratch, gpsOffset);
				System.arraycopy(
					scratch,
					0,
					buffer,
					imageIfd.gpsPointer.offset,
					4);
			}
		}
	}

	public final void load(String filePath, boolean loadExif)
				throws java.io.IOException
	{
		//	Open new stream
		BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(filePath),
							64 * 1024);

		//	Set member vars
		exif = null;
		segmentEnd = -1;

		//	Read the data
		byte[] buf = new byte[8 * 1024];
		this.filePath = filePath;

		boolean isLast = false;
		int pos = 0;

		while(fileInput.read(buf, 0, 2) > 0 && isLast == false)
		{
			//	Advance by 2 bytes
			pos += 2;

			//	Read the marker.
			short marker = ByteOrderUtil.readShort(
								ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN,
								buf);

			//	Stop reading at these segments.
			//	The end is the start of the marker.
			if(marker == (short)0xFFC0
			|| marker == (short)0xFFC4
			|| marker == (short)0xFFDD
			|| marker == (short)0xFFDA
			|| marker == (short)0xFFDB
			|| (marker >= (short)0xFFE2 && marker <= (short)0xFFEF))
			{
				segmentEnd = pos - 2;
				isLast = true;
			}

			//	APP0 segment. Skip it.
			else if(marker == (short)0xFFE0)
			{
				//	Read the segment length.
				fileInput.read(buf, 0, 2);
				short segmentLength = ByteOrderUtil.readShort(
								ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN,
								buf);

				//	Store APP segment end.
				segmentEnd = pos + segmentLength;

				//	Minus 2 bytes used for storing the segment length.
				int payloadLength = segmentLength - 2;

				//	Skip the segment.
				while(payloadLength > 0)
					payloadLength -= fileInput.skip(payloadLength);

				pos = segmentEnd;
			}

			//	EXIF tag {0xFFE1}
			else if(marker == (short)0xFFE1)
			{
				//	Read the segment length.
				fileInput.read(buf, 0, 2);
				int segmentLength = ByteOrderUtil.readShort(
								ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN,
								buf);
				segmentLength &= 0xFFFF;

				//	Read the segment header
				fileInput.read(buf, 0, 6);
				String exifHeader = new String(buf, 0, 4);

				//	Advance by the segment length and the header (8 bytes).
				pos += 8;

				//	Store APP segment end.
				segmentEnd = pos + segmentLength
							- 2	//	Segment length field.
							- 5	//	"Exif" and its terminating zero.
							- 1;	//	Padding byte.

				if(exifHeader.equals("Exif") && loadExif == true)
				{
					//	Init exif structure
					exif = new ExifData();
					exif.position = pos;
					exif.app1Length = segmentLength;

					//	Read the byte order (little endian/intel or big endian/motorola)
					//	and the TIFF marker.
					exif.tiffStart = pos;
					fileInput.read(exif.scratch, 0, 2);
					exif.byteOrder = ByteOrderUtil.readShort(
								ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN,
								exif.scratch);
					fileInput.read(exif.scratch, 0, 2);
					fileInput.read(exif.scratch, 0, 4);

					//	Offset of IFD 0.
					int nextOffset = ByteOrderUtil.readInt(
								exif.byteOrder,
								exif.scratch);

					//	Init IFD 0
					exif.imageIfd = new ImageIfd();
					exif.imageIfd.byteOrder = exif.byteOrder;
					exif.imageIfd.setRange(exif.tiffStart, exif.tiffStart + nextOffset);

					//	Read IFD 0
					exif.imageIfd.read(fileInput);

					//	Advance to EXIF IFD
					exif.position = exif.imageIfd.pos;
					int skip = exif.tiffStart + exif.imageIfd.exifOffset - exif.position;
					while(skip > 0)
						skip -= fileInput.skip(skip);

					//	Init EXIF IFD, if IFD 0 points to one
					boolean found = exif.imageIfd.exifOffset != 0;
					if(found == true)
					{
						exif.exifIfd = new ExifIfd();
						exif.exifIfd.byteOrder = exif.byteOrder;
						exif.exifIfd.setRange(exif.tiffStart, exif.tiffStart + exif.imageIfd.exifOffset);

						//	Read
						exif.exifIfd.read(fileInput);
						exif.position = exif.exifIfd.pos;
					}

					//	Advance to interop IFD
					found = exif.exifIfd != null && exif.exifIfd.interopOffset != 0;
					if(found == true)
					{
						skip = exif.tiffStart + exif.exifIfd.interopOffset - exif.position;
						while(skip > 0)
							skip -= fileInput.skip(skip);

						//	Init interop IFD
						exif.interopIfd = new Ifd();
						exif.interopIfd.byteOrder = exif.byteOrder;
						exif.interopIfd.setRange(exif.tiffStart, exif.tiffStart + exif.exifIfd.interopOffset);

						//	Read
						exif.interopIfd.read(fileInput);
						exif.position = exif.interopIfd.pos;
					}

					//	Advance to gps IFD
					found = exif.imageIfd.gpsOffset != 0;
					if(found == true)
					{
						skip = exif.tiffStart + exif.imageIfd.gpsOffset - exif.position;
						while(skip > 0)
							skip -= fileInput.skip(skip);

						//	Init GPS IFD
						exif.gpsIfd = new GpsIfd();
						exif.gpsIfd.byteOrder = exif.byteOrder;
						exif.gpsIfd.setRange(exif.tiffStart, exif.tiffStart + exif.imageIfd.gpsOffset);

						//	Read
						exif.gpsIfd.read(fileInput);
						exif.position = exif.gpsIfd.pos;
					}

					//	Advance to the thumbnail IFD
					found = exif.imageIfd.nextOffset != 0;
					if(found == true)
					{
						skip = exif.tiffStart + exif.imageIfd.nextOffset - exif.position;
						while(skip > 0)
							skip -= fileInput.skip(skip);

						//	Init thumbnail IFD
						exif.thumbnailIfd = new ThumbnailIfd();
						exif.thumbnailIfd.byteOrder = exif.byteOrder;
						exif.thumbnailIfd.setRange(exif.tiffStart, exif.tiffStart + exif.imageIfd.nextOffset);

						//	Read
						exif.thumbnailIfd.read(fileInput);

						//	Read the thumbnail data
						exif.position = exif.thumbnailIfd.pos;
						int thumbnailOffset = exif.thumbnailIfd.thumbOffset;
						exif.thumbnailLength = exif.thumbnailIfd.thumbLength;

						//	Advance to the thumbnail data
						skip = exif.tiffStart + thumbnailOffset - exif.position;
						while(skip > 0)
							skip -= fileInput.skip(skip);

						//	Read the thumbnail data
						exif.position = exif.tiffStart + thumbnailOffset;
						if(exif.thumbnailLength > 0
						&& exif.thumbnailLength <= segmentEnd - exif.position)
						{
							exif.thumbnail = new byte[exif.thumbnailLength];
							fileInput.read(exif.thumbnail, 0, exif.thumbnailLength);
							exif.position += exif.thumbnailLength;
						}
					}

					//	Continue from the current position in the segment
					pos = this.exif.position;
				}

				//	Skip to end of the APP marker
				int skip = segmentEnd - pos;
				while(skip > 0)
					skip -= fileInput.skip(skip);
				pos = segmentEnd;
			}
			else
			{
				//	This marker is useless. Go to the next one.
				continue;
			}
		}

		//	Close the stream
		fileInput.close();
	}

	//	Set or update the standard tags for image
	//	dimensions and orientation.
	//
	//	Also set thumbnail. Pass null if
	//	no thumbnail should be set.
	//
	//	The method will preserve important tag
	//	(ie. tags that define the color profile),
	//	and delete any other tag.
	//
	public final void setDimensionsAndThumbnail(int width, int height, String thumbnailPath)
	{
		//	Update the exif data

		//	Set dimensions and remove private data.
		//	Store dimensions.
		byte[] dim = new byte[4];
		short bo = exif != null ? exif.byteOrder : ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN;
		ByteOrderUtil.writeInt(bo, dim, width);
		setTag(0xA002, dim);
		dim = new byte[4];
		bo = exif != null ? exif.byteOrder : ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN;
		ByteOrderUtil.writeInt(bo, dim, height);
		setTag(0xA003, dim);

		//	Orientation of image.
		byte[] o = new byte[2];
		bo = exif != null ? exif.byteOrder : ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN;
		ByteOrderUtil.writeShort(bo, o, (short)1);
		setTag(0x0112, o);

		//	Additional tags to retain
		ArrayList interopTags = new ExifTagList();
		TagList tagList = new TagList();

		//	Tags
		ArrayList<Short>  retainedTags = new ArrayList<Short>();
		TagInfo[] t = tagTable;

		//	Insert tags that are kept when stripping
		for(int i = 0; i < t.length; i++)
		{
			TagInfo info = t[i];
			if(info.preserve == 0 && retainedTags.contains(new Integer(info.tag)) == false)
			{
				retainedTags.add(new Short((short)info.tag));
			}
		}

		//	Insert additional tags
		for(Iterator it = interopTags.iterator(); it.hasNext();)
		{
			//	Tag
			short tag = ((Short)it.next()).shortValue();

			//	Tag already exist
			if(retainedTags.contains(tag))
				continue;

			//	Add
			retainedTags.add(new Short(tag));
		}

		//	Image ifd
		if(exif != null)
		{
			if(exif.imageIfd != null)
				exif.imageIfd.retainTags(retainedTags);

			//	Remove interop data
			if(exif.interopIfd != null)
			{
				exif.interopIfd.retainTags(tagList);

				if(exif.interopIfd.entries.size() == 0)
				{
					//	Empty interop ifd. Remove its pointer and the ifd.
					exif.removeEntry((short)0xA005);
					exif.interopIfd = null;
				}
			}

			//	Remove thumbnail data
			if(exif.thumbnailIfd != null)
				exif.thumbnailIfd = null;

			//	Remove gps data
			if(exif.gpsIfd != null)
			{
				exif.gpsIfd.retainTags(retainedTags);

				if(exif.gpsIfd.entries.size() == 0)
				{
					//	Null tag and free space
					if(exif.imageIfd != null)
					{
						exif.imageIfd.gpsPointer = null;
						exif.imageIfd.gpsOffset = 0;

						//	Empty gps ifd. Remove it.
						exif.gpsIfd = null;

						//	Remove gps pointer
						exif.removeEntry((short)0x8825);
					}
				}
			}

			//	Remove exif data
			if(exif.exifIfd != null)
			{
				exif.exifIfd.retainTags(retainedTags);

				if(exif.exifIfd.entries.size() == 0)
				{
					//	Null tag and free space
					if(exif.imageIfd != null)
					{
						exif.imageIfd.exifPointer = null;
						exif.imageIfd.exifOffset = 0;

						//	Empty exif ifd. Remove it.
						exif.exifIfd = null;
					}
				}
			}
		}

		//	Drop the thumbnail ifd
		exif.thumbnailIfd = null;

		//	Read the thumbnail data
		byte[] thumbnail = null;
		if(thumbnailPath != null)
		{
			try
			{
				//	Open the thumbnail file
				FileInputStream tf = new FileInputStream(thumbnailPath);

				//	Output stream
				ByteArrayOutputStream tOs = new ByteArrayOutputStream();

				//	Write the start of image marker
				tOs.write(0xFF);
				tOs.write(0xD8);

				//	Scratch buffer
				byte[] scratch = new byte[1024];

				//	Skip ffd8 marker
				int s = 2;
				int sk = s;
				while(sk > 0)
					sk -= tf.skip(sk);

				//	Skip APP segments and save the first other marker
				while(tf.read(scratch, 0, 2) > 0)
				{
					//	Marker
					short marker = ByteOrderUtil.readShort(
								ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN,
								scratch);

					//	Segment with an arbitrary payload.
					if(marker >= (short)0xFFE0 && marker <= (short)0xFFEF)
					{
						//	Segment length
						tf.read(scratch, 0, 2);
						int segmentLength = ByteOrderUtil.readShort(
								ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN,
								scratch) & 0xFFFF;

						//	Skip
						int payloadLength = segmentLength - 2;
						while(payloadLength > 0)
							payloadLength -= tf.skip(payloadLength);
					}
					//	Not an APP segment. Save it
					else
					{
						//	Save marker
						tOs.write(scratch, 0, 2);
						break;
					}
				}

				//	Save the rest of the data
				int len = 0;
				while((len = tf.read(scratch)) != -1)
					tOs.write(scratch, 0, len);

				//	Close stream
				tf.close();

				//	Create the thumbnail byte array
				thumbnail = tOs.toByteArray();

				tOs.close();
			}
			catch(IOException e)
			{
			}
		}

		//	Thumbnail data present
		if(thumbnail != null)
		{
			//	Set exif data
			if(exif != null)
			{
				//	Update thumbnail data
				exif.thumbnail = thumbnail;
				exif.thumbnailLength = thumbnail.length;

				//	Update remaining fields
				ThumbnailIfd thumbnailIfd = new ThumbnailIfd();
				thumbnailIfd.byteOrder = exif != null ? exif.byteOrder : ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN;

				//	Initialize thumbnail ifd
				thumbnailIfd.retainTags(null);

				//	Compression (6 = JPEG)
				IfdEntry entry = new IfdEntry();
				byte[] b = new byte[4];
				ByteOrderUtil.writeShort(thumbnailIfd.byteOrder, b, (short)6);
				entry.init(	(short)0x0103,
						(short)3,
						1,
						thumbnailIfd.byteOrder,
						b);
				thumbnailIfd.addEntry(entry);

				//	X resolution (72 ppi)
				entry = new IfdEntry();
				b = new byte[8 * 2];
				ByteOrderUtil.writeRational(thumbnailIfd.byteOrder, b, 72, 1);
				entry.init(	(short)0x011A,
						(short)5,
						1,
						thumbnailIfd.byteOrder,
						b);
				thumbnailIfd.addEntry(entry);

				//	Y resolution (72 ppi)
				entry = new IfdEntry();
				entry.init(	(short)0x011B,
						(short)5,
						1,
						thumbnailIfd.byteOrder,
						b);
				thumbnailIfd.addEntry(entry);

				//	Resolution unit (2 = inches)
				entry = new IfdEntry();
				b = new byte[4];
				ByteOrderUtil.writeShort(thumbnailIfd.byteOrder, b, (short)2);
				entry.init(	(short)0x0128,
						(short)3,
						1,
						thumbnailIfd.byteOrder,
						b);
				thumbnailIfd.addEntry(entry);

				//	Thumbnail offset (will be filled later by "serialize")
				entry = new IfdEntry();
				b = new byte[]{0, 0, 0, 0};
				entry.init(	(short)0x0201,
						(short)4,
						1,
						thumbnailIfd.byteOrder,
						b);
				thumbnailIfd.addEntry(entry);

				//	Thumbnail length (will be filled later by "serialize")
				entry = new IfdEntry();
				b = new byte[]{0, 0, 0, 0};
				entry.init(	(short)0x0202,
						(short)4,
						1,
						thumbnailIfd.byteOrder,
						b);
				thumbnailIfd.addEntry(entry);

				//	Load the thumbnail offset and length entries
				thumbnailIfd.loadPointers();

				//	Assign thumbnail
				exif.thumbnailIfd = thumbnailIfd;
			}
		}
	}

	//	Sets the specified standard tag to the specified value.
	//	If the tag doesn't exist, it's created.
	public final void setStringTag(int tag, String v)
	{
		byte[] b = null;

		//	String type
		TagInfo tInfo = null;
		for(int i = 0; tInfo == null && i < this.tagTable.length; i++)
		{
			TagInfo info = this.tagTable[i];
			if(info.tag == tag)
			{
				tInfo = info;
				break;
			}
		}

		//	Value
		if(tInfo.type == 2)
		{
			b = new byte[v.length() + 1];
			System.arraycopy(v.getBytes(), 0, b, 0, v.length());
			b[v.length()] = 0x00;

			//	Set tag
			setTag(tag, b);
		}
		else if(tInfo.type == 7)
		{
			b = new byte[v.length()];
			System.arraycopy(v.getBytes(), 0, b, 0, v.length());

			//	Set tag
			setTag(tag, b);
		}
	}

	//	Sets the specified standard tag to the specified value.
	//	If the tag doesn't exist, it's created.
	public final boolean setTag(int tag, byte[] v)
	{
		//	Prepare exif structure
		if(exif == null)
		{
			exif = new ExifData();
			exif.imageIfd = new ImageIfd();
		}

		//	Set the value
		return exif.setValue(tag, v);
	}

	//	Adds the standard tags.
	//	It's handy for adding tags after stripping.
	public final void initDefaults()
	{
		//	Prepare exif structure
		if(exif == null)
		{
			exif = new ExifData();
			exif.imageIfd = new ImageIfd();

			//	The TIFF structure starts after the byte order value,
			//	the marker and the IFD offset.
			exif.tiffStart = 2 + 2 + 4;
		}

		//	Initialize image ifd
		if(exif.imageIfd == null)
		{
			exif.imageIfd = new ImageIfd();
			exif.imageIfd.byteOrder = exif.byteOrder;
		}

		//	Initialize exif ifd
		if(exif.exifIfd == null)
		{
			exif.exifIfd = new ExifIfd();
			exif.exifIfd.byteOrder = exif.byteOrder;
		}

		//	Conform to JEITA/CIPA specification.
		//	Use the tags that are kept when stripping.
		//	Tags with variable length get a count of 1.
		for(int i = 0; i < tagTable.length; i++)
		{
			TagInfo info = tagTable[i];

			//	Skip the tags that are already present.
			if(info.preserve != 0 || exif.getEntry(info.tag) != null)
				continue;

			//	Tags with variable length are assigned an empty value
			int count = info.count;
			if(count == -1)
				count = 1;

			//	Init entry.
			int sz = ByteOrderUtil.valueSize((short)info.type, count);
			if(sz < 4)
				sz = 4;
			byte[] b = new byte[sz];

			IfdEntry entry = new IfdEntry();
			entry.init(	(short)info.tag,
					(short)info.type,
					count,
					exif.byteOrder,
					b
					);

			//	Insert the tag
			switch(info.ifd)
			{
				//	Insert in image ifd
				case 0:
				{
					exif.imageIfd.addEntry(entry);
					break;
				}

				//	Insert EXIF tag
				case 1:
				{
					exif.exifIfd.addEntry(entry);
					break;
				}
			}
		}

		IfdEntry entry;
		byte[] b;

		//	Setup tag values

		//	x-resolution (72 ppi).
		entry = exif.getEntry(0x011A);
		b = new byte[8 * 2];
		ByteOrderUtil.writeRational(exif.byteOrder, b, 72, 1);
		entry.matches(b);

		//	y-resolution (72 ppi)
		entry = exif.getEntry(0x011B);
		entry.matches(b);

		//	resolution unit (2 = inches)
		entry = exif.getEntry(0x0128);
		b = new byte[4];
		ByteOrderUtil.writeShort(exif.byteOrder, b, (short)2);
		entry.matches(b);

		//	YCbCr positioning
		entry = exif.getEntry(0x0213);
		b = new byte[4];
		ByteOrderUtil.writeShort(exif.byteOrder, b, (short)1);
		entry.matches(b);

		//	ExifVersion
		entry = exif.getEntry(0x9000);
		b = new byte[0];
		entry.matches(b);

		//	FlashpixVersion
		entry = exif.getEntry(0xA000);
		b = new byte[0];
		entry.matches(b);

		//	ColorSpace
		entry = exif.getEntry(0xA001);
		b = new byte[4];
		ByteOrderUtil.writeShort(exif.byteOrder, b, (short)1);
		entry.matches(b);

		//	ComponentsConfiguration
		entry = exif.getEntry(0x9101);
		b = new byte[0];
		entry.matches(b);
	}

	//	Writes a rational value in the current byte order.
	public final void setRational(int x, int y, byte[] b)
	{
		short bo = exif != null ? exif.byteOrder : ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN;
		ByteOrderUtil.writeRational(bo,
					b,
					x,
					y);
	}

	//	Saves changes to specified file.
	public final void saveTo(String filePath)
					throws java.io.IOException
	{
		//	Nothing was loaded.
		if(this.filePath == null)
			return;

		//	Open new stream
		File file = new File(filePath);
		file.createNewFile();
		FileOutputStream fileOutput = new FileOutputStream(file);

		//	The input
		FileInputStream fileInput = new FileInputStream(this.filePath);

		//	Read the data
		byte[] scratch = new byte[1024];
		byte[] buffer = new byte[64 * 1024];

		//	Read binary header
		fileInput.read(scratch, 0, 2);
		System.arraycopy(scratch, 0, buffer, 0, 2);

		//	Update exif info
		int oLen = 2;
		int position = 2;
		if(exif != null)
		{
			exif.position = position;
			exif.serialize(buffer);
			oLen = exif.position;
		}

		//	Write header and APP1 segment
		fileOutput.write(buffer, 0, oLen);

		//	Go to the next segment of data
		int skip = (exif != null && segmentEnd != -1 ? segmentEnd : 0) - 2;
		while(skip > 0)
			skip -= fileInput.skip(skip);

		//	Write the rest of the data
		int len;
		while((len = fileInput.read(scratch)) != -1)
			fileOutput.write(scratch, 0, len);

		//	Close stream
		fileInput.close();

		//	Close output
		fileOutput.close();
	}

	//	Saves changes to the destination file, taking the image
	//	data after the APP segments from the source file.
	public final void saveCopy(String srcPath, String dstPath)
					throws java.io.IOException
	{
		//	Nothing was loaded.
		if(this.filePath == null)
			return;

		//	Open new stream
		File file = new File(dstPath);
		file.createNewFile();
		FileOutputStream fileOutput = new FileOutputStream(file);

		//	The input
		FileInputStream fileInput = new FileInputStream(this.filePath);

		//	Read the data
		byte[] scratch = new byte[1024];
		byte[] buffer = new byte[64 * 1024];

		//	Read binary header
		fileInput.read(scratch, 0, 2);
		System.arraycopy(scratch, 0, buffer, 0, 2);

		//	Update exif info
		int oLen = 2;
		int segmentStart = 0;
		if(exif != null)
		{
			//	The loaded APP1 segment ends app1Length bytes after its
			//	marker, which lies 10 bytes before its TIFF header.
			if(exif.app1Length != 0)
				segmentStart = exif.tiffStart - 10 + exif.app1Length;
			exif.position = 2;
			exif.serialize(buffer);
			oLen = exif.position;
		}

		//	Write header and APP1 segment
		fileOutput.write(buffer, 0, oLen);

		//	Go to the next segment of data
		int skip = segmentStart;
		while(skip > 0)
			skip -= fileInput.skip(skip);

		//	Write the data up to the end of the APP segments
		int position = segmentStart + 2;
		while(position < segmentEnd)
		{
			int len = fileInput.read(scratch, 0, Math.min(segmentEnd - position, 1024));
			if(len != -1)
			{
				position += len;

				//	Write to stream
				fileOutput.write(scratch, 0, len);
			}
		}

		//	Close stream
		fileInput.close();

		//	Open source file
		ExifEditor exif2 = new ExifEditor();
		exif2.load(srcPath, false);
		fileInput = new FileInputStream(srcPath);

		//	Skip to end of APP marker
		int y = exif2.segmentEnd;
		while(y > 0)
			y -= fileInput.skip(y);

		//	Skip APP segments and save the first other marker
		while(fileInput.read(scratch, 0, 2) > 0)
		{
			//	Marker
			short marker = ByteOrderUtil.readShort(
						ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN,
						scratch);

			//	Segment with an arbitrary payload.
			if(marker >= (short)0xFFE0 && marker <= (short)0xFFEF)
			{
				//	Segment length
				fileInput.read(scratch, 0, 2);
				int segmentLength = ByteOrderUtil.readShort(
						ByteOrderUtil.BYTE_ORDER_BIG_ENDIAN,
						scratch) & 0xFFFF;

				//	Skip
				int skipSegment = segmentLength - 2;
				while(skipSegment > 0)
					skipSegment -= fileInput.skip(skipSegment);
			}
			//	Not an APP segment. Save it
			else
			{
				//	Save marker
				fileOutput.write(scratch, 0, 2);
				break;
			}
		}

		//	Save the rest of the data
		int len;
		while((len = fileInput.read(scratch)) != -1)
			fileOutput.write(scratch, 0, len);

		//	Close stream
		fileInput.close();

		//	Close output
		fileOutput.close();
	}
}
