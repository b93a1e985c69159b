package cn.velmeria.health.util.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is the object's own state and not part of its JSON; JsonHelper reads and
 * writes only {@link JsonField} fields, so such a field keeps its value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonTransparent {
}
