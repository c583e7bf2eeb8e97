// Stand-in for RxCache (io.rx_cache2), which no registry serves: how long a provider's cached data
// stays fresh. The stand-in cache passes every call through, so it reads no lifetime.
package io.rx_cache2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LifeCache {
    long duration();

    TimeUnit timeUnit();
}
