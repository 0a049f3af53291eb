/*
 * FTP error carrying a reply code and text; getMessage joins them, so 550 and "Not found" give
 * "550 Not found".
 */
package zhan.ftp.server;

/**
 * FTP异常
 */
public final class FtpException extends Exception {

	private int code;

	private String text;

	public FtpException(int code, String msg) {
		super(code + " " + msg);
		this.code = code;
		this.text = msg;
	}

	/**
	 * 返回码
	 */
	public final int getCode() {
		return this.code;
	}

	/**
	 * 返回内容
	 */
	public final String getText() {
		return this.text;
	}

	@Override
	public final String getMessage() {
		return this.code + " " + this.text;
	}

}
