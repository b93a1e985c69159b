package cn.velmeria.health.model.cache;

/**
 * 接口-缓存key生成器
 * 
 */
public interface CackeKeyGenerator {
	/**
	 * 生成缓存的key的方法
	 * @param nameSpace 命名空间
	 * @param target 目标key
	 */
	public String generateCackeKey(String nameSpace,String target);
	/**
	 * 判断是否是缓存的key,依据命名空间来判断
	 * @param key 要判断的key
	 * @param nameSpace 命名空间
	 */
	public boolean isCackeKey(String key,String nameSpace);
}
