package cn.velmeria.health.model.cache;

/**
 * 以命名空间hashCode为前缀的缓存key生成器，即 CackeKeyGeneratorHashCode
 */
public class CacheKeyGeneratorHashCode extends CackeKeyGeneratorHashCode implements CacheKeyGenerator {
}
