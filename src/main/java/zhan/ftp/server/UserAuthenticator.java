package zhan.ftp.server;

/**
 * FTP授权
 */
public interface UserAuthenticator {

	/**
	 * 授权
	 * @param name 用户名
	 * @param password 密码
	 * @return 授权是否成功
	 */
	boolean authenticate(String name, String password);

}
