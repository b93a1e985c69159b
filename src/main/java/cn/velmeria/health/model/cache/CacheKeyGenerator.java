package cn.velmeria.health.model.cache;

/**
 * 缓存key生成器，即 CackeKeyGenerator
 */
public interface CacheKeyGenerator extends CackeKeyGenerator {
}
