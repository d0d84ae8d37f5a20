package kr.co.sysavan.sspush;

/**
 * What initPush hands the provider: the GCM sender id and the app's CMS id.
 */
public class PushConfig {
	public String gcmSenderID;
	public String appCmsId;

	public PushConfig(String gcmSenderID, String appCmsId) {
		this.gcmSenderID = gcmSenderID;
		this.appCmsId = appCmsId;
	}
}
