/*
 * Marker annotation for types, readable at runtime and inherited by subclasses; it has no
 * attributes and no logic here.
 */
package org.torraro.boot.customize.export;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface IgnoreCascade {

}
