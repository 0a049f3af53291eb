package zhan.ftp.core;

import java.util.List;

/**
 * 文件夹列表
 */
public final class Listing {
	/** 名字 */
	public String name;
	/** 大小 */
	public long size;
	/** 包含的文件 */
	public List<FileStatus> entries;
}
