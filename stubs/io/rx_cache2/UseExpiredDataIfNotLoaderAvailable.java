// Stand-in for RxCache (io.rx_cache2), which no registry serves: marks providers that fall back to
// expired data when the loader fails. The stand-in cache keeps no data, so the loader's error
// passes through.
package io.rx_cache2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UseExpiredDataIfNotLoaderAvailable {
}
