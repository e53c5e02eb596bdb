package com.lanvadex.airspeed.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import com.lanvadex.airspeed.Row;
import com.lanvadex.breeze.model.Sco;

/**
 * Reads the header of a SWF file (version, and whether it is ActionScript 3), and holds the
 * icon kinds of the sco being mapped (and of its source scos), which decide how its content
 * entries are offered when it is viewed in HTML.
 *
 * The icon kinds are kept for each thread: map-info sets them for the sco it maps, and the asset
 * entry lookup that follows in the same request reads them. Whether content is viewed in HTML is
 * one flag for the process.
 */
public class SwfFileParser {

	/** FileAttributes tag: its flags say whether the movie is ActionScript 3. */
	private static final int TAG_FILE_ATTRIBUTES = 69;
	/** DoABC tags carry ActionScript 3 byte code. */
	private static final int TAG_DO_ABC = 82;
	private static final int TAG_DO_ABC_DEFINE = 72;
	private static final int TAG_END = 0;
	private static final int FLAG_ACTIONSCRIPT3 = 0x08;

	private static volatile boolean viewInHtml;
	/** The icon kinds of the sco that this thread's request maps. */
	private static final ThreadLocal<IconKinds> iconKinds = ThreadLocal.withInitial(IconKinds::new);

	private static class IconKinds {
		boolean isIconCaptivateHybrid;
		boolean isIconMp3Mp4;
		boolean isIconCourseMP3MP4;
		boolean isIconCourseArchive;
		boolean isIconEventCourseArchive;
		boolean isIconCurriculumArchive;
		boolean isIconEventMP3MP4;
		boolean isIconEventCourseMP3MP4;
		boolean isIconCourseCaptivateHybrid;
		boolean isIconCurriculumCaptivateHybrid;
	}

	/**
	 * What the header of a SWF file tells.
	 */
	public static class SWFFileInfo {
		private final int version;
		private final boolean as3;

		public SWFFileInfo(int version, boolean as3) {
			this.version = version;
			this.as3 = as3;
		}

		public int getVersion() {
			return version;
		}

		public boolean isAs3() {
			return as3;
		}
	}

	/**
	 * Reads the SWF header of the file: the version byte, then the tags up to the first one that
	 * decides ActionScript 3 (FileAttributes, or a DoABC tag in files without FileAttributes).
	 * Uncompressed ("FWS") and zlib compressed ("CWS") files are read; LZMA ("ZWS") files and
	 * other data throw an IOException.
	 */
	public static SWFFileInfo parse(File file) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			return parse(in);
		} finally {
			in.close();
		}
	}

	private static SWFFileInfo parse(InputStream raw) throws IOException {
		DataInputStream in = new DataInputStream(raw);
		byte[] signature = new byte[3];
		in.readFully(signature);
		int version = in.readUnsignedByte();
		in.readInt(); // file length, little endian; not needed
		String sig = new String(signature, "US-ASCII");
		if (sig.equals("CWS")) {
			in = new DataInputStream(new InflaterInputStream(raw));
		} else if (!sig.equals("FWS")) {
			throw new IOException("not a readable SWF file (signature " + sig + ")");
		}
		// frame size: a RECT of 5 + 4 * nbits bits, byte aligned
		int nbits = in.readUnsignedByte() >> 3;
		int rectBytes = (5 + 4 * nbits + 7) / 8;
		skipFully(in, rectBytes - 1);
		skipFully(in, 4); // frame rate and frame count
		try {
			while (true) {
				int header = readUI16(in);
				int code = header >> 6;
				long length = header & 0x3F;
				if (length == 0x3F) {
					length = readUI32(in);
				}
				if (code == TAG_FILE_ATTRIBUTES) {
					int flags = length > 0 ? in.readUnsignedByte() : 0;
					return new SWFFileInfo(version, (flags & FLAG_ACTIONSCRIPT3) != 0);
				}
				if (code == TAG_DO_ABC || code == TAG_DO_ABC_DEFINE) {
					return new SWFFileInfo(version, true);
				}
				if (code == TAG_END) {
					break;
				}
				skipFully(in, length);
			}
		} catch (EOFException e) {
			// a truncated tag list ends the search
		}
		return new SWFFileInfo(version, false);
	}

	private static int readUI16(DataInputStream in) throws IOException {
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		return b0 | (b1 << 8);
	}

	private static long readUI32(DataInputStream in) throws IOException {
		long b0 = in.readUnsignedByte();
		long b1 = in.readUnsignedByte();
		long b2 = in.readUnsignedByte();
		long b3 = in.readUnsignedByte();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	private static void skipFully(DataInputStream in, long n) throws IOException {
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) {
				in.readUnsignedByte();
				skipped = 1;
			}
			n -= skipped;
		}
	}

	//--------------------------------------------------------------------------
	//  Icon kinds of the sco being mapped
	//--------------------------------------------------------------------------

	public static boolean isViewInHtml() {
		return viewInHtml;
	}

	public static void setViewInHtml(boolean value) {
		viewInHtml = value;
	}

	public static boolean isIconCaptivateHybrid() {
		return iconKinds.get().isIconCaptivateHybrid;
	}

	public static void setIsIconCaptivateHybrid(boolean value) {
		iconKinds.get().isIconCaptivateHybrid = value;
	}

	public static boolean isIconMp3Mp4() {
		return iconKinds.get().isIconMp3Mp4;
	}

	public static void setIsIconMp3Mp4(boolean value) {
		iconKinds.get().isIconMp3Mp4 = value;
	}

	public static boolean isIconCourseMP3MP4() {
		return iconKinds.get().isIconCourseMP3MP4;
	}

	/**
	 * The sco is a course whose source is mp3 or mp4 content.
	 */
	public static void setIsIconCourseMP3MP4(Row sourceScoInfo, Row sco) {
		iconKinds.get().isIconCourseMP3MP4 = isCourse(sco) && isMp3Mp4(sourceScoInfo);
	}

	public static boolean isIconCourseArchive() {
		return iconKinds.get().isIconCourseArchive;
	}

	/**
	 * The sco is a course whose source is a recording.
	 */
	public static void setIsIconCourseArchive(Row sourceScoInfo, Row sco) {
		iconKinds.get().isIconCourseArchive = isCourse(sco) && isArchive(sourceScoInfo);
	}

	public static boolean isIconEventCourseArchive() {
		return iconKinds.get().isIconEventCourseArchive;
	}

	/**
	 * The sco is an event whose source is a course of a recording.
	 */
	public static void setIsIconEventCourseArchive(Row sourceScoInfo, Row sco, Row sourceScosSourceScoInfo) {
		iconKinds.get().isIconEventCourseArchive = isEvent(sco) && isCourse(sourceScoInfo) && isArchive(sourceScosSourceScoInfo);
	}

	public static boolean isIconCurriculumArchive() {
		return iconKinds.get().isIconCurriculumArchive;
	}

	/**
	 * The sco is a curriculum item (a link) to a recording, directly or through a course.
	 */
	public static void setIsIconCurriculumArchive(Row sourceScoInfo, Row sco, Row sourceScosSourceScoInfo) {
		iconKinds.get().isIconCurriculumArchive = isCurriculumItem(sco)
				&& (isArchive(sourceScoInfo) || (isCourse(sourceScoInfo) && isArchive(sourceScosSourceScoInfo)));
	}

	public static boolean isIconEventMP3MP4() {
		return iconKinds.get().isIconEventMP3MP4;
	}

	/**
	 * The sco is an event whose source is mp3 or mp4 content.
	 */
	public static void setIsIconEventMP3MP4(Row sourceScoInfo, Row sco) {
		iconKinds.get().isIconEventMP3MP4 = isEvent(sco) && isMp3Mp4(sourceScoInfo);
	}

	public static boolean isIconEventCourseMP3MP4() {
		return iconKinds.get().isIconEventCourseMP3MP4;
	}

	/**
	 * The sco is an event whose source is a course of mp3 or mp4 content.
	 */
	public static void setIsIconEventCourseMP3MP4(Row sourceScoInfo, Row sco, Row sourceScosSourceScoInfo) {
		iconKinds.get().isIconEventCourseMP3MP4 = isEvent(sco) && isCourse(sourceScoInfo) && isMp3Mp4(sourceScosSourceScoInfo);
	}

	public static boolean isIconCourseCaptivateHybrid() {
		return iconKinds.get().isIconCourseCaptivateHybrid;
	}

	/**
	 * The sco is a course whose source is hybrid Captivate content.
	 */
	public static void setIsIconCourseCaptivateHybrid(Row sourceScoInfo, Row sco) {
		iconKinds.get().isIconCourseCaptivateHybrid = isCourse(sco) && hasIcon(sourceScoInfo, Sco.ICON_CAPTIVATE_HYBRID);
	}

	public static boolean isIconCurriculumCaptivateHybrid() {
		return iconKinds.get().isIconCurriculumCaptivateHybrid;
	}

	/**
	 * The sco is a curriculum item (a link) to hybrid Captivate content.
	 */
	public static void setIsIconCurriculumCaptivateHybrid(Row sourceScoInfo, Row sco) {
		iconKinds.get().isIconCurriculumCaptivateHybrid = isCurriculumItem(sco) && hasIcon(sourceScoInfo, Sco.ICON_CAPTIVATE_HYBRID);
	}

	private static boolean isCourse(Row row) {
		return hasIcon(row, Sco.ICON_COURSE);
	}

	private static boolean isArchive(Row row) {
		return hasIcon(row, Sco.ICON_ARCHIVE) || hasIcon(row, Sco.ICON_MP4_ARCHIVE);
	}

	private static boolean isMp3Mp4(Row row) {
		return hasIcon(row, Sco.ICON_MP3) || hasIcon(row, Sco.ICON_MP4);
	}

	private static boolean isEvent(Row row) {
		return hasValue(row, Sco.TYPE, Sco.TYPE_EVENT) || hasIcon(row, Sco.ICON_EVENT);
	}

	private static boolean isCurriculumItem(Row row) {
		return hasValue(row, Sco.TYPE, Sco.TYPE_LINK);
	}

	private static boolean hasIcon(Row row, String icon) {
		return hasValue(row, Sco.ICON, icon);
	}

	private static boolean hasValue(Row row, String field, String value) {
		try {
			return row != null && row.contains(field) && value.equals(row.getString(field));
		} catch (Exception e) {
			return false;
		}
	}
}
