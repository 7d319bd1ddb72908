package org.torraro.boot.admin.bus.publisher.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.torraro.boot.admin.bus.publisher.NoticePublisherRegistrar;

/**
 * Stand-in for the framework's notice publishing: each publisher interface becomes a (primary) bean whose calls are
 * handed through Redis to the other instances of the application; there each bean that implements the interface and
 * lies in one of the publisher packages (any package when none is named) receives the same call.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(NoticePublisherRegistrar.class)
public @interface EnableNoticePublisher {

    String[] publisherPackages() default {};

    Class<?>[] publishers() default {};
}
