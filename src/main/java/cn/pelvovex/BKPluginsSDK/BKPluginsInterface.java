package cn.pelvovex.BKPluginsSDK;

//SDK标准返回接口
public interface BKPluginsInterface
{
	//权限申请返回
	public void on_permission_ret(int code);
	
	//微信授权返回
	public void on_auth_ret(int code, String msg, String data);
	
	//微信分享返回
	public void on_share_ret(int code, String other);
		
	//支付返回
	public void on_pay_ret(int paytype, int code, String msg);
	
	//造图返回
	public void on_create_image_ret(int request, String filepath);
}
