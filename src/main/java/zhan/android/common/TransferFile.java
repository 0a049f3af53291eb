/*
 * Observable record of one transfer: a download into a directory, or an upload when built from a
 * local File. startDownload hands the URL, directory and name to a TransferTask, which fills the
 * package-private fields and notifies observers with this record on progress and at the end.
 */
package zhan.android.common;

import java.io.File;
import java.util.Observable;

public final class TransferFile extends Observable{

	private String url;
	private String directory;
	String fileName;
	boolean local;
	long totalSize;
	long bytesDone;

	/**
	 * TransferTask sets status to 1 while running, 0 when done or skipped, and -1 after a failure.
	 */
	int status = 1;
	int percentStep = 1;
	int lastPercent;
	String encoding = "UTF-8";
	String namePrefix;
	boolean forceDownload;

	public TransferFile(String url, String directory, String fileName) {
		this.url = url;
		this.directory = directory;
		// Strips ? | * : < > \ and / from the name, so a:b?.txt becomes ab.txt.
		fileName = fileName.replaceAll("[\\?|\\||\\*|\\:|\\<|\\>|\\\\|\\/]", "");
		this.fileName = fileName;
		forceDownload = true;
	}

	/**
	 * Upload form: forceDownload stays false and the size is the file's current length.
	 */
	public TransferFile(String url, File file) {
		this.url = url;
		directory = file.getParent();
		fileName = file.getName();
		local = true;
		totalSize = file.length();
	}

	// redeclared so TransferTask in this package can flag changes
	@Override
	protected synchronized void setChanged() {
		super.setChanged();
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public String getUrl() {
		return url;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void startDownload() {
		TransferTask task = new TransferTask(this);
		task.execute(new String[]{url, directory, fileName});
	}

	public String getFilePath() {
		return directory + File.separatorChar + fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public int getStatus() {
		return status;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getBytesDone() {
		return bytesDone;
	}

	public int getPercent() {
		// Returns 0 while the size is unknown; 512 of 2048 bytes gives 25.
		return totalSize == 0 ? 0 : (int)(bytesDone * 100 / totalSize);
	}

	public boolean isLocal() {
		return local;
	}

	public String getNamePrefix() {
		return namePrefix;
	}
	
	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

}
