/*
 * Describes a push storage connection: a StoreConfig plus enabled, mod and priority settings, with
 * a Store built from the config at construction. createDefault assembles the standard
 * configuration under the runtime's base path.
 */
package push.protocol.connection;

import app.packages.CommonUtils;
import app.runtime.AppRuntime;
import util.text.StringFormatter;
import push.protocol.config.MainHandler;
import push.protocol.config.Store;
import push.protocol.config.StoreConfig;
import push.protocol.config.StoreType;
import push.protocol.settings.PushConfig;
import push.protocol.settings.PushConfigImpl;

/**
 * Connection管理
 */
public class Connection {
	public boolean enabled;
	public byte mod;
	public byte priority;
	//push store
	public StoreConfig config = null;
	public Store store = null;
	/**
	 * @param config 配置
	 */
	public Connection(StoreConfig config, boolean enabled, byte mod, byte priority) {
		this.enabled = enabled;
		this.config = config;
		// Must run after config is assigned, since initStore reads it.
		initStore();
		this.mod = mod;
		this.priority = priority;
	}
	/**
	 * @param path 存储路径
	 * @return string 完成路径
	 */
	public static String buildPath(String path) {
		// Appends the current user id, so "/base/user" becomes "/base/user/" followed by the id.
		return StringFormatter.builderWith(path, "/").append(CommonUtils.mInstance.getUserId()).toString();
	}
	/**
	 * store Initialize
	 */
	private void initStore() {
		MainHandler handler = null;
		try {
			// Only the store type at ordinal 0 gets a MainHandler pointing at the config path. Any
			// other type, or a null config failing inside the try, leaves store null.
			if (config.type.ordinal() == 0) {
				handler = new MainHandler();
				handler.config = config;
				handler.path = handler.config.path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		store = handler;
	}
	/**
	 * @return 创建默认Connection
	 */
	public static final Connection createDefault() {
		PushConfig pushConfig = CommonUtils.getPushConfig();
		String path = CommonUtils.concatStrings(((AppRuntime) CommonUtils.getInstance()).basePath, "/", "user");
		PushConfigImpl pushConfigImpl = (PushConfigImpl) pushConfig;
		StoreType storeType = StoreType.SINGLE_FILE_ACCESS_DAO;
		StoreConfig storeConfig = new StoreConfig();
		storeConfig.type = storeType;
		storeConfig.path = path;
		// The connection starts disabled, and its store comes from initStore with the type chosen
		// above.
		return new Connection(storeConfig, false, (byte) 1, (byte) 3);
	}
}
