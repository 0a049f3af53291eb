/*
 * Chains FTP tasks for a download: after a 'conn' task reports success it runs 'retrd' with
 * remotePath, name and localPath, and once 'retrd' reports back, whether or not it succeeded, it
 * runs 'disconn', whose result ends the chain.
 */
package zhan.android.common.service;

import zhan.ftp.core.ConnectionState;

final class DownloadListener implements TaskCallback {
    private final ConnectionState client ;
    final FTPClientService service;
	private final String remotePath;
	private final String localPath;
	private final String name;

    DownloadListener(FTPClientService service, ConnectionState client, String remotePath, String name, String localPath){
    	this.service = service;
    	this.client = client;
    	this.remotePath = remotePath;
    	this.localPath = localPath;
    	this.name = name;
    }
	@Override
	public final void onResult(String[] rv) {
		boolean res = Boolean.parseBoolean(rv[1]);
		if("conn".equalsIgnoreCase(rv[0])&& res ){
			// A failed 'conn' starts nothing. Each step uses a new FtpTransferTask with this
			// listener as its callback, because an AsyncTask can run only once.
			new FtpTransferTask(service, client ,this).execute(new String[]{"retrd",remotePath,name,localPath});
		}else if("retrd".equalsIgnoreCase(rv[0])){
			new FtpTransferTask(service, client ,this).execute(new String[]{"disconn"});
		}
	}

	@Override
	public final void onTaskStarted() {

	}

}
