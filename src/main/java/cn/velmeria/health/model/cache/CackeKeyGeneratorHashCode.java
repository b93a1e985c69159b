/*
 * Builds cache keys as namespace hashCode, underscore and target, and recognises them by that
 * prefix.
 */
package cn.velmeria.health.model.cache;

public class CackeKeyGeneratorHashCode implements CackeKeyGenerator {

	@Override
	public String generateCackeKey(String nameSpace, String target) {
		return nameSpace.hashCode() + "_" + target;
	}
	@Override
	public boolean isCackeKey(String key,String nameSpace){
		
		return key.startsWith(nameSpace.hashCode()+ "_");
	}

}
